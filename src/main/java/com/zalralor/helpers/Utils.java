package com.zalralor.helpers;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.provider.Settings;

import net.manageapps.app_122684.R;

public final class Utils {

    private Utils() {
    }

    public static boolean isEmpty(String s) {
        return s == null || s.length() == 0;
    }

    public static boolean isNetworkUp() {
        final ConnectivityManager cm = (ConnectivityManager) App.get().getSystemService(Context.CONNECTIVITY_SERVICE);
        final NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    /**
     * Sleeps without throwing; an interrupt is kept on the thread so that callers can check it.
     */
    public static void sleep(long ms) {
        try {
            Thread.sleep(ms);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    public static int getDeviceWidth() {
        return App.get().getResources().getDisplayMetrics().widthPixels;
    }

    public static int getPlaceholderId() {
        return R.drawable.placeholder;
    }

    /** Who likes and comments: the app has no accounts, so the device stands for its user. */
    public static String getUserId() {
        return Settings.Secure.getString(App.get().getContentResolver(), Settings.Secure.ANDROID_ID);
    }
}
