package messages;

import com.evdedex.api.request.message.PublishMessage;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A secure-form submission message body: the form's name and the submitted value.
 */
public class FormPublishMessage implements PublishMessage {
    public final String formName;
    public final String formValue;

    public FormPublishMessage(String formName, String formValue) {
        this.formName = formName;
        this.formValue = formValue;
    }

    @Override
    public Object getMessage() {
        try {
            return new JSONObject().put("formName", formName).put("formValue", formValue);
        } catch (JSONException e) {
            return null;
        }
    }
}
