package com.evdedex.lp_structured_content.data.model.actions;

import com.evdedex.lp_structured_content.data.visitor.ElementVisitor;
import com.evdedex.lp_structured_content.data.visitor.Visitable;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A click action of a structured-content element ("type" names the kind).
 */
public abstract class Action implements Visitable {
    public final String type;

    public Action(JSONObject json) throws JSONException {
        this.type = json.getString("type");
    }

    public String getType() {
        return type;
    }

    @Override
    public void accept(ElementVisitor visitor) {
    }
}
