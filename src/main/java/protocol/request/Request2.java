/*
 * Base for protocol requests. serialize builds an envelope holding the transaction id, the type
 * from getType and kind "req", then calls populateBody so the subclass can add its payload. A
 * JSONException is logged, and the partly built object is still returned as a string.
 */
package protocol.request;

import app.errors.ErrorCode;
import app.logging.Logger;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class Request2 {
    /**
     * One object per instance. Subclasses that write into it reuse it on every serialize call, so
     * keys from earlier calls stay in it.
     */
    public JSONObject body = new JSONObject();

    public abstract String getType();

    public abstract void populateBody(JSONObject obj) throws JSONException;

    public String serialize(long tranId) {
        JSONObject obj = new JSONObject();
        try {
            obj.put("", tranId);
            obj.put("type", getType());
            obj.put("kind", "req");
            // populateBody runs last, after the envelope fields are in place.
            populateBody(obj);
        } catch (JSONException e) {
            Logger.instance.errorWithThrowable("AbstractRequest", ErrorCode.ERR_00000058, "JSON Exception while parsing AbstractRequest!", e);
        }
        return obj.toString();
    }
}
