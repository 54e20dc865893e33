package com.zalralor.views;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The header line of a section, such as the title above a TableView.
 */
public class HeaderView extends HeaderTextView {

    public HeaderView(Context context) {
        super(context);
    }

    public HeaderView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
