package structuredcontent;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * TooltipElement for clickable control which has tooltip (html & button)
 */
public abstract class TooltipElement extends BaseElement {

    public String tooltip;

    public TooltipElement(JSONObject jsonElement) throws JSONException {
        super(jsonElement);
        // optString yields an empty string rather than null when "tooltip" is absent.
        this.tooltip = jsonElement.optString("tooltip");
    }

    public String getTooltip() {
        return tooltip;
    }

}
