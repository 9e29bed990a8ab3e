/*
 * Abstract base for structured-content elements. It reads the required type field from JSON, keeps
 * a link to the parent element and holds four border flags. Subclasses pass their JSON up through
 * the constructor chain. setParent and setFlags place an element within a tree after it is built.
 */
package structuredcontent;

import com.evdedex.lp_structured_content.data.visitor.Visitable;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * BaseElement for TooltipElement
 */
public abstract class BaseElement implements Visitable {
    public String type;
    /**
     * Null until setParent is called; an element that is never given a parent keeps null.
     */
    public BaseElement parent;

    /**
     * Show borders flags for nested elements
     */
    public boolean showTop = true;
    /**
     * Every border is shown by default until setFlags turns some off.
     */
    public boolean showBottom = true;
    public boolean showLeft = true;
    public boolean showRight = true;

    public BaseElement(JSONObject jsonElement) throws JSONException {
        // getString throws JSONException when type is missing, so construction fails instead of
        // leaving type null.
        this.type = jsonElement.getString("type");
    }

    public BaseElement getParent() {
        return parent;
    }

    public String getType() {
        return type;
    }

    public void setFlags(boolean showTop, boolean showBottom, boolean showLeft, boolean showRight) {
        this.showTop = showTop;
        this.showBottom = showBottom;
        this.showLeft = showLeft;
        this.showRight = showRight;
    }

    public void setParent(BaseElement parent) {
        this.parent = parent;
    }

    @Override
    public abstract String toString();

}
