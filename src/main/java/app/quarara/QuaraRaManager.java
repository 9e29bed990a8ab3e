/*
 * Handles QuaraRa events for a conversation. handleQuaraRaInvitation finds the open MAIN dialog
 * and merges the incoming dialog metadata with the copy saved per brand in preferences, then
 * stores it back. On an invitation it adds one QUARARA message unless the main dialog already
 * holds a matching one. When the session has a URL, it builds an automatic text from a string
 * resource and, after the agent's user record is looked up, adds it as a system message unless one
 * already exists for that dialog and timestamp. The handler ends by publishing a bundle on the
 * event bus, while cancelQuaraRa separately posts an action to a server URL and only logs the
 * outcome.
 */
package app.quarara;

import android.os.Bundle;
import android.text.TextUtils;

import sdk.utils.EncryptionUtils;
import crypto.EncryptionVersion;
import app.core.EventBus;

import com.evdedex.infra.ICallback;
import com.evdedex.messaging.model.AmsMessages;
import com.evdedex.messaging.model.c_2;
import com.evdedex.messaging.model.d_2;

import app.errors.ErrorCode;
import app.http.body.JsonEntity;
import app.http.request.PostRequest;
import app.http.executor.RequestExecutor;
import app.logging.Logger;

import sdk.model.CoBrowseMetadata;
import sdk.model.UserData;

import org.json.JSONException;
import org.json.JSONObject;

import app.preferences.PreferenceManager2;

import sdk.core.InfraManager;

import app.participant.ContentInfo;
import sdk.conversation.ConversationData;
import sdk.conversation.Dialog;

import sdk.types.DialogType;

import sdk.SdkContext;
import sdk.messaging.SdkRegistry;

import java.util.ArrayList;
import java.util.concurrent.atomic.AtomicBoolean;

public class QuaraRaManager {

    /**
     * Public static string values for call type, session states and events; none of them is final,
     * so any caller can reassign them.
     */
    public static String VIDEO_CALL = "VIDEO_CALL";
    public static String invitedState = "INVITED";
    public static String closedState = "CLOSED";
    public static String acceptedState = "ACCEPTED";
    public static String joinedState = "joined";
    public static String acceptedEvent = "accepted";
    public static String consumerLeftEvent = "consumer_left";

    /**
     * Key prefix shared by loadMetadata and saveMetadata; the dialog id is appended with no
     * separator.
     */
    public static String metadataKeyPrefix = "quarara_metadata";

    /**
     * Single shared manager; the static sendAgentJoinedMessage reaches addMessageIfNeeded through
     * it.
     */
    public static final QuaraRaManager instance = new QuaraRaManager();


    /**
     * Posts a JSON body {"action": state} to url with the brand's token as a bearer authorization
     * header, e.g. state "CLOSED" sends {"action":"CLOSED"}; the result is only logged, never
     * returned.
     */
    public void cancelQuaraRa(String brandId, String url, String state){
        String jwt = SdkRegistry.getInstance().getSdkContext().accounts.getToken(brandId);
        try
        {
            JSONObject requestData = new JSONObject();
            requestData.put("action", state);

            PostRequest postReq = new PostRequest(url);
            postReq.setBody(new JsonEntity(requestData));
            postReq.addHeader("authorization", "bearer " + jwt);

            postReq.setCallback(new ICallback()
            {
                @Override
                public void onSuccess(Object response)
                {
                    // The response is cast to String, and only an empty or null body is logged;
                    // any other body is ignored.
                    logEmptyResponse((String) response);
                }

                @Override
                public void onError(Throwable throwable)
                {
                    reportError((Exception) throwable);
                }

                public void logEmptyResponse(String response)
                {
                    if (TextUtils.isEmpty(response))
                    {
                        Logger.instance.error(
                            "QuaraRaManager",
                            ErrorCode.ERR_00000158,
                            "Received empty response from server for cancel quarara");
                    }
                }

                public void reportError(Exception exception)
                {
                    // A null throwable is dropped without a log entry.
                    if (exception != null)
                    {
                        Logger.instance.errorWithThrowable(
                            "QuaraRaManager",
                            ErrorCode.ERR_00000158,
                            "Failed to send cancel QuaraRa request.",
                            exception);
                    }
                }
            });

            // The callback above must be attached before this call, since the executor reports
            // through it.
            RequestExecutor.execute(postReq);

        } catch (JSONException e)
        {
            // Only JSONObject.put can throw here; on failure no request is built or sent and only
            // the stack trace is printed.
            e.printStackTrace();
        }

    }
    /**
     * Processes one incoming QuaraRa dialog update; callLink is the value checked for an active
     * account and published under the "brandId" key. It requires
     * conversationData.content.participants.agentIds to have at least one entry, or the index at
     * [0] throws.
     */
    public void handleQuaraRaInvitation(
            String callLink,
            SdkContext sdkContext,
            Dialog dialog,
            ConversationData conversationData,
            String eventName) {
        Dialog mainDialog = null;

        // If several dialogs are MAIN, the last one in the list is kept.
        for (Dialog d : conversationData.content.dialogs){
            if (d.type == DialogType.MAIN){
                mainDialog = d;
            }
        }

        // Without an open main dialog nothing is saved, added or published.
        if (mainDialog == null || mainDialog.open == false){
            Logger.instance.error("QuaraRaManager", ErrorCode.ERR_00000159, "main dialog missing or closed");
            return;
        }

        // The stored copy only fills a missing callLink on the incoming metadata; every other
        // field comes from the incoming update.
        CoBrowseMetadata metadata = loadMetadata(conversationData.content.brandId, dialog.dialogId);

        if (metadata != null){
            if (dialog.metadata != null && dialog.metadata.callLink == null){
                dialog.metadata.callLink = metadata.callLink;
            }
        }

        if (dialog.metadata == null){
            Logger.instance.error("QuaraRaManager", ErrorCode.ERR_00000159, "metadata is missing");
            // this is not supposed to happen !!!
            return;
        }

        // Overwrites the stored copy each time, so a later update that lacks callLink can still
        // recover it from here.
        saveMetadata(conversationData.content.brandId, dialog.dialogId, dialog.metadata);
        // Held in an AtomicBoolean so the user-lookup callback can set it from inside a lambda;
        // the bundle below reads whatever value it holds at publish time.
        AtomicBoolean newMessages = new AtomicBoolean(false);
        CoBrowseMetadata m = dialog.metadata;

        if (dialog.metadata.isInvitation()){

            // Searches messages of the main dialog whose m.j().e() equals the metadata's dialogId;
            // the two nulls select that filter mode.
            ArrayList<c_2> quaraRaMessages = getQuaraRaMessages(sdkContext, mainDialog.dialogId, m.dialogId, null, null);

            Logger.instance.debug("QuaraRaManager", "QuaraRa INVITATION intercepted!! callLink: " + m.callLink);
            Logger.instance.debug("QuaraRaManager", "QuaraRa found " + quaraRaMessages.size() + " messages on mainDialogId " + mainDialog.dialogId + " with quaraRaDialog " + m.dialogId);
            if (quaraRaMessages.size() == 0){
                Logger.instance.debug("QuaraRaManager", "QuaraRa INVITATION intercepted!! creating a message for dialogId: " + dialog.dialogId);
                // The eventName argument becomes the message text, and the QuaraRa dialog id and
                // the main dialog id are both stored on the record.
                addQuaraRaMessage(sdkContext, dialog.dialogId, dialog.lastUpdateTs, mainDialog.dialogId, eventName);
                newMessages.set(true);
                sdkContext.dialogManager.refreshDialog(dialog.dialogId);
            } else {
                Logger.instance.debug("QuaraRaManager", "QuaraRa has already a message. Updated only the QuaraRa metadata");
            }
        }

        // Defaults to true when the preference was never set, which lets the automatic message be
        // added even for an inactive account.
        boolean transcendentMessageStreaming =
            PreferenceManager2.getInstance()
                .getBoolean("enable_transcendent_messages_preference_key", "appLevelPreferences", true);

        if (m.sessionUrl != null && (SdkRegistry.getInstance().getSdkContext().accounts.isActive(callLink) || transcendentMessageStreaming)){
            InfraManager infraManager = InfraManager.instance;
            String mPackageName = infraManager.getAppContext().getPackageName();
            // The string resource is named "quarara_" plus the message key; a missing name gives
            // id 0 and getString throws.
            int resId = infraManager.getAppContext().getResources().getIdentifier("quarara_" + m.getAutomaticMessageKey(), "string", mPackageName);
            // The resource text is used as a String.format template and is filled with the agent's
            // display name in sendAgentJoinedMessage.
            String message = infraManager.getAppContext().getString(resId);
            String agentId = conversationData.content.participants.agentIds[0];
            // effectively final copy for the callback
            Dialog foundMainDialog = mainDialog;
            // Looks up the first agent's user by id and passes the result to
            // sendAgentJoinedMessage together with the captured text and dialogs.
            SdkRegistry.getInstance().getSdkContext().users.getUserById(agentId).h( u -> sendAgentJoinedMessage(message, foundMainDialog, dialog, agentId, newMessages, u)).c();
        }

        Logger.instance.debug("QuaraRaManager", "QuaraRa intercepted!! " + dialog.metadata.sessionState +
                "  dialog.metaDataLastUpdateTs: " + dialog.lastUpdateTs +
                "   dialogId: " + m.dialogId +
                "  getAutomaticMessageKey: " + m.getAutomaticMessageKey());

        // Every path that gets past the early returns publishes this bundle, whether or not a
        // message was added.
        Bundle eventPayload = new Bundle();
        eventPayload.putString("dialogId", m.dialogId);
        eventPayload.putString("brandId", callLink);
        eventPayload.putString("agentId", conversationData.content.participants.agentIds[0]);
        eventPayload.putString("sessionState", m.sessionState);
        eventPayload.putString("automaticMessageKey", m.getAutomaticMessageKey());
        eventPayload.putBoolean("newMessages", newMessages.get());
        eventPayload.putString("mainDialogId", mainDialog.dialogId);

        EventBus.publishWithBundle("BROADCAST_QUARARA_RECEIVED", eventPayload);
    }

    /**
     * With a user record, formats the template with the display name, for example a template "%s
     * joined" and name "Agent 7" give "Agent 7 joined". It then stores that text in the main
     * dialog at the QuaraRa dialog's lastUpdateTs, with agentId passed as the event name. A null
     * user adds nothing and leaves newMessages unchanged.
     */
    public static  void sendAgentJoinedMessage(String message, Dialog mainDialog, Dialog dialog, String agentId, AtomicBoolean newMessages, UserData u){
        if (u != null) {
            message = String.format(message, u.getDisplayName());
            instance.addMessageIfNeeded(SdkRegistry.getInstance().getSdkContext(), mainDialog.dialogId, dialog.lastUpdateTs, agentId, message);
            newMessages.set(true);
        }else{
            Logger.instance.debug("QuaraRaManager", "QuaraRaLogic Agent NOT available, showing system message");
        }
    }

    /**
     * Adds a plain-text, unencrypted system record with a fresh event id only when messageExists
     * is false; a null Boolean would throw on unboxing.
     */
    public static void sendSystemMessage(String eventName, String message, long time, String dialogId, SdkContext sdkContext, Boolean messageExists){
        if(!messageExists) {
            d_2 messageRecord = new d_2(eventName, message, time, dialogId,
                    EncryptionUtils.generateEventId(), d_2.c_2.CONTROLLER_SYSTEM, d_2.b_2.RECEIVED,-7, ContentInfo.text_plain.getMimeType(), EncryptionVersion.NONE);
            sdkContext.messages.addOrUpdateMessageCommand(messageRecord, true).c();
        }
    }


    /**
     * Stores a QUARARA-typed received record keyed by a freshly generated event id, so each call
     * adds a new record rather than updating one.
     */
    public void addQuaraRaMessage(SdkContext sdkContext, String dialogId, long lastUpdateTs, String mainDialogId, String messageText){
        d_2 messageRecord = new d_2(messageText, dialogId, lastUpdateTs, mainDialogId , EncryptionUtils.generateEventId(), d_2.c_2.QUARARA, d_2.b_2.RECEIVED, EncryptionVersion.NONE);
        sdkContext.messages.addOrUpdateMessageCommand(messageRecord, true).c();
    }
    /**
     * Asks the store whether dialogId already has a message at lastUpdateTs and hands the answer
     * to sendSystemMessage, so repeated calls with the same timestamp add at most one system
     * message.
     */
    public void addMessageIfNeeded(SdkContext sdkContext, String dialogId, long lastUpdateTs, String eventName, String message){
        sdkContext.messages.messageExistsCommand(dialogId, lastUpdateTs).g( (messageExists) -> sendSystemMessage(eventName, message, lastUpdateTs, dialogId, sdkContext, messageExists)).c();
    }

    /**
     * Loads every message of the main dialog, then filters in one of three modes chosen by which
     * arguments are non-null. A null load gives an empty list, never null.
     */
    public ArrayList<c_2> getQuaraRaMessages(SdkContext sdkContext,
                                              String mainDialogId, String quaraRaDialogId,
                                              Long lastUpdateTs,
                                              String agentId
    ){

        ArrayList<c_2> messages = sdkContext.messages.loadMessagesBy(AmsMessages.e_2.DialogId, mainDialogId, -1, -1L, -1L);
        ArrayList<c_2> result = new ArrayList<>();
        if (messages != null){
            Logger.instance.debug("QuaraRaManager", "QuaraRa messages retrieved: " + messages.size() + "   for mainDialogId: " + mainDialogId);
            // quaraRaDialogId takes precedence: when it is set, lastUpdateTs and agentId are
            // ignored.
            if (quaraRaDialogId != null){
                for (c_2 m : messages){
                    if (m.j().e().equals(quaraRaDialogId)){
                        result.add(m);
                    }
                }
            } else if (lastUpdateTs != null && agentId != null){

                for (c_2 m : messages){
                    // Both lastUpdateTs and agentId must match; when either is null this mode is
                    // skipped and the full list is returned.
                    if (m.j().i() == lastUpdateTs && m.j().e().equals(agentId)){
                        result.add(m);
                    }
                }
            }else {
                result.addAll(messages);
            }
        }
        return result;
    }


    public CoBrowseMetadata loadMetadata(String brandId, String dialogId){
        try {
            // Stored per brand under "quarara_metadata" plus the dialog id; returns null when
            // absent or unparsable.
            String metadataJson = PreferenceManager2.getInstance().getString(metadataKeyPrefix + dialogId, brandId, null);
            if (metadataJson != null){
                Logger.instance.debug("QuaraRaManager", "QuaraRa manager metadataJson " + metadataJson);
                JSONObject json = new JSONObject(metadataJson);
                return new CoBrowseMetadata(json);
            }
            return null;
        } catch (JSONException e) {
            e.printStackTrace();
            return null;
        }

    }

    /**
     * Writes metadata.toJson() under the prefixed key in the brand's store and returns the same
     * object. For example, dialogId "d9" uses the key "quarara_metadatad9". A null metadata
     * throws.
     */
    public CoBrowseMetadata saveMetadata(String brandId, String dialogId, CoBrowseMetadata metadata){
        PreferenceManager2.getInstance().setString(metadataKeyPrefix + dialogId, brandId, metadata.toJson().toString());
        return metadata;
    }
}
