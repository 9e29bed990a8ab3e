package com.evdedex.lp_structured_content.data.model.actions;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The "link" action: opens the link that its JSON names.
 */
public class LinkAction extends Action {
    public final JSONObject json;

    public LinkAction(JSONObject json) throws JSONException {
        super(json);
        this.json = json;
    }

    @Override
    public String toString() {
        return json.toString();
    }
}
