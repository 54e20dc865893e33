package com.zalralor.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

// TODO(views issue): header colour and font.
public class HeaderTextView extends TextView {

    public HeaderTextView(Context context) {
        super(context);
    }

    public HeaderTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
