package com.zalralor.helpers;

/**
 * Key strings (JSON field names, theme colour names, filter names) live in the resources.
 */
public final class Keys {

    private Keys() {
    }

    public static String get(int keyRes) {
        return App.get().getString(keyRes);
    }
}
