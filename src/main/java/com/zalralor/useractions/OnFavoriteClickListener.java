package com.zalralor.useractions;

import android.app.Activity;
import android.view.View;

// TODO(detail screen issue): toggles the favorite flag.
public class OnFavoriteClickListener implements View.OnClickListener {

    public OnFavoriteClickListener(Activity activity, String guid, String controller, OnUserActionFavorite callback) {
    }

    @Override
    public void onClick(View v) {
    }
}
