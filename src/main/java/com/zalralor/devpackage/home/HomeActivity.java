package com.zalralor.devpackage.home;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import com.zalralor.batchdownload.BatchDownloadManager;
import com.zalralor.config.ConfigManager;
import com.zalralor.helpers.PreferenceManager;

import net.manageapps.app_122684.R;

public class HomeActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_home);

        final PreferenceManager prefMan = PreferenceManager.get();
        // The media notification reads this to choose the screen that a tap opens.
        prefMan.setBoolean("has_music_section", ConfigManager.get().hasSection("MusicViewController"));
        // Content is downloaded in the background until one run has fetched all of it. A
        // recreated activity (a rotation) leaves the run that its first instance started.
        if (savedInstanceState == null && !prefMan.getBoolean("batchDownloadFinished")) {
            BatchDownloadManager.get().start(this);
        }
    }

    @Override
    protected void onDestroy() {
        // A rotation recreates the activity; only leaving the app stops the download.
        if (isFinishing()) {
            BatchDownloadManager.get().stop();
        }
        super.onDestroy();
    }
}
