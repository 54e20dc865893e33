package com.zalralor.helpers;

import android.content.Context;
import android.graphics.Typeface;

import java.io.IOException;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

/**
 * Typefaces from assets/fonts, loaded once each: creating one per view leaks memory on older
 * Android versions.
 */
public final class FontCache {

    private static final Map<String, Typeface> CACHE = new HashMap<>();

    private FontCache() {
    }

    /**
     * The font file is fonts/NAME.ttf, or fonts/NAME-Bold.ttf for a bold type. Null when the
     * name is empty or the file is absent.
     */
    public static synchronized Typeface get(Context context, String fontName, int fontType) {
        if (Utils.isEmpty(fontName)) {
            return null;
        }
        final String file = Strings.build(fontName, fontType == Typeface.BOLD ? "-Bold" : "", ".ttf");
        if (CACHE.containsKey(file)) {
            return CACHE.get(file);
        }
        Typeface typeface = null;
        try {
            final String[] fonts = context.getAssets().list("fonts");
            if (fonts != null && Arrays.asList(fonts).contains(file)) {
                typeface = Typeface.createFromAsset(context.getAssets(), "fonts/" + file);
            }
        } catch (IOException | RuntimeException e) {
            L.w(FontCache.class.getName(), "Font not loaded: " + file, e);
        }
        CACHE.put(file, typeface);
        return typeface;
    }

    public static int getFontType(Typeface typeface) {
        return typeface != null && typeface.isBold() ? Typeface.BOLD : Typeface.NORMAL;
    }
}
