/*
 * Renders an agent chat bubble that invites the user to fill in a secure form. The bubble switches
 * between a ready view with a fill-in button, a spinner while the form is requested, and status
 * views for aborted, error, viewed, expired and submitted forms. Message text arrives as JSON
 * through bindText, which fills formId, invitationId and title and then calls refreshState to find
 * the form in the SDK messaging controller by invitationId. That lookup and the message-state
 * updates both end in setFormState, which picks the ready view or a status view from stateMap. The
 * button goes through resendForm, which checks the network and the conversation before requesting
 * the form or aborting it.
 */
package app.chat.agentview;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.accessibility.AccessibilityNodeInfo;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;
import androidx.core.content.res.ResourcesCompat;

import java.util.HashMap;

import app.logging.Logger;
import app.messaging2.R;
import app.util2.UiUtils2;

import chatlist.ChatAdapter;

import forms.Form;

import formstatus.FormStatus;

import org.json.JSONException;
import org.json.JSONObject;

import pairs.Pair;

import sdk.SdkContext;
import sdk.SdkProvider;

import styling.ViewStyler;

public class SecureFormViewHolder extends AgentBubbleViewHolder {
    public static final String TAG = "c";
    public Button button;
    public ImageView icon;
    public ImageView image;
    public RelativeLayout wrapper;
    public String title;
    public String invitationId;
    public String formId;
    // Message text and status icon for each form state
    public HashMap<String, Pair<String, Integer>> stateMap;
    /**
     * Read by updateAccessibilityText to decide whether the fill-in button is announced; set
     * through setMessageState and restoreFromBundle.
     */
    public com.evdedex.messaging.model.d_2.b_2 messageState;
    public android.widget.TextView titleView;
    /**
     * An ImageView rather than a platform progress bar; setButtonVisible(false) starts its
     * rotation through UiUtils2.
     */
    public ImageView progressBar;

    public SecureFormViewHolder(View itemView, final String brandId) {
        super(itemView);

        this.icon = (ImageView) itemView.findViewById(R.id.lpui_message_form_icon);
        this.image = (ImageView) itemView.findViewById(R.id.lpui_message_form_image);
        this.wrapper = (RelativeLayout) itemView.findViewById(R.id.lpui_message_form_wrapper);
        this.progressBar = (ImageView) itemView.findViewById(R.id.lpui_message_form_progressbar);

        this.titleView = itemView.findViewById(R.id.lpui_message_text_title);

        this.button = (Button) itemView.findViewById(R.id.lpui_message_form_btn);
        // The brandId captured from the constructor is what resendForm later uses for the
        // connectivity checks and the form request.
        button.setOnClickListener(v -> {
            handleButtonClick(brandId, v);
        });

        // Keys are Form.State names, so setFormState looks entries up with formState.name().
        // ABORTED and ERROR share the same message and icon. The -1 icon for READY is never read,
        // because READY is routed to showReadyState, which uses only the text.
        stateMap = new HashMap<>();
        stateMap.put(Form.State.READY.name(), new Pair<>(button.getResources().getString(R.string.lpmessaging_ui_secure_form_to_fill_in_message), -1));
        stateMap.put(Form.State.ABORTED.name(), new Pair<>(button.getResources().getString(R.string.lpmessaging_ui_secure_form_error_message), R.drawable.lpmessaging_ui_ic_pci_form_error));
        stateMap.put(Form.State.ERROR.name(), new Pair<>(button.getResources().getString(R.string.lpmessaging_ui_secure_form_error_message), R.drawable.lpmessaging_ui_ic_pci_form_error));
        stateMap.put(Form.State.VIEWED.name(), new Pair<>(button.getResources().getString(R.string.lpmessaging_ui_secure_form_viewed_message), R.drawable.lpmessaging_ui_ic_pci_form_no_access));
        stateMap.put(Form.State.EXPIRED.name(), new Pair<>(button.getResources().getString(R.string.lpmessaging_ui_secure_form_expired_message), R.drawable.lpmessaging_ui_ic_pci_form_no_access));
        stateMap.put(Form.State.SUBMITTED.name(), new Pair<>(button.getResources().getString(R.string.lpmessaging_ui_secure_form_submitted_message), R.drawable.lpmessaging_ui_ic_pci_form_submitted));

        // Nothing has been bound yet, so invitationId and title are still unset here; the real
        // lookup happens again once parseFormData has filled them.
        refreshState();
    }

    /**
     * formId is optional, so optString leaves it empty when absent, while a missing invitationId
     * or title throws. Because formId is assigned first, a failed parse can update formId while
     * invitationId and title keep their old values, and refreshState is then not reached.
     */
    private void parseFormData(String data) throws JSONException {
        JSONObject obj = new JSONObject(data);
        this.formId = obj.optString("formId"); //Optional
        this.invitationId = obj.getString("invitationId");
        this.title = obj.getString("title");
        refreshState();
    }

    @Override
    public void applyColorScheme() {
        ViewStyler.applyStroke(messageTextView, R.color.agent_bubble_pci_form_invitation_stroke_color,R.dimen.agent_bubble_stroke_width);
        ViewStyler.applyBackground(messageTextView, R.color.agent_bubble_pci_form_invitation_background_color);
        ViewStyler.applyBackground(image, R.color.agent_bubble_pci_form_invitation_icon_tint_color);
        ViewStyler.applyTextColor(titleView, R.color.agent_bubble_pci_form_invitation_title_text_color);
        ViewStyler.applyMessageTextColor(messageTextView, R.color.agent_bubble_pci_form_invitation_description_text_color);
        ViewStyler.applyTextColor(timestampTextView, R.color.agent_bubble_timestamp_text_color);
        ViewStyler.applyTextColor(button, R.color.agent_bubble_pci_form_invitation_button_text_color);
        ViewStyler.applyBackground(button, R.color.agent_bubble_pci_form_invitation_background_btn_color);

    }

    @Override
    public void bindText(String text, boolean linkable) {
        // The payload is form JSON rather than display text, so the linkable flag is not used. A
        // parse failure is only logged, and the bubble keeps whatever it showed before.
        try {
            parseFormData(text);
        } catch (JSONException e) {
            Logger.INSTANCE.warningWithThrowable(TAG, "cannot parse form data", e);
        }
    }

    @Override
    public void restoreFromBundle(Bundle savedState, ChatAdapter adapter) {
        super.restoreFromBundle(savedState, adapter);
        // The saved message state is stored as an enum ordinal and mapped back through
        // values()[state].
        if (savedState != null && savedState.getSerializable("EXTRA_MESSAGE_STATE") != null) {
            int state = (int)savedState.getSerializable("EXTRA_MESSAGE_STATE");
            // A READ state returns early, so neither the view nor messageState is touched, and the
            // accessibility text is not rebuilt here.
            if (state == com.evdedex.messaging.model.d_2.b_2.READ.ordinal()) {
                return;
            }
            // The view is updated before messageState is assigned, which is fine because
            // updateMessageState decides only from its argument.
            updateMessageState(com.evdedex.messaging.model.d_2.b_2.values()[state]);
            messageState = com.evdedex.messaging.model.d_2.b_2.values()[state];
            updateAccessibilityText();
        }
    }

    @Override
    public void updateAccessibilityText() {
        // Joins parts with ". ", in the order header, nickname, title, bubble text, optional
        // button phrase, status, timestamp. With an empty nickname the second part is blank,
        // giving a result such as "Agent. . Form title. text. ...".
        StringBuilder sb = new StringBuilder();
        String headerText = itemView.getContext().getString(R.string.lp_accessibility_agent);

        String status = getAccessibilityPrefix();
        String text = TextUtils.isEmpty(agentNickname) ? "" : agentNickname;

        sb.append(headerText);
        sb.append(". ");

        sb.append(text);
        sb.append(". ");

        sb.append(title);
        sb.append(". ");

        sb.append(messageTextView.getText());
        sb.append(". ");
        // These are the same two states for which updateMessageState shows the ready view with its
        // button, so the button is announced only when it can be on screen for that reason.
        if (messageState == com.evdedex.messaging.model.d_2.b_2.READ ||
                messageState == com.evdedex.messaging.model.d_2.b_2.RECEIVED) {
            String button = itemView.getContext().getString(R.string.lpmessaging_ui_fill_in_form_text_button);
            String roleDescription = itemView.getContext().getString(R.string.lp_accessibility_sc_button);
            sb.append(button);
            sb.append(". ");
            sb.append(roleDescription);
            sb.append(". ");
        }

        sb.append(status);
        sb.append(". ");

        sb.append(timestampDescription);
        setAccessibilityDescription(sb.toString());
    }

    /**
     * The bubble switches to its aborted view before the controller is told, so the user sees the
     * change even if reporting the status takes longer.
     */
    public final void abortForm(Form form) {
        setFormState(Form.State.ABORTED);
        SdkProvider.getInstance().getSdkContext().messagingController.updateFormStatus(form, FormStatus.ABORTED);
    }

    /**
     * Takes an ordinal of the message-state enum. VIEWED, SUBMITTED, EXPIRED and ERROR map to the
     * same-named form state, and PENDING maps to READY. Any other value falls to ABORTED. For
     * example, the ordinal of PENDING ends in showReadyState with the button visible.
     */
    public final void convertState(int state) {
        Form.State formState;
        com.evdedex.messaging.model.d_2.b_2[] values = com.evdedex.messaging.model.d_2.b_2.values();
        switch (values[state]) {
            case VIEWED:
                formState = Form.State.VIEWED;
                break;
            case SUBMITTED:
                formState = Form.State.SUBMITTED;
                break;
            case EXPIRED:
                formState = Form.State.EXPIRED;
                break;
            case ERROR:
                formState = Form.State.ERROR;
                break;
            case PENDING:
                formState = Form.State.READY;
                break;
            default:
                formState = Form.State.ABORTED;
                break;
        }
        Logger.INSTANCE.debug(TAG, "convertState state: " + state + " formState: " + formState.name());
        setFormState(formState);
    }

    public final void handleButtonClick(String brandId, View view) {
        resendForm(view.getContext(), brandId);
    }

    /**
     * Both connectivity checks must pass. Otherwise a toast is shown and the method returns before
     * the button is replaced by the spinner, so the user can tap again.
     */
    public final void resendForm(Context context, String brandId) {
        SdkContext sdkContext = SdkProvider.getInstance().getSdkContext();
        if (!sdkContext.connectivity.isNetworkAvailable(brandId) || !sdkContext.connectivity.isConnected(brandId)) {
            Toast.makeText(context, R.string.lp_no_network_toast_message, Toast.LENGTH_LONG).show();
            return;
        }
        // The spinner replaces the button before the form lookup. Nothing later in this method
        // restores the button, so it stays hidden until a new form state is applied.
        setButtonVisible(false);

        Form form = sdkContext.messagingController.forms.get(this.invitationId);
        if (form == null) {
            Logger.INSTANCE.warning(TAG, "form not found");
            Toast.makeText(context, R.string.lp_resend_failed_conversation_closed, Toast.LENGTH_LONG).show();
            abortForm(form);
        } else {
            // A closed conversation cannot take the form, so the invitation is aborted instead of
            // requested. setFormState(ABORTED) then hides the wrapper and with it the spinner.
            boolean shouldNotResend = sdkContext.isConversationClosed(form.getConversationId());
            if (shouldNotResend) {
                Toast.makeText(context, R.string.lp_resend_failed_conversation_closed, Toast.LENGTH_LONG).show();
                abortForm(form);
            } else {
                // formId may be empty here when the invitation JSON lacked it.
                sdkContext.requestSecureForm(this.formId, brandId, this.invitationId);
            }
        }
    }

    /**
     * When the controller has no form for invitationId, the current state view is left as it is
     * and only the title is refreshed.
     */
    public final void refreshState() {
        Form form = SdkProvider.getInstance().getSdkContext().messagingController.forms.get(this.invitationId);
        if (form != null) {
            setFormState(form.getState());
        }

        titleView.setText(title);

        // The title is kept from taking accessibility focus on its own, because
        // updateAccessibilityText already includes it in the bubble's single description.
        disableAccessibilityFocus(titleView);
        titleView.setOnClickListener(null);
    }

    /**
     * Installs a delegate that marks the view's node as not accessibility-focused each time its
     * node info is built. It replaces any delegate the view had before.
     */
    public final void disableAccessibilityFocus(View v) {
        v.setAccessibilityDelegate(new View.AccessibilityDelegate() {
            @Override
            public void onInitializeAccessibilityNodeInfo(View host, AccessibilityNodeInfo info) {
                super.onInitializeAccessibilityNodeInfo(host, info);
                info.setAccessibilityFocused(false);
            }
        });
    }

    public final void setFormState(Form.State formState) {
        if (formState == null) {
            return;
        }
        String state = formState.name();
        // A state without a stateMap entry hides the whole button/spinner wrapper rather than
        // showing stale text or an icon.
        if (!stateMap.containsKey(state)) {
            Logger.INSTANCE.warning(TAG, "No such state!");
            wrapper.setVisibility(View.GONE);
            return;
        }

        if (formState.equals(Form.State.READY)) {
            showReadyState();
        } else {
            showStateView(state);
        }
    }

    @Override
    public String getTitle() {
        return title;
    }

    /**
     * Shows the state's message, swaps the large image to the status-less form drawable with the
     * bubble tint, and shows the small icon from the state's pair. The wrapper is hidden, because
     * no button or spinner belongs to a final state.
     */
    public final void showStateView(String state) {
        messageTextView.setText(this.stateMap.get(state).first);

        image.setImageDrawable(
                ResourcesCompat.getDrawable(icon.getResources(),
                        R.drawable.lpmessaging_ui_ic_pci_form_form_without_status,
                        icon.getContext().getTheme()));
        image.setColorFilter(ContextCompat.getColor(
                itemView.getContext(),
                R.color.agent_bubble_pci_form_invitation_icon_tint_color));
        icon.setImageDrawable(
                ResourcesCompat.getDrawable(icon.getResources(),
                        this.stateMap.get(state).second,
                        icon.getContext().getTheme()));

        icon.setVisibility(View.VISIBLE);
        wrapper.setVisibility(View.GONE);
    }

    /**
     * The READY text is read from stateMap but its icon is not; the status icon is hidden and the
     * button is shown, which also makes the wrapper visible.
     */
    public final void showReadyState() {
        messageTextView.setText(this.stateMap.get(Form.State.READY.name()).first);
        disableAccessibilityFocus(messageTextView);

        image.setImageDrawable(icon.getResources().getDrawable(R.drawable.lpmessaging_ui_ic_pci_form_form));
        image.setColorFilter(ContextCompat.getColor(
                itemView.getContext(),
                R.color.agent_bubble_pci_form_invitation_icon_tint_color));

        icon.setVisibility(View.GONE);
        setButtonVisible(true);
    }

    public void setMessageState(com.evdedex.messaging.model.d_2.b_2 state) {
        messageState = state;
    }

    /**
     * READ and RECEIVED go straight to the ready view; every other state is turned into a form
     * state through convertState.
     */
    public void updateMessageState(com.evdedex.messaging.model.d_2.b_2 state) {
        if (state == com.evdedex.messaging.model.d_2.b_2.READ ||
                state == com.evdedex.messaging.model.d_2.b_2.RECEIVED) {
            showReadyState();
        } else {
            convertState(state.ordinal());
        }
    }

    // Shows either the button or the spinning progress indicator in its place
    public final void setButtonVisible(boolean buttonVisible) {
        // INVISIBLE instead of GONE keeps both button and spinner in the layout, so swapping them
        // does not shift the bubble's size.
        wrapper.setVisibility(View.VISIBLE);
        button.setVisibility(buttonVisible  ? View.VISIBLE : View.INVISIBLE);
        progressBar.setVisibility(buttonVisible ? View.INVISIBLE : View.VISIBLE);
        if (!buttonVisible) {
            UiUtils2.startRotation(progressBar, R.drawable.lpmessaging_ui_secure_form_progress_bar);
        }
    }
}
