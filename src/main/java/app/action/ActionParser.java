/*
 * Turns a JSON array of action objects into typed action models, choosing the model class from
 * each object's "type" string; the metadata array goes only to publish-text actions. A null input,
 * an unknown type or any JSON error yields null, never a partial list.
 */
package app.action;

import com.evdedex.lp_structured_content.data.model.actions.PickerAction;
import com.evdedex.lp_structured_content.data.model.actions.LinkAction;
import com.evdedex.lp_structured_content.data.model.actions.NavigateAction;
import com.evdedex.lp_structured_content.data.model.actions.PublishTextAction;

import java.util.ArrayList;
import java.util.List;

import app.log.StructuredLogDispatcher;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public abstract class ActionParser {
    /**
     * The list keeps the order of holder, and an empty array gives an empty list rather than null.
     * Each element must be an object with a string "type", or getJSONObject/getString throw a
     * JSONException that is caught below.
     */
    public static List<com.evdedex.lp_structured_content.data.model.actions.Action> parse(JSONArray holder, JSONArray metadata) {
        if (holder == null) {
            StructuredLogDispatcher.INSTANCE.warning("ActionParser", "parse: empty json");
            return null;
        }
        try {
            List<com.evdedex.lp_structured_content.data.model.actions.Action> parsedActions = new ArrayList<>();
            for (int i = 0; i < holder.length(); i++) {
                JSONObject action = holder.getJSONObject(i);
                String type = action.getString("type");
                com.evdedex.lp_structured_content.data.model.actions.Action parsedAction;

                switch (type) {
                    case "navigate":
                        parsedAction = new NavigateAction(action);
                        break;
                    case "publishText":
                        parsedAction = new PublishTextAction(action, metadata);
                        break;
                    // These two type strings are built into the same picker model.
                    case "datePicker":
                    case "scheduleSlotList":
                        parsedAction = new PickerAction(action);
                        break;
                    case "link":
                        parsedAction = new LinkAction(action);
                        break;
                    default:
                        // An unknown action type invalidates the whole list
                        return null;
                }
                parsedActions.add(parsedAction);
            }

            return parsedActions;

        } catch (JSONException ex) {
            StructuredLogDispatcher.INSTANCE.warning("ActionParser", "parse: error parsing action. Return null " + ex);
        }

        // Reached only after a JSONException has been logged.
        return null;
    }
}
