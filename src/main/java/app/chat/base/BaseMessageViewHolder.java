package app.chat.base;

import android.text.Selection;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.text.style.URLSpan;
import android.text.util.Linkify;
import android.view.View;
import android.widget.TextView;

import app.chat.state.ViewHolderState;
import app.config.FeatureFlags;
import app.messaging2.BooleanResources;

import java.util.regex.Matcher;

import util.MarkdownUtils;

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

    /**
     * Shows the text; a markdown hyperlink [title](url) shows as its title linked to the url, and
     * where links are clickable, the web addresses of text without one become links.
     */
    public void bindMarkdown(String text) {
        Matcher hyperlink = MarkdownUtils.HYPERLINK.matcher(text);
        if (!hyperlink.find()) {
            messageTextView.setText(text);
            if (messageTextView.getLinksClickable()) {
                Linkify.addLinks(messageTextView, Linkify.WEB_URLS);
            }
            return;
        }
        SpannableStringBuilder shown = new SpannableStringBuilder(text);
        int removed = 0;
        do {
            String link = hyperlink.group();
            int middle = link.indexOf("](");
            int start = hyperlink.start() - removed;
            shown.replace(start, start + link.length(), link.substring(1, middle));
            shown.setSpan(new URLSpan(link.substring(middle + 2, link.length() - 1)), start, start + middle - 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            removed += link.length() - (middle - 1);
        } while (hyperlink.find());
        messageTextView.setText(shown);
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
}
