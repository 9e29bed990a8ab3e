/*
 * Renders an agent bubble whose message is structured-content JSON by handing it to a
 * StructuredContentRenderer that builds views into the container. renderContent creates a fresh
 * renderer on each call, wires its logs into the app Logger, and either hides the whole item,
 * renders and then builds the accessibility label, or shows an inline failure text if anything
 * throws. The holder also serves as the renderer's container callback: it loads images with
 * failure reporting and hides the timestamp and avatar when asked. clearContent empties the
 * container so a recycled holder does not keep earlier views.
 */
package app.chat.agentview;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.view.ViewCompat;

import analytics.AnalyticsTracker;

import app.errors.ErrorCode;
import app.logging.LogLevel;
import app.logging.Logger;
import com.selvilor.specialtyrx.R;

import com.evdedex.infra.auth.LPAuthenticationParams;
import com.evdedex.messaging.model.ConversationItem;
import com.evdedex.lp_structured_content.ui.QRActionClickListener;
import com.evdedex.lp_structured_content.ui.visitor.StructuredContentContainerOperations;
import com.squareup.picasso.Callback;

import app.utils.ImageLoader;
import locale.LocaleManager;

import icons.IconTransformersProvider;

import app.links.ChatLinkMovementMethod;

import org.json.JSONObject;

import sdk.messaging.SdkRegistry;

import structured.StructuredContentRenderer;

import app.styling.ViewStyler;

public class StructuredContentViewHolder extends AgentBubbleViewHolder implements StructuredContentContainerOperations {

    public ConstraintLayout container;
    public ConstraintLayout contentFrame;
    public StructuredContentRenderer renderer;
    public String brandId;
    /**
     * Set in renderContent from whether a quick-reply listener was given; it decides in
     * updateAccessibilityText where the description goes.
     */
    public boolean hasListener;

    public StructuredContentViewHolder(View itemView, String brandId) {
        super(itemView);

        container = (ConstraintLayout) itemView.findViewById(R.id.lpui_agent_structured_content_container);
        contentFrame = (ConstraintLayout) itemView.findViewById(R.id.lpui_structure_content_frame);
        this.brandId = brandId;
    }

    @Override
    public void updateAccessibilityText() {
        final String prefix = itemView.getContext().getString(R.string.lp_accessibility_agent);
        // The trailing comma separates the name from the content; an empty name contributes
        // nothing but still leaves the following space.
        final String status = TextUtils.isEmpty(agentName) ? "" : agentName + ",";
        final CharSequence containerText = container.getContentDescription();

        StringBuilder sb = new StringBuilder(containerText != null ? containerText : "");
        // With a listener, the content description moves onto the first rendered child, and the
        // item and container are set to 2 (the platform's "not important" value), so the child is
        // announced alone rather than as part of the bubble.
        if (hasListener) {
            View first = container.getChildAt(0);
            if (first != null) {
                first.setContentDescription(sb.toString());
                ViewCompat.setImportantForAccessibility(itemView, 2);
                ViewCompat.setImportantForAccessibility(container, 2);
            }
        } else {
            // Each insert goes to index 0, so the prefix, inserted last, ends up first: "<prefix>
            // <name>, <content>, <status> <timestamp>".
            sb.insert(0, status + " ");
            sb.insert(0, prefix + " ");

            sb.append(", ");
            sb.append(getAccessibilityPrefix());
            sb.append(" ");
            sb.append(timestamp);

            setAccessibilityLabel(sb.toString());
        }
    }

    @Override
    public void applyColorScheme() {
        ViewStyler.setStroke(messageTextView, R.color.agent_bubble_stroke_color,R.dimen.agent_bubble_stroke_width);
        ViewStyler.setBubbleBackground(messageTextView, R.color.agent_bubble_background_color);
    }

    @Override
    public void a(ImageView view, String src) {
        // Loads the image into the given view and shows the broken-image drawable on failure. The
        // failure is reported to analytics only when auth params exist for this brand; otherwise
        // it is only logged at debug level.
        ImageLoader.with(view.getContext())
                .load(src)
                .error(R.drawable.lp_messaging_ui_icon_image_broken)
                .into(view, new Callback() {
                    @Override
                    public void onSuccess() {

                    }

                    @Override
                    public void onError(Exception exception) {
                        LPAuthenticationParams lpAuthenticationParams = SdkRegistry.getInstance().getSdkContext().brandRegistry.getAuthParams(brandId);
                        if (lpAuthenticationParams != null) {
                            AnalyticsTracker.Holder.instance.reportLoadFailure(lpAuthenticationParams.getAuthType(),
                                    LocaleManager.getInstance().getLocale(),
                                    src,
                                    exception != null ? exception.getMessage() : "");
                        } else {
                            Logger.INSTANCE.debug("AmsAgentStructuredContentViewHolder",
                                    "getLPAuthenticationParams: getLPAuthenticationParams returns null for brand with id: " + brandId);
                        }

                    }
                });
    }

    @Override
    public void b(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void c() {

    }

    @Override
    public void e() {
        // INVISIBLE keeps the timestamp and avatar taking space, so the bubble's layout does not
        // move when they are hidden.
        timestampView.setVisibility(View.INVISIBLE);
        avatarImage.setVisibility(View.INVISIBLE);
    }

    @Override
    public void bindText(String message, boolean linkable) {
        // Links are made clickable only when linkable is set, and only then is the link movement
        // method installed.
        messageTextView.setLinksClickable(linkable);
        if (linkable) {
            messageTextView.setMovementMethod(new ChatLinkMovementMethod(actionHandler));
            bindMarkdown(message);
            // The text view is exposed to accessibility on its own only when its text does not
            // fit; otherwise it stays out, so it is not announced separately.
            if (isTextOverflowing(messageTextView)) {
                messageTextView.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_YES);
            } else {
                messageTextView.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_NO);
            }
        } else {
            bindMarkdown(message);
        }
    }

    public final void showDisplayError() {
        Context parentContext = container.getContext();
        // Inflated with the container as parent but not attached, so it gets the container's
        // layout params; it is then added by hand.
        TextView displayFailedView = (TextView) LayoutInflater.from(parentContext).inflate(R.layout.lpmessaging_ui_chat_bubble_sc_element_text_view, container, false);
        displayFailedView.setText(R.string.lp_structured_content_display_failed);

        // The container's description becomes the failure text, so updateAccessibilityText would
        // announce the failure instead of empty content.
        container.setContentDescription(displayFailedView.getContext().getString(R.string.lp_structured_content_display_failed));
        container.addView(displayFailedView);
        displayFailedView.setBackground(itemView.getResources().getDrawable(R.drawable.vertical_border_line));
    }

    /**
     * Avatar width plus its left and right margins. For example, a 40px avatar with margins of 4
     * and 8 gives 52, which renderContent uses as the timestamp's left padding so the timestamp
     * lines up past the avatar.
     */
    public final int getTotalWidth() {
        return avatarImage.getLayoutParams().width + ((ConstraintLayout.LayoutParams) avatarImage.getLayoutParams()).rightMargin + ((ConstraintLayout.LayoutParams) avatarImage.getLayoutParams()).leftMargin;
    }

    public void renderContent(ConversationItem messageDO, IconTransformersProvider iconReplacerTransformersProvider, QRActionClickListener qrActionClickListener) {
        timestampView.setPadding(getTotalWidth(), 0, 0, 0);
        try {
            // A new renderer is built for each message, so state from a previously bound message
            // does not carry over.
            renderer = new StructuredContentRenderer(itemView.getContext(), iconReplacerTransformersProvider, qrActionClickListener, this);
            initRenderer();
            JSONObject messageObj = new JSONObject(messageDO.getMessage().getText());
            // Set before rendering, so the updateAccessibilityText call after render sees the
            // current value.
            hasListener = qrActionClickListener != null;
            // Hidden content skips render and the accessibility update and collapses the entire
            // item instead.
            if (renderer.shouldHide(messageObj)) {
                setContentVisible(false);
            } else {
                renderer.setContainer(container);
                renderer.render(messageObj);
                updateAccessibilityText();
            }
        } catch (Exception e) {
            Logger.INSTANCE.errorWithThrowable("AmsAgentStructuredContentViewHolder", ErrorCode.ERR_0000015D, "Failed to load Structure Content: ", e);
            showDisplayError();
        }
    }

    /**
     * Collapses the content frame, the timestamp and the whole item view together, so a hidden
     * message takes no room in the list.
     */
    public void setContentVisible(boolean visible) {
        contentFrame.setVisibility(visible ? View.VISIBLE : View.GONE);
        setTimestampVisible(visible);
        itemView.setVisibility(visible? View.VISIBLE : View.GONE);
    }

    public final void setTimestampVisible(boolean visible) {
        // The timestamp is shown only when it is both requested and enabled; either one false
        // gives GONE.
        int visibility = visible && isTimestampEnabled() ? View.VISIBLE : View.GONE;
        timestampView.setVisibility(visibility);
    }

    public final void initRenderer() {
        renderer.setLogListener((level, msg) -> logMessage(level, msg));
    }

    /**
     * Maps renderer log levels onto the Logger; only ERROR carries an error code, and any unlisted
     * level is logged at debug.
     */
    public static void logMessage(LogLevel level, String msg) {
        switch (level) {

            case VERBOSE:
                Logger.INSTANCE.verbose("AmsAgentStructuredContentViewHolder", msg);
                break;
            case INFO:
                Logger.INSTANCE.info("AmsAgentStructuredContentViewHolder", msg);
                break;
            case WARNING:
                Logger.INSTANCE.warning("AmsAgentStructuredContentViewHolder", msg);
                break;
            case ERROR:
                Logger.INSTANCE.error("AmsAgentStructuredContentViewHolder", ErrorCode.ERR_0000015C, msg);
                break;
            default:
                Logger.INSTANCE.debug("AmsAgentStructuredContentViewHolder", msg);
                break;
        }
    }

    @Override
    public void clearContent() {
        super.clearContent();
        // Removes the rendered structured views, and any failure text, so a recycled holder starts
        // with an empty container.
        container.removeAllViews();
    }
}
