package com.zalralor.helpers;

import com.zalralor.models.DataRow;

import net.manageapps.app_122684.R;

public final class UrlUtils {

    private UrlUtils() {
    }

    /** The small image that lists and notifications show. */
    public static String getListImageUrl(DataRow row) {
        return row.getValue(R.string.K_THUMBNAIL);
    }

    /** The full-size image that detail screens show. */
    public static String getDetailImageUrl(DataRow row) {
        return row.getValue(R.string.K_IMAGE);
    }
}
