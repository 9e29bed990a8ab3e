package response;

import org.json.JSONObject;

/**
 * The body of a generated-URL response: the file's relative path and the query string that signs
 * it. url and fileUri are filled by whoever resolves the full URL.
 */
public class ResponseBody2 {
    public String relativePath;
    public String queryParams;
    public String url;
    public String fileUri;

    public ResponseBody2(JSONObject body) {
        this.relativePath = body.optString("relativePath", null);
        this.queryParams = body.optString("queryParams", null);
    }

    @Override
    public String toString() {
        return "relativePath=" + relativePath + ", queryParams=" + queryParams;
    }
}
