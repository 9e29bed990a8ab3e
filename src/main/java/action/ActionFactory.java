package action;

import org.json.JSONException;
import org.json.JSONObject;

import app.content.elements.ButtonElement;
import app.content.elements.ImageElement;
import app.content.elements.LayoutElement;
import app.content.elements.PaddingElement;
import app.content.elements.QuickRepliesElement;
import app.content.elements.TextElement;
import app.log.StructuredLogDispatcher;
import structuredcontent.BaseElement;

/**
 * Builds a structured-content element from its JSON by "type"; a type it does not know gives null.
 */
public class ActionFactory {
    public static final ActionFactory factory = new ActionFactory();

    public BaseElement parse(JSONObject json) throws JSONException {
        switch (json.optString("type")) {
            case "vertical":
            case "horizontal":
                return new LayoutElement(json);
            case "carousel":
                return new PaddingElement(json);
            case "quickReplies":
                return new QuickRepliesElement(json);
            case "text":
                return new TextElement(json);
            case "button":
                return new ButtonElement(json);
            case "image":
                return new ImageElement(json);
            default:
                StructuredLogDispatcher.INSTANCE.warning("ActionFactory", "parse: unknown element type " + json.optString("type"));
                return null;
        }
    }
}
