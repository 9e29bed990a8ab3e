package content;

import org.json.JSONObject;

/**
 * An agent's invitation to fill in a secure form.
 */
public class FormInvitation extends MessageContent {
    public final String invitationId;
    public final String formId;
    public final String title;
    public final String message;

    public FormInvitation(JSONObject json, String text) {
        super(Kind.FORM_INVITATION, text);
        this.invitationId = json.optString("invitationId", null);
        this.formId = json.optString("formId", null);
        this.title = json.optString("title", null);
        this.message = json.toString();
    }

    public String getInvitationId() {
        return invitationId;
    }

    public String getFormId() {
        return formId;
    }

    public String getTitle() {
        return title;
    }

    public String getMessage() {
        return message;
    }
}
