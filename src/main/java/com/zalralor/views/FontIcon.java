package com.zalralor.views;

import android.content.Context;
import android.util.AttributeSet;

/**
 * An icon glyph drawn as text; no icon font is shipped, so the glyphs are letters in the theme
 * font.
 */
public class FontIcon extends HeaderTextView {

    public FontIcon(Context context) {
        super(context);
    }

    public FontIcon(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
