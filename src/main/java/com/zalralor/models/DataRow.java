package com.zalralor.models;

import com.zalralor.helpers.Keys;

import org.json.JSONObject;

/**
 * One row of a feed: a JSON object whose fields are read by their key resources.
 */
public class DataRow {

    private final JSONObject json;

    public DataRow(JSONObject json) {
        this.json = json == null ? new JSONObject() : json;
    }

    /**
     * The field named by the key string, or null when the row lacks it.
     */
    public String getValue(int keyRes) {
        final String key = Keys.get(keyRes);
        return json.isNull(key) ? null : json.optString(key);
    }
}
