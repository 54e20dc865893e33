/*
 * Gives a TextView the theme's header title colour and the font that ViewBuilder applies,
 * whichever constructor ran, so HeaderView and FontIcon inherit both.
 */
package com.zalralor.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

import com.zalralor.config.ThemeManager;
import com.zalralor.helpers.ViewBuilder;

import net.manageapps.app_122684.R;

/**
 * Text in the theme's header colour and font, whichever constructor built it.
 */
public class HeaderTextView extends TextView {

    public HeaderTextView(Context context) {
        super(context);
        applyStyle();
    }

    public HeaderTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        applyStyle();
    }

    /**
     * This runs after the superclass constructor, so its colour replaces any text colour set in
     * XML attributes.
     */
    private void applyStyle() {
        setTextColor(ThemeManager.get().getColor(R.string.K_HEADER_TITLE_COLOR));
        ViewBuilder.applyFont(this);
    }
}
