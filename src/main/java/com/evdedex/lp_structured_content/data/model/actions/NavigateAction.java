package com.evdedex.lp_structured_content.data.model.actions;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The "navigate" action: opens the place that its JSON names.
 */
public class NavigateAction extends Action {
    public final JSONObject json;

    public NavigateAction(JSONObject json) throws JSONException {
        super(json);
        this.json = json;
    }

    @Override
    public String toString() {
        return json.toString();
    }
}
