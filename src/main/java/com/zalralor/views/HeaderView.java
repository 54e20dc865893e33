package com.zalralor.views;

import android.content.Context;
import android.util.AttributeSet;

// TODO(views issue)
public class HeaderView extends HeaderTextView {

    public HeaderView(Context context) {
        super(context);
    }

    public HeaderView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
