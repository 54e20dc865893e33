/*
 * Builds a share block inside this RelativeLayout: init inflates the share_app_section layout,
 * fills its header, description and button from three string resource ids, styles them from
 * ThemeManager, wires the caller's click listener to the button and adds the inflated tree as a
 * child. The setters only change what a later init call reads, so they must run before init to
 * have any effect.
 */
package com.zalralor.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zalralor.config.ThemeManager;
import com.zalralor.helpers.App;
import com.zalralor.helpers.ViewBuilder;

import net.manageapps.app_122684.R;

public class ShareSection extends RelativeLayout {
    public static final String TAG = ShareSection.class.getName();

    /**
     * These hold string resource ids, not text; init resolves each one with getString at the
     * moment it runs.
     */
    private int title = R.string.share_app;
    private int description = R.string.share_app_desc;
    private int buttonText = R.string.share_app_button_text;

    public ShareSection(Context context) {
        super(context);
    }

    public ShareSection(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ShareSection(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setDescription(int description) {
        this.description = description;
    }

    public void setButtonText(int buttonText) {
        this.buttonText = buttonText;
    }

    /**
     * Each call inflates and adds a fresh copy, so calling init twice shows two sections. The
     * layout is inflated with no parent and attached afterwards through addView.
     */
    public void init(View.OnClickListener listener){
        Context context = App.get();
        final LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        final RelativeLayout view = (RelativeLayout) inflater.inflate(R.layout.share_app_section, null, false);
        ((HeaderTextView) view.findViewById(R.id.share_app_header)).setText(context.getString(title));
        final TextView shareDescription = view.findViewById(R.id.share_app_txt);
        ViewBuilder.bodyText(shareDescription, context.getString(description));
        shareDescription.setGravity(Gravity.CENTER_HORIZONTAL);
        // This runs after bodyText, so the theme's additional-text color wins over any color
        // bodyText may have set.
        shareDescription.setTextColor(ThemeManager.get().getColor(R.string.K_CONTENT_TEXT_ADDITIONAL_COLOR));
        final Button shareButton = view.findViewById(R.id.share_app_button);
        ViewBuilder.buttonStyle(shareButton, true);
        shareButton.setText(context.getString(buttonText));
        // The listener is passed through unchanged; null leaves the button with no click handler.
        shareButton.setOnClickListener(listener);
        addView(view);

    }
}
