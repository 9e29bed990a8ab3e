package app.chat.agentview;

import android.view.View;
import android.view.ViewGroup;

import app.messaging2.ColorResources;
import app.messaging2.IdResources;
import app.chat.base.BaseSimpleViewHolder;
import app.styling.ViewStyler;

/**
 * Separator with a label and a line, both drawn in the separator text color.
 */
public class ConversationSeparatorViewHolder extends BaseSimpleViewHolder {

    public View separatorLine;

    public ConversationSeparatorViewHolder(View itemView) {
        super(itemView);
        separatorLine = itemView.findViewById(IdResources.lpui_conversation_separator_line);

        applyColors();
    }

    @Override
    public void updateAccessibilityText() {
        setAccessibilityLabel(messageTextView.getText().toString());
    }

    public void applyColors() {
        ViewStyler.setTextColor(messageTextView, ColorResources.conversation_separator_text_color);
        ViewStyler.setViewColor(separatorLine, ColorResources.conversation_separator_text_color);
    }

    /**
     * Hiding both removes the whole row by zeroing its size; hiding one only hides that child.
     * Neither branch makes anything visible again, so reused holders keep earlier hidden state.
     */
    public void setHiddenState(boolean hideText, boolean hideLine) {
        if (hideText && hideLine) {
            ViewGroup.LayoutParams params = itemView.getLayoutParams();
            itemView.setVisibility(View.GONE);
            params.height = 0;
            params.width = 0;
            itemView.setLayoutParams(params);
            messageTextView.setVisibility(View.GONE);
            separatorLine.setVisibility(View.GONE);
        } else {
            if (hideText) {
                messageTextView.setVisibility(View.GONE);
            }
            if (hideLine) {
                separatorLine.setVisibility(View.GONE);
            }
        }
    }
}
