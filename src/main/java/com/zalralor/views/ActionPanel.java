package com.zalralor.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

// TODO(views issue)
public class ActionPanel extends LinearLayout {

    public ActionPanel(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ActionButton createDefaultActionButton(ActionButton.Type type, View.OnClickListener listener) {
        final ActionButton button = new ActionButton(getContext());
        button.setOnClickListener(listener);
        return button;
    }

    public void setUpActionButtons(ActionButton... buttons) {
        removeAllViews();
        for (ActionButton button : buttons) {
            addView(button);
        }
    }
}
