package app.participant;

import org.json.JSONArray;

/**
 * The metadata items sent along with a published event (a JSON array of typed objects).
 */
public class EventMetadata {
    public final JSONArray data;

    public EventMetadata(JSONArray data) {
        this.data = data;
    }

    public JSONArray getData() {
        return data;
    }

    public JSONArray toJson() {
        return data;
    }
}
