/*
 * Concatenates parts in order; a null part appears as the text "null".
 */
package com.zalralor.helpers;

public final class Strings {

    private Strings() {
    }

    public static String build(String... parts) {
        final StringBuilder sb = new StringBuilder();
        for (String part : parts) {
            sb.append(part);
        }
        return sb.toString();
    }
}
