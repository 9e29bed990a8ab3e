package structuredcontent;

import com.evdedex.lp_structured_content.data.model.actions.Action;
import com.evdedex.lp_structured_content.data.model.actions.PublishTextAction;

import app.action.ActionParser;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * ClickableElement for controls that have click action
 */
public abstract class ClickableElement extends TooltipElement {

    public List<Action> actions;
    public JSONArray metadata;

    public ClickableElement(JSONObject jsonElement) throws JSONException {
        super(jsonElement);

        // Runs during construction, so subclass fields are not yet initialized when the actions
        // get parsed.
        parseClick(jsonElement);
    }

    /**
     * actions priority compare
     */
    public static Comparator<Action> ACTION_COMPARATOR = (action1, action2) -> ClickableElement.compareActionsPriority(action1, action2);

    /**
     * Moves a PublishTextAction ahead of the others. It never returns a positive value, so the ordering
     * is not symmetric and depends on the order in which the sort compares elements.
     */
    public static int compareActionsPriority(Action action1, Action action2) {
        if (action1 instanceof PublishTextAction) {
            return -1;
        }

        return 0;
    }

    public final boolean hasActionType(String typeStr) {
        // Throws NullPointerException when actions is null; getButtonType checks for null before
        // calling this.
        for (int i = 0; i < actions.size(); i++) {
            if (actions.get(i).getType().equals(typeStr)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Returns button type according to the action types in actions list
     *
     * @return button type as string
     */
    public String getButtonType() {
        if (actions == null || actions.size() <= 0) {
            return "";
        }

        // A link or navigate action takes priority over publishText, so an element with both is
        // reported as "link".
        if (hasActionType("link") || hasActionType("navigate")) {
            return "link";
        } else if (hasActionType("publishText")) {
            return "button";
        }

        return "";
    }

    public List<Action> getActions() {
        return actions;
    }

    public JSONArray getMetadata() {
        return metadata;
    }

    /**
     * Must run after metadata is set, because the parser receives metadata along with the actions.
     */
    public final void parseActions(JSONObject jsonElement) {
        JSONArray actionsJson = jsonElement.optJSONArray("actions");
        if (actionsJson != null) {
            //populate actions
            actions = ActionParser.parse(actionsJson, metadata);
            //if there are more then 1 action, sort them by priority
            if (actions != null && actions.size() > 1) {
                // Sorting only matters when there are two or more actions, and it is done in
                // place.
                Collections.sort(actions, ACTION_COMPARATOR);
            }
        }
    }

    public final void parseClick(JSONObject jsonElement) {
        JSONObject clickJson = jsonElement.optJSONObject("click");
        if (clickJson == null) {
            return;
        }

        //populate metadata
        metadata = clickJson.optJSONArray("metadata");

        // With no "click" object, both actions and metadata stay null.
        parseActions(clickJson);
    }


}
