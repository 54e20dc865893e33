package com.zalralor.useractions;

import android.app.Activity;
import android.view.View;

import com.zalralor.helpers.PreferenceManager;
import com.zalralor.helpers.Strings;

/**
 * Toggles the item's favorite flag, kept on the device.
 */
public class OnFavoriteClickListener implements View.OnClickListener {

    private final String key;
    private final OnUserActionFavorite callback;

    public OnFavoriteClickListener(Activity activity, String guid, String controller, OnUserActionFavorite callback) {
        // The key that BaseDetailMvpActivity reads on start, misspelling included.
        key = Strings.build("favortie", "_", controller, "_", guid);
        this.callback = callback;
    }

    @Override
    public void onClick(View v) {
        final boolean isFav = !PreferenceManager.get().getBoolean(key);
        PreferenceManager.get().setBoolean(key, isFav);
        callback.onFavoriteSuccess(isFav);
    }
}
