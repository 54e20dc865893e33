/*
 * Music feed model: the base class's rows plus a header image field.
 */
package com.zalralor.devpackage.music;

import com.zalralor.framework.AbstractDataRowModel;

import org.json.JSONObject;

public class MusicModel extends AbstractDataRowModel {

    public MusicModel(JSONObject json) {
        super(json);
    }

    /** The section's header image. */
    public String getHeader() {
        // Null, not an empty string, when the field is absent.
        return json.optString("header", null);
    }
}
