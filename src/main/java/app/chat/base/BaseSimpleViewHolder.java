package app.chat.base;

import android.content.Context;
import android.os.Bundle;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.URLSpan;
import android.text.util.Linkify;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.chat.state.ViewHolderState;

import java.util.regex.Matcher;

import util.MarkdownUtils;

import com.selvilor.specialtyrx.R;

/**
 * A conversation row with one message text view; the row's accessibility text follows its
 * content.
 */
public abstract class BaseSimpleViewHolder extends RecyclerView.ViewHolder {
    public final TextView messageTextView;

    public BaseSimpleViewHolder(View itemView) {
        super(itemView);
        messageTextView = itemView.findViewById(R.id.lpui_message_text);
    }

    public Context getContext() {
        return itemView.getContext();
    }

    /** Sets the row's accessibility text from what it shows. */
    public abstract void updateAccessibilityText();

    public void setAccessibilityLabel(String label) {
        itemView.setContentDescription(label);
    }

    public void setTextContent(String text) {
        messageTextView.setText(text);
    }

    /** Restores what the row showed before it was recreated. */
    public void restoreFromBundle(Bundle state, ViewHolderState viewHolderState) {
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
}
