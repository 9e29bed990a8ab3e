package app.content.elements;

import com.evdedex.lp_structured_content.data.visitor.ElementVisitor;

import org.json.JSONException;
import org.json.JSONObject;

import structuredcontent.ClickableElement;

/**
 * A "button" element: its "title" on a button whose tap runs the click's actions.
 */
public class ButtonElement extends ClickableElement {
    public String title;

    public ButtonElement(JSONObject json) throws JSONException {
        super(json);
        this.title = json.getString("title");
    }

    @Override
    public void accept(ElementVisitor elementVisitor) {
        elementVisitor.visit(this);
    }

    public String getTitle() {
        return this.title;
    }

    @Override
    public String toString() {
        return getClass().getSimpleName() + "{" + this.title + "}\n";
    }
}
