/*
 * Shows the unread-messages indicator bubble with its own text and background colors, and restores
 * its text from saved state.
 */
package app.chat.agentview;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import app.messaging2.ColorResources;
import app.chat.state.ViewHolderState;
import app.chat.base.BaseSimpleViewHolder;
import app.styling.ViewStyler;

public class UnreadIndicatorViewHolder extends BaseSimpleViewHolder {

    public UnreadIndicatorViewHolder(View itemView) {
        super(itemView);
        applyIndicatorColors();
    }

    @Override
    public void updateAccessibilityText() {
        setAccessibilityLabel(messageTextView.getText().toString());
    }

    public void applyIndicatorColors() {
        ViewStyler.setTextColor(messageTextView, ColorResources.unread_indicator_bubble_text_color);
        ViewStyler.setBubbleBackground(messageTextView, ColorResources.unread_indicator_bubble_background_color);
    }

    /**
     * The state bundle must be non-null. The text is restored only when a non-empty value is saved
     * under EXTRA_MESSAGE_TEXT; otherwise the current text stays. The spoken label is then updated
     * in both cases so it matches what is shown.
     */
    @Override
    public void restoreFromBundle(Bundle state, ViewHolderState viewState) {
        super.restoreFromBundle(state, viewState);

        String text = state.getString("EXTRA_MESSAGE_TEXT", null);
        if (!TextUtils.isEmpty(text)) {
            setTextContent(text);
        }
        updateAccessibilityText();
    }
}
