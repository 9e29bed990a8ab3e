/*
 * Shows an agent's voice or video call invitation: avatar, heading, call-type icon, and join and
 * reject buttons. bindCallState chooses the heading and button images from whether the call is a
 * pending invitation or active, and whether it is video, then applies the resource colors and
 * tints and sets the click handlers. Join publishes a join request on the event bus at once and,
 * one second later, switches the buttons to the active-call look. Reject looks up stored call
 * metadata and publishes an end or decline action. The row can also be set to zero height or a
 * fixed 200dp.
 */
package app.chat.agentview;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.core.content.ContextCompat;

import app.quarara.QuaraRaManager;
import app.messaging2.BooleanResources;
import app.messaging2.ColorResources;
import app.messaging2.DrawableResources;
import app.messaging2.IdResources;
import app.messaging2.IntegerResources;
import app.messaging2.StringResources;
import transform.CircleTransform;
import app.core.EventBus;
import support.ImageLoader;
import viewstate.ViewState;
import app.config.FeatureFlags;
import model.CallInvitation;

public class QuararaInvitationViewHolder extends AgentBubbleViewHolder {

    public ImageView agentAvatar;
    public ImageView joinButton;
    public ImageView rejectButton;
    public CardView joinContainer;
    public CardView rejectContainer;
    public TextView messageText;
    public ImageView imageIcon;
    public CardView bubbleCard;
    /**
     * Set by setAgentName and read only when building the spoken description.
     */
    public String agentName;

    public QuararaInvitationViewHolder(View itemView) {
        super(itemView);

        agentAvatar = (ImageView) itemView.findViewById(IdResources.lpui_agent_bubbleAvatar);

        agentAvatar.setImageResource(DrawableResources.lp_messaging_ui_ic_agent_avatar);

        joinButton = (ImageView) itemView.findViewById(IdResources.btn_join);
        rejectButton = (ImageView) itemView.findViewById(IdResources.btn_reject);
        rejectContainer = (CardView) itemView.findViewById(IdResources.btn_reject_container);
        joinContainer = (CardView) itemView.findViewById(IdResources.btn_join_container);
        messageText = (TextView) itemView.findViewById(IdResources.message_text);
        imageIcon = (ImageView) itemView.findViewById(IdResources.image_icon);
        bubbleCard = (CardView) itemView.findViewById(IdResources.cardview);

        this.applyColorScheme();
    }

    /**
     * Left empty, so neither the constructor nor refreshTheme restyles this bubble; its colors are
     * applied in bindCallState.
     */
    @Override
    public void applyColorScheme() {
    }

    @Override
    public void setAvatar(String avatarUrl) {
        loadAvatar(avatarUrl);
    }

    @Override
    public void setAgentName(String agentName) {
        this.agentName = agentName;
    }

    /**
     * Loads the avatar into the ImageView
     */
    public final void loadAvatar(String avatarUrl) {

        // An empty or null URL shows the default icon, tinted with the avatar color in MULTIPLY
        // mode. For a real URL, the tint is cleared first so a reused holder does not tint the
        // photo. The default icon stays while the bitmap loads and is then cropped to a circle.
        if (TextUtils.isEmpty(avatarUrl)) {
            agentAvatar.setImageResource(DrawableResources.lp_messaging_ui_ic_agent_avatar);
            agentAvatar.setColorFilter(ContextCompat.getColor(itemView.getContext(), ColorResources.agent_avatar_icon_color), PorterDuff.Mode.MULTIPLY);
        } else {
            // Remove the color filter
            agentAvatar.setColorFilter(null);

            agentAvatar.setImageResource(DrawableResources.lp_messaging_ui_ic_agent_avatar);
            ImageLoader.with(agentAvatar.getContext())
                    .load(avatarUrl)
                    .asBitmap()
                    .transform(new CircleTransform())
                    .into(agentAvatar);
        }

    }

    /**
     * This uses the system display metrics, not the view's context, and rounds to the nearest
     * pixel. Example: at density 2.0, 200f becomes 400.
     */
    public final int dpToPx(float value) {
        float px = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, Resources.getSystem().getDisplayMetrics());
        return Math.round(px);
    }

    /**
     * "join" is always false here. If no stored invitation matches the conversation and dialog id,
     * nothing is published. An ended call sends endCall; otherwise it sends declineCall, along
     * with the stored URL and dialog id.
     */
    public static void broadcastQuararaAction(String conversationId, CallInvitation callInvitation, View itemView) {
        Bundle data = new Bundle();
        data.putBoolean("join", false);
        CallInvitation bundleCallInvite = QuaraRaManager.instance.loadMetadata(conversationId, callInvitation.dialogId);

        if (bundleCallInvite != null) {
            data.putString("url", bundleCallInvite.url);

            if (bundleCallInvite.isEnded()) {
                data.putString("action", "endCall");
            } else {
                data.putString("action", "declineCall");
            }

            data.putString("dialogId", bundleCallInvite.dialogId);
            EventBus.publishWithBundle("BROADCAST_QUARARA_WEBVIEW", data);
        }

    }

    @Override
    public void updateContentDescription() {
        // Example: "<agent> <name>: <heading>, <received> <timestamp>". With no agent name, the
        // space before the colon remains.
        Context context = itemView.getContext();
        String agent = context.getString(StringResources.lp_accessibility_agent);
        String message = String.valueOf(messageText.getText());
        String received = getAccessibilityPrefix();
        String namePrefix = TextUtils.isEmpty(agentName) ? "" : agentName;
        String description = agent + " " + namePrefix + ": " + message + ", " + received + " " + timestamp;
        setContentDescriptionText(description);
    }

    @Override
    public void restoreFromBundle(Bundle savedInstanceState, ViewState viewState) {
        super.restoreFromBundle(savedInstanceState, viewState);
        // The avatar and description are refreshed only when a saved avatar URL exists; otherwise
        // both keep what the parent restore left.
        String avatarUrl = savedInstanceState.getString("EXTRA_AGENT_AVATAR", null);
        if (avatarUrl != null) {
            setAvatar(avatarUrl);
            updateContentDescription();
        }
    }

    /**
     * This is run after a join to switch to the active-call look. The reject image changes only
     * when the end-call button type is nonzero; otherwise the current reject drawable stays. The
     * heading becomes the voice or video active-call tooltip.
     */
    public final void setupCallButtons(CallInvitation callInvitation) {
        joinButton.setImageDrawable(itemView.getResources().getDrawable(DrawableResources.lp_voice_video_join_call_button_image));
        // The accept tint applies unless the flag asks for the drawable's own colors.
        if (!FeatureFlags.getBoolean(BooleanResources.lp_voice_video_accept_button_render_original_image)) {
            joinButton.setColorFilter(ContextCompat.getColor(itemView.getContext(), ColorResources.lp_voice_video_accept_button_tint));
        }
        if(itemView.getResources().getInteger(IntegerResources.lp_voice_video_end_call_button_type) != 0) {
            rejectButton.setImageDrawable(itemView.getResources().getDrawable(DrawableResources.lp_voice_video_end_call_button_image));
            if (!FeatureFlags.getBoolean(BooleanResources.lp_voice_video_decline_button_render_original_image)) {
                rejectButton.setColorFilter(ContextCompat.getColor(itemView.getContext(), ColorResources.lp_voice_video_decline_button_tint));
            }
        }
        if (callInvitation.isVideo()) {
            setHeadingText(getViewContext().getResources().getString(StringResources.video_quararaActiveCallTooltip));
        } else {
            setHeadingText(getViewContext().getResources().getString(StringResources.voice_quararaActiveCallTooltip));
        }
    }

    public final void onJoinClicked(CallInvitation callInvitation, View view) {
        // The button change is posted with a 1000 ms delay on the join button's handler, while the
        // publish below runs immediately.
        joinButton.postDelayed(() -> setupCallButtons(callInvitation), 1000);
        Bundle data = new Bundle();
        data.putString("url", callInvitation.url);
        data.putString("dialogId", callInvitation.dialogId);
        data.putBoolean("join", true);
        EventBus.publishWithBundle("BROADCAST_QUARARA_WEBVIEW", data);
    }

    public final void setHeadingText(String text) {
        messageText.setText(text);
    }

    /**
     * The container, bubble and text colors are set on every bind. A pending invitation gets the
     * decline and accept images and the invitation heading. An active call gets the active
     * tooltip, the join image, and a reject image chosen by the end-call type: 0 gives decline,
     * any other value gives end. If the call is neither, the button images and heading are not
     * changed. When both checks hold, the invitation case wins.
     */
    public void bindCallState(CallInvitation callInvitation, String conversationId) {
        joinContainer.setCardBackgroundColor(ContextCompat.getColor(itemView.getContext(), ColorResources.lp_voice_video_accept_button_background_color));
        rejectContainer.setCardBackgroundColor(ContextCompat.getColor(itemView.getContext(), ColorResources.lp_voice_video_decline_button_background_color));
        bubbleCard.setCardBackgroundColor(ContextCompat.getColor(itemView.getContext(), ColorResources.lp_voice_video_invitation_bubble_background_color));
        messageText.setTextColor(ContextCompat.getColor(itemView.getContext(), ColorResources.lp_voice_video_text_color));
        if (callInvitation.isInvitation()) {
            rejectButton.setImageDrawable(itemView.getResources().getDrawable(DrawableResources.lp_voice_video_decline_call_button_image));
            joinButton.setImageDrawable(itemView.getResources().getDrawable(DrawableResources.lp_voice_video_accept_call_button_image));
            if (callInvitation.isVideo()) {
                setHeadingText(getViewContext().getResources().getString(StringResources.video_quararaInvitationHeading));
            } else {
                setHeadingText(getViewContext().getResources().getString(StringResources.voice_quararaInvitationHeading));
            }
        } else if (callInvitation.isActive()) {
            if (callInvitation.isVideo()) {
                setHeadingText(getViewContext().getResources().getString(StringResources.video_quararaActiveCallTooltip));
            } else {
                setHeadingText(getViewContext().getResources().getString(StringResources.voice_quararaActiveCallTooltip));
            }
            joinButton.setImageDrawable(itemView.getResources().getDrawable(DrawableResources.lp_voice_video_join_call_button_image));

            if (itemView.getResources().getInteger(IntegerResources.lp_voice_video_end_call_button_type) == 0) {
                rejectButton.setImageDrawable(itemView.getResources().getDrawable(DrawableResources.lp_voice_video_decline_call_button_image));
            } else {
                rejectButton.setImageDrawable(itemView.getResources().getDrawable(DrawableResources.lp_voice_video_end_call_button_image));
            }
        }
        if (callInvitation.isVideo()) {
            imageIcon.setImageDrawable(itemView.getResources().getDrawable(DrawableResources.lp_video_call_image_icon));
        } else {
            imageIcon.setImageDrawable(itemView.getResources().getDrawable(DrawableResources.lp_voice_call_image_icon));
        }
        // Each tint is added only when its flag is false; when the flag is true, an existing
        // filter is not cleared.
        if (!FeatureFlags.getBoolean(BooleanResources.lp_voice_video_invite_icon_render_original_image)) {
            imageIcon.setColorFilter(ContextCompat.getColor(itemView.getContext(), ColorResources.lp_voice_video_invite_icon_tint));
        }
        if (!FeatureFlags.getBoolean(BooleanResources.lp_voice_video_accept_button_render_original_image)) {
            joinButton.setColorFilter(ContextCompat.getColor(itemView.getContext(), ColorResources.lp_voice_video_accept_button_tint));
        }
        if (!FeatureFlags.getBoolean(BooleanResources.lp_voice_video_decline_button_render_original_image)) {
            rejectButton.setColorFilter(ContextCompat.getColor(itemView.getContext(), ColorResources.lp_voice_video_decline_button_tint));
        }
        // The listeners are replaced on every bind, so a reused row acts on the invitation it
        // shows now.
        joinButton.setOnClickListener((view) -> onJoinClicked(callInvitation, view));
        rejectButton.setOnClickListener((view) -> broadcastQuararaAction(conversationId, callInvitation, view));
    }

    /*
    Collapses the view to zero height or expands it to 200dp.
     */
    public void setExpanded(boolean expand) {

        ViewGroup.LayoutParams params = itemView.getLayoutParams();
        if (!expand) {
            params.height = 0;
        } else {
            // Example: at density 2.0, this sets 400 px; setLayoutParams below requests a new
            // layout either way.
            params.height = dpToPx(200f);
        }

        itemView.setLayoutParams(params);
    }

    @Override
    public void refreshTheme() {
        // The parent refreshes first, then applyColorScheme, which is empty here.
        super.refreshTheme();
        applyColorScheme();
    }
}
