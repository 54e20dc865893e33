/*
 * A toolbar button drawn as one label view. The constructor inflates either the icon-font layout
 * or the plain-text layout into this FrameLayout, binds the fields, and sets the label from a
 * string id in the theme's navigation bar icon color. setEnable and setTextColor then reach the
 * label through getButtonText, which prefers the text view and falls back to the icon view.
 */
package com.zalralor.views;

import android.content.Context;
import android.support.annotation.ColorInt;
import android.support.annotation.Nullable;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import butterknife.BindDimen;
import butterknife.BindView;
import butterknife.ButterKnife;

import com.zalralor.config.ThemeManager;

import net.manageapps.app_122684.R;

public class ToolbarButtonView extends FrameLayout {

    /**
     * These are View alpha values on the 0 to 1 scale, so a disabled label is drawn at half
     * opacity.
     */
    private static final float DISABLED_ALPHA = 0.5f;
    private static final float ENABLED_ALPHA = 1.0f;

    @BindDimen(R.dimen.toolbarIconTextSize) int mToolbarIconTextSize;
    @BindDimen(R.dimen.toolbarIconTextSizeLarge) int mToolbarIconTextSizeLarge;
    @Nullable @BindView(R.id.icon_toolbar_button) FontIcon mIconToolbarButton;
    @Nullable @BindView(R.id.text_toolbar_button) TextView mTextToolbarButton;

    /**
     * labelId is a string resource id whose text becomes the label in either mode.
     */
    public ToolbarButtonView(Context context, int labelId, boolean isIconFont) {
        super(context);
        if (isIconFont){
            initFontIconButton(context, labelId);
        } else {
            initStringButton(context, labelId);
        }
    }

    //All textviews have this two properties for our purposes
    public void setEnable(boolean enable) {
        // Only the label view is dimmed, while the enabled flag is set on this frame itself.
        final TextView buttonText = getButtonText();
        if (enable) {
            buttonText.setAlpha(ENABLED_ALPHA);
            setEnabled(true);
        } else {
            buttonText.setAlpha(DISABLED_ALPHA);
            setEnabled(false);
        }
    }

    public void setTextColor(@ColorInt int color) {
        getButtonText().setTextColor(color);
    }

    private void initFontIconButton(Context context, int labelId) {
        final View v = LayoutInflater.from(context).inflate(R.layout.icon_toolbar_button, this, true);
        // Binding against the inflated tree fills mIconToolbarButton and both size fields before
        // setButtonValues and the size choice below use them.
        ButterKnife.bind(this, v);
        setButtonValues(context, mIconToolbarButton, labelId);
        // The ic_info label gets the large size and every other icon gets the normal one. Both
        // values are pixels, hence COMPLEX_UNIT_PX.
        if (labelId == R.string.ic_info) {
            mIconToolbarButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, mToolbarIconTextSizeLarge);
        } else {
            mIconToolbarButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, mToolbarIconTextSize);
        }

    }

    private void initStringButton(Context context, int labelId) {
        final View v = LayoutInflater.from(context).inflate(R.layout.text_toolbar_button, this, true);
        ButterKnife.bind(this, v);
        setButtonValues(context, mTextToolbarButton, labelId);
    }

    private void setButtonValues(Context context, TextView view, int labelId) {
        view.setText(context.getString(labelId));
        // Every label starts in the navigation bar icon color; setTextColor can replace it later.
        view.setTextColor(ThemeManager.get().getColor(R.string.K_NAVIGATION_BAR_ICON_COLOR));
    }

    private TextView getButtonText() {
        // Returns the text view when it is bound, otherwise the icon view. Returning
        // mIconToolbarButton as a TextView means FontIcon is a TextView subtype.
        return mTextToolbarButton == null ? mIconToolbarButton : mTextToolbarButton;
    }
}
