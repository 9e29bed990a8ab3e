package app.content.elements;

import com.evdedex.lp_structured_content.data.visitor.ElementVisitor;

import org.json.JSONException;
import org.json.JSONObject;

import structuredcontent.ClickableElement;

/**
 * An "image" element: the picture at its "url" (its "caption" read out for accessibility); a tap
 * runs the click's actions.
 */
public class ImageElement extends ClickableElement {
    public String url;
    public String caption;

    public ImageElement(JSONObject json) throws JSONException {
        super(json);
        this.url = json.getString("url");
        this.caption = json.optString("caption");
    }

    @Override
    public void accept(ElementVisitor elementVisitor) {
        elementVisitor.visit(this);
    }

    public String getUrl() {
        return this.url;
    }

    public String getCaption() {
        return this.caption;
    }

    @Override
    public String toString() {
        return getClass().getSimpleName() + "{" + this.url + "}\n";
    }
}
