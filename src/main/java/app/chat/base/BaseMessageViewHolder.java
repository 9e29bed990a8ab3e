package app.chat.base;

import android.text.Selection;
import android.text.Spannable;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.TextView;

import app.chat.state.ViewHolderState;
import app.config.FeatureFlags;
import app.messaging2.BooleanResources;

import com.selvilor.specialtyrx.R;

/**
 * A conversation row for a message: its bubble text, its time, the message it shows and whether
 * the consumer sent it.
 */
public abstract class BaseMessageViewHolder extends BaseSimpleViewHolder {
    public final TextView timestampView;
    public String timestamp = "";
    public boolean sent;
    public ViewHolderState messageData;

    public BaseMessageViewHolder(View itemView) {
        super(itemView);
        timestampView = itemView.findViewById(R.id.lpui_message_timestamp);
    }

    public String getMessageText() {
        return messageTextView.getText().toString();
    }

    /** The consumer's own message (shown with its delivery state), not one received. */
    public boolean isSent() {
        return sent;
    }

    /** A message that only this device shows, without a delivery state; no row of the list is one. */
    public boolean isLocalSender() {
        return false;
    }

    /** Who said it, as the accessibility text names them. */
    public String getSenderName() {
        return getContext().getString(sent ? R.string.lp_accessibility_you : R.string.lp_accessibility_agent);
    }

    public ViewHolderState getMessageData() {
        return messageData;
    }

    public void setTimestamp(String timestamp) {
        this.timestamp = timestamp;
        timestampView.setText(timestamp);
    }

    /** Drops a text selection, so a long press acts on the bubble. */
    public void hideActions() {
        if (messageTextView.getText() instanceof Spannable) {
            Selection.removeSelection((Spannable) messageTextView.getText());
        }
    }

    public boolean consumeResult(boolean consumed) {
        return consumed;
    }

    public void performAction(Runnable action) {
        if (action != null) {
            action.run();
        }
    }

    public void setBubbleClickListener(View.OnClickListener listener) {
        messageTextView.setOnClickListener(listener);
    }

    public void setBubbleLongClickListener(View.OnLongClickListener listener) {
        messageTextView.setOnLongClickListener(listener);
    }

    /** Links keep the colour that ViewStyler.setLinkColor gave the text view. */
    public void applyLinkStyle() {
    }

    /** Whether the text view's text holds links. */
    public boolean isTextOverflowing(TextView textView) {
        CharSequence text = textView.getText();
        return text instanceof Spanned && ((Spanned) text).getSpans(0, text.length(), ClickableSpan.class).length > 0;
    }

    /** Applies the row's colours; each kind of row adds its own. */
    public void refreshTheme() {
    }

    /** Whether rows show their message's time (the lp_enable_timestamps setting). */
    public boolean isTimestampEnabled() {
        return FeatureFlags.getBoolean(BooleanResources.lp_enable_timestamps);
    }

    public void clearContent() {
        messageTextView.setText("");
        setTimestamp("");
    }

    /** The conversation of the bound message (null before one is bound). */
    public String getConversationId() {
        return messageData == null ? null : messageData.getConversationId();
    }
}
