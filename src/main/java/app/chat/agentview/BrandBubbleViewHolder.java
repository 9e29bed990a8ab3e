/*
 * Shows a brand-side chat bubble. It looks up the avatar, then styles the bubble, text, timestamp
 * and links with the brand colors and puts the brand logo in the avatar. It also builds a spoken
 * label from the message text and timestamp. The constructor stores the link listener first,
 * because setLinkedText builds its link handling from that listener.
 */
package app.chat.agentview;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;

import androidx.core.view.ViewCompat;

import app.links.ChatLinkMovementMethod;
import app.messaging2.ColorResources;
import app.messaging2.DimenResources;
import app.messaging2.DrawableResources;
import app.messaging2.IdResources;
import app.messaging2.StringResources;
import app.actions.LinkClickListener;
import app.chat.base.BaseMessageViewHolder;
import app.styling.ViewStyler;

public class BrandBubbleViewHolder extends BaseMessageViewHolder {

    public ImageView avatar;
    
    public LinkClickListener linkListener;

    /**
     * The listener is kept in a field because setLinkedText creates a new ChatLinkMovementMethod
     * from it each time the text has links.
     */
    public BrandBubbleViewHolder(View itemView, LinkClickListener linkListener) {
        super(itemView);

        this.linkListener = linkListener;

        avatar = (ImageView) itemView.findViewById(IdResources.lpui_brand_bubbleAvatar);
        // applyColors writes to avatar, so the lookup above must run first; if findViewById
        // returns null, the setImageResource call at the end of applyColors throws.
        applyColors();
    }

    @Override
    public void updateAccessibilityText() {
        Context context = getContext();
        if (context != null) {
            String agent = context.getResources().getString(StringResources.lp_accessibility_agent);
            String received = context.getResources().getString(StringResources.lp_accessibility_received);
            // The result reads as "<agent>: <message text>, <received> <timestamp>", where
            // timestamp comes from the base holder.
            setAccessibilityLabel(agent + ": " + messageTextView.getText().toString() + ", " + received + " " + timestamp);
        }
    }

    public void applyColors() {
        ViewStyler.setStroke(messageTextView, ColorResources.brand_bubble_stroke_color, DimenResources.brand_bubble_stroke_width);
        ViewStyler.setBubbleBackground(messageTextView, ColorResources.brand_bubble_background_color);
        ViewStyler.setTextColor(messageTextView, ColorResources.brand_bubble_message_text_color);
        ViewStyler.setTextColor(timestampView, ColorResources.brand_bubble_timestamp_text_color);
        ViewStyler.setLinkColor(messageTextView, ColorResources.brand_bubble_message_link_text_color);
        avatar.setImageResource(DrawableResources.lp_messaging_ui_brand_logo);
    }

    /**
     * With links, the movement method is attached before the text is set, so taps on links go to
     * linkListener. Accessible clickable span support is turned on only when the text overflows
     * its view. Without links, only the text is set and any earlier movement method stays on the
     * view.
     */
    public void setLinkedText(String textContent, boolean hasLinks) {
        messageTextView.setLinksClickable(hasLinks);
        if (hasLinks) {
            messageTextView.setMovementMethod(new ChatLinkMovementMethod(linkListener));
            setTextContent(textContent);
            if (isTextOverflowing(messageTextView)) {
                ViewCompat.enableAccessibleClickableSpanSupport(messageTextView);
            }
        } else {
            setTextContent(textContent);
        }
    }
}
