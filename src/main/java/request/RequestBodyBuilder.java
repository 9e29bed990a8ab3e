package request;

import org.json.JSONObject;

import java.util.Map;

/**
 * Builds a JSON request body with one field for each entry of the given map.
 */
public class RequestBodyBuilder {
    public final Map<String, String> params;

    public RequestBodyBuilder(Map<String, String> params) {
        this.params = params;
    }

    public JSONObject build() {
        return new JSONObject(params);
    }
}
