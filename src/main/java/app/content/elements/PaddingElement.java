/*
 * Wraps parsed child elements with a single padding amount, and lets a visitor dispatch on this
 * concrete type. The children come from the base container's "elements" array, and the padding
 * defaults to 0 when the key is missing or is not a number.
 */
package app.content.elements;

import com.evdedex.lp_structured_content.data.visitor.ElementVisitor;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import structuredcontent.BaseElement;

public class PaddingElement extends ContainerElement {
    public int padding;

    public PaddingElement(JSONObject json) throws JSONException {
        super(json);
        this.padding = json.optInt("padding", 0);
    }

    @Override
    public void accept(ElementVisitor elementVisitor) {
        elementVisitor.visit(this);
    }

    public int getPadding() {
        return this.padding;
    }

    /**
     * Prints each child's own text between brackets; the padding value is not included.
     */
    @Override
    public String toString() {
        StringBuilder stringBuilder = new StringBuilder();
        stringBuilder.append(getClass().getSimpleName() + "{\n");
        stringBuilder.append("Elements[\n");
        List<BaseElement> list = this.elements;
        if (list != null) {
            for (BaseElement baseElement : list) {
                stringBuilder.append(baseElement.toString());
            }
        }
        stringBuilder.append("]\n").append("}\n");
        return stringBuilder.toString();
    }
}
