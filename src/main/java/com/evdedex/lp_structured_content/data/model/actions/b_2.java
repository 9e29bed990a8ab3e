package com.evdedex.lp_structured_content.data.model.actions;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The "datePicker" / "scheduleSlotList" action: opens the picker that its JSON describes.
 */
public class b_2 extends Action {
    public final JSONObject json;

    public b_2(JSONObject json) throws JSONException {
        super(json);
        this.json = json;
    }

    @Override
    public String toString() {
        return json.toString();
    }
}
