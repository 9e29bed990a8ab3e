/*
 * Renders a chat message bubble as text and shows its delivery state beside it. The constructor
 * finds the state text, state icon and error icon, reads the receive-icon feature level and picks
 * one StateDisplayMode, which setStateVisibility and updateMessageState consult on every state
 * change. updateMessageState maps a MessageState to an icon, a label from the shared string arrays
 * and a spoken status. It shows a resend control on ERROR and ends by rebuilding the accessibility
 * label. Bubble taps, long presses and link taps go to the optional LinkClickListener, and
 * setMessageText's link handling uses whichever listener is set when it runs.
 */
package app.chat.agentview;

import android.content.Context;
import android.content.res.Resources;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.View;
import android.view.accessibility.AccessibilityEvent;
import android.view.accessibility.AccessibilityNodeInfo;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.view.ViewCompat;

import com.evdedex.messaging.model.ChatMessage.ContentType;
import com.evdedex.messaging.model.ChatMessage.MessageState;

import app.chat.base.BaseMessageViewHolder;
import app.chat.state.ViewHolderState;
import app.config.FeatureFlags;
import app.links.ChatLinkMovementMethod;
import app.actions.LinkClickListener;
import app.messaging2.BooleanResources;
import app.messaging2.ColorResources;
import app.messaging2.DimenResources;
import app.messaging2.DrawableResources;
import app.messaging2.IdResources;
import app.messaging2.IntegerResources;
import com.selvilor.specialtyrx.R;
import app.messaging2.StringResources;
import sdk.messaging.SdkRegistry;
import app.styling.ViewStyler;
import app.util2.UiUtils2;

public class TextMessageViewHolder extends BaseMessageViewHolder {

    /**
     * Static, so it is shared by every holder and rewritten by each constructor call; 0 selects
     * text labels, and higher values unlock more state icons in getStateIconRes.
     */
    public static int receiveIconMode;
    /**
     * Shared label array indexed by state: 0 sent, 1 received, 2 read, 3 error, 4 queued or
     * pending; reloaded by each constructor.
     */
    public static String[] receiveTexts;
    /**
     * Spoken counterpart of receiveTexts, using the same index order.
     */
    public static String[] statusAccessibilityTexts;

    /**
     * Receives bubble clicks, long presses and link taps; when null, clicks do nothing and long
     * presses are not consumed.
     */
    @Nullable
    public LinkClickListener messageActionListener;

    public TextView stateText;
    public ImageView stateIcon;

    // view fields
    public ImageView errorIcon;
    public ContentType senderType;
    public StateDisplayMode stateDisplayMode;
    public boolean hasLinks;
    /**
     * Spoken state set by updateMessageState; null until the first state update, which
     * getStatusDescription turns into an empty string.
     */
    public String statusDescription;

    public TextMessageViewHolder(@NonNull View itemView, ContentType senderType) {

        super(itemView);

        this.senderType = senderType;

        stateText = itemView.findViewById(IdResources.lpui_message_state_text);
        stateIcon = itemView.findViewById(IdResources.lpui_message_state_icon);
        errorIcon = itemView.findViewById(IdResources.lpui_message_error);
        receiveIconMode = FeatureFlags.getInt(IntegerResources.message_receive_icons);

        // A message from the local sender never shows state; otherwise feature level 0 gives a
        // text label and any other level an icon, e.g. level 2 on a non-local message gives ICON.
        if (isLocalSender()) {
            stateDisplayMode = StateDisplayMode.NONE;
        } else if (receiveIconMode == 0) {
            stateDisplayMode = StateDisplayMode.TEXT;
        } else {
            stateDisplayMode = StateDisplayMode.ICON;
        }

        // The application context is used only to read resources; the arrays land in static
        // fields, so the most recently constructed holder decides them for all holders.
        Resources res = stateText.getContext().getApplicationContext().getResources();
        receiveTexts = res.getStringArray(StringResources.message_receive_text);
        statusAccessibilityTexts = res.getStringArray(StringResources.lp_message_status_accessibility_text);

        setupClickListeners();
    }

    /* ----------------------------- Click Listeners ---------------------------------- */

    private void setupClickListeners() {
        // Without a message text view there is no bubble to listen on, so no listeners are
        // attached.
        if (messageTextView == null) {
            return;
        }

        setBubbleClickListener(this::onBubbleClicked);
        setBubbleLongClickListener(this::onBubbleLongClicked);
    }

    public final void onBubbleClicked(View v) {
        performClickAction();
    }

    public final boolean onBubbleLongClicked(View v) {
        // Any visible actions are hidden before the long-press action runs; the returned flag
        // tells the view whether the press was consumed.
        hideActions();
        return performLongClickAction();
    }

    /* ------------------------- Style and accessibility Management --------------------------- */

    @Override
    public void updateAccessibilityText() {
        // Builds two descriptions: a short one on the text view when it has links, and the full
        // row label of you, message text, link word, timestamp and spoken status. Nothing is set
        // when no context is available.
        final Context ctx = getContext();
        if (ctx != null) {
            final String you = ctx.getResources().getString(R.string.lp_accessibility_you);
            // Stays empty when the text has no links, leaving an empty slot between two commas in
            // the row label.
            String link = "";
            final String status = getSpokenStatus();
            String resend = ctx.getResources().getString(R.string.lp_accessibility_resend) + " "
                + ctx.getResources().getString(R.string.lp_accessibility_chat_message);
            if (hasLinks) {
                link = ctx.getResources().getString(R.string.lp_accessibility_link);
                String message = getSenderName() + ", " + link + ",  " + timestamp;
                messageTextView.setContentDescription(message);
            }

            // The error icon always gets the resend description, even while hidden, so it already
            // reads correctly once an ERROR state shows it.
            errorIcon.setContentDescription(resend);

            String contentDescription = you + ": " + messageTextView.getText().toString() + ", " + link + ", "
                + timestamp + " " + status;
            setAccessibilityLabel(contentDescription);
        }
    }

    /**
     * Applies the consumer bubble stroke, background, text, link, timestamp and state colours;
     * refreshTheme calls it after the superclass has refreshed.
     */
    public void applyBubbleColors() {
        ViewStyler.setStroke(messageTextView, ColorResources.consumer_bubble_stroke_color, DimenResources.consumer_bubble_stroke_width);
        ViewStyler.setBubbleBackground(messageTextView, ColorResources.consumer_bubble_background_color);
        ViewStyler.setTextColor(messageTextView, ColorResources.consumer_bubble_message_text_color);
        ViewStyler.setLinkColor(messageTextView, ColorResources.consumer_bubble_message_link_text_color);
        ViewStyler.setTextColor(timestampView, ColorResources.consumer_bubble_timestamp_text_color);
        ViewStyler.setTextColor(stateText, ColorResources.consumer_bubble_state_text_color);
    }

    @Override
    public void refreshTheme() {
        super.refreshTheme();
        applyBubbleColors();
    }

    /* ------------------------- Bubble state UI fields and functions for management --------------------------- */

    public enum StateDisplayMode {
        /**
         * ICON and TEXT pick which state view is shown; NONE hides state entirely.
         */
        ICON, TEXT, NONE
    }

    public String getStatusDescription() {
        if (statusDescription != null) {
            return statusDescription;
        }
        return "";
    }

    public final String getStatusAccessibilityText(MessageState messageStatus) {
        // Indices follow the resource array order; if the array is shorter than the index, the
        // exception is caught and an empty string is returned, e.g. a three-entry array yields an
        // empty string for ERROR at index 3.
        try {
            switch (messageStatus) {
                case QUEUED:
                case PENDING:
                    return statusAccessibilityTexts[4];
                case SENT:
                    return statusAccessibilityTexts[0];
                case ERROR:
                    return statusAccessibilityTexts[3];
                case READ:
                    return statusAccessibilityTexts[2];
                case RECEIVED:
                    return statusAccessibilityTexts[1];
                default:
                    return "";
            }
        } catch (IndexOutOfBoundsException iobe) {
            return "";
        }
    }

    /**
     * Higher receiveIconMode values tell more states apart. At level 1, read and received reuse
     * the sent icon; level 2 gives read and received the received icon; level 3 and above give
     * read its own icon. Level 0, ERROR and any other state return transparent.
     */
    public final int getStateIconRes(MessageState messageStatus) {
        switch (messageStatus) {
            case QUEUED:
            case PENDING:
                if (receiveIconMode >= 1) {
                    return DrawableResources.lpmessaging_ui_ic_state_sending;
                }
                break;
            case SENT:
                if (receiveIconMode >= 1) {
                    return DrawableResources.lpmessaging_ui_ic_msg_sent;
                }
                break;
            case READ:
                if (receiveIconMode >= 3) {
                    return DrawableResources.lpmessaging_ui_ic_msg_read;
                } else if (receiveIconMode == 2) {
                    return DrawableResources.lpmessaging_ui_ic_msg_received;
                } else if (receiveIconMode == 1) {
                    return DrawableResources.lpmessaging_ui_ic_msg_sent;
                }
                break;
            case RECEIVED:
                if (receiveIconMode >= 2) {
                    return DrawableResources.lpmessaging_ui_ic_msg_received;
                } else if (receiveIconMode == 1) {
                    return DrawableResources.lpmessaging_ui_ic_msg_sent;
                }
                break;
            default:
                return android.R.color.transparent;
        }
        return android.R.color.transparent;

    }

    /**
     * Uses the same index order as getStatusAccessibilityText but without the out-of-range guard,
     * so the string array needs at least five entries.
     */
    public final String getStateText(MessageState messageStatus) {
        switch (messageStatus) {
            case QUEUED:
            case PENDING:
                return receiveTexts[4];
            case SENT:
                return receiveTexts[0];

            case ERROR:
                return receiveTexts[3];

            case READ:
                return receiveTexts[2];

            case RECEIVED:
                return receiveTexts[1];

            default:
                return "";
        }
    }

    public String getSpokenStatus() {
        // Local-sender messages speak no status, matching that they show no state views.
        return isLocalSender() ? "" : getStatusDescription();
    }

    /**
     * Posted with a delay by updateMessageState for queued and pending messages.
     */
    public final void showStateViews() {
        setStateVisibility(View.VISIBLE);

    }

    public final void onResendClicked(ViewHolderState messageContext, ContentType messageContentType, View view) {
        // A result of -1 means there is nothing to report; any other value is passed to the toast
        // as a string resource id.
        final int errorCode = resendMessage(messageContext, messageContentType);
        if (errorCode != -1) {
            Toast.makeText(errorIcon.getContext(), errorCode, Toast.LENGTH_SHORT).show();
        }
    }

    public final void focusErrorIcon() {
        final View view = errorIcon;
        if (view != null) {
            // Sending the notification event and then requesting accessibility focus lets an
            // accessibility service announce the resend control and land on it.
            view.sendAccessibilityEvent(AccessibilityEvent.TYPE_NOTIFICATION_STATE_CHANGED);
            view.performAccessibilityAction(AccessibilityNodeInfo.ACTION_ACCESSIBILITY_FOCUS, null);
        }
    }

    @SuppressWarnings("WeakerAccess")
    public boolean performLongClickAction() {
        // Without a listener the long press is reported as not consumed, so the view can handle it
        // normally.
        if (messageActionListener == null) {
            return false;
        }

        return consumeResult(messageActionListener.onLongPress(getMessageData(), this, null));
    }

    public void performClickAction() {
        if (messageActionListener == null) {
            return;
        }

        // A listener can decline click handling through hasClickAction, in which case a tap does
        // nothing.
        if (messageActionListener.hasClickAction()) {
            performAction(messageActionListener.getClickAction(getMessageData(), this, null));
        }
    }

    public int resendMessage(ViewHolderState messageContext, ContentType messageContentType) {
        // Delegates to the SDK context with the message and conversation ids of the given state;
        // the returned int drives the toast in onResendClicked.
        return SdkRegistry.getInstance().getSdkContext().resendMessage(messageContext.getMessageId(), messageContext.getConversationId(), messageContentType);
    }

    @Override
    public void restoreFromBundle(Bundle bundle, ViewHolderState messageContext) {

        super.restoreFromBundle(bundle, messageContext);

        // The state is saved as an enum ordinal, with -1 meaning none. Changing the order of
        // MessageState would break saved bundles.
        int messageStateOrdinal = bundle.getInt("EXTRA_MESSAGE_STATE", -1);
        if (messageStateOrdinal > -1) {
            // Indexing values by senderType.ordinal() yields senderType itself, so the restored
            // state is redrawn for this holder's own sender type.
            updateMessageState(MessageState.values()[messageStateOrdinal],
                ContentType.values()[senderType.ordinal()], messageContext);
        }

        // Rebuilt even when no state was saved, so the description matches the restored content.
        updateAccessibilityText();
    }

    public void setMessageActionListener(@Nullable LinkClickListener messageActionListener) {
        this.messageActionListener = messageActionListener;
    }

    public void setMessageText(String messageText, boolean isTextLinkifyEnabled) {

        this.messageTextView.setAutoLinkMask(0); // no automatic link detection
        this.messageTextView.setLinksClickable(isTextLinkifyEnabled);

        if (isTextLinkifyEnabled) {

            // The movement method receives the listener held at this moment, so a listener
            // assigned afterwards is not passed to it.
            this.messageTextView.setMovementMethod(new ChatLinkMovementMethod(messageActionListener));

            bindMarkdown(messageText);
            applyLinkStyle();

            // Link-aware accessibility is switched on only when isTextOverflowing reports true;
            // hasLinks records the outcome for updateAccessibilityText.
            if (isTextOverflowing(this.messageTextView)) {
                ViewCompat.enableAccessibleClickableSpanSupport(this.messageTextView);
                hasLinks = true;
                this.messageTextView.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_YES);
            } else {
                hasLinks = false;
                this.messageTextView.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_NO);
            }
        } else {
            this.messageTextView.setText(messageText);
        }

        //Large font size for 1 or 2 emojis
        if (FeatureFlags.getBoolean(BooleanResources.is_enable_enlarge_emojis)) {
            // One emoji maps to the largest size, two to the next, and any other count, zero
            // included, to the regular size; dimensions are pixels truncated to int and applied as
            // COMPLEX_UNIT_PX.
            int emojiCount = UiUtils2.countEmoji(messageText);
            int xDimens = (int) (emojiCount == 1 ?
                    this.messageTextView.getContext().getResources().getDimension(DimenResources.xxxxlarge_text_size) :
                    emojiCount == 2 ?
                            this.messageTextView.getContext().getResources().getDimension(DimenResources.xxxlarge_text_size) :
                            this.messageTextView.getContext().getResources().getDimension(DimenResources.regular_text_size));
            this.messageTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, xDimens);

        }

    }

    public final void setStateVisibility(int visibility) {
        // In NONE the argument is ignored and the text is forced to GONE; the icon is not touched
        // in that branch.
        switch (stateDisplayMode) {
            case TEXT:
                stateText.setVisibility(visibility);
                break;
            case ICON:
                stateIcon.setVisibility(visibility);
                break;
            case NONE:
                stateText.setVisibility(View.GONE);
                break;
        }
    }

    public void updateMessageState(MessageState messageStatus, ContentType messageContentType,
                                   ViewHolderState messageContext) {

        // Queued and pending messages hide their state views and reveal them after 2 * 1000 = 2000
        // ms; any other state shows them at once.
        if (messageStatus == MessageState.QUEUED || messageStatus == MessageState.PENDING) {
            setStateVisibility(View.GONE);
            stateText.postDelayed(this::showStateViews, 2 * 1000);
        } else {
            setStateVisibility(View.VISIBLE);
        }

        // Stored so getSpokenStatus can add it to the row label rebuilt at the end of this method.
        statusDescription = getStatusAccessibilityText(messageStatus);

        // update visibility
        switch (stateDisplayMode) {
            // ICON falls through to TEXT, so the label text is set in both modes; only the view
            // made visible differs.
            case ICON:
                stateIcon.setImageResource(getStateIconRes(messageStatus));
                // fallthrough
            case TEXT:
                stateText.setText(getStateText(messageStatus));
                break;
            case NONE:
                stateText.setVisibility(View.GONE);
                stateIcon.setVisibility(View.GONE);
                break;
        }

        if (messageStatus == MessageState.ERROR) {
            errorIcon.setVisibility(View.VISIBLE);
            errorIcon.setOnClickListener(view -> onResendClicked(messageContext, messageContentType, view));
            // Focus is posted 50 ms after this update, so accessibility lands on the newly shown
            // resend icon.
            errorIcon.postDelayed(this::focusErrorIcon, 50);
        } else {
            errorIcon.setVisibility(View.GONE);
        }

        updateAccessibilityText();
    }

}
