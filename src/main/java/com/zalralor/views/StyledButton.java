/*
 * A Button that styles itself from ThemeManager when built with XML attributes: applyStyle binds
 * the text size, then sets theme colors, pixel text size, single-line ellipsized all-caps text and
 * the theme font. Enabled state is shown by changing the background's alpha.
 */
package com.zalralor.views;

import android.content.Context;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.Button;

import butterknife.BindDimen;
import butterknife.ButterKnife;

import com.zalralor.config.ThemeManager;
import com.zalralor.helpers.FontCache;

import net.manageapps.app_122684.R;

public class StyledButton extends Button {

    /**
     * These are Drawable alpha values on the 0 to 255 scale, so a disabled button's background is
     * drawn at about half opacity.
     */
    public static final int ENABLED_ALPHA = 255;
    public static final int DISABLED_ALPHA = 128;

    @BindDimen(R.dimen.buttonTextSize) int mTextSize;

    public StyledButton(Context context) {
        super(context);
    }

    public StyledButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        applyStyle();
    }

    public StyledButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        applyStyle();
    }

    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        // Only the background drawable is faded; the text color is left as it is.
        getBackground().setAlpha(enabled ? ENABLED_ALPHA : DISABLED_ALPHA);
    }

    private void applyStyle() {
        // This must run first because mTextSize is zero until the binder fills it, and setTextSize
        // below reads it.
        ButterKnife.bind(this);

        setBackgroundColor(ThemeManager.get().getColor(R.string.K_CONTENT_ICON_COLOR));
        setTextColor(ThemeManager.get().getColor(R.string.K_CONTENT_BG_COLOR));
        // COMPLEX_UNIT_PX is used because mTextSize already holds pixels and must not be scaled
        // again as sp.
        setTextSize(TypedValue.COMPLEX_UNIT_PX, mTextSize);
        setSingleLine(true);
        setEllipsize(TextUtils.TruncateAt.END);
        setAllCaps(true);

        final Typeface customFont = FontCache.get(getContext(), ThemeManager.get().getFont(), FontCache.getFontType(getTypeface()));
        // When FontCache returns null, the typeface the button already has stays in place.
        if (customFont != null){
            setTypeface(customFont);
        }

    }
}
