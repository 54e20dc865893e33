package com.zalralor.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

// TODO(views issue)
public class FontIcon extends TextView {

    public FontIcon(Context context) {
        super(context);
    }

    public FontIcon(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
