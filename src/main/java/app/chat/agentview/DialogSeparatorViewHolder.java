/*
 * Draws a separator line between dialogs, with the text view hidden from the start. The row can be
 * collapsed to zero height and expanded again, restoring the height it had before.
 */
package app.chat.agentview;

import android.view.View;
import android.view.ViewGroup;

import app.messaging2.ColorResources;
import app.messaging2.IdResources;
import app.chat.base.BaseSimpleViewHolder;
import app.styling.ViewStyler;

public class DialogSeparatorViewHolder extends BaseSimpleViewHolder {

    public View separatorLine;

    /**
     * This is the height used when expanding. It starts as WRAP_CONTENT, so a row that was never
     * collapsed expands to fit its content.
     */
    private int expandedHeight = ViewGroup.LayoutParams.WRAP_CONTENT;

    public DialogSeparatorViewHolder(View itemView) {
        super(itemView);
        separatorLine = itemView.findViewById(IdResources.lpui_dialog_separator_line);

        messageTextView.setVisibility(View.GONE);
        applySeparatorColor();
    }

    @Override
    public void updateAccessibilityText() {
        // No content description
    }

    public void applySeparatorColor() {
        ViewStyler.setViewColor(separatorLine, ColorResources.conversation_separator_text_color);
    }

    /**
     * Collapsing sets height to zero and hides the line; passing false restores the height
     * and shows the line again, so a recycled collapsed row is expanded.
     */
    public void setCollapsed(boolean collapsed) {
        ViewGroup.LayoutParams params = itemView.getLayoutParams();
        if (collapsed) {
            // Only a nonzero height is saved, so collapsing twice keeps the real height instead of
            // 0.
            if (params.height != 0) {
                expandedHeight = params.height;
            }
            params.height = 0;
            itemView.setLayoutParams(params);

            separatorLine.setVisibility(View.GONE);
        } else {
            // Only a zero height is replaced, so an already expanded row keeps its params and no
            // new layout pass is requested.
            if (params.height == 0) {
                params.height = expandedHeight;
                itemView.setLayoutParams(params);
            }

            separatorLine.setVisibility(View.VISIBLE);
        }
    }

}
