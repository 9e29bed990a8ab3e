/*
 * Shows the row between conversations as a text label and a line, both colored with the same color
 * resource. The whole row can be collapsed. The row's layout size is remembered before collapsing
 * so that a later call can restore it.
 */
package app.chat.agentview;

import android.view.View;
import android.view.ViewGroup;

import app.messaging2.ColorResources;
import app.messaging2.IdResources;
import app.chat.base.BaseSimpleViewHolder;
import app.styling.ViewStyler;

public class ConversationSeparatorViewHolder extends BaseSimpleViewHolder {

    public View separatorLine;

    /**
     * This flag is true while the row is collapsed. It stops a second collapse from overwriting
     * the saved size with zeros.
     */
    private boolean mCollapsed;
    private int mSavedWidth;
    private int mSavedHeight;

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
     * Otherwise the row gets its size back and each child is shown or hidden as requested.
     */
    public void setHiddenState(boolean hideText, boolean hideLine) {
        if (hideText && hideLine) {
            ViewGroup.LayoutParams params = itemView.getLayoutParams();
            itemView.setVisibility(View.GONE);
            if (!mCollapsed) {
                // The size is saved only on the first collapse. Example: a 200 by 40 row collapsed
                // twice still restores to 200 by 40, not 0 by 0. Values such as MATCH_PARENT are
                // saved and restored as they are.
                mSavedWidth = params.width;
                mSavedHeight = params.height;
                mCollapsed = true;
            }
            params.height = 0;
            params.width = 0;
            itemView.setLayoutParams(params);
            messageTextView.setVisibility(View.GONE);
            separatorLine.setVisibility(View.GONE);
        } else {
            // Layout params are reset only after a collapse, so a row that was never collapsed
            // keeps its own params and is not re-laid out.
            if (mCollapsed) {
                ViewGroup.LayoutParams params = itemView.getLayoutParams();
                params.width = mSavedWidth;
                params.height = mSavedHeight;
                itemView.setLayoutParams(params);
                mCollapsed = false;
            }
            itemView.setVisibility(View.VISIBLE);
            messageTextView.setVisibility(hideText ? View.GONE : View.VISIBLE);
            separatorLine.setVisibility(hideLine ? View.GONE : View.VISIBLE);
        }
    }
}
