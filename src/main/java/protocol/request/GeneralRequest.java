/*
 * Request of type "GeneralType" whose populateBody adds nothing, so serialize emits only the
 * envelope fields.
 */
package protocol.request;

import org.json.JSONObject;

public class GeneralRequest extends Request2 {
    @Override
    public String getType() {
        return "GeneralType";
    }

    @Override
    public void populateBody(JSONObject obj) {
    }
}
