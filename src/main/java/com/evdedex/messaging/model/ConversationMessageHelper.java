/*
 * Runs welcome-message, outbound-campaign and participant-info logic on top of one SdkContext. For
 * welcomes, checkWelcomeMessage or checkWelcomeMessageOnLoad asks whether a welcome is stored;
 * then addOrLoadWelcomeMessage or handleWelcomeMessage builds one with createWelcomeDialog and
 * adds, loads, updates or removes it. For campaigns, updateOutboundCampaignMessage picks a source,
 * displayOutboundMessage derives text and content type, and displayOutboundCampaignMessage
 * compares them with the stored welcome text. For participants, fetchParticipantsWithCallback
 * queries each user, and fetchParticipantInfo answers from stored data or requests a profile
 * through sendUpdateUser. Each step that needs stored data continues inside a command's onResult
 * callback.
 */
package com.evdedex.messaging.model;

import android.text.TextUtils;

import analytics.SdkTracker;

import com.evdedex.infra.ICallback;
import com.evdedex.infra.auth.LPAuthenticationParams;
import com.evdedex.infra.model.LPWelcomeMessage;
import com.evdedex.infra.model.PushMessage;

import crypto.EncryptionVersion;
import locale.LocaleManager;

import app.config.FeatureFlags;

import conversation.ConversationChannel;

import core.SdkContext;

import data.ConversationInfo;
import data.UserData;

import app.errors.ErrorCode;

import app.events.MessageEventType;

import app.logging.Logger;

import org.json.JSONException;
import org.json.JSONObject;

import app.participant.Participant;
import protocol.ParticipantEvents;

import push.LifecycleTracker;

import app.messaging.AgentProfileCommand;

import app.resources3.BoolResourceIds;

/**
 * The class is responsible to provide common conversation logic.
 */

public class ConversationMessageHelper {

    /**
     * The context given to the constructor. The instance methods reach stores, message commands
     * and controllers through it.
     */
    public final SdkContext dependencies;

    public ConversationMessageHelper(SdkContext sdkContext) {
        dependencies = sdkContext;
    }

    /**
     * Sets the conversation title.
     *
     * @param dependencies         - sdk context
     * @param alternativeTitleName - title to set
     */
    public static void setConversationTitle(SdkContext dependencies, String alternativeTitleName) {
        // Static, so it needs no helper instance; it only forwards the title to the message store.
        dependencies.messageStore.setTitle(alternativeTitleName);
    }

    /**
     * Creates a welcome message and either adds it or loads the stored one.
     *
     * @param text
     */
    public void checkWelcomeMessage(String conversationId, String text) {
        // The stored-welcome check runs first, and its Boolean result goes to
        // addOrLoadWelcomeMessage as isFirstTimeWelcomeMessage. There, true leads to loading the
        // stored welcome.
        dependencies.messages.hasStoredWelcomeCommand()
                .onResult((result) -> addOrLoadWelcomeMessage(conversationId, text, result)).execute();
    }

    /**
     * Create a welcome message for the dialog.
     *
     * @param welcomeText - welcome message text
     * @return new welcome message
     */
    public final ViewUtils createWelcomeDialog(String conversationId, long dateTime, String welcomeText, int index, ViewUtils.ContentType contentType) {
        // The message id joins time and index, so dateTime 1700 with index -4 gives "1700_-4".
        String msgId = dateTime + "_" + Integer.toString(index);
        String welcomeConversationId = "WELCOME_CONVERSATION_ID";
        String dialogId = "KEY_WELCOME_DIALOG_ID";
        // Both stores record the fixed welcome conversation and dialog ids against the real
        // conversation on every call, even when the returned message is never added.
        dependencies.messageStore.saveConversationId(conversationId, welcomeConversationId, dateTime);
        dependencies.welcomeStore.saveWelcomeDialog(conversationId, welcomeConversationId, dialogId, index, dateTime);
        // Built as a received, unencrypted message in the fixed welcome dialog, with an empty
        // first field and the given content type.
        ViewUtils viewUtils = new ViewUtils("", welcomeText, dateTime, dialogId, msgId, contentType, ViewUtils.Direction.RECEIVED, EncryptionVersion.NONE);
        viewUtils.setIndex(index);
        return viewUtils;
    }

    /**
     * Looks up the consumer's row id first, then passes it with the date and index range to the
     * message store and returns the store's result.
     */
    public long insertMessage(String consumerId, long newWelcomeMessageDate, long startIndex, long nextIndex) {
        long rowId = dependencies.dataStore.getRowId(consumerId);
        return dependencies.messageStore.insertMessage(consumerId, newWelcomeMessageDate, startIndex, nextIndex, rowId);
    }

    /**
     * Resolves the outbound message text and type and displays it, or removes the existing
     * outbound message if there is no text.
     *
     * @param welcomeConversationId
     * @param welcomeContent
     */
    public final void displayOutboundMessage(String welcomeConversationId, String welcomeContent) {
        // Empty content skips the push lookup, which leaves pushMessage null and moves on to
        // getMessageText.
        PushMessage pushMessage = !TextUtils.isEmpty(welcomeContent)
                ? LifecycleTracker.INSTANCE.getPushMessage(welcomeContent, welcomeConversationId) : null;
        String newOutboundMessage;
        // A push with a payload wins, and its JSON supplies the text. Otherwise the tracker's
        // plain message text is used.
        if (pushMessage != null && !TextUtils.isEmpty(pushMessage.getPayload())) {
            // in case we have a push message notification
            newOutboundMessage = extractContent(pushMessage.getPayload(), pushMessage);
        } else {
            newOutboundMessage = LifecycleTracker.INSTANCE.getMessageText(welcomeContent, welcomeConversationId);
        }

        // The type is structured content only when a push exists and its payload's type is
        // RichContentEvent. With no push it is always BRAND.
        ViewUtils.ContentType msgType = (pushMessage != null && isRichContent(pushMessage.getPayload())) ?
                ViewUtils.ContentType.AGENT_STRUCTURED_CONTENT :
                ViewUtils.ContentType.BRAND;
        String campaignId = LifecycleTracker.INSTANCE.getMessageSource(welcomeContent, welcomeConversationId);

        Logger.INSTANCE.debug("ConversationUtils", "newOutboundMessage: " + newOutboundMessage + "\n" + "msgType: " + msgType.name());

        // An empty result removes any shown outbound message instead of adding an empty one. A
        // non-empty result is compared with the stored welcome text in
        // displayOutboundCampaignMessage.
        if (!TextUtils.isEmpty(newOutboundMessage)) {
            dependencies.messages.getWelcomeTextCommand().onResult((result) -> displayOutboundCampaignMessage(welcomeConversationId, newOutboundMessage, msgType, pushMessage, campaignId, result)).execute();
        } else {
            Logger.INSTANCE.debug("ConversationUtils", "displayOutboundCampaignMessage: Removing existing outbound welcome message");
            dependencies.messages.removeLastOutboundCommand().execute();
        }
    }

    /**
     * @param welcomePushMessage - valid push message
     * @return the welcome content received in welcome push message
     */
    public final String extractContent(String welcomePushMessage, PushMessage pushMessage) {
        if (TextUtils.isEmpty(welcomePushMessage)) {
            return "";
        }

        try {
            JSONObject jsonObject = new JSONObject(welcomePushMessage);
            // A content key takes precedence over type, so {"content":"Hi"} returns Hi whatever
            // the type says.
            if (jsonObject.has("content")) {
                return jsonObject.optString("content");
            }
            // Without content, only a ContentEvent type, matched case-insensitively, yields text;
            // {"type":"RichContentEvent"} returns an empty string.
            if (!jsonObject.has("type") || !jsonObject.optString("type").equalsIgnoreCase(ParticipantEvents.EventType.ContentEvent.name())) {
                return "";
            }
            String content = jsonObject.optString("message");
            // An empty message field falls back to the push message's own text.
            return !TextUtils.isEmpty(content) ? content : pushMessage.getMessage();


        } catch (JSONException e) {
            // Unparseable JSON is logged and ends in the empty string below, which
            // displayOutboundMessage handles by removing the outbound message.
            Logger.INSTANCE.errorWithThrowable("ConversationUtils", ErrorCode.ERR_00000161, "Exception while parsing json.", e);
        }

        return "";
    }

    /**
     * @param welcomePushMessage - valid push message
     * @return true if it's rich content, otherwise false
     */
    public final boolean isRichContent(String welcomePushMessage) {
        if (TextUtils.isEmpty(welcomePushMessage)) {
            return false;
        }

        try {
            JSONObject jsonObject = new JSONObject(welcomePushMessage);
            // Only the type field is checked, compared case-insensitively with RichContentEvent;
            // the content is not inspected.
            if (!jsonObject.has("type") || !jsonObject.optString("type").equalsIgnoreCase(ParticipantEvents.EventType.RichContentEvent.name())) {
                return false;
            } else return true;
        } catch (JSONException e) {
            Logger.INSTANCE.errorWithThrowable("ConversationUtils", ErrorCode.ERR_00000161, "Exception while parsing json.", e);
        }

        return false;
    }

    /**
     * Add welcome message to UI if no stored welcome text was found.
     *
     * @param subscriptionSourceId - stored welcome message text
     */
    public final void addWelcomeMessage(ViewUtils msg, String subscriptionSourceId) {
        // Adds only when the stored text is null or empty. Any stored text leaves the shown
        // messages as they are.
        if (TextUtils.isEmpty(subscriptionSourceId)) {
            Logger.INSTANCE.debug("ConversationUtils", "addWelcomeMessage: Adding welcome message");
            dependencies.messages.addOrUpdateMessageCommand(msg, true).execute();
        }
    }

    /**
     * Add or load Welcome message
     *
     * @param conversationId
     * @param welcomeText
     */
    public final void addOrLoadWelcomeMessage(String conversationId, String welcomeText, Boolean isFirstTimeWelcomeMessage) {
        long dateTime = System.currentTimeMillis();
        // Regular welcomes use index -4 and campaign messages use -5, so the two kinds get
        // different message ids at the same millisecond.
        int index = -4;
        ViewUtils msg = createWelcomeDialog(conversationId, dateTime, welcomeText, index, ViewUtils.ContentType.BRAND);
        // false means nothing is stored, so the stored text is fetched and the message is added
        // only if that text is empty.
        if (!isFirstTimeWelcomeMessage) {
            //Get stored welcome text and add the message if there is none
            dependencies.messages.getWelcomeTextCommand().onResult((result) -> addWelcomeMessage(msg, result)).execute();
        } else {
            Logger.INSTANCE.debug("ConversationUtils", "addWelcomeMessage: Loading existing welcome message");
            dependencies.messages.loadWelcomeMessageCommand(msg).execute();

        }
    }

    /**
     * Adds, updates or removes the outbound campaign welcome message.
     *
     * @param welcomeConversationId     - conversation ID.
     * @param newWelcomeMessage         - new welcome message.
     * @param msgType                   - new welcome message type.
     * @param receivedPushNotification  - push notification/ null.
     * @param subscriptionSourceId      - campaign id.
     * @param subscriptionWelcomeMsgId  - stored welcome message text
     */
    public final void displayOutboundCampaignMessage(
            String welcomeConversationId, String newWelcomeMessage, ViewUtils.ContentType msgType, PushMessage receivedPushNotification, String subscriptionSourceId, String subscriptionWelcomeMsgId) {
        Logger logger = Logger.INSTANCE;
        ViewUtils msg;
        // With no stored welcome text, both the welcome and outbound rows are cleared first. The
        // new message is then added and marked read only if a push exists and has not expired.
        if (TextUtils.isEmpty(subscriptionWelcomeMsgId)) {
            msg = createWelcomeDialog(welcomeConversationId, System.currentTimeMillis(), newWelcomeMessage, -5, msgType);

            dependencies.messages.removeWelcomeCommand().execute();
            dependencies.messages.removeLastOutboundCommand().execute();
            if (receivedPushNotification != null && !receivedPushNotification.isExpired()) {
                logger.debug("ConversationUtils", "displayOutboundCampaignMessage: Adding new outbound campaign welcome message.");
                dependencies.messages.addOrUpdateMessageCommand(msg, true).execute();
                // Marks the campaign message READ for the current user, with subscriptionSourceId
                // as the second argument.
                dependencies.getParticipantsController().updateStatus(welcomeConversationId, subscriptionSourceId, true, MessageEventType.READ, null, null, dependencies.getCurrentUserId());
            } else {
                logger.debug("ConversationUtils", "displayOutboundCampaignMessage: message expired, skipped");
            }
        }
        //In case we already have a welcome message
        else {
            // If the text matches the stored one, nothing changes. A different text is always
            // marked read; it then updates the message when the push is live, or removes it
            // otherwise, so a non-push text ends up removed.
            if (!newWelcomeMessage.equals(subscriptionWelcomeMsgId)) {
                msg = createWelcomeDialog(welcomeConversationId, System.currentTimeMillis(), newWelcomeMessage, -5, msgType);
                dependencies.getParticipantsController().updateStatus(welcomeConversationId, subscriptionSourceId, true, MessageEventType.READ, null, null, dependencies.getCurrentUserId());
                if (receivedPushNotification != null && !receivedPushNotification.isExpired()) {
                    logger.debug("ConversationUtils", "displayOutboundCampaignMessage: Updating existing outbound campaign welcome message with new one.");
                    dependencies.messages.updateLastOutboundCommand(msg).execute();
                    // Tracking runs only on this update path, not when a campaign message is first
                    // added above.
                    updateAuthParams(welcomeConversationId, subscriptionSourceId, msgType);
                } else {
                    logger.debug("ConversationUtils", "displayOutboundCampaignMessage: Removing existing outbound welcome message");
                    dependencies.messages.removeLastOutboundCommand().execute();
                }
            }
        }
    }

    public final void onAgentDetailsResult(ConversationInfo conversationInfo) {
        Logger.INSTANCE.debug("ConversationUtils", "onResult: Calling agent details callback with null agent");
        // Notifies with a null agent, using only the agent id from the conversation info.
        dependencies.notifyAgentDetails(null, conversationInfo.getAgentId());
    }

    /**
     * get user information and notify the callback.
     *
     * @param userData      - user data
     * @param participantId - user id
     * @param conversationId - dialog id
     */
    public final void fetchParticipantInfo(Participant.ParticipantType participantType, String participantId, String
            conversationId, String subscriptionId, boolean publish, final ICallback callback, boolean force, UserData userData) {
        // For an unknown participant, saves and announces a placeholder user with empty names and
        // this id, then requests the profile.
        if (userData == null) {
            userData = new UserData("", "", participantType);
            userData.setUserId(participantId);
            dependencies.userStore.saveUser(userData);
            dependencies.messages.notifyConversationLoaded(userData);
            Logger.INSTANCE.info("ConversationUtils", "First time bringing information for another participant that joined conversation " + conversationId);
            sendUpdateUser(subscriptionId, participantId, conversationId, publish, callback);
        } else if (!userData.isDataLoaded() || force) {
            sendUpdateUser(subscriptionId, participantId, conversationId, publish, callback);
        } else {
            // Fully loaded and not forced: answers from the stored data without a request.
            if (callback != null) {
                callback.onSuccess(userData);
            }
        }
    }

    /**
     * Set welcome message
     */
    public final void handleWelcomeMessage(LPWelcomeMessage lpWelcomeMessage, String conversationId, Boolean isFirstTimeWelcomeMessage) {

        // Acts only when a welcome is already stored. FIRST_TIME_CONVERSATION frequency removes
        // it, and any other frequency replaces it with the configured text.
        if (isFirstTimeWelcomeMessage) {
            if (lpWelcomeMessage.getMessageFrequency() == LPWelcomeMessage.MessageFrequency.FIRST_TIME_CONVERSATION) {
                dependencies.messages.removeLastWelcomeCommand().execute();
            } else {
                long dateTime = System.currentTimeMillis();
                int index = -4;
                ViewUtils msg = createWelcomeDialog(conversationId, dateTime, lpWelcomeMessage.getWelcomeMessage(), index, ViewUtils.ContentType.BRAND);
                dependencies.messages.updateLastWelcomeCommand(msg).execute();
            }
        }
    }

    /**
     * Sends the updatedUserDetails request.
     */
    public final void sendUpdateUser(String subscriptionId, String participantId, String dialogId, boolean publish, final ICallback callback) {
        // With a participant id, an AgentProfileCommand fetches the profile and reports to
        // callback. Without one, a pending welcome for the dialog leads to a null-agent
        // notification, and callback is never called on that path.
        if (!TextUtils.isEmpty(participantId)) {
            new AgentProfileCommand(dependencies, subscriptionId, participantId, dialogId, publish).setCallback(callback).execute();
        } else if (!TextUtils.isEmpty(dialogId)) {
            dependencies.messageStore.notifyWelcomeIfPending(dialogId)
                    .onResult((conversationInfo) -> onAgentDetailsResult(conversationInfo)).execute();
        } else {
            Logger.INSTANCE.debug("ConversationUtils", "sendUpdateUserRequest: no dialog id");
        }
    }

    public final void updateAuthParams(String subscription, String accountId, ViewUtils.ContentType contentType) {
        LPAuthenticationParams authParams = dependencies.accountInfo.getAuthParams(subscription);
        //After authParams has been assigned we check if authParams is not null,
        //if it is, we write to Logger that SDK failed to obtain authParams.
        if (authParams != null) {
            // Tracks the auth key, the current language, whether the content is structured, and
            // the account id.
            SdkTracker.Holder.INSTANCE.track(authParams.getAuthKey(), LocaleManager.getInstance().getLanguage(), (ViewUtils.ContentType.AGENT_STRUCTURED_CONTENT == contentType), accountId);
        } else {
            Logger.INSTANCE.debug("ConversationUtils", "getLPAuthenticationParams: getLPAuthenticationParams returns null for brand with id: " + subscription);
        }
    }

    /**
     * Update outbound campaign message.
     *
     * @param welcomeConversationId - conversationId.
     */
    public void updateOutboundCampaignMessage(String welcomeConversationId) {
        LifecycleTracker pushTokenHolder = LifecycleTracker.INSTANCE;
        // Order of sources: an active tracker's campaign message first, then the in-app campaign
        // content if that flag is on. Otherwise any outbound message is removed.
        if (pushTokenHolder.isActive()) {
            displayOutboundMessage(welcomeConversationId, pushTokenHolder.getCampaignMessage());
        } else if (FeatureFlags.getBoolean(BoolResourceIds.show_outbound_in_app_message)) {
            displayOutboundMessage(welcomeConversationId, pushTokenHolder.getCampaignContent(welcomeConversationId));
        } else {
            Logger.INSTANCE.debug("ConversationUtils", "updateOutboundCampaignMessage: Removing existing outbound welcome message");
            dependencies.messages.removeLastOutboundCommand().execute();
        }
    }

    public void fetchParticipantsInfo(String subscriptionId, String[] participantIds, Participant.ParticipantType participantType, String conversationId, boolean eventStream, boolean alreadyRequested) {
        fetchParticipantsWithCallback(subscriptionId, participantIds, participantType, conversationId, eventStream, alreadyRequested, null);
    }

    public void fetchParticipantsWithCallback(String subscriptionId, String[] participantIds, Participant.ParticipantType participantType, String conversationId, boolean eventStream, boolean alreadyRequested, ICallback callback) {
        // Empty ids are skipped, and each other id gets its own query. alreadyRequested is passed
        // on as force, so true refetches even fully loaded users.
        for (String participantId : participantIds) {
            if (!TextUtils.isEmpty(participantId)) {

                dependencies.userStore.queryUser(participantId).onResult(
                        (userData) -> fetchParticipantInfo(participantType, participantId, conversationId, subscriptionId, eventStream, callback, alreadyRequested, userData)
                ).execute();
            }
        }
    }

    public void updateTtr(ConversationChannel channel, long effectiveTTR, String conversationId) {
        Logger.INSTANCE.debug("ConversationUtils", "update TTR type to - " + channel + ". EffectiveTTR = " + effectiveTTR);
        dependencies.messageStore.setTtr(conversationId, channel, effectiveTTR);
    }

    /**
     * Unlike checkWelcomeMessage, this path never adds a welcome; it only removes or updates one
     * that is already stored.
     */
    public void checkWelcomeMessageOnLoad(String conversationId, LPWelcomeMessage lpWelcomeMessage) {
        dependencies.messages.hasStoredWelcomeCommand().onResult((result) -> handleWelcomeMessage(lpWelcomeMessage, conversationId, result)).execute();
    }
}
