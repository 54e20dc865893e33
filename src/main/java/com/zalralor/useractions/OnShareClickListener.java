package com.zalralor.useractions;

import android.app.Activity;
import android.view.View;

import com.zalralor.ga.GAScreen;

// TODO(detail screen issue): share chooser for the item.
public class OnShareClickListener implements View.OnClickListener {

    public OnShareClickListener(Activity activity, String guid, String shareType, GAScreen screen) {
    }

    @Override
    public void onClick(View v) {
    }
}
