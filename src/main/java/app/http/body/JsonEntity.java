package app.http.body;

import com.evdedex.infra.network.http.body.HttpRequestBody;

import org.json.JSONObject;

/**
 * A JSON object sent as the request body.
 */
public class JsonEntity extends HttpRequestBody {
    public final JSONObject json;

    public JsonEntity(JSONObject json) {
        this.json = json;
    }

    @Override
    public String get() {
        return json.toString();
    }

    @Override
    public String getContentType() {
        return "application/json";
    }

    @Override
    public String toString() {
        return json.toString();
    }
}
