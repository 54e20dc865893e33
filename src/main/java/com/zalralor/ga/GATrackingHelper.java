// Stand-in for the analytics service, which is not rebuilt here: each hit is only logged.
package com.zalralor.ga;

import com.zalralor.helpers.L;
import com.zalralor.helpers.Strings;

public final class GATrackingHelper {

    public static final String TAG = GATrackingHelper.class.getName();

    private GATrackingHelper() {
    }

    public static GAScreen getDetailScreenByController(String controller) {
        return new GAScreen(Strings.build(controller, " Detail"));
    }

    public static void trackComment(GAScreen screen) {
        L.i(TAG, Strings.build("Hit: comment on ", String.valueOf(screen)));
    }

    public static void trackPlayTrack() {
        L.i(TAG, "Hit: play track");
    }
}
