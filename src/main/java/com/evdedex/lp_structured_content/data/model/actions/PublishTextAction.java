package com.evdedex.lp_structured_content.data.model.actions;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The "publishText" action: sends a consumer message, with the click's metadata.
 */
public class PublishTextAction extends Action {
    public final JSONObject json;
    public final JSONArray metadata;

    public PublishTextAction(JSONObject json, JSONArray metadata) throws JSONException {
        super(json);
        this.json = json;
        this.metadata = metadata;
    }

    @Override
    public String toString() {
        return json.toString();
    }
}
