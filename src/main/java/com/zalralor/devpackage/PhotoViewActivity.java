/*
 * Sets the caption through ViewBuilder, then starts an asynchronous Glide load of the thumbnail
 * URL into the full-size view.
 */
package com.zalralor.devpackage;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.zalralor.helpers.Utils;
import com.zalralor.helpers.ViewBuilder;

import net.manageapps.app_122684.R;

/**
 * One image at full size, with its title: the thumbnail and title extras.
 */
public class PhotoViewActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_photo_view);
        ViewBuilder.bodyText(findViewById(R.id.photo_title), getIntent().getStringExtra("title"));
        // Glide.with(this) ties the load to this activity's lifecycle; the placeholder is shown
        // until the image arrives.
        Glide.with(this).load(getIntent().getStringExtra("thumbnail")).placeholder(Utils.getPlaceholderId())
                .into((ImageView) findViewById(R.id.photo_iv));
    }
}
