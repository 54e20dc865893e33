package com.zalralor.views;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.TextView;

import com.zalralor.config.ThemeManager;
import com.zalralor.helpers.FontCache;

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

    private void applyStyle() {
        setTextColor(ThemeManager.get().getColor(R.string.K_HEADER_TITLE_COLOR));
        // A null font (none in the theme or no file) keeps the inherited typeface.
        final Typeface font = FontCache.get(getContext(), ThemeManager.get().getFont(), FontCache.getFontType(getTypeface()));
        if (font != null) {
            setTypeface(font);
        }
    }
}
