/*
 * Renders a simple message as markdown when the text is detected as markdown, and falls back to
 * the base binding otherwise. The message color is applied once at construction, and the
 * accessibility label is the displayed text.
 */
package app.chat.agentview;

import android.text.SpannableStringBuilder;
import android.text.method.LinkMovementMethod;
import android.view.View;

import androidx.core.content.ContextCompat;
import androidx.core.view.ViewCompat;

import java.util.List;

import com.selvilor.specialtyrx.R;
import util.MarkdownUtils;
import app.chat.base.BaseSimpleViewHolder;
import app.styling.ViewStyler;
import app.markdown.MarkdownRenderer;

public class MarkdownViewHolder extends BaseSimpleViewHolder {


    public MarkdownViewHolder(View itemView) {
        super(itemView);
        applyTextColor();
    }

    @Override
    public void bindMarkdown(String markdown) {

        // Code span positions are computed first and passed to render together with the hyperlink
        // color, producing styled, clickable text.
        if (MarkdownUtils.isMarkdown(markdown)) {
            MarkdownRenderer markdownRenderer = MarkdownRenderer.INSTANCE;

            List<Integer> codeSpans = markdownRenderer.computeSpans(markdown);

            int color = ContextCompat.getColor(getContext(), R.color.controller_message_markdown_hyperlink_text_color);

            SpannableStringBuilder markdownRendered = markdownRenderer.render(markdown, codeSpans, color);

            messageTextView.setText(markdownRendered);
            // LinkMovementMethod makes the rendered link spans respond to taps, and the
            // accessible-span support exposes them to accessibility services.
            messageTextView.setMovementMethod(LinkMovementMethod.getInstance());
            ViewCompat.enableAccessibleClickableSpanSupport(messageTextView);
        } else {
            // Non-markdown text goes through the base binding unchanged.
            super.bindMarkdown(markdown);
        }
    }

    //region Methods
    @Override
    public void updateAccessibilityText() {
        setAccessibilityLabel(messageTextView.getText().toString());
    }
    //endregion

    //region Color Scheme Methods
    public void applyTextColor() {
        ViewStyler.setTextColor(messageTextView, R.color.conversation_controller_message_text_color);
    }
    //endregion
}
