/*
 * News feed model: the base class's rows plus a featured image, and a reader for a given row's
 * type.
 */
package com.zalralor.devpackage.news;

import com.zalralor.framework.AbstractDataRowModel;
import com.zalralor.models.DataRow;

import net.manageapps.app_122684.R;

import org.json.JSONObject;

public class NewsModel extends AbstractDataRowModel {

    public enum NewsTypes {
        twitter
    }

    public NewsModel(JSONObject json) {
        super(json);
    }

    public String getFeaturedImageUrl() {
        // Null, not an empty string, when the field is absent.
        return json.optString("featured_image", null);
    }

    public String getType(DataRow row) {
        // Reads the row passed in, not this feed's own JSON.
        return row.getValue(R.string.K_TYPE);
    }
}
