package com.zalralor.framework;

import com.zalralor.helpers.Keys;
import com.zalralor.models.DataRow;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * A feed whose "data" array holds its rows. Subclasses read the feed's other fields.
 */
public abstract class AbstractDataRowModel {

    protected final JSONObject json;
    private final List<DataRow> data = new ArrayList<>();

    protected AbstractDataRowModel(JSONObject json) {
        this.json = json;
        final JSONArray rows = json.optJSONArray("data");
        for (int i = 0; rows != null && i < rows.length(); i++) {
            data.add(new DataRow(rows.optJSONObject(i)));
        }
    }

    public List<DataRow> getData() {
        return data;
    }

    /** A field beside the rows, as answers with no rows (counts) carry. */
    public String getValue(int keyRes) {
        return json.optString(Keys.get(keyRes));
    }
}
