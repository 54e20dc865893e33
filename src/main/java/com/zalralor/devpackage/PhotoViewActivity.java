package com.zalralor.devpackage;

import android.support.v7.app.AppCompatActivity;

// TODO(detail screen issue): shows the image at the thumbnail extra with the title.
public class PhotoViewActivity extends AppCompatActivity {
}
