/*
 * An AppCompatCheckBox whose box is tinted with the theme's icon color. Only the two constructors
 * that receive XML attributes apply the tint, using a ColorStateList that ThemeManager.FACTORY
 * builds from the K_CONTENT_ICON_COLOR key.
 */
package com.zalralor.views;

import android.content.Context;
import android.support.v7.widget.AppCompatCheckBox;
import android.util.AttributeSet;

import com.zalralor.config.ThemeManager;

import net.manageapps.app_122684.R;

public class StyledCheckBox extends AppCompatCheckBox{

    public StyledCheckBox(Context context) {
        super(context);
    }

    public StyledCheckBox(Context context, AttributeSet attrs) {
        super(context, attrs);
        applyCustomAttrs();
    }

    public StyledCheckBox(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        applyCustomAttrs();
    }
    private void applyCustomAttrs() {
        setSupportButtonTintList(ThemeManager.FACTORY.newTextColorStates(R.string.K_CONTENT_ICON_COLOR));
    }

}
