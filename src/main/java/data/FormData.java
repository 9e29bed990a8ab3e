package data;

/**
 * A secure form that an agent invited the consumer to fill in, with the message that carried the
 * invitation.
 */
public class FormData {
    public final String dialogId;
    public final String conversationId;
    public final String invitationId;
    public final String formId;
    public final String title;
    public final String userName;
    public final String brandId;
    public final int serverSequence;
    public final String eventId;
    public String submissionId;

    public FormData(String dialogId, String conversationId, String invitationId, String formId, String title,
                    String userName, String brandId, int serverSequence, String eventId) {
        this.dialogId = dialogId;
        this.conversationId = conversationId;
        this.invitationId = invitationId;
        this.formId = formId;
        this.title = title;
        this.userName = userName;
        this.brandId = brandId;
        this.serverSequence = serverSequence;
        this.eventId = eventId;
    }

    public String getDialogId() {
        return dialogId;
    }

    public String getConversationId() {
        return conversationId;
    }

    public String getBrandId() {
        return brandId;
    }

    public int getServerSequence() {
        return serverSequence;
    }

    public String getEventId() {
        return eventId;
    }
}
