package com.zalralor.helpers;

import android.graphics.Typeface;
import android.widget.Button;
import android.widget.TextView;

import com.zalralor.config.ThemeManager;

import net.manageapps.app_122684.R;

/**
 * Applies the theme's colours and font to plain widgets.
 */
public final class ViewBuilder {

    private ViewBuilder() {
    }

    public static void bodyText(TextView view, String text) {
        view.setText(text);
        view.setTextColor(ThemeManager.get().getColor(R.string.K_CONTENT_TEXT_MAIN_COLOR));
        applyFont(view);
    }

    /**
     * The main button takes the icon colour as background; the other one is drawn inverted.
     */
    public static void buttonStyle(Button button, boolean isMain) {
        final int accent = ThemeManager.get().getColor(R.string.K_CONTENT_ICON_COLOR);
        final int background = ThemeManager.get().getColor(R.string.K_CONTENT_BG_COLOR);
        button.setBackgroundColor(isMain ? accent : background);
        button.setTextColor(isMain ? background : accent);
        applyFont(button);
    }

    /**
     * A null font (none in the theme or no file) keeps the view's typeface.
     */
    public static void applyFont(TextView view) {
        final Typeface font = FontCache.get(view.getContext(), ThemeManager.get().getFont(),
                FontCache.getFontType(view.getTypeface()));
        if (font != null) {
            view.setTypeface(font);
        }
    }
}
