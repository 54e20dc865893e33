package com.zalralor.views;

import android.content.Context;
import android.widget.LinearLayout;

// TODO(views issue)
public class ActionButton extends LinearLayout {

    public enum Type {
        SHARE, FAVORITE, LIKE, COMMENT
    }

    public ActionButton(Context context) {
        super(context);
    }

    public void setCounterValue(String value) {
    }

    public void setCounterVisible(boolean visible) {
    }
}
