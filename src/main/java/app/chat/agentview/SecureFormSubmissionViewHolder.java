/*
 * Shows the consumer's "form submitted" bubble by filling a format string with the form title. The
 * message text is JSON. The title comes from the stored invitation that matches its invitationId,
 * or otherwise from the JSON's own formTitle field.
 */
package app.chat.agentview;

import android.view.View;

import app.errors.ErrorCode;
import app.logging.Logger;
import app.messaging2.StringResources;
import com.evdedex.messaging.model.ChatMessage.ContentType;
import model.FormInvitation;
import locator.ServiceLocator;

import org.json.JSONException;
import org.json.JSONObject;

public class SecureFormSubmissionViewHolder extends TextMessageViewHolder {

    public String formTitle;

    public SecureFormSubmissionViewHolder(View itemView, ContentType textMessageType) {
        super(itemView, textMessageType);
        // formTitle is still null at this point, so String.format inserts "null" until
        // setMessageText runs.
        textView.setText(String.format(itemView.getResources().getString(StringResources.lpmessaging_ui_secure_form_consumer_submitted_message), formTitle));
    }

    @Override
    public void setMessageText(String text, boolean hasLinks) {
        // hasLinks is not used. If the JSON does not parse or lacks a key, formTitle keeps its
        // previous value, which is null or the title of the last message bound to this holder, and
        // the text below is still set.
        try {
            JSONObject message = new JSONObject(text);
            String invitationId = message.getString("invitationId");
            FormInvitation invitation = ServiceLocator.getInstance().getComponent().repositories.invitations.findById(invitationId);
            if (invitation != null) {
                formTitle = invitation.getFormTitle();
            } else {
                formTitle = message.getString("formTitle");
            }
        } catch (JSONException e) {
            // The raw text goes through maskValue before it is logged.
            Logger.instance.errorWithThrowable("AmsConsumerFormSubmissionViewHolder", ErrorCode.ERR_0000010D, "Error parsing message JSON. Original text: " + Logger.instance.maskValue(text), e);
        }
        textView.setText(String.format(itemView.getResources().getString(StringResources.lpmessaging_ui_secure_form_consumer_submitted_message), formTitle));
    }

    @Override
    public void applyBubbleColors() {
        // Do Nothing
    }
}
