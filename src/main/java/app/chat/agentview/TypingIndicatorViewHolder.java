/*
 * Agent bubble that either shows normal message text or, through showTyping, an animated typing
 * indicator in its place. It starts with the indicator, text and timestamp hidden. Binding text or
 * clearing content hides the indicator and stops its animation. The indicator's drawable must be
 * an AnimationDrawable, or the casts throw.
 */
package app.chat.agentview;

import android.graphics.drawable.AnimationDrawable;
import android.view.View;
import android.widget.ImageView;

import com.selvilor.specialtyrx.R;

public class TypingIndicatorViewHolder extends AgentBubbleViewHolder {

    public ImageView typingIndicator;

    public TypingIndicatorViewHolder(View itemView) {
        super(itemView);
        typingIndicator = (ImageView) itemView.findViewById(R.id.lpui_agent_is_typing_animated_indicator);
        typingIndicator.setVisibility(View.GONE);
        messageTextView.setVisibility(View.GONE);
        timestampView.setVisibility(View.GONE);
    }

    @Override
    public void bindText(String message, boolean linkable) {
        super.bindText(message, linkable);
        // Binding a real message ends the typing display, so the animation is stopped and does not
        // keep running behind the text.
        typingIndicator.setVisibility(View.GONE);
        ((AnimationDrawable) typingIndicator.getDrawable()).stop();
    }

    public void showTyping() {
        // The text and timestamp are hidden before the indicator is shown, so the bubble holds
        // only the animation.
        timestampView.setVisibility(View.GONE);
        messageTextView.setVisibility(View.GONE);
        typingIndicator.setVisibility(View.VISIBLE);
        ((AnimationDrawable) typingIndicator.getDrawable()).start();
    }

    @Override
    public void clearContent() {
        super.clearContent();
        typingIndicator.setVisibility(View.GONE);
        ((AnimationDrawable) typingIndicator.getDrawable()).stop();
    }
}
