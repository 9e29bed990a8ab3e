/*
 * Shows an agent's chat message in a bubble. It sets the avatar, renders the text with optional
 * clickable links and larger text for one or two emoji, applies the agent colors, and sends taps
 * and long presses to the LinkClickListener. bindText sets linkSelectable, and
 * updateAccessibilityText reads it later, so the spoken label depends on an earlier bind. The
 * handler must be set before bindText, because the link movement method captures it at bind time.
 * restoreFromBundle lets the base class restore first and then reapplies a saved avatar URL.
 */
package app.chat.agentview;

import android.content.Context;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.View;
import android.widget.ImageView;

import androidx.core.content.ContextCompat;
import androidx.core.view.ViewCompat;

import app.links.ChatLinkMovementMethod;
import app.imaging.AvatarTransformation;
import app.actions.LinkClickListener;
import app.utils.ImageLoader;
import app.messaging2.BooleanResources;
import com.selvilor.specialtyrx.R;
import app.config.FeatureFlags;
import app.chat.base.BaseMessageViewHolder;
import app.chat.state.ViewHolderState;
import app.styling.ViewStyler;
import app.util2.UiUtils2;

public class AgentBubbleViewHolder extends BaseMessageViewHolder {

    /**
     * When this is null, bubble taps and long presses do nothing, and bindText passes null to
     * ChatLinkMovementMethod.
     */
    public LinkClickListener actionHandler;
    public String agentName;
    /**
     * Written only on the clickable-links path of bindText: true when the text overflows its view,
     * false otherwise.
     */
    public boolean linkSelectable;
    public ImageView avatarImage;

    public AgentBubbleViewHolder(View view) {
        super(view);
        avatarImage = view.findViewById(R.id.lpui_agent_bubbleAvatar);
        // The default icon stays in place until setAvatar or showBrandLogo replaces it.
        avatarImage.setImageResource(R.drawable.lp_messaging_ui_ic_agent_avatar);

        // The listeners are attached only when the base class found a message text view.
        setupClickListeners();
    }

    private void loadAvatar(String url) {
        // A null or empty URL keeps the default icon and tints it with a MULTIPLY filter in the
        // agent avatar color.
        if (TextUtils.isEmpty(url)) {
            avatarImage.setImageResource(R.drawable.lp_messaging_ui_ic_agent_avatar);
            avatarImage.setColorFilter(
                    ContextCompat.getColor(this.itemView.getContext(), R.color.agent_avatar_icon_color),
                    PorterDuff.Mode.MULTIPLY);
        }
        else {
            // Clears any tint left from an earlier empty-URL bind of this recycled holder, so a
            // loaded photo is not tinted.
            avatarImage.setColorFilter(null);
            avatarImage.setImageResource(R.drawable.lp_messaging_ui_ic_agent_avatar);
            // The default icon shows as the placeholder while the URL loads, and the image is
            // cropped through AvatarTransformation.
            ImageLoader.with(avatarImage.getContext())
                    .load(url)
                    .placeholder()
                    .transform(new AvatarTransformation())
                    .into(avatarImage);
        }
    }

    //region Methods
    @Override
    public void updateAccessibilityText() {
        Context context = getContext();
        if (context != null) {
            String whoSaid = context.getResources().getString(R.string.lp_accessibility_agent);
            String messageTime = getAccessibilityPrefix();
            // The link phrase stays empty unless bindText marked the text as link-selectable.
            String link = "";
            if (linkSelectable) {
                link = context.getResources().getString(R.string.lp_accessibility_link);
                // The text view gets its own description only on the link path, so that
                // accessibility focus on it also announces the link phrase.
                messageTextView.setContentDescription(getMessageText() + ", " + link + ", " + messageTime + " " + timestamp);
            }
            // Label order is speaker, agent name, text, link phrase, received prefix, then
            // timestamp. With a blank agentName the name part is left out, but its surrounding
            // separators stay.
            setAccessibilityLabel(whoSaid + " " + (!TextUtils.isEmpty(agentName) ? agentName : "") + ": " + messageTextView.getText().toString() + ", " + link + ", " + messageTime + " " + timestamp);
        }
    }
    //endregion

    //region Color Scheme Methods

    public void applyColorScheme() {
        // Apply style to message text view
        ViewStyler.setStroke(messageTextView, R.color.agent_bubble_stroke_color, R.dimen.agent_bubble_stroke_width);
        ViewStyler.setBubbleBackground(messageTextView, R.color.agent_bubble_background_color);
        ViewStyler.setTextColor(messageTextView, R.color.agent_bubble_message_text_color);

        // Apply style to timestamp view
        ViewStyler.setTextColor(timestampView, R.color.agent_bubble_timestamp_text_color);
        ViewStyler.setLinkColor(messageTextView, R.color.agent_bubble_message_link_text_color);
    }

    public String getAccessibilityPrefix() {
        Context context = getContext();
        // Only received messages get a prefix. Sent messages, or a holder with no context, get an
        // empty string.
        return context == null ? "" : (!isSent() ? context.getResources().getString(R.string.lp_accessibility_received) : "");
    }

    public final void onBubbleClick(View v) {
        handleClick();
    }

    //endregion
    public final boolean onBubbleLongClick(View v) {
        // Hides the bubble actions before the long press goes to the handler.
        hideActions();
        return handleLongClick();
    }

    public boolean handleLongClick() {

        if (actionHandler == null) {
            return false;
        }

        // Without a handler the long press reports itself as not consumed, so other handling may
        // still run.
        return consumeResult(actionHandler.onLongPress(getMessageData(), this, null));
    }

    public void handleClick() {
        if (actionHandler != null) {

            // A tap does nothing unless the handler reports that it has a click action.
            if (actionHandler.hasClickAction()) {
                performAction(actionHandler.getClickAction(getMessageData(), this, null));
            }
        }
    }

    public void setAvatar(String url) {
        loadAvatar(url);
    }

    public void showBrandLogo() {
        avatarImage.setImageResource(R.drawable.lp_messaging_ui_brand_logo);
    }

    public void setAgentName(String agentName) {
        this.agentName = agentName;
    }

    public void setActionHandler(LinkClickListener actionHandler) {
        this.actionHandler = actionHandler;
    }

    public void bindText(String text, boolean linksClickable) {
        messageTextView.setAutoLinkMask(0); // To cancel android auto-link mechanism.
        messageTextView.setLinksClickable(linksClickable);
        if (linksClickable) {
            // Link taps in the text go to the handler that is current when bind runs, not to one
            // set later.
            messageTextView.setMovementMethod(new ChatLinkMovementMethod(actionHandler));
            bindMarkdown(text);
            applyLinkStyle();
            // Only overflowing text gets accessible clickable spans and stays focusable for
            // accessibility. Short text is hidden from it, and the bubble label covers it instead.
            if (isTextOverflowing(messageTextView)) {
                ViewCompat.enableAccessibleClickableSpanSupport(messageTextView);
                linkSelectable = true;
                messageTextView.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_YES);
            } else {
                messageTextView.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_NO);
                linkSelectable = false;
            }

        } else {
            bindMarkdown(text);
        }

        // The emoji count picks the size. One emoji uses xxxxlarge, two use xxxlarge, and zero or
        // three or more use regular. Each dimension is in pixels and is truncated to int, then
        // applied as PX so it is not scaled again.
        if (FeatureFlags.getBoolean(BooleanResources.is_enable_enlarge_emojis)) {
            int emojisCount = UiUtils2.countEmoji(text);
            int newTextSize = (int) (emojisCount == 1 ?
                    messageTextView.getContext().getResources().getDimension(R.dimen.xxxxlarge_text_size) :
                    (emojisCount == 2 ? messageTextView.getContext().getResources().getDimension(R.dimen.xxxlarge_text_size) :
                            messageTextView.getContext().getResources().getDimension(R.dimen.regular_text_size)
                    ));
            messageTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, newTextSize);

        }
    }


    public void setupClickListeners() {
        if (messageTextView == null)
            return;
        setBubbleClickListener(this::onBubbleClick);
        setBubbleLongClickListener(this::onBubbleLongClick);
    }

    @Override
    public void restoreFromBundle(Bundle args, ViewHolderState state) {
        super.restoreFromBundle(args, state);
        // When no avatar URL was saved, the avatar shown now stays as it is.
        String avatar = args.getString("EXTRA_AGENT_AVATAR", null);
        if (avatar != null) {
            setAvatar(avatar);
        }
    }

    @Override
    public void refreshTheme() {
        super.refreshTheme();
        // Runs after the base refresh, so the agent colors override whatever the base applied.
        applyColorScheme();
    }
}
