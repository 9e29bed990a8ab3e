package messages;

import com.evdedex.api.request.message.PublishMessage;

/**
 * A plain text message body.
 */
public class TextPublishMessage implements PublishMessage {
    public final String text;

    public TextPublishMessage(String text) {
        this.text = text;
    }

    @Override
    public Object getMessage() {
        return text;
    }
}
