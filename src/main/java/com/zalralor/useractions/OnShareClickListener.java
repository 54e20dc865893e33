/*
 * Click listener that logs the share and opens a system chooser with a plain-text message built
 * from the activity's title and the app name.
 */
package com.zalralor.useractions;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import com.zalralor.ga.GAScreen;
import com.zalralor.helpers.L;
import com.zalralor.helpers.Strings;

import net.manageapps.app_122684.R;

/**
 * Opens a chooser to share the item, named by the activity's title at the time of the tap.
 */
public class OnShareClickListener implements View.OnClickListener {

    public static final String TAG = OnShareClickListener.class.getName();

    private final Activity activity;
    private final String guid;
    private final String shareType;
    private final GAScreen screen;

    public OnShareClickListener(Activity activity, String guid, String shareType, GAScreen screen) {
        this.activity = activity;
        this.guid = guid;
        this.shareType = shareType;
        this.screen = screen;
    }

    @Override
    public void onClick(View v) {
        L.i(TAG, Strings.build("Share ", shareType, " ", guid, " from ", String.valueOf(screen)));
        // Read at tap time, not at construction, so a title set after the listener was made is
        // used.
        final String title = String.valueOf(activity.getTitle());
        final Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_SUBJECT, title);
        // share_item is formatted with the title as its first argument and the app name as its
        // second.
        intent.putExtra(Intent.EXTRA_TEXT, activity.getString(R.string.share_item, title, activity.getString(R.string.app_name)));
        // A null chooser title leaves the system's default heading.
        activity.startActivity(Intent.createChooser(intent, null));
    }
}
