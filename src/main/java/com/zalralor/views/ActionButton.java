package com.zalralor.views;

import android.content.Context;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zalralor.config.ThemeManager;

import net.manageapps.app_122684.R;

/**
 * A word for its action and a counter beside it, hidden until setCounterVisible(true).
 */
public class ActionButton extends LinearLayout {

    public enum Type {
        SHARE, FAVORITE, LIKE, COMMENT
    }

    /** The word of each type, in Type order: no icon font is shipped. */
    private static final int[] LABELS = {R.string.action_share, R.string.action_favorite,
            R.string.action_like, R.string.action_comment};
    private static final int PADDING_DP = 6;

    final TextView label;
    final TextView counter;

    public ActionButton(Context context) {
        super(context);
        setGravity(Gravity.CENTER);
        label = addText();
        counter = addText();
        counter.setVisibility(GONE);
    }

    public ActionButton(Context context, Type type) {
        this(context);
        label.setText(LABELS[type.ordinal()]);
    }

    public void setCounterValue(String value) {
        counter.setText(value);
    }

    public void setCounterVisible(boolean visible) {
        counter.setVisibility(visible ? VISIBLE : GONE);
    }

    private TextView addText() {
        final TextView view = new FontIcon(getContext());
        // setSelected reaches the children, which then show the full colour, not the faded one.
        view.setTextColor(
                ThemeManager.FACTORY.newTextColorStates(R.string.K_ACTION_PANEL_ICON_COLOR));
        final int padding = Math.round(PADDING_DP * getResources().getDisplayMetrics().density);
        view.setPadding(padding, padding, padding, padding);
        addView(view);
        return view;
    }
}
