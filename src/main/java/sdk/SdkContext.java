package sdk;

import android.content.Context;

import app.messaging2.InitRequest;
import com.evdedex.api.EvdeDexIntents;
import com.evdedex.infra.ConversationViewParams;
import com.evdedex.infra.auth.LPAuthenticationParams;
import com.evdedex.messaging.model.AgentData;
import com.evdedex.messaging.model.AmsConversations;
import com.evdedex.messaging.model.AmsDialogs;
import com.evdedex.messaging.model.AmsFiles;
import com.evdedex.messaging.model.AmsMessages;
import com.evdedex.messaging.model.AmsUsers;
import com.evdedex.messaging.model.ChatMessage;

import java.util.HashMap;
import java.util.Map;

import androidx.core.app.NotificationManagerCompat;

import app.controller.AccountsController;
import app.controller.ErrorListener;
import app.logging.Logger;
import app.request3.SendFileRequest;
import app.request3.SendMessageRequest;
import app.socket.EventBus;
import data.DialogData;
import data.FileItem;
import data.FormData;
import data.UserData;
import types.DialogState;

/**
 * The messaging SDK's context: the brand it was initialized for, the conversation view params the
 * host handed over, the SDK's stores and the dispatcher that tells the host about the agent.
 */
public class SdkContext {

    public Context appContext;
    public String brandId;
    public ConversationViewParams conversationViewParams = new ConversationViewParams(false);
    public final AmsUsers users = new AmsUsers();
    public final AgentDataDispatcher agentDataDispatcher = new AgentDataDispatcher();
    public final BrandRegistry brandRegistry = new BrandRegistry();
    /** The brands' accounts: their CSDS service domains, tokens and request parameters. */
    public final AccountsController accounts = new AccountsController();
    public final AmsDialogs dialogStore = new AmsDialogs();
    public final AmsConversations conversationStore = new AmsConversations();
    public final AmsFiles fileStore = new AmsFiles();
    public final FormManager formManager = new FormManager();
    public final AmsMessages messages = new AmsMessages(this);
    public final EventHandler eventHandler = new EventHandler();
    /** Tells the host of a brand's error (the SDK's error broadcast). */
    public final ErrorListener errorListener = (brandId, error, exception) -> {
        if (appContext != null) {
            EvdeDexIntents.sendErrorType(appContext, error, String.valueOf(exception == null ? null : exception.getMessage()));
        }
    };
    /** The dialogs whose messaging events the socket is subscribed to. */
    public final com.evdedex.messaging.commands.tasks.SubscriptionManager subscriptionManager = new com.evdedex.messaging.commands.tasks.SubscriptionManager();
    /** The row id of the file message whose upload runs now, or null. */
    public volatile String inProgressUploadRowId;

    public void init(Context appContext, InitRequest initRequest) {
        this.appContext = appContext;
        this.brandId = initRequest.getBrandId();
    }

    /** Forgets the brand and the view params; the stores keep their rows. */
    public void clear() {
        brandId = null;
        conversationViewParams = new ConversationViewParams(false);
    }

    public ConversationViewParams getConversationViewParams() {
        return conversationViewParams;
    }

    public void setConversationViewParams(ConversationViewParams conversationViewParams) {
        this.conversationViewParams = conversationViewParams;
    }

    /**
     * Hands agent details to the host as the agent-details-changed broadcast.
     */
    public class AgentDataDispatcher {
        public void dispatch(AgentData agentData) {
            if (appContext != null) {
                EvdeDexIntents.sendAgentDetailsChanged(appContext, agentData);
            }
        }
    }

    public String getInProgressUploadRowId() {
        return inProgressUploadRowId;
    }

    /** True when the dialog is stored as closed. */
    public boolean isConversationClosed(String dialogId) {
        DialogData dialog = dialogStore.getDialogById(dialogId);
        return dialog != null && dialog.getState() == DialogState.CLOSE;
    }

    /** The dialog the messages of a conversation are kept under: its active dialog, else the id given. */
    public String resolveConversationId(String conversationId) {
        DialogData dialog = dialogStore.getActiveDialog();
        return dialog != null && conversationId != null && conversationId.equals(dialog.getConversationId()) ? dialog.getDialogId() : conversationId;
    }

    /**
     * Sends a stored message again on its dialog, when the dialog is open: a file message whose file
     * is in the file store goes with its file (a failed upload goes again through the file sharing).
     */
    public void resendMessage(String eventId, String dialogId, long fileRowId, ChatMessage.ContentType contentType) {
        DialogData dialog = dialogStore.getDialogById(dialogId);
        ChatMessage message = messages.getMessageByEventId(eventId);
        FileItem file = message == null ? null : fileStore.queryFileByMessageId(message.getLocalId());
        if ((file == null || file.getSwiftPath() == null) && (fileRowId != -1L || ChatMessage.ContentType.isFileType(contentType))
                || dialog == null || message == null || dialog.getState() != DialogState.OPEN) {
            Logger.instance.debug("SdkContext", "resendMessage: not resent now, event " + eventId);
            return;
        }
        SendMessageRequest request;
        if (file != null && file.getSwiftPath() != null) {
            SendFileRequest fileRequest = new SendFileRequest(this, eventId, dialog.getConversationId(), dialog.getBrandId(),
                    dialogId, dialog.getConsumerId());
            fileRequest.setFileData(message.getText(), file.getSwiftPath(), file.getFileType(), null);
            request = fileRequest;
        } else {
            request = new SendMessageRequest(this, eventId, dialog.getConversationId(), dialog.getBrandId(),
                    dialogId, dialog.getConsumerId());
            request.setTextMessage(message.getText());
        }
        EventBus.getInstance().send(request);
        messages.timeoutManager.onPublished(dialog.getBrandId(), eventId, dialogId);
    }

    /** A failed message's resend from its row: -1 when it went on its way (a row's error toast takes another value). */
    public int resendMessage(String eventId, String conversationId, ChatMessage.ContentType contentType) {
        resendMessage(eventId, resolveConversationId(conversationId), -1L, contentType);
        return -1;
    }

    /** Tells the host who the agent of the conversation is. */
    public void sendAgentDetails(UserData user, String agentId) {
        AgentData agentData = new AgentData();
        agentData.firstName = user.firstName;
        agentData.lastName = user.lastName;
        agentData.nickName = user.nickname;
        agentData.avatarUrl = user.avatarUrl;
        agentData.employeeId = agentId;
        agentData.brandId = brandId;
        agentDataDispatcher.dispatch(agentData);
    }

    /** The dialog's messages got no answer in time: its pending messages fail. */
    public void onMessageTimeout(String dialogId) {
        messages.updateStateByDialogId(ChatMessage.MessageState.ERROR, dialogId);
    }

    /**
     * The brands the SDK talks to: each brand's socket (its connection URL names the requests sent on
     * it), its authentication and the consumer's name.
     */
    public static class BrandRegistry {
        public final Map<String, String> urls = new HashMap<>();
        public final Map<String, LPAuthenticationParams> authParams = new HashMap<>();
        public final Map<String, String> userNames = new HashMap<>();
        public final Map<String, String> pusherUrls = new HashMap<>();
        public final Map<String, String> tokens = new HashMap<>();

        public synchronized void setUrl(String brandId, String url) {
            urls.put(brandId, url);
        }

        /** The connection URL of the brand's socket, the name its requests go out under. */
        public synchronized String getBrandName(String brandId) {
            return urls.get(brandId);
        }

        public synchronized void setAuthParams(String brandId, LPAuthenticationParams params) {
            authParams.put(brandId, params);
        }

        public synchronized LPAuthenticationParams getAuthParams(String brandId) {
            return authParams.get(brandId);
        }

        public synchronized void setUserName(String brandId, String userName) {
            userNames.put(brandId, userName);
        }

        /** The brand's consumer before the authentication swapped it for another (null when none is waiting). */
        public final Map<String, String> oldUserNames = new HashMap<>();

        public synchronized void setOldUserName(String brandId, String userName) {
            oldUserNames.put(brandId, userName);
        }

        public synchronized String getOldUserName(String brandId) {
            return oldUserNames.get(brandId);
        }

        public synchronized void clearOldUserName(String brandId) {
            oldUserNames.remove(brandId);
        }

        public synchronized String getUserName(String brandId) {
            return userNames.get(brandId);
        }

        public synchronized void setPusherUrl(String brandId, String url) {
            pusherUrls.put(brandId, url);
        }

        public synchronized String getPusherUrl(String brandId) {
            return pusherUrls.get(brandId);
        }

        /** The consumer's token for the brand (the bearer of its REST requests). */
        public synchronized void setToken(String brandId, String token) {
            tokens.put(brandId, token);
        }

        public synchronized String getToken(String brandId) {
            return tokens.get(brandId);
        }
    }

    /**
     * The secure forms that agents invited the consumer to, by invitation id.
     */
    public static class FormManager {
        public final FormStore formStore = new FormStore();

        public static class FormStore {
            public final Map<String, FormData> forms = new HashMap<>();

            public synchronized void saveForm(String invitationId, FormData form) {
                forms.put(invitationId, form);
            }

            public synchronized FormData getForm(String invitationId) {
                return forms.get(invitationId);
            }

            /** Records the submission that answered the invitation. */
            public synchronized void updateForm(String invitationId, String submissionId) {
                FormData form = forms.get(invitationId);
                if (form != null) {
                    form.submissionId = submissionId;
                }
            }
        }
    }

    /**
     * Hands the SDK's events on: the server's answers to the stores, and the notifications shown
     * while messages are sent.
     */
    public class EventHandler {
        public final Notifications notifications = new Notifications();

        /** The state of the conversation that each campaign started, by campaign id. */
        public final Map<String, ChatMessage.MessageState> conversationStates = new HashMap<>();

        public synchronized void setConversationState(String campaignId, ChatMessage.MessageState state) {
            conversationStates.put(campaignId, state);
        }

        /** The agents whose profile has been loaded. */
        public final java.util.Set<String> loadedProfiles = new java.util.HashSet<>();

        /** Keeps the profile where the message store looks up senders. */
        public void storeUser(UserData user) {
            messages.conversationCache.put(user.getUserId(), user);
        }

        public synchronized void markProfileLoaded(String agentId) {
            loadedProfiles.add(agentId);
        }

        /** The server took the message: it is no longer waited for. */
        public void onMessageSent(String eventId, int sequence) {
            messages.timeoutManager.onAcknowledged(eventId);
        }
    }

    public class Notifications {
        public void cancel(int id) {
            if (appContext != null) {
                NotificationManagerCompat.from(appContext).cancel(id);
            }
        }
    }

    /**
     * Sends the consumer's text with its metadata into the target's conversation that is not
     * closed, or, with none, asks for a new one.
     */
    public void sendMessage(String targetId, String brandId, String text, app.participant.EventMetadata metadata) {
        data.ConversationInfo conversation = conversationStore.getActiveConversation(targetId);
        new command.SendMessageCommand(this, conversation == null ? targetId : conversation.conversationId, brandId,
                new common.MessageData(text, text, false, null), metadata).execute();
    }

    /** The message history is being read (its conversation list is fetched page by page). */
    public volatile boolean fetching;
    /** The conversations whose messages are being fetched from the message history. */
    public final Locks locks = new Locks();

    public void setFetching(boolean fetching) {
        this.fetching = fetching;
        messages.setLoading(fetching);
    }

    public static class Locks {
        public final java.util.Set<String> conversationIds = java.util.concurrent.ConcurrentHashMap.newKeySet();

        public void acquire(String conversationId) {
            conversationIds.add(conversationId);
        }

        public void release(String conversationId) {
            conversationIds.remove(conversationId);
        }
    }

    /** Runs the conversation's file uploads and downloads; made on first use. */
    public com.evdedex.messaging.background.FileSharingManager fileSharingManager;

    public synchronized com.evdedex.messaging.background.FileSharingManager getFileSharingManager() {
        if (fileSharingManager == null) {
            fileSharingManager = new com.evdedex.messaging.background.FileSharingManager(this, appContext);
        }
        return fileSharingManager;
    }

    /** A new place in the app's files for a file the consumer sends to the brand (named after its caption). */
    public String getLocalFilePath(String brandId, String caption) {
        String name = caption == null || caption.isEmpty() ? "file" : caption.replaceAll("[^A-Za-z0-9._-]", "_");
        return new java.io.File(appContext.getFilesDir(), "files/" + brandId + "/sent/" + System.currentTimeMillis() + "_" + name).getPath();
    }

    /** How shared images are prepared. */
    public filesharing.ImageConfig getConfig() {
        return new filesharing.ImageConfig();
    }

    /**
     * A failed file message's resend from its row: its stored file is uploaded again through the
     * file sharing (the file service's action 3) and the message sent with it; -1, as resendMessage.
     */
    public int resendFileMessage(String eventId, String conversationId, long fileRowId, ChatMessage.ContentType contentType) {
        ChatMessage message = messages.getMessageByEventId(eventId);
        FileItem file = fileStore.queryFileById(fileRowId);
        if (message == null || file == null || appContext == null) {
            return -1;
        }
        filesharing.FileSharingType type = contentType == ChatMessage.ContentType.CONSUMER_VOICE ? filesharing.FileSharingType.VOICE
                : file.getFileType() == null ? filesharing.FileSharingType.IMAGE : filesharing.FileSharingType.fromExtension(file.getFileType());
        appContext.startService(new android.content.Intent(appContext, com.evdedex.messaging.background.BackgroundActionsService.class)
                .putExtra("extra_action_type", 3)
                .putExtra("extra_file_type", type.ordinal())
                .putExtra("service_extra_brand_id", brandId)
                .putExtra("service_extra_target_id", conversationId)
                .putExtra("service_extra_message", message.getText())
                .putExtra("service_extra_event_id", eventId)
                .putExtra("extra_original_message_time", message.getTimeStamp())
                .putExtra("service_extra_file_row_id", fileRowId));
        return -1;
    }
}
