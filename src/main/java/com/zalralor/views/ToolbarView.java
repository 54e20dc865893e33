package com.zalralor.views;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

// TODO(views issue): back button and R.id.toolbar_title.
public class ToolbarView extends RelativeLayout {

    public ToolbarView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setBg(Drawable background) {
        setBackground(background);
    }

    public void setIconsColor(int color) {
    }
}
