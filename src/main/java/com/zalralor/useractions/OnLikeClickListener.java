package com.zalralor.useractions;

import android.app.Activity;
import android.view.View;

import com.zalralor.config.ConfigManager;
import com.zalralor.dataaccess.DataAccess;
import com.zalralor.events.OnDataReadyAdapter;
import com.zalralor.framework.AbstractDataRowModel;
import com.zalralor.helpers.Utils;

import net.manageapps.app_122684.R;

/**
 * Reads and toggles this device's like of the item on the content server. Both answers carry the
 * count and the liked state, which go to the callback.
 */
public class OnLikeClickListener extends OnDataReadyAdapter implements View.OnClickListener {

    private static final String FEED = "Likes";

    private final String url;
    private final OnUserActionLiked callback;

    public OnLikeClickListener(Activity activity, String guid, String controller, OnUserActionLiked callback) {
        url = ConfigManager.get().getLikesUrl(controller, guid, Utils.getUserId());
        this.callback = callback;
    }

    public void getLikesCount() {
        DataAccess.newInstance().getFreshData(url, FEED, this, null);
    }

    @Override
    public void onClick(View v) {
        // The server toggles on a POST, which needs no fields.
        DataAccess.newInstance().postData(url, "", FEED, this, null);
    }

    @Override
    public void onDataReady(Object model, String feedType, Object id) {
        final AbstractDataRowModel likes = (AbstractDataRowModel) model;
        callback.onLikedSuccess(Integer.parseInt(likes.getValue(R.string.K_COUNT)),
                Boolean.parseBoolean(likes.getValue(R.string.K_LIKED)));
    }
}
