/*
 * An EditText that styles itself from ThemeManager when built from XML. It binds its pixel text
 * size and applies theme text and hint colors. The textColorKey and hintColorKey XML attributes
 * can replace those colors with other theme keys. It also tints the background underline and
 * applies the theme font.
 */
package com.zalralor.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.EditText;

import butterknife.BindDimen;
import butterknife.ButterKnife;

import com.zalralor.config.ThemeManager;
import com.zalralor.helpers.FontCache;

import net.manageapps.app_122684.R;

public class StyledEditText extends EditText {

    @BindDimen(R.dimen.editTextTextSize) int mTextSize;

    public StyledEditText(Context context) {
        super(context);
    }

    public StyledEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        applyCustomAttrs(context, attrs);
    }

    public StyledEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        applyCustomAttrs(context, attrs);
    }

    private void applyCustomAttrs(Context context, AttributeSet attrs) {
        // Binding fills mTextSize, which is zero before this, and the next line relies on that
        // value.
        ButterKnife.bind(this);
        setTextSize(TypedValue.COMPLEX_UNIT_PX, mTextSize);
        setTextColor(ThemeManager.get().getColor(R.string.K_CONTENT_TEXT_MAIN_COLOR));

        setHintTextColor(ThemeManager.get().getColor(R.string.K_CONTENT_TEXT_ADDITIONAL_COLOR));
        // This reads the view's own styleable from the passed attrs. Its values are theme color
        // key names, which ThemeManager resolves, not colors.
        TypedArray a = context.getTheme().obtainStyledAttributes(attrs, com.zalralor.devpackage.R.styleable.StyledEditText, 0, 0);
        String themeColor = a.getString(com.zalralor.devpackage.R.styleable.StyledEditText_textColorKey);
        // An absent or empty key keeps the default color set just above, which is why the defaults
        // are applied before this check.
        if (!TextUtils.isEmpty(themeColor)) {
            setTextColor(ThemeManager.get().getColor(themeColor));
        }

        themeColor = a.getString(com.zalralor.devpackage.R.styleable.StyledEditText_hintColorKey);
        if (!TextUtils.isEmpty(themeColor)) {
            setHintTextColor(ThemeManager.get().getColor(themeColor));
        }
        // The TypedArray is recycled only after both keys are read; it must not be used after this
        // call.
        a.recycle();

        //Underline
        getBackground().setColorFilter(ThemeManager.get().getColor(R.string.K_COMMENT_BAR_DIVIDER_COLOR), PorterDuff.Mode.SRC_ATOP);
        // The font variant follows the current typeface, and when FontCache returns null the
        // existing typeface stays.
        final Typeface customFont = FontCache.get(getContext(), ThemeManager.get().getFont(), FontCache.getFontType(getTypeface()));
        if (customFont != null){
            setTypeface(customFont);
        }
    }
}
