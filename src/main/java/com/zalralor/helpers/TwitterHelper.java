// Stand-in for Twitter sign-in, which is not rebuilt here: it only logs the result it is handed.
package com.zalralor.helpers;

import android.content.Intent;

public final class TwitterHelper {

    public static final String TAG = TwitterHelper.class.getName();

    private TwitterHelper() {
    }

    public static void proceedTwitterOperation(int requestCode, int resultCode, Intent data) {
        L.i(TAG, Strings.build("Twitter sign-in result: request ", String.valueOf(requestCode),
                ", result ", String.valueOf(resultCode)));
    }
}
