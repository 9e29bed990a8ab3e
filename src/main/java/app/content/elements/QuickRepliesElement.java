/*
 * Holds quick-reply children that are read from a "replies" array instead of "elements", plus how
 * many replies fit on one row.
 */
package app.content.elements;

import com.evdedex.lp_structured_content.data.visitor.ElementVisitor;

import org.json.JSONException;
import org.json.JSONObject;

public class QuickRepliesElement extends ContainerElement {
    public int itemsPerRow;

    public QuickRepliesElement(JSONObject json) throws JSONException {
        super(json, "replies");
        // Defaults to 5 replies per row when the key is missing or is not a number.
        this.itemsPerRow = json.optInt("itemsPerRow", 5);
    }

    @Override
    public void accept(ElementVisitor elementVisitor) {
        elementVisitor.visit(this);
    }

    public int getItemsPerRow() {
        return this.itemsPerRow;
    }

    @Override
    public String toString() {
        return null;
    }
}
