package content;

import org.json.JSONObject;

/**
 * The consumer's submission of a secure form, naming the invitation it answers.
 */
public class FormSubmission extends MessageContent {
    public final String invitationId;
    public final String submissionId;

    public FormSubmission(JSONObject json, String text) {
        super(Kind.FORM_SUBMISSION, text);
        this.invitationId = json.optString("invitationId", null);
        this.submissionId = json.optString("submissionId", null);
    }

    public String getInvitationId() {
        return invitationId;
    }

    public String getSubmissionId() {
        return submissionId;
    }
}
