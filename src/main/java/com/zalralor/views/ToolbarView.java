package com.zalralor.views;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import net.manageapps.app_122684.R;

/**
 * The detail screen's toolbar: a back icon and R.id.toolbar_title, which the screen fills.
 */
public class ToolbarView extends RelativeLayout {

    private final ToolbarButtonView back;

    public ToolbarView(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater.from(context).inflate(R.layout.view_toolbar, this, true);
        back = new ToolbarButtonView(context, R.string.ic_back, true);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Inflated from the activity's layout, so the context is that activity.
                ((Activity) getContext()).finish();
            }
        });
        ((ViewGroup) findViewById(R.id.toolbar_back)).addView(back);
    }

    public void setBg(Drawable background) {
        setBackground(background);
    }

    public void setIconsColor(int color) {
        back.setTextColor(color);
    }
}
