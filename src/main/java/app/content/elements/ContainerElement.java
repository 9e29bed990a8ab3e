/*
 * Builds an element that can carry a tooltip and whose children are parsed from a JSON array, so
 * subclasses start with a ready child list. The constructor reads the array named by elementsKey
 * and hands each item to ActionFactory.factory. Each non-null result gets this container as its
 * parent and is kept in array order, while null results are dropped.
 */
package app.content.elements;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import action.ActionFactory;
import structuredcontent.BaseElement;
import structuredcontent.TooltipElement;

public abstract class ContainerElement extends TooltipElement {
    public List elements;
    public String elementsKey = "elements";

    public ContainerElement(JSONObject json, String key) throws JSONException {
        super(json);
        if (!TextUtils.isEmpty(key)) {
            this.elementsKey = key;
        }
        this.elements = new ArrayList();
        // getJSONArray throws JSONException when the key is absent or not an array, so every
        // container JSON must carry its children array.
        JSONArray array = json.getJSONArray(this.elementsKey);
        for (int i = 0; i < array.length(); i++) {
            JSONObject item = array.getJSONObject(i);
            BaseElement parse = ActionFactory.factory.parse(item);
            if (parse != null) {
                parse.setParent(this);
            }
            if (parse != null) {
                this.elements.add(parse);
            }
        }
    }

    public ContainerElement(JSONObject json) throws JSONException {
        this(json, (String) null);
    }

    public List getElements() {
        return this.elements;
    }
}
