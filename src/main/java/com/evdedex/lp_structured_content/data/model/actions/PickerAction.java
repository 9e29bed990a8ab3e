package com.evdedex.lp_structured_content.data.model.actions;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The "datePicker" / "scheduleSlotList" action: opens the picker that its JSON describes.
 */
public class PickerAction extends Action {
    public final JSONObject json;

    public PickerAction(JSONObject json) throws JSONException {
        super(json);
        this.json = json;
    }

    @Override
    public String toString() {
        return json.toString();
    }
}
