package app.content.elements;

import com.evdedex.lp_structured_content.data.visitor.ElementVisitor;

import org.json.JSONException;
import org.json.JSONObject;

import structuredcontent.TooltipElement;

/**
 * A "text" element: its "text" shown as it is.
 */
public class TextElement extends TooltipElement {
    public String text;

    public TextElement(JSONObject json) throws JSONException {
        super(json);
        this.text = json.getString("text");
    }

    @Override
    public void accept(ElementVisitor elementVisitor) {
        elementVisitor.visit(this);
    }

    public String getText() {
        return this.text;
    }

    @Override
    public String toString() {
        return getClass().getSimpleName() + "{" + this.text + "}\n";
    }
}
