package com.zalralor.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import com.zalralor.config.ThemeManager;

import net.manageapps.app_122684.R;

/**
 * A row of ActionButtons of equal width, on the navigation bar colour that their icon colour is
 * made for.
 */
public class ActionPanel extends LinearLayout {

    public ActionPanel(Context context, AttributeSet attrs) {
        super(context, attrs);
        setBackgroundColor(ThemeManager.get().getColor(R.string.K_NAVIGATION_BAR_BG_COLOR));
    }

    public ActionButton createDefaultActionButton(ActionButton.Type type, View.OnClickListener listener) {
        final ActionButton button = new ActionButton(getContext(), type);
        button.setOnClickListener(listener);
        return button;
    }

    /**
     * Replaces the shown buttons; the array order is the order on screen.
     */
    public void setUpActionButtons(ActionButton... buttons) {
        removeAllViews();
        for (ActionButton button : buttons) {
            addView(button, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        }
    }
}
