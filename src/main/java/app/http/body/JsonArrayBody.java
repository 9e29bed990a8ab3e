package app.http.body;

import com.evdedex.infra.network.http.body.HttpRequestBody;

import org.json.JSONArray;

/**
 * A JSON array sent as the request body.
 */
public class JsonArrayBody extends HttpRequestBody {
    public final JSONArray json;

    public JsonArrayBody(JSONArray json) {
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
}
