/*
 * Shows a plain system notice row, with its text colored in the system bubble color and read aloud
 * as is, without a speaker prefix.
 */
package app.chat.agentview;

import android.view.View;

import app.messaging2.ColorResources;
import app.chat.base.BaseSimpleViewHolder;
import app.styling.ViewStyler;

public class SystemBubbleViewHolder extends BaseSimpleViewHolder {

    public SystemBubbleViewHolder(View itemView) {
        super(itemView);
        applyTextColor();
    }

    @Override
    public void updateAccessibilityText() {
        setAccessibilityLabel(messageTextView.getText().toString());
    }

    public void applyTextColor() {
        ViewStyler.setTextColor(messageTextView, ColorResources.system_bubble_text_color);
    }

}
