package com.zalralor.useractions;

import android.app.Activity;
import android.view.View;

// TODO(detail screen issue): likes through the content server.
public class OnLikeClickListener implements View.OnClickListener {

    public OnLikeClickListener(Activity activity, String guid, String controller, OnUserActionLiked callback) {
    }

    public void getLikesCount() {
    }

    @Override
    public void onClick(View v) {
    }
}
