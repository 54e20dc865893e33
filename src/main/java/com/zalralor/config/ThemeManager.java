package com.zalralor.config;

import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;

import com.zalralor.helpers.Keys;
import com.zalralor.helpers.L;
import com.zalralor.helpers.Strings;

import net.manageapps.app_122684.R;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * The app's colours, font and background images, read from assets/theme.json.
 */
public class ThemeManager {

    public static final String TAG = ThemeManager.class.getName();
    public static final Factory FACTORY = new Factory();

    /** Alpha of the unchecked and unselected states, so they stand apart from the checked one. */
    private static final int INACTIVE_ALPHA = 128;
    private static final int TRANSLUCENT_ALPHA = 153;

    private static ThemeManager instance;

    private final JSONObject colors;
    private final String font;
    private final JSONArray backgrounds;

    private ThemeManager(JSONObject theme) {
        colors = theme.optJSONObject("colors") == null ? new JSONObject() : theme.optJSONObject("colors");
        font = theme.optString("font", "");
        backgrounds = theme.optJSONArray("backgrounds") == null ? new JSONArray() : theme.optJSONArray("backgrounds");
    }

    public static synchronized ThemeManager get() {
        if (instance == null) {
            instance = new ThemeManager(ConfigManager.readAsset("theme.json"));
        }
        return instance;
    }

    public int getColor(int keyRes) {
        return getColor(Keys.get(keyRes));
    }

    /**
     * A key that the theme lacks, or an unreadable value, gives black so that text stays visible
     * on the light backgrounds.
     */
    public int getColor(String key) {
        final String value = colors.optString(key, "");
        try {
            return Color.parseColor(value);
        } catch (IllegalArgumentException | StringIndexOutOfBoundsException e) {
            L.w(TAG, Strings.build("No theme colour for ", key));
            return Color.BLACK;
        }
    }

    public String getFont() {
        return font;
    }

    /**
     * Background image paths are relative to the content server.
     */
    public List<String> getBackgroundUrls() {
        final List<String> urls = new ArrayList<>();
        for (int i = 0; i < backgrounds.length(); i++) {
            urls.add(Strings.build(ConfigManager.get().getServerUrl(), backgrounds.optString(i)));
        }
        return urls;
    }

    public static class Factory {

        /**
         * The key's colour when checked or selected, the same at half alpha otherwise.
         */
        public ColorStateList newTextColorStates(int keyRes) {
            final int color = ThemeManager.get().getColor(keyRes);
            final int inactive = Color.argb(INACTIVE_ALPHA, Color.red(color), Color.green(color), Color.blue(color));
            return new ColorStateList(
                    new int[][]{{android.R.attr.state_checked}, {android.R.attr.state_selected}, {}},
                    new int[]{color, color, inactive});
        }

        public Drawable newActionBarBackground(boolean translucent) {
            final int color = ThemeManager.get().getColor(R.string.K_NAVIGATION_BAR_BG_COLOR);
            return new ColorDrawable(translucent
                    ? Color.argb(TRANSLUCENT_ALPHA, Color.red(color), Color.green(color), Color.blue(color))
                    : color);
        }
    }

}
