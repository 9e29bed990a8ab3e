/*
 * Keeps chat messages in the "messages" SQLite table and turns every change to it into calls on a
 * MessagesListener. Server event batches enter through addMultipleMessagesCommand, whose query
 * classifies each event, queues insert, replace and update commands, encrypts them and runs them
 * as one batch, then reports sequence ranges and sends read acknowledgements; single messages go
 * through addOrUpdateMessage. Reads join messages with dialogs, users and files, and readMessage
 * decodes each row with the encryption version stored beside it. Work runs either inside returned
 * DataBaseCommand objects or on ThreadExecutor, and listener calls go through getListener, which
 * falls back to a default listener after release. Mutable state shared across these threads (quick
 * replies holder, user cache, cached newest timestamp, latched dialog-type flags and the
 * welcome-pending flag) is guarded by synchronized methods, volatile fields or an AtomicLong.
 */
package com.evdedex.messaging.model;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.SQLException;
import android.text.TextUtils;
import android.util.Patterns;

import app.command.ClearBadgeCountCommand;
import app.command.GetUnreadCountCommand;
import app.command.SendReadAckCommand;
import app.errors.ErrorCode;
import app.logging.FlowTag;
import app.logging.Logger;
import app.messaging3.ServerEvent;
import app.participant.ContentInfo;
import app.participant.EventData;
import app.participant.OriginatorMetadata;
import app.participant.OriginatorRole;
import app.participant.Participant;
import app.resources3.AppStrings;
import app.resources3.BoolResourceIds;
import app.resources3.IntegerResourceIds;

import com.evdedex.infra.Clearable;
import com.evdedex.infra.ConversationViewParams;
import com.evdedex.infra.ICallback;
import com.evdedex.infra.database.DataBaseCommand;
import com.evdedex.infra.database.transaction_helper.SQLiteReplaceCommand;
import com.evdedex.infra.database.transaction_helper.SQLiteInsertCommand;
import com.evdedex.infra.database.transaction_helper.SQLiteCommand;
import com.evdedex.infra.database.transaction_helper.SQLiteUpdateCommand;
import com.evdedex.infra.sdkstatemachine.shutdown.ShutDown;
import com.evdedex.messaging.network.http.MessageTimeoutListener;

import command.DeliveryStatusUpdateCommand;
import app.config.FeatureFlags;
import content.FileContent;
import content.FormInvitation;
import content.FormSubmission;
import content.MessageContent;
import data.ConversationData;
import data.ConversationInfo;
import data.DialogData;
import data.FileItem;
import data.FormData;
import data.QuickRepliesHolder;
import data.UserData;
import data.WelcomeHelper;
import database.DataBaseTable;
import database.ThreadExecutor;
import db.encryption.VersionCompat;
import db.encryption.DBEncryptionService;
import db.encryption.MessageCryptoKt;
import regex.RegexPatterns;
import sdk.SdkContext;
import sdk.messaging.SdkRegistry;
import sdk.core.ConversationDateField;
import sdk.core.ConversationStateFilter;
import sdk.core.InfraManager;
import com.evdedex.api.EvdeDexIntents;
import conversation.ConversationFailure;
import types.ConversationState;
import types.DialogState;
import types.DialogType;
import types.EventStatus;
import timeout.MessageTimeoutManager;
import crypto.EncryptionVersion;
import util.IdGenerator;
import util.ImageStorage;
import util.MarkdownUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicLong;

/*
 * Represents messages table in db.
 */
public class AmsMessages extends DataBaseTable implements ShutDown, Clearable, AmsMessagesLoaderProvider {

    private static final String TAG = "AmsMessages";

    /**
     * Set by removeLastOutboundMessage and setWelcomePending; notifyWelcomeIfPending clears it
     * before calling onWelcomeAdded, so each setting yields one welcome announcement, delivered on
     * the next loadMessages.
     */
    public boolean welcomePending = false;
    /**
     * Keyed by originator id and filled by getConversation. A null lookup result is stored as
     * well, but since get returns null for it too, the next call for that id looks the user up
     * again.
     */
    public Map<String, UserData> conversationCache = new HashMap<>();
    /**
     * Set by loadMessages and cleared by release; isLoading is simply a null check on it. Readers
     * copy it into a local before use so a concurrent release cannot null it between the check and
     * the call.
     */
    public MessagesListener listener = null;
    /**
     * Fallback returned by getListener whenever no loader is attached, so callbacks from
     * background work have a target even after release.
     */
    public MessagesListener defaultListener = new DefaultMessagesListener();
    /**
     * Newest quick replies seen for the conversation: handleQuickReplies replaces it only with a
     * newer holder, getLoaderState loads it lazily from the brand's stored copy,
     * resetQuickRepliesMessageHolder drops it, and the batch query saves it to preferences.
     */
    public QuickRepliesHolder quickRepliesHolder = null;
    /**
     * Latches to true once hasMessagesInDialogType finds MAIN messages in a non-open dialog;
     * nothing here sets it back, so after that hasMainMessagesCached stops querying. While false,
     * every call runs the query again.
     */
    public volatile boolean mainConversationFlag = false;
    /**
     * Same latch as mainConversationFlag, for POST_SURVEY dialogs, read through
     * hasPostSurveyMessages.
     */
    public volatile boolean postSurveyFlag = false;
    /**
     * Long.MAX_VALUE marks "not read yet". getLastMessageTimeStamp stores the newest table
     * timestamp here once via compareAndSet; no code in this class changes it afterwards, so later
     * inserts do not move it.
     */
    public AtomicLong lastMessageTime = new AtomicLong(Long.MAX_VALUE);
    public final SdkContext sdkContext;
    /**
     * Built in the constructor around the timeout listener below and halted by stopTimeouts.
     */
    public final MessageTimeoutManager timeoutManager;
    public final WelcomeHelper welcomeHelper;

    /**
     * The table name passed to DataBaseTable is the one every getDataBaseManager query and update
     * here runs against.
     */
    public AmsMessages(SdkContext sdkContext) {
        super("messages");
        this.sdkContext = sdkContext;
        // Anonymous so that its callbacks reach this instance's sdkContext and update methods.
        MessageTimeoutListener messageTimeoutListener = new MessageTimeoutListener() {
            @Override
            public void onMessageTimeout(String dialogId) {
                // A dialog-level timeout is only forwarded to sdkContext and logged; no rows
                // change here.
                AmsMessages.this.sdkContext.onMessageTimeout(dialogId);
                Logger.instance.error(TAG, ErrorCode.ERR_00000076, "on message timeout received");
            }

            @Override
            public void onPublishMessageTimeout(String targetId, String eventId, String dialogId) {
                // A publish timeout first reloads the message by event id as a database command,
                // and handleTimedOutMessage decides in the post-query callback what to do with the
                // stored state.
                AmsMessages.this.getMessageByEventIdCommand(eventId)
                        .setPostQueryCallback(message -> handleTimedOutMessage(eventId, message)).execute();
            }

            public final void handleTimedOutMessage(String eventId, ChatMessage message) {
                if (message != null) {
                    Logger.instance.info(TAG, "onPublishMessageTimeout: \ngetMessageByEventId = " + eventId + "\nmessage: = " + message.getText() + "\nstate = " + message.getMessageState());
                    // A message already RECEIVED or READ was acknowledged, so its timeout is
                    // ignored. Any other state, for example PENDING, triggers onSendFailed and an
                    // asynchronous switch to ERROR.
                    if (message.getMessageState() != ChatMessage.MessageState.RECEIVED && message.getMessageState() != ChatMessage.MessageState.READ) {
                        notifySendFailed(message);
                        updateStateByEventIdAsync(eventId, ChatMessage.MessageState.ERROR);
                        Logger.instance.error(TAG, ErrorCode.ERR_00000077, "on update message timeout");
                    }
                } else {
                    // With no stored message for the event id, the ERROR update is still issued by
                    // event id, without a send-failed notice since there is no content type to
                    // pick a string from.
                    AmsMessages.this.updateStateByEventIdAsync(eventId, ChatMessage.MessageState.ERROR);
                    Logger.instance.error(TAG, ErrorCode.ERR_00000077, "on update message timeout");
                }
            }
        };
        timeoutManager = new MessageTimeoutManager(messageTimeoutListener);
        welcomeHelper = new WelcomeHelper();
    }

    /**
     * Body of returnNullCommand: a database command that does nothing and yields null.
     */
    public static Void returnNull() {
        return null;
    }

    /**
     * The enum columns store ordinals, so reordering ContentType or MessageState would corrupt
     * stored rows. Text and metadata are decrypted with the row's own encryption version.
     */
    public static ChatMessage readMessage(Cursor cursor) {
        long rowId = cursor.getLong(cursor.getColumnIndex("_id"));
        EncryptionVersion encryptionVersion = EncryptionVersion.fromValue(cursor.getInt(cursor.getColumnIndex("encryptVer")));
        // Only text, and metadata below, go through translateForVersion; originatorId, dialogId,
        // eventId and the mime type are read as stored. Each column is looked up by name, so the
        // cursor has to come from a full-row query such as query(null, ...).
        ChatMessage message = new ChatMessage(cursor.getString(cursor.getColumnIndex("originatorId")),
                VersionCompat.translateForVersion(encryptionVersion, cursor.getString(cursor.getColumnIndex("text"))), cursor.getLong(cursor.getColumnIndex("timeStamp")),
                cursor.getString(cursor.getColumnIndex("dialogId")), cursor.getString(cursor.getColumnIndex("eventId")),
                ChatMessage.ContentType.values()[cursor.getInt(cursor.getColumnIndex("type"))],
                ChatMessage.MessageState.values()[cursor.getInt(cursor.getColumnIndex("status"))],
                cursor.getInt(cursor.getColumnIndex("serverSequence")),
                cursor.getString(cursor.getColumnIndex("contentType")), encryptionVersion);
        // The local id is the SQLite _id, which later lookups such as queryFileByMessageId and
        // updateTempDialogIds key on.
        message.setLocalId(rowId);
        message.setMetadata(VersionCompat.translateForVersion(encryptionVersion, cursor.getString(cursor.getColumnIndex("metadata"))));
        return message;
    }

    /**
     * Returns a command that removes the messages of closed conversations.
     *
     * @param targetId target whose closed conversations are cleared.
     * @return DataBaseCommand (close messages command).
     */
    public DataBaseCommand clearClosedConversationsCommand(String targetId) {
        // The deletion runs only when the returned command is executed.
        return new DataBaseCommand(
                () -> clearMessagesOfClosedConversations(targetId));
    }

    /**
     * Walks the PENDING or QUEUED messages of the brand's OPEN dialogs, skipping the row whose
     * upload is in progress. Messages older than the timeout, or all of them when the timeout is
     * zero or negative, are collected and switched to ERROR; the rest are resent. Example: timeout
     * 3, message stamped T: resent while now < T + 180000 ms, failed from then on.
     */
    public final void resendPendingMessages(String brandId, long messageTimeout) {
        String uploadingRowId = SdkRegistry.getInstance().getSdkContext().getInProgressUploadRowId();
        // The argument order brand, state, optional row id has to match the placeholders
        // buildPendingWhere emits; both are built from the same uploadingRowId, so the optional
        // third argument and its "not in (?)" appear together.
        String[] whereArgs = buildWhereArgs(brandId, uploadingRowId, String.valueOf(ConversationState.OPEN.ordinal()));
        String whereClauseString = buildPendingWhere(uploadingRowId);
        Cursor cursor = getDataBaseManager().query(
                null,
                whereClauseString,
                whereArgs,
                null,
                null,
                null);
        if (cursor != null) {
            try {
                if (cursor.getCount() == 0) {
                    // Returning inside try still reaches the finally block, so the cursor is
                    // closed on this path too.
                    return;
                }

                if (cursor.moveToFirst()) {
                    ArrayList<String> errorMsgsEventIds = new ArrayList<>();
                    do {
                        ChatMessage message = readMessage(cursor);
                        String dialogId = message.getDialogId();
                        if ((messageTimeout <= 0) || (System.currentTimeMillis() >= message.getTimeStamp() + TimeUnit.MINUTES.toMillis(messageTimeout))) {
                            Logger.instance.debug(TAG, "Resend timeout - Set message to FAILED state,  resendMessageTimeout:" + messageTimeout + ", message: " + Logger.instance.maskValue(message));
                            errorMsgsEventIds.add(message.getEventId());
                        } else {
                            Logger.instance.debug(TAG, "Resend message: " + Logger.instance.maskValue(message));
                            FileItem fileItem;
                            long fileRowId;

                            // A file message is resent with the row id of its file record, found
                            // through the message's local id; non-file messages, and file messages
                            // without a record, pass -1.
                            if (ChatMessage.ContentType.isFileType(message.getContentType()) && (fileItem = sdkContext.fileStore.queryFileByMessageId(message.getLocalId())) != null) {
                                fileRowId = fileItem.getRowId();
                            } else {
                                fileRowId = -1L;
                            }
                            sdkContext.resendMessage(message.getEventId(), dialogId, fileRowId, message.getContentType());
                        }
                    } while (cursor.moveToNext());

                    if (!errorMsgsEventIds.isEmpty()) {
                        // updateMessagesState runs on ThreadExecutor, so the ERROR states are
                        // written after this method returns, and each event id then gets its own
                        // listener update.
                        updateMessagesState(errorMsgsEventIds, ChatMessage.MessageState.ERROR);
                    }
                }
            } finally {
                cursor.close();
            }
        }
    }

    public void updateMessageStateAsync(long rowId, ChatMessage.MessageState state) {
        // Runs off the caller's thread; the listener hears about the row once the update is done.
        ThreadExecutor.execute(() -> updateMessageState(state, rowId));
    }

    public final Boolean hasMessagesInDialogType(DialogType dialogType) {
        // Returns true when any message belongs to a dialog of this type whose state is not the
        // OPEN ordinal. The type name is inlined as a quoted literal and EXISTS yields 1 or 0; any
        // exception gives false.
        String fullQuery = "SELECT EXISTS(SELECT messages.timeStamp FROM messages INNER JOIN dialogs ON dialogs.dialog_id = messages.dialogId WHERE dialogs.state != "
                + DialogState.OPEN.ordinal() + " AND dialogs.dialog_type = \"" + dialogType.name()
                + "\" ORDER BY timeStamp DESC LIMIT 1)";
        try (Cursor cursor = getDataBaseManager().rawQuery(fullQuery)) {
            return cursor.moveToFirst() && cursor.getInt(0) == 1;
        } catch (Exception e) {
            return Boolean.FALSE;
        }
    }

    /**
     * Gets unread messages for a certain target or brand and sends read acks to the server.
     * Messages of locked dialogs are looked up first, then those of closed dialogs.
     *
     * @param targetId   target id
     * @param consumerId consumer's id
     * @param brandId    brand ID
     */
    public final void sendUnreadReadAcks(String targetId, String consumerId, String brandId) {
        Cursor cursor;
        // targetId wins when both are given; with neither, cursor stays null and no
        // acknowledgement is sent.
        if (!TextUtils.isEmpty(targetId)) {
            Logger.instance.debug(TAG, "Get all unread messages for target " + targetId);
            // First pass: dialogs of the target whose state ordinal is greater than the LOCKED
            // ordinal, messages still RECEIVED, with a non-negative sequence and not written by
            // the consumer.
            String selectUnreadMessagesQuery = String.format("select m.%s, c.%s, c.%s from %s m, %s c where c.%s>? and c.%s=? and m.%s =? and m.%s=c.%s and m.%s >= '0' and m.%s != ?",
                    "serverSequence", "dialog_id", "conversation_id", "messages", "dialogs", "state", "target_id",
                    "status", "dialogId", "dialog_id", "serverSequence", "originatorId");

            cursor = getDataBaseManager().rawQuery(selectUnreadMessagesQuery,
                    ConversationState.LOCKED.ordinal(), targetId, ChatMessage.MessageState.RECEIVED.ordinal(), consumerId);

        } else if (!TextUtils.isEmpty(brandId)) {
            Logger.instance.debug(TAG, "Get all unread messages for brand " + brandId);

            // Same selection keyed by brand_id; the bind order differs from the target query
            // because brand_id comes first in this where clause.
            String selectUnreadMessagesQuery = String.format("select m.%s, c.%s, c.%s  from %s m, %s c where c.%s=? and c.%s>? and m.%s =? and m.%s=c.%s and m.%s >= '0' and m.%s != ?",
                    "serverSequence", "dialog_id", "conversation_id", "messages", "dialogs", "brand_id", "state",
                    "status", "dialogId", "dialog_id", "serverSequence", "originatorId");

            cursor = getDataBaseManager().rawQuery(selectUnreadMessagesQuery,
                    brandId, ConversationState.LOCKED.ordinal(), ChatMessage.MessageState.RECEIVED.ordinal(), consumerId);
        } else {
            cursor = null;
        }

        // Only an empty first result triggers the second pass, which looks at dialogs whose state
        // equals the CLOSE ordinal with the same message filters. A non-empty first cursor is kept
        // and read below.
        if (cursor != null && !cursor.moveToFirst()) {
            cursor.close();
            String getUnreadMessagesSequencesQuery = null;
            String selectionValue;
            if (!TextUtils.isEmpty(targetId)) {
                getUnreadMessagesSequencesQuery = String.format("select m.%s, c.%s, c.%s  from %s m, %s c where c.%s=? and c.%s=? and m.%s =? and m.%s=c.%s and m.%s >= '0' and m.%s != ?",
                        "serverSequence", "dialog_id", "conversation_id", "messages", "dialogs", "target_id", "state",
                        "status", "dialogId", "dialog_id", "serverSequence", "originatorId");
                selectionValue = targetId;
            } else if (!TextUtils.isEmpty(brandId)) {
                getUnreadMessagesSequencesQuery = String.format("select m.%s, c.%s, c.%s  from %s m, %s c where c.%s=? and c.%s=? and m.%s =? and m.%s=c.%s and m.%s >= '0' and m.%s != ?",
                        "serverSequence", "dialog_id", "conversation_id", "messages", "dialogs", "brand_id", "state",
                        "status", "dialogId", "dialog_id", "serverSequence", "originatorId");
                selectionValue = brandId;
            } else {
                selectionValue = null;
            }
            cursor = getDataBaseManager().rawQuery(getUnreadMessagesSequencesQuery, selectionValue, ConversationState.CLOSE.ordinal(), ChatMessage.MessageState.RECEIVED.ordinal(), consumerId);
        }

        // Rows are grouped per dialog. Example: rows (seq 5, d1), (seq 7, d1), (seq 3, d2) give d1
        // → [5, 7] and d2 → [3], and one DeliveryStatusUpdateCommand is sent for each of the two
        // dialogs.
        Map<String, List<Integer>> mapDialogSequences = new HashMap<>();
        Map<String, String> mapDialogIdConversationId = new HashMap<>();
        if (cursor != null) {
            try {
                if (cursor.moveToFirst()) {
                    do {
                        String dialogId = cursor.getString(cursor.getColumnIndex("dialog_id"));
                        // The conversation id comes from the joined dialog row, so every row of a
                        // dialog carries the same value and overwriting it is harmless.
                        mapDialogIdConversationId.put(dialogId, cursor.getString(cursor.getColumnIndex("conversation_id")));
                        List<Integer> sequenceList = mapDialogSequences.get(dialogId);
                        if (sequenceList == null) {
                            sequenceList = new ArrayList<>();
                            mapDialogSequences.put(dialogId, sequenceList);
                        }
                        sequenceList.add(cursor.getInt(cursor.getColumnIndex("serverSequence")));
                    } while (cursor.moveToNext());
                }
            } finally {
                cursor.close();
            }

            for (String dialogId : mapDialogSequences.keySet()) {
                Logger.instance.debug(TAG, "Send a read ack to the server for dialog id " + dialogId + " on the following sequences: " + mapDialogSequences.get(dialogId));

                String conversationIdFromDB = mapDialogIdConversationId.get(dialogId);
                // No event id is passed; the acknowledgement names the whole sequence list, and
                // the target id is used when present, else the brand id.
                DeliveryStatusUpdateCommand command = new DeliveryStatusUpdateCommand(conversationIdFromDB, dialogId,
                        !TextUtils.isEmpty(targetId) ? targetId : brandId, null, mapDialogSequences.get(dialogId));
                command.execute();
            }
        }
    }

    public void updateStateByEventIdAsync(String eventId, ChatMessage.MessageState state) {
        // Off-thread; updateStateByEventId then notifies the listener with the reread row.
        ThreadExecutor.execute(() -> updateStateByEventId(state, eventId));
    }

    public final boolean hasMainMessagesCached() {
        // Once the flag is true the query is skipped for the lifetime of this object.
        if (!mainConversationFlag) {
            mainConversationFlag = hasMessagesInDialogType(DialogType.MAIN);
        }
        return mainConversationFlag;
    }

    public final Boolean messageExists(long timeStamp, String dialogId) {
        Boolean contained = false;
        // True when a row stored with server sequence -7 has exactly this timestamp in this
        // dialog; any other sequence value does not match.
        Cursor cursor = getDataBaseManager().rawQuery("SELECT * FROM messages WHERE serverSequence=? AND " +
                "timeStamp=? AND dialogId=?", -7, timeStamp, dialogId);
        if (cursor != null) {
            try {
                if (cursor.moveToFirst()) {
                    contained = true;
                }
            } finally {
                cursor.close();
            }
        }
        return contained;
    }

    public final void notifyUpdated(boolean isFirstNotification, String dialogId, int firstSequence, int lastSequence) {
        // Sequence bounds become timestamps through getTimeStampBySequence, which returns 0 when
        // no row matches, for example a bound of -1 from a batch with no content or status events,
        // so listeners can receive 0 as either end of the range.
        long firstMessageTimeStamp = getTimeStampBySequence(dialogId, firstSequence);
        long lastMessageTimeStamp = getTimeStampBySequence(dialogId, lastSequence);

        // The first notification of a query is reported as a queried range, later ones as updated
        // ranges.
        if (isFirstNotification) {
            Logger.instance.debug(TAG, "updateMessages first notification event. onQueryMessagesResult ");
            getListener().onTimeRangeQueried(firstMessageTimeStamp, lastMessageTimeStamp);
        } else {
            Logger.instance.debug(TAG, "updateMessages NOT first notification event. onUpdateMessages ");
            getListener().onTimeRangeUpdated(firstMessageTimeStamp, lastMessageTimeStamp);
        }
    }

    public final boolean hasPostSurveyMessages() {
        if (!postSurveyFlag) {
            postSurveyFlag = hasMessagesInDialogType(DialogType.POST_SURVEY);
        }
        return postSurveyFlag;
    }

    public final void updateStateByDialogId(ChatMessage.MessageState state, String dialogId) {
        // Every row of the dialog is overwritten whatever its current state; the listener then
        // gets the dialog's whole time range instead of per-row updates.
        ContentValues values = new ContentValues();
        values.put("status", state.ordinal());
        int updated = getDataBaseManager().update(values, "dialogId = ? ", new String[]{dialogId});
        Logger.instance.debug(TAG, String.format(Locale.ENGLISH, "Updated %d messages on DB with state %s", updated, state));
        notifyDialogTimeRange(dialogId);
    }

    public DataBaseCommand updateConversationServerIdCommand(String conversationServerId) {
        // Runs when executed; rows still under the TEMP_DIALOG id are moved to the server id.
        return new DataBaseCommand(
                () -> updateMessagesConversationServerId(conversationServerId));
    }

    public final ConversationItem toConversationItem(long rowId, ChatMessage message, long fileRowId) {
        // A zero or negative row id, such as -1 from a skipped update, leaves the message's local
        // id untouched.
        if (rowId > 0L) {
            message.setRowIdLocal(rowId);
        }
        UserData conversation = getConversation(message.getOriginatorId());

        // Unknown originators get empty avatar and nickname strings instead of null.
        String userImageUrl = conversation == null ? "" : conversation.getAvatarUrl();
        String userName = conversation != null ? conversation.getNickname() : "";

        // With -1 the file record is found through the message row id; otherwise it is read
        // directly by its own row id.
        FileItem item = fileRowId != -1L ? sdkContext.fileStore.queryFileById(fileRowId) : sdkContext.fileStore.queryFileByMessageId(rowId);
        ConversationItem conversationItem = new ConversationItem(message, userImageUrl, item);
        conversationItem.setNickname(userName);
        return conversationItem;
    }

    public final void notifyLoading(boolean isLoading) {
        if (isLoading) {
            getListener().onLoadingStarted();
        } else {
            getListener().onLoadingFinished();
        }
    }

    public void updateMessagesState(ArrayList eventIds, ChatMessage.MessageState messageState) {
        // The list is expected to hold event id strings; the update and the per-event
        // notifications run on ThreadExecutor.
        ThreadExecutor.execute(() -> updateStateByEventIds(eventIds, messageState));
    }

    /**
     * Raises, and does not lower, status within a sequence window: rows of the dialog whose status
     * ordinal is below the target, whose sequence is at most the maximum and greater than -1.
     * Example: READ with maximum 12 moves sequences 0 to 12 that are below READ up to READ, while
     * rows with negative sequences stay as they are.
     */
    public final SQLiteUpdateCommand buildStatusUpdateQuery(String dialogId, ChatMessage.MessageState messageState, int maxStatusSequence) {
        ContentValues values = new ContentValues();
        StringBuilder builder = new StringBuilder();
        values.put("status", messageState.ordinal());
        String[] args = {String.valueOf(dialogId), String.valueOf(messageState.ordinal()), String.valueOf(maxStatusSequence), String.valueOf(-1)};

        builder.append("dialogId")
                .append(" =? AND ")
                .append("status")
                .append(" <? AND ")
                .append("serverSequence")
                .append(" <=? AND ")
                .append("serverSequence")
                .append(" >? ");
        return new SQLiteUpdateCommand(values, builder.toString(), args);
    }

    public final Void addOrNotifyNewestMessage(long rowId, long fileRowId) {
        // A missing row falls back to the message joined to the given file row, so callers that
        // know only the file record still get an update.
        ChatMessage chatMessage = getMessageByRowId(rowId);
        ConversationItem item = toConversationItem(rowId, chatMessage == null ? getMessageByFileRowId(fileRowId) : chatMessage, fileRowId);
        getListener().onMessageUpdated(item);
        return null;
    }

    /**
     * Update messages text by 'QueryMessage' response messages.
     *
     * @param responseMessages messages received in the 'QueryMessage' request.
     * @param dialogId         dialog id
     */
    public DataBaseCommand updateMultipleMessages(ArrayList responseMessages, String dialogId) {
        // The command itself only schedules updateMessagesText on ThreadExecutor, so it completes
        // before any text is written.
        return new DataBaseCommand(() -> updateMultipleMessagesAsync(responseMessages, dialogId));
    }

    /**
     * Fills the values, the selection arguments and the where text together; selectionArgs has to
     * be sized length + 2, with the dialog id at 0, the state at 1 and the sequences from 2.
     * Example: length 3 over [4, 5, 6] gives "serverSequence in (?,?,?)" with args [dialog, state,
     * "4", "5", "6"]. Only the first length entries of sequencesArray are read, so a larger array
     * is fine.
     */
    public final void appendStatusInClause(String dialogId, int[] sequencesArray, ChatMessage.MessageState readStatus, int length, ContentValues values, StringBuilder replacePlaceHolderSb, String[] selectionArgs) {
        values.put("status", readStatus.ordinal());

        selectionArgs[0] = String.valueOf(dialogId);
        selectionArgs[1] = String.valueOf(readStatus.ordinal());

        replacePlaceHolderSb.append("dialogId");
        replacePlaceHolderSb.append(" =? AND ");
        replacePlaceHolderSb.append("status");
        replacePlaceHolderSb.append(" <?  AND ");
        replacePlaceHolderSb.append("serverSequence");
        replacePlaceHolderSb.append(" in (");
        for (int i = 0; i < length; i++) {
            selectionArgs[i + 2] = String.valueOf(sequencesArray[i]);
            replacePlaceHolderSb.append("?");
            if (i != length - 1) {
                replacePlaceHolderSb.append(",");
            }
        }
        replacePlaceHolderSb.append(")");
    }

    /**
     * Updates the stored last outbound message with the given message object
     *
     * @param message The new message object to update the old one with
     */
    public final Void updateLastOutboundMessage(ChatMessage message) {
        try {
            // Targets the row stored with sequence -5 under the KEY_WELCOME_DIALOG_ID placeholder,
            // the same pair getWelcomeText reads and removeLastOutboundMessage deletes.
            String[] whereClauseParametersArray = new String[]{String.valueOf(-5), "KEY_WELCOME_DIALOG_ID"};
            // The new values carry the message's own serverSequence and dialogId, which replace
            // the pair the row was found by; they hold no eventId, so the stored event id is kept.
            // Fields are encrypted before writing, and any failure is logged instead of thrown.
            ContentValues contentValues = MessageCryptoKt.encryptFields(toContentValues(message));
            getDataBaseManager().update(contentValues, "serverSequence =? AND dialogId =?", whereClauseParametersArray);
        } catch (Exception e) {
            Logger.instance.errorWithThrowable(TAG, ErrorCode.ERR_00000153, "Exception updating last outbound message", e);
        }
        return null;
    }

    public DataBaseCommand returnNullCommand() {
        // A command that performs no database work, for callers that need a DataBaseCommand value.
        return new DataBaseCommand(
                () -> returnNull());
    }

    public final void notifyWelcomeIfPending() {
        // The flag is cleared before the callback, so a callback that sets it again is not lost.
        if (welcomePending) {
            welcomePending = false;
            getListener().onWelcomeAdded();
        }
    }

    /**
     * Updates an existing welcome message in the db with the new given message object
     *
     * @param message The new message object to update the old one with
     */
    public final Void updateLastWelcomeMessage(ChatMessage message) {
        try {
            // Same update as the outbound one, aimed at the row with sequence -4 under the
            // placeholder dialog id, which hasStoredWelcomeMessage and removeAllWelcomeMessages
            // use as well.
            String[] whereClauseParametersArray = new String[]{String.valueOf(-4), "KEY_WELCOME_DIALOG_ID"};
            ContentValues contentValues = MessageCryptoKt.encryptFields(toContentValues(message));
            getDataBaseManager().update(contentValues, "serverSequence =? AND dialogId =?", whereClauseParametersArray);
        } catch (Exception e) {
            Logger.instance.errorWithThrowable(TAG, ErrorCode.ERR_00000085, "Exception updating last welcome message", e);
        }
        return null;
    }

    /**
     * Update the server sequence by event id.
     *
     * @param eventId        message's event id
     * @param serverSequence message's serverSequence
     */
    public void updateServerSequenceAsync(String eventId, long serverSequence) {
        // updateServerSequence also promotes PENDING or ERROR rows of that event to SENT, all
        // off-thread.
        ThreadExecutor.execute(() -> updateServerSequence(serverSequence, eventId));
    }

    /**
     * Build a select query
     *
     * @return Sql string builder.
     */
    public final StringBuilder buildSelectQuery() {
        // Left joins keep messages that have no dialog or user row, with nulls in the joined
        // columns. Both messages and users have encryptVer, so each is aliased
        // (message_encryptVer, user_encryptVer), and messages.encryptVer is selected once more
        // under its own name. Callers append WHERE, ORDER BY and LIMIT.
        return new StringBuilder().append("select ")
                .append("messages")
                .append("._id, serverSequence,text,contentType,dialogId,type,status,")
                .append("messages")
                .append(".eventId,")
                .append("messages")
                .append(".").append("encryptVer").append(" AS ").append("message_encryptVer").append(",")
                .append("users")
                .append(".").append("encryptVer").append(" AS ").append("user_encryptVer").append(",")
                .append("nickname").append(",")
                .append("messages")
                .append(".originatorId,timeStamp,messages.encryptVer,")
                .append("description,firstName,lastName,phoneNumber,userType,email,profileImage,coverImage from ")
                .append("messages")
                .append(" left join ")
                .append("dialogs")
                .append(" on ")
                .append("messages").append(".").append("dialogId")
                .append("=")
                .append("dialogs").append(".").append("dialog_id")
                .append(" left join ")
                .append("users")
                .append(" on ")
                .append("messages").append(".").append("originatorId")
                .append("=")
                .append("users").append(".").append("originatorId");
    }

    public final Void updateDialogIdAndTime(String dialogId, long rowId) {
        // Only the dialogId column is written; the listener then receives the row as reread from
        // the table.
        ContentValues values = new ContentValues();
        values.put("dialogId", dialogId);
        int updateRows = getDataBaseManager().update(values, "_id=? ", new String[]{String.valueOf(rowId)});
        Logger.instance.debug(TAG, "updateMessageDialogServerIdAndTime , rowId to update = " + rowId + ", updated = " + updateRows);
        notifyRowUpdated(rowId);
        return null;
    }

    public final void updateWelcomeDialogIds(String dialogId, int welcomeMessageSequence) {
        // The welcome row is loaded first as a command, and the rewrite happens in its post-query
        // callback, after the load.
        getWelcomeMessageCommand(welcomeMessageSequence)
                .setPostQueryCallback(welcomeMessage -> updateTempDialogIds(dialogId, welcomeMessageSequence, welcomeMessage))
                .execute();
    }

    public final ContentValues toContentValuesWithEventId(ChatMessage message) {
        // Same values as toContentValues plus the event id, for plain inserts where the row is
        // new.
        ContentValues cv = toContentValues(message);
        cv.put("eventId", message.getEventId());
        return cv;
    }

    public final void refreshMessageByRowId(long rowId) {
        notifyRowUpdated(rowId);
    }

    public final ContentValues addEventId(ContentValues values, ChatMessage message) {
        // Returns a copy so the caller keeps both variants, without and with eventId;
        // addOrUpdateMessage and buildMessage pass the two to insertOrUpdate and
        // SQLiteReplaceCommand.
        ContentValues cv = new ContentValues(values);
        cv.put("eventId", message.getEventId());
        return cv;
    }

    /**
     * Text and metadata are put in clear while encryptVer already names the service's current
     * version; callers pass the result through MessageCryptoKt.encryptFields or encryptCommand
     * before it is written. Neither _id nor eventId is included, and the enum columns store
     * ordinals.
     */
    public final ContentValues toContentValues(ChatMessage message) {
        ContentValues cv = new ContentValues();
        cv.put("serverSequence", message.getServerSequence());
        cv.put("dialogId", message.getDialogId());
        cv.put("encryptVer", DBEncryptionService.getEncryptionVersion().ordinal());
        cv.put("text", message.getText());
        cv.put("contentType", message.getContentMimeType());
        cv.put("type", message.getContentType().ordinal());
        cv.put("status", message.getMessageState().ordinal());
        cv.put("timeStamp", message.getTimeStamp());
        cv.put("originatorId", message.getOriginatorId());
        cv.put("metadata", message.getMetadata());
        return cv;
    }

    public final void updateMessageState(ChatMessage.MessageState state, long rowId) {
        ContentValues values = new ContentValues();
        values.put("status", state.ordinal());
        // Keyed by SQLite row id; notifyRowUpdated then rereads the row for the listener.
        int updated = getDataBaseManager().update(values, "_id=? ", new String[]{String.valueOf(rowId)});
        Logger.instance.debug(TAG, "updateMessageState , rowId to update = " + rowId + ", updated = " + updated);
        notifyRowUpdated(rowId);
    }

    /**
     * Only status and serverSequence of an existing row can change through this method. Status is
     * written when it differs and isStateChangeAllowed(old, new) accepts it, for example old SENT
     * and new READ only if that call returns true. An empty result means nothing to change, and
     * both callers skip the write then.
     */
    public final ContentValues buildUpdateValues(ChatMessage message, Cursor cursor) {
        ChatMessage oldMessage = readMessage(cursor);
        ContentValues values = new ContentValues();

        if (message.getMessageState().ordinal() != oldMessage.getMessageState().ordinal() &&
                ChatMessage.MessageState.isStateChangeAllowed(oldMessage.getMessageState(), message.getMessageState())) {
            values.put("status", message.getMessageState().ordinal());
        } else {
            Logger.instance.debug(TAG, "Skip update message state, old val: " + message.getMessageState() + " , new val: " + oldMessage.getMessageState());
        }

        if (message.getServerSequence() != oldMessage.getServerSequence()) {
            values.put("serverSequence", message.getServerSequence());
        } else {
            Logger.instance.debug(TAG, "Skip update message server sequence, old val: " + message.getServerSequence() + " , new val: " + oldMessage.getServerSequence());
        }
        return values;
    }

    public final void updateStateByEventId(ChatMessage.MessageState state, String eventId) {
        ContentValues values = new ContentValues();
        values.put("status", state.ordinal());
        // Every row with this event id is updated; notifyEventMessageUpdated reports only the
        // first one it finds.
        int updated = getDataBaseManager().update(values, "eventId=?", new String[]{eventId});
        Logger.instance.debug(TAG, String.format(Locale.ENGLISH, "Updated %d messages on DB with state %s, eventId: %s", updated, state, eventId));
        notifyEventMessageUpdated(eventId);
    }

    public final Cursor queryConversationById(String conversationId) {
        // The caller owns the returned cursor and has to close it, as canReplyTo does with
        // try-with-resources.
        return getDataBaseManager().rawQuery("SELECT * FROM conversations WHERE conversation_id =? LIMIT 1", conversationId);
    }

    public final Void updateMessagesConversationServerId(String conversationServerId) {
        ContentValues welcomeMessageValues = new ContentValues();
        // Rows still under the TEMP_DIALOG placeholder are moved to the real dialog id, and the
        // listener gets the time range of that dialog.
        welcomeMessageValues.put("dialogId", conversationServerId);
        int updateRows = getDataBaseManager().update(welcomeMessageValues, "dialogId=?",
                new String[]{"TEMP_DIALOG"});
        Logger.instance.debug(TAG, "updateMessagesConversationServerID , updatedRows = " + updateRows);
        notifyDialogTimeRange(conversationServerId);
        return null;
    }

    /**
     * Find the event id of a message by its sequence (if exists)
     *
     * @param dialogId       Dialog's id
     * @param serverSequence Message's server sequence for a specific dialog
     * @return eventId (String). If no event id found will return null.
     */
    public final String findEventIdBySequence(String dialogId, int serverSequence) {
        // Returns the event id of the first matching row, or null when no row has this sequence in
        // this dialog.
        Cursor cursor = getDataBaseManager().rawQuery("SELECT eventId FROM messages WHERE dialogId =? AND serverSequence =? ", dialogId, serverSequence);
        String eventId = null;
        if (cursor != null) {
            try {
                if (cursor.moveToFirst()) {
                    eventId = cursor.getString(cursor.getColumnIndex("eventId"));
                }
            } finally {
                cursor.close();
            }
        }
        return eventId;
    }

    public final void updateStateByEventIds(ArrayList eventIds, ChatMessage.MessageState messageState) {
        // An empty or null list writes nothing and only logs.
        if (eventIds != null && !eventIds.isEmpty()) {
            ContentValues values = new ContentValues();
            values.put("status", messageState.ordinal());

            // One placeholder per id. Example: three ids give " IN (?,?,?)" with the three ids
            // bound in list order.
            StringBuilder inPhraseBuilder = new StringBuilder(" IN (?");
            for (int i = 1; i < eventIds.size(); i++) {
                inPhraseBuilder.append(",?");
            }
            inPhraseBuilder.append(")");
            // The elements have to be Strings; toArray into a String[] throws ArrayStoreException
            // for anything else.
            String[] inArgsArray = (String[]) eventIds.toArray(new String[eventIds.size()]);
            int updated = getDataBaseManager().update(values, "eventId" + inPhraseBuilder.toString(), inArgsArray);
            Logger.instance.debug(TAG, String.format(Locale.ENGLISH, "Updated %d messages on DB with state %s, eventId: %s", updated, messageState, eventIds));

            // Each id triggers its own lookup and onMessageUpdated, so n ids cost n extra queries.
            for (String eventId : inArgsArray) {
                notifyEventMessageUpdated(eventId);
            }
        } else {
            Logger.instance.debug(TAG, "updateMessagesState - Skip updated messages , eventID is empty. messageState = " + messageState);
        }
    }

    /**
     * Synchronized so concurrent first calls do not run the query twice. Returns the newest
     * timestamp in the whole table, across all dialogs. An empty table returns Long.MAX_VALUE and,
     * because compareAndSet(MAX, MAX) changes nothing, the query runs again next time; an
     * exception also returns Long.MAX_VALUE without caching.
     */
    public final synchronized Long getLastMessageTimeStamp() {
        long lastMessage = lastMessageTime.get();
        if (lastMessage != Long.MAX_VALUE) {
            return lastMessage;
        }

        try (Cursor cursor = queryLastTimeStamp()) {
            long timestamp;
            if (cursor.moveToFirst()) {
                timestamp = cursor.getLong(cursor.getColumnIndex("timeStamp"));
            } else {
                timestamp = Long.MAX_VALUE;
            }
            lastMessageTime.compareAndSet(Long.MAX_VALUE, timestamp);

            return timestamp;
        } catch (Exception e) {
            Logger.instance.errorWithThrowable(TAG, FlowTag.QUICK_REPLIES, ErrorCode.ERR_00000000, "Receive last message produces error", e);
            return Long.MAX_VALUE;
        }
    }

    /**
     * For each content event the text is rewritten for the row with the same dialog and sequence.
     * Status events and events without data are skipped, and a TEXT content with empty text is
     * logged and left alone.
     */
    public final void updateMessagesText(ArrayList responseMessages, String dialogId) {
        for (ServerEvent serverEvent : (ArrayList<ServerEvent>) responseMessages) {
            EventData eventData = serverEvent.event;

            if (eventData != null && eventData.type != EventData.Type.AcceptStatusEvent) {

                MessageContent messageContent = eventData.content == null ? null : eventData.content;

                if (messageContent != null && (messageContent.getKind() != MessageContent.Kind.TEXT ||
                        !TextUtils.isEmpty(messageContent.getText()))) {
                    final String serverSequence = String.valueOf(serverEvent.sequence);
                    ContentValues values = new ContentValues();
                    // encryptVer is written in the same update as the re-encoded text so
                    // readMessage later decodes it with the version it was stored under.
                    EncryptionVersion encryptionVersion = DBEncryptionService.instance.getDefaultVersion();
                    values.put("encryptVer", encryptionVersion.ordinal());
                    values.put("text", VersionCompat.reverseForVersion(encryptionVersion, messageContent.getText()));
                    Logger.instance.debug(TAG, "updateMultipleMessages: Updating message with sequence: " + serverSequence);
                    getDataBaseManager().update(values, "dialogId = ? AND serverSequence = ?",
                            new String[]{dialogId, serverSequence});
                    continue;
                }
                Logger.instance.error(TAG, ErrorCode.ERR_0000007C, "updateMultipleMessages: Text message received in query messages is empty :| shouldn't happen! dialogId = " + dialogId + " , sequence = " + serverEvent.sequence);
                continue;
            }
            Logger.instance.info(TAG, "updateMultipleMessages: Ignore messages with empty or are of type AcceptStatusEvent");
        }
    }

    /**
     * @return a command which will load the welcome text from the db
     */
    public DataBaseCommand getWelcomeTextCommand() {
        // Runs getWelcomeText when executed; the command's result is the decoded text or null.
        return new DataBaseCommand(
                () -> getWelcomeText());
    }

    public final Void updateMultipleMessagesAsync(ArrayList responseMessages, String dialogId) {
        // A null list does nothing; otherwise the rewrite is queued on ThreadExecutor and this
        // returns null at once.
        if (responseMessages != null) {
            Logger.instance.debug(TAG, "updateMultipleMessages: Start updating messages for dialogId = " + dialogId);
            ThreadExecutor.execute(() -> updateMessagesText(responseMessages, dialogId));
        }
        return null;
    }

    public DataBaseCommand<ChatMessage> getWelcomeMessageCommand(int serverSequence) {
        // The command yields the placeholder-dialog message with this sequence, or null.
        return new DataBaseCommand(
                () -> getWelcomeMessageBySequence(serverSequence));
    }

    public DataBaseCommand<ChatMessage> getMessageByEventIdCommand(String eventId) {
        // An empty event id returns null instead of a command, so callers have to check before
        // chaining setPostQueryCallback.
        if (TextUtils.isEmpty(eventId)) {
            Logger.instance.warning(TAG, "getMessageByEventId - eventId is empty");
            return null;
        }

        return new DataBaseCommand(
                () -> getMessageByEventId(eventId));
    }

    /**
     * Two updates run in order: the sequence is written to every row with this event id, then the
     * status becomes SENT only where it was PENDING or ERROR, so a message already RECEIVED or
     * READ is not moved back.
     */
    public final void updateServerSequence(long serverSequence, String eventId) {
        ContentValues values = new ContentValues();
        values.put("serverSequence", serverSequence);
        String[] whereClauseParametersArray = new String[]{String.valueOf(eventId)};
        int updated = getDataBaseManager().update(values, "eventId=?", whereClauseParametersArray);
        Logger.instance.debug(TAG, "Update msg server seq query. Rows affected=" + updated + " Seq=" + serverSequence);

        ContentValues statusValues = new ContentValues();
        statusValues.put("status", ChatMessage.MessageState.SENT.ordinal());
        String[] statusWhereArgs = new String[]{String.valueOf(eventId), String.valueOf(ChatMessage.MessageState.PENDING.ordinal()), String.valueOf(ChatMessage.MessageState.ERROR.ordinal())};
        Logger.instance.debug(TAG, "Update msg status to SENT. Rows affected=" + getDataBaseManager().update(statusValues, "eventId=? AND (status=? OR status=?)", statusWhereArgs));

        notifyEventMessageUpdated(eventId);
    }

    public final ChatMessage getMessageByRowId(long rowId) {
        // Full-row query so readMessage finds every column; null when no row has this id.
        Cursor cursor = getDataBaseManager().query(null, "_id = ?", new String[]{String.valueOf(rowId)}, null, null, null);
        if (cursor != null) {
            try {
                if (cursor.moveToFirst()) {
                    return readMessage(cursor);
                }
            } finally {
                cursor.close();
            }
        }
        return null;
    }

    /**
     * The where clause requires the same _id, the same sequence and the placeholder dialog id, so
     * a row that has already been moved updates nothing and the listener is not called.
     */
    public final void updateTempDialogIds(String resolvedDialogId, int welcomeMessageSequence, ChatMessage welcomeMessage) {
        if (welcomeMessage != null) {
            try {
                ContentValues welcomeMessageValues = new ContentValues();
                welcomeMessageValues.put("dialogId", resolvedDialogId);
                String[] whereArgs = {String.valueOf(welcomeMessage.getLocalId()), String.valueOf(welcomeMessageSequence), "KEY_WELCOME_DIALOG_ID"};
                int updateRows = getDataBaseManager().update(welcomeMessageValues, "_id=? AND serverSequence=? AND dialogId=?", whereArgs);
                Logger.instance.debug(TAG, "updateTempDialogIds , updatedRows = " + updateRows);
                if (updateRows > 0) {
                    // The in-memory message is changed only after the row actually moved, keeping
                    // it in step with the table before it is passed to the listener.
                    welcomeMessage.setDialogId(resolvedDialogId);
                    getListener().onMessageUpdated(toConversationItem(welcomeMessage.getLocalId(), welcomeMessage, -1L));
                }
            } catch (Exception e) {
                Logger.instance.error(TAG, ErrorCode.ERR_00000152, "updateTempDialogId: Failed to update TEP WELCOME_DIALOG_ID with conversation dialogId: " + e);
            }
        }
    }

    public final ChatMessage getMessageByFileRowId(long fileRowId) {
        // Joins files on relatedMessageRowID, picks the message tied to that file row, and builds
        // a ConversationItem so the joined user columns are read; no match or any error gives
        // null.
        String fullQuery = buildSelectQuery().append(" inner join files on ")
                .append("files.relatedMessageRowID")
                .append(" = ")
                .append("messages._id")
                .append(" where files._id = ?")
                .append(" LIMIT 1")
                .toString();
        try (Cursor cursor = getDataBaseManager().rawQuery(fullQuery, fileRowId)) {
            if (!cursor.moveToFirst()) {
                return null;
            }
            return new ConversationItem(cursor).getMessage();
        } catch (Exception e) {
            return null;
        }
    }

    public DataBaseCommand loadWelcomeMessageCommand(ChatMessage message) {
        // Looks up the table's last row when executed and hands the message to the attached
        // listener.
        return new DataBaseCommand(
                () -> loadWelcomeMessage(message));
    }

    /**
     * Like buildSelectQuery plus the file columns; files._id is aliased file_row_id so it does not
     * clash with messages._id. Being a left join, a message with several file rows appears once
     * per file row, and one with none appears once with null file columns.
     */
    public final StringBuilder buildFullSelect() {
        return new StringBuilder()
                .append("select ").append("messages").append(".").append("_id").append(",")
                .append("messages").append(".").append("eventId").append(",")
                .append("messages").append(".").append("originatorId").append(",")
                .append("messages").append(".").append("encryptVer").append(" AS ").append("message_encryptVer").append(",")
                .append("users").append(".").append("encryptVer").append(" AS ").append("user_encryptVer").append(",")
                .append("serverSequence").append(",")
                .append("dialogId").append(",")
                .append("text").append(",")
                .append("contentType").append(",")
                .append("type").append(",")
                .append("status").append(",")
                .append("timeStamp").append(",")
                .append("profileImage").append(",")
                .append("nickname").append(",")
                .append("files").append(".").append("_id").append(" AS ").append("file_row_id").append(",")
                .append("fileType").append(",")
                .append("localUrl").append(",")
                .append("preview").append(",")
                .append("loadStatus").append(",")
                .append("relatedMessageRowID").append(",")
                .append("swiftPath")
                .append(" from ")
                .append("messages")
                .append(" left join ")
                .append("dialogs")
                .append(" on ")
                .append("messages").append(".").append("dialogId")
                .append("=")
                .append("dialogs").append(".").append("dialog_id")
                .append(" left join ")
                .append("users")
                .append(" on ")
                .append("messages").append(".").append("originatorId")
                .append("=")
                .append("users").append(".").append("originatorId")
                .append(" left join ")
                .append("files")
                .append(" on ")
                .append("messages").append(".").append("_id")
                .append("=")
                .append("files").append(".").append("relatedMessageRowID");
    }

    /**
     * TargetId runs the brand query, the only one that honours the time bounds and the history
     * settings; the other two ignore them. The result is null when no cursor came back, including
     * a CLOSE history filter with zero days, otherwise items in cursor order.
     */
    public ArrayList loadMessagesBy(QueryType queryType, String id, int count, long maxTimeStamp, long minTimeStamp) {
        Logger.instance.debug(TAG, "Loading " + count + " messages by " + queryType);
        ArrayList<ConversationItem> items = null;
        Cursor cursor;
        switch (queryType) {
            case TargetId:
                cursor = queryMessagesByBrand(id, count, maxTimeStamp, minTimeStamp);
                break;
            case ConversationId:
                cursor = queryMessagesByConversation(id, count);
                break;
            case DialogId:
                cursor = queryMessagesByDialog(id, count);
                break;
            default:
                cursor = null;
                break;
        }
        if (cursor != null) {
            try {
                items = new ArrayList<>(cursor.getCount());
                if (cursor.moveToFirst()) {
                    do {
                        items.add(new ConversationItem(cursor));
                    } while (cursor.moveToNext());
                }
            } finally {
                cursor.close();
            }
        }
        return items;
    }

    public final MessagesListener getListener() {
        // Read once into a local so a release between the check and the return cannot produce
        // null.
        MessagesListener current = listener;
        if (current != null) {
            return current;
        }
        return defaultListener;
    }

    public final void closeConversationMessagesAsync(String brandId) {
        // Off-thread; pending messages of the brand's closed dialogs are switched to ERROR.
        ThreadExecutor.execute(() -> closeConversationMessages(brandId));
    }

    /**
     * An empty list returns Long.MAX_VALUE. Example: timestamps 5000 and 3000 give 3000; with no
     * items the batch query compares MAX_VALUE against the cached last time, which is true
     * whenever that time is a real timestamp.
     */
    public final Long getMinTimeStamp(List items) {
        long startTimeStamp = Long.MAX_VALUE;
        for (ConversationItem conversationItem : (List<ConversationItem>) items) {
            startTimeStamp = Math.min(startTimeStamp, conversationItem.getMessage().getTimeStamp());
        }
        return startTimeStamp;
    }

    /**
     * @param conversationId conversation id which messages we want to load.
     * @param limitedAmount  Limit the amount of message to load. (-1) load all messages.
     * @return {@link Cursor} - close it after you are done working with it.
     */
    public final Cursor queryMessagesByConversation(String conversationId, int limitedAmount) {
        // The filter compares dialogs.dialog_id with the given id, so rows whose dialog is missing
        // from the dialogs table are dropped even though the join is left. Ascending order with
        // LIMIT keeps the oldest messages.
        StringBuilder builder = buildSelectQuery();
        builder.append(" WHERE ")
                .append("dialogs")
                .append(".")
                .append("dialog_id")
                .append(" = ?")
                .append(" ORDER BY ")
                .append("timeStamp");

        if (limitedAmount != -1) {
            builder.append(" LIMIT ").append(limitedAmount);
        }

        return getDataBaseManager().rawQuery(builder.toString(), conversationId);
    }

    /**
     * Selects PENDING or QUEUED messages of the brand's dialogs in a given state; the state is a
     * bind argument so the same clause serves OPEN for resending and CLOSE for failing. With an
     * upload row id a " not in (?)" clause is added, taking exactly one extra argument, which
     * buildWhereArgs supplies.
     */
    public final String buildPendingWhere(String rowId) {
        StringBuilder whereClauseBuilder = new StringBuilder();
        whereClauseBuilder.append("_id")
                .append(" in (select m.")
                .append("_id")
                .append(" from ")
                .append("messages")
                .append(" m , ")
                .append("dialogs")
                .append(" c ")
                .append("where (m.")
                .append("status")
                .append("=")
                .append(ChatMessage.MessageState.PENDING.ordinal())
                .append(" or m.")
                .append("status")
                .append("=")
                .append(ChatMessage.MessageState.QUEUED.ordinal())
                .append(") and c.")
                .append("brand_id")
                .append("=?")
                .append(" and c.")
                .append("state")
                .append("=?")
                .append(" and m.")
                .append("dialogId")
                .append("= c.")
                .append("dialog_id");

        if (!TextUtils.isEmpty(rowId)) {
            Logger.instance.debug(TAG, "resendAllPendingMessages: There is upload images in progress, ignore these messages rowId: " + rowId);
            whereClauseBuilder.append(" and m.")
                    .append("_id")
                    .append(" not in (?)");
        }

        // The closing parenthesis ends the "_id in (select ...)" opened at the start.
        String whereClauseString = whereClauseBuilder.append(")").toString();
        Logger.instance.debug(TAG, "getPendingMessagesQuery: where clause: " + whereClauseString);
        return whereClauseString;
    }

    /**
     * @param dialogId      dialog id which messages we want to load.
     * @param limitedAmount Limit the amount of message to load. (-1) load all messages.
     * @return {@link Cursor} - close it after you are done working with it.
     */
    public final Cursor queryMessagesByDialog(String dialogId, int limitedAmount) {
        // Filters on messages.dialogId, so messages are returned even when their dialog row is
        // missing; like the conversation query, LIMIT keeps the oldest rows.
        StringBuilder builder = buildSelectQuery();
        builder.append(" WHERE ")
                .append("messages")
                .append(".")
                .append("dialogId")
                .append(" = ?")
                .append(" ORDER BY ")
                .append("timeStamp");

        if (limitedAmount != -1) {
            builder.append(" LIMIT ").append(limitedAmount);
        }

        return getDataBaseManager().rawQuery(builder.toString(), dialogId);
    }

    public final String[] buildWhereArgs(String brandId, String rowId, String brandState) {
        // The order has to match buildPendingWhere: brand_id, then state, then the optional
        // excluded row id.
        if (!TextUtils.isEmpty(rowId)) {
            return new String[]{brandId, brandState, rowId};
        }
        return new String[]{brandId, brandState};
    }

    /**
     * Builds the history query for a brand. Timestamp bounds are inlined as numbers, and -1
     * disables either one. With a positive limit the newest rows are taken in a DESC subquery and
     * re-sorted ASC outside, so 100 messages limited to 20 return messages 81 to 100, oldest
     * first.
     */
    public final Cursor queryMessagesByBrand(String brandId, int limitedAmount, long maxTimeStamp, long minTimeStamp) {

        StringBuilder builder = buildFullSelect();
        builder.append(" WHERE ")
                .append("dialogs")
                .append(".")
                .append("brand_id")
                .append(" = ?");

        if (maxTimeStamp > -1L) {
            builder.append(" AND ")
                    .append("timeStamp")
                    .append(" <= ")
                    .append(maxTimeStamp);
        }

        if (minTimeStamp > -1L) {
            builder.append(" AND ")
                    .append("timeStamp")
                    .append(" >= ")
                    .append(minTimeStamp);
        }

        ConversationViewParams params = sdkContext.getConversationViewParams();

        // the number of days is turned into milliseconds
        long days = params.getHistoryMaxDays() * 86400000L;
        final ConversationStateFilter stateParam = params.getHistoryStateFilter();
        final ConversationDateField dateParam = params.getHistoryDateField();

        Logger.instance.info(TAG, "History control API params: \n ConversationsHistoryStateToDisplay: " + stateParam.toString() + "\n" +
                " ConversationHistoryMaxDaysDateType: " + dateParam.toString() + "\n" +
                " HistoryConversationsMaxDays: " + params.getHistoryMaxDays());

        // Example: 7 history days give 604800000 ms, so the threshold is now minus one week; it is
        // only used when days is positive.
        final long threshold = System.currentTimeMillis() - days;

        switch (stateParam) {
            case ALL:
                // ALL: a negative day count adds no state filter; zero keeps open and locked
                // dialogs only; a positive count also keeps closed dialogs that pass the date
                // filter.
                if (days > -1L) {
                    builder.append(" AND ").append("(");
                    builder.append("(")
                            .append("dialogs").append(".")
                            .append("state")
                            .append(" = ")
                            .append(ConversationState.OPEN.ordinal())
                            .append(" OR ")
                            .append("dialogs").append(".")
                            .append("state")
                            .append(" = ")
                            .append(ConversationState.LOCKED.ordinal())
                            .append(")");
                    if (days > 0L) {
                        builder.append(" OR ")
                                .append("(")
                                .append("dialogs").append(".")
                                .append("state")
                                .append(" = ")
                                .append(ConversationState.CLOSE.ordinal());
                        appendHistoryDateFilter(dateParam, builder, threshold);
                        builder.append(")");
                    }
                    builder.append(")");
                }
                break;
            case OPEN:
                // OPEN keeps open and locked dialogs and ignores the day count.
                builder.append(" AND ").append("(");
                builder.append("dialogs").append(".")
                        .append("state")
                        .append(" = ")
                        .append(ConversationState.OPEN.ordinal())
                        .append(" OR ")
                        .append("dialogs").append(".")
                        .append("state")
                        .append(" = ")
                        .append(ConversationState.LOCKED.ordinal())
                        .append(")");
                break;
            case CLOSE:
                // CLOSE with zero days returns no cursor, which loadMessagesBy turns into a null
                // list; a positive count adds the date filter, and a negative one keeps all closed
                // dialogs.
                if (days == 0L) {
                    return null;
                } else if (days > 0L) {
                    appendHistoryDateFilter(dateParam, builder, threshold);
                }
                builder.append(" AND ")
                        .append("dialogs").append(".")
                        .append("state")
                        .append(" = ")
                        .append(ConversationState.CLOSE.ordinal());
                break;
            default:
                break;
        }

        // Zero or negative limits return every matching row in ascending order.
        if (limitedAmount > 0) {
            StringBuilder subQueryBuilder = builder
                    .append(" ORDER BY ")
                    .append("timeStamp")
                    .append(" DESC ")
                    .append(" LIMIT ").append(limitedAmount);

            builder = new StringBuilder("Select * FROM ( ")
                    .append(subQueryBuilder)
                    .append(" ) ORDER BY ")
                    .append("timeStamp")
                    .append(" ASC ");
        } else {
            builder.append(" ORDER BY ")
                    .append("timeStamp")
                    .append(" ASC ");
        }

        // Only the brand id is bound; all other values were inlined while building.
        return getDataBaseManager().rawQuery(builder.toString(), brandId);
    }

    /**
     * Synchronized with getLoaderState and the batch query's synchronized block, which read the
     * same holder. Closed conversations get no quick replies; only AGENT, AGENT_STRUCTURED_CONTENT
     * and AGENT_URL events are examined.
     */
    public final synchronized void handleQuickReplies(String brandId, ServerEvent serverEvent, ChatMessage.ContentType cType, String dialogId) {
        SdkRegistry.getInstance().getSdkContext().isConversationClosed(dialogId);
        if (SdkRegistry.getInstance().getSdkContext().isConversationClosed(dialogId)) {
            Logger.instance.debug(TAG, "getQuickRepliesFromEvent: conversation is closed, not adding QuickReplies message");
            return;
        }
        if (cType == ChatMessage.ContentType.AGENT || cType == ChatMessage.ContentType.AGENT_STRUCTURED_CONTENT || cType == ChatMessage.ContentType.AGENT_URL) {
            QuickRepliesHolder tempQuickRepliesHolder = QuickRepliesHolder.fromEvent(brandId, serverEvent);

            Logger.instance.debug(TAG, "getQuickRepliesFromEvent: Message is from agent, try to get QuickReplies string from event");
            // With no holder yet, whatever fromEvent returns is kept, null included; otherwise
            // only a non-null holder that isNewerThan the current one replaces it.
            if (quickRepliesHolder == null || (tempQuickRepliesHolder != null && tempQuickRepliesHolder.isNewerThan(quickRepliesHolder))) {
                Logger.instance.debug(TAG, FlowTag.QUICK_REPLIES, "QuickReplies message is newer than the current one. New one: " + (tempQuickRepliesHolder != null ? tempQuickRepliesHolder.toString() : "null"));
                quickRepliesHolder = tempQuickRepliesHolder;
            }
        }
    }

    public void notifyConversationLoaded(UserData userData) {
        getListener().onConversationLoaded(userData);
    }

    @Override
    public void clearBadgeCount(String brandId) {
        // Only acts when the badge-clearing feature flag is on.
        if (FeatureFlags.getBoolean(BoolResourceIds.lp_pusher_clear_badge_count)) {
            new ClearBadgeCountCommand(sdkContext, brandId, null).execute();
        }
    }

    /**
     * Maps a delivery status to the state stored on the message; statuses not listed map to null,
     * which the AcceptStatusEvent branch logs and skips.
     */
    public final ChatMessage.MessageState mapAgentState(EventStatus eventStatus) {
        switch (eventStatus) {
            case ACCEPT:
                return ChatMessage.MessageState.RECEIVED;
            case READ:
            case ACTION:
                return ChatMessage.MessageState.READ;
            case VIEWED:
                return ChatMessage.MessageState.VIEWED;
            case SUBMITTED:
                return ChatMessage.MessageState.SUBMITTED;
            case ERROR:
            case ABORTED:
                return ChatMessage.MessageState.ERROR;
            default:
                return null;
        }
    }

    public void notifyConversationCleared(String conversationId) {
        getListener().onMessagesCleared(conversationId);
    }

    /**
     * Attaching the listener makes isLoading true, and its message count is read on the caller's
     * thread. A pending welcome is announced before the load, which runs on ThreadExecutor and
     * reports to whatever getListener returns at that time.
     */
    @Override
    public void loadMessages(MessagesListener listener, QueryType queryType, String id) {
        this.listener = listener;
        int messageCount = listener.getMessageCount();
        notifyWelcomeIfPending();
        ThreadExecutor.execute(() -> loadAndNotifyMessages(queryType, id, messageCount));
    }

    public DataBaseCommand getRowIdByEventIdCommand(String eventId) {
        // Null instead of a command for an empty event id, as in getMessageByEventIdCommand.
        if (TextUtils.isEmpty(eventId)) {
            Logger.instance.warning(TAG, "getRowIdByEventId - eventId is empty");
            return null;
        }
        return new DataBaseCommand(
                () -> getRowIdByEventId(eventId));
    }

    public DataBaseCommand removeWelcomeCommand() {
        // Runs removeAllWelcomeMessages when executed.
        return new DataBaseCommand(
                () -> removeAllWelcomeMessages());
    }

    @Override
    public boolean isLoading() {
        // True from loadMessages until release, with no check of whether a load is still running.
        return listener != null;
    }

    /**
     * @return a command which will delete the last outbound message from LP database.
     */
    public DataBaseCommand removeLastOutboundCommand() {
        return new DataBaseCommand(
                () -> removeLastOutboundMessage());
    }

    @Override
    public synchronized QuickRepliesHolder getLoaderState(String brandId) {
        if (quickRepliesHolder == null) {
            quickRepliesHolder = QuickRepliesHolder.load(brandId);
        }
        return quickRepliesHolder;
    }

    /**
     * Returns the first matching row's timestamp, or 0 when no row has that sequence in that
     * dialog.
     */
    public final long getTimeStampBySequence(String dialogId, int serverSequence) {
        Cursor cursor = getDataBaseManager().rawQuery("SELECT timeStamp FROM messages WHERE dialogId =? AND serverSequence =? ", dialogId, serverSequence);
        long timeStamp = 0L;
        if (cursor != null) {
            try {
                if (cursor.moveToFirst()) {
                    timeStamp = cursor.getLong(cursor.getColumnIndex("timeStamp"));
                }
            } finally {
                cursor.close();
            }
        }
        return timeStamp;
    }

    /**
     * @return a command which will delete the last welcome message from LP database.
     */
    public DataBaseCommand removeLastWelcomeCommand() {
        // Runs removeLastWelcomeMessage when executed.
        return new DataBaseCommand(
                () -> removeLastWelcomeMessage());
    }

    @Override
    public void resetLoader() {
        // Deletes, off-thread, every row whose type is the QUARARA ordinal.
        ThreadExecutor.execute(() -> removeQuaraRaMessages());
    }

    /**
     * Synchronized so the check and fill of the cache happen together. findUser(...).run()
     * executes the user query on the calling thread.
     */
    public final synchronized UserData getConversation(String id) {
        UserData conversation = conversationCache.get(id);
        if (conversation == null) {
            UserData loaded = (UserData) sdkContext.users.findUser(id).run();
            conversationCache.put(id, loaded);
            return loaded;
        }
        return conversation;
    }

    public final Cursor queryLastTimeStamp() {
        // Newest timestamp across all dialogs; the caller closes the cursor.
        return getDataBaseManager().rawQuery("SELECT timeStamp FROM messages ORDER BY timeStamp DESC LIMIT 1");
    }

    @Override
    public void resetQuickRepliesMessageHolder() {
        Logger.instance.debug(TAG, "resetQuickRepliesMessageHolder: resetting QuickRepliesMessageHolder");
        // The next getLoaderState reloads it from storage.
        quickRepliesHolder = null;
    }

    public DataBaseCommand hasStoredWelcomeCommand() {
        // The command yields true when the -4 placeholder row exists.
        return new DataBaseCommand(() -> hasStoredWelcomeMessage());
    }

    public void resendAllPending(String brandId) {
        // The timeout is in minutes. Failing pending messages of closed dialogs is submitted
        // before resending those of open ones; the two sets do not overlap since buildPendingWhere
        // filters on a single dialog state.
        long messageTimeout = FeatureFlags.getInt(IntegerResourceIds.sendingMessageTimeoutInMinutes);
        closeConversationMessagesAsync(brandId);
        ThreadExecutor.execute(() -> resendPendingMessages(brandId, messageTimeout));
    }

    @Override
    public String resolveDialogId(String conversationId) {
        // Delegates to sdkContext to map a conversation id to a dialog id.
        return sdkContext.resolveConversationId(conversationId);
    }

    /**
     * False when the conversation row is missing, closed, failed with SYSTEM or TIMEOUT, or when
     * reading it throws; onConversationClosed uses it as a guard.
     */
    public final boolean canReplyTo(String conversationId) {
        try (Cursor cursor = queryConversationById(conversationId)) {
            if (!cursor.moveToFirst()) {
                return false;
            }
            ConversationInfo conversation = new ConversationInfo(cursor);
            return !conversation.isClosed() && conversation.getFailure() != ConversationFailure.SYSTEM
                    && conversation.getFailure() != ConversationFailure.TIMEOUT;
        } catch (Exception e) {
            return false;
        }
    }

    public void sendReadAcks(String brandId, String targetId, String consumerId) {
        // The lambda reorders the arguments into sendUnreadReadAcks(targetId, consumerId,
        // brandId).
        ThreadExecutor.execute(
                () -> sendUnreadReadAcks(targetId, consumerId, brandId));
    }

    @Override
    public void release() {
        // From now on getListener returns the default listener and isLoading reports false.
        listener = null;
    }

    public DataBaseCommand hasResolveMessageCommand(String dialogId) {
        // Null instead of a command for an empty dialog id.
        if (TextUtils.isEmpty(dialogId)) {
            Logger.instance.warning(TAG, "getResolveMessageForDialog - dialogId is empty");
            return null;
        }
        return new DataBaseCommand(
                () -> hasResolveMessage(dialogId));
    }

    public final void sendReadAckToPusher(String conversationId, String dialogId, String brandId) {
        // With the badge-clearing flag on, only the badge is cleared and no unread counts are
        // fetched.
        if (FeatureFlags.getBoolean(BoolResourceIds.lp_pusher_clear_badge_count)) {
            clearBadgeCount(brandId);
            return;
        }
        try {
            // Otherwise the unread counts are fetched, and an acknowledgement is sent only when
            // the total is positive and the cached mapping holds a positive count for this dialog.
            // Example: mapping {d1: 3} and dialog d1 sends one; {d1: 0} sends none. Failures at
            // each step are logged, not thrown.
            new GetUnreadCountCommand(sdkContext, brandId, null, null, new ICallback() {
                @Override
                public void onError(Throwable t) {
                    handleError((Exception) t);
                }

                public void handleError(Exception e) {
                    Logger.instance.errorWithThrowable(TAG, ErrorCode.ERR_00000081, "sendReadAckToPusherIfRequired: Failed to fetch Unread Count Mapping. ", e);
                }

                public void handleResult(Integer response) {
                    if (response.intValue() > 0) {
                        Map unreadCountMapping = GetUnreadCountCommand.getCachedUnreadCounts();
                        if (unreadCountMapping != null && !TextUtils.isEmpty(dialogId)) {
                            Integer unreadMessagesCountFromDialog = (Integer) unreadCountMapping.get(dialogId);
                            if (unreadMessagesCountFromDialog != null && unreadMessagesCountFromDialog.intValue() > 0) {
                                new SendReadAckCommand(sdkContext, brandId, dialogId, conversationId, new ICallback() {
                                    @Override
                                    public void onError(Throwable t) {
                                        handleError((Exception) t);
                                    }

                                    public void handleError(Exception e) {
                                        Logger.instance.error(TAG, ErrorCode.ERR_00000080, "sendReadAckToPusherIfRequired: Failed to Clear Pusher unread count for dialogId: " + dialogId);
                                    }

                                    public void handleResult(String result) {
                                        Logger.instance.debug(TAG, "sendReadAckToPusherIfRequired: Cleared Pusher unread count for dialogId: " + dialogId);
                                    }

                                    @Override
                                    public void onSuccess(Object result) {
                                        handleResult((String) result);
                                    }
                                }).execute();
                            }
                        }
                    }
                }

                @Override
                public void onSuccess(Object result) {
                    handleResult((Integer) result);
                }
            }).fetch();
        } catch (Exception e) {
            Logger.instance.errorWithThrowable(TAG, ErrorCode.ERR_00000082, "sendReadAckToPusherIfRequired: Failed to send read acknowledgement to pusher. ", e);
        }
    }

    @Override
    public DataBaseCommand createLoadCommand(QueryType queryType, String id, int count, long maxTimeStamp, long minTimeStamp) {
        // Runs loadMessagesByCriteria with the given bounds when executed.
        return new DataBaseCommand(
                () -> loadMessagesByCriteria(queryType, id, count, maxTimeStamp, minTimeStamp));
    }

    /**
     * Writes one message and returns its row id, or -1 when an existing row needed no change.
     * Without an event id one is generated and the row is keyed by dialog and sequence through
     * insertOrUpdate. With an event id an existing row gets only the fields buildUpdateValues
     * allows, and a missing one is inserted with the event id. All written values are encrypted
     * first.
     */
    public final Long addOrUpdateMessage(ChatMessage message, boolean isRuntimeMessage) {
        boolean hadNoEventId = TextUtils.isEmpty(message.getEventId());
        long rowId;

        if (hadNoEventId) {
            Logger.instance.info(TAG, "Received new message without event id, generating new one.. ");
            message.setEventId(IdGenerator.generateId());

            // Encrypted before addEventId copies them, so both variants passed to insertOrUpdate
            // are encrypted.
            ContentValues contentValues = MessageCryptoKt.encryptFields(toContentValues(message));

            ContentValues updateValues = addEventId(contentValues, message);

            rowId = getDataBaseManager().insertOrUpdate(updateValues, contentValues, "dialogId = ? AND serverSequence = ?", new String[]{message.getDialogId(), String.valueOf(message.getServerSequence())});
            Logger.instance.debug(TAG, "Insert or Update message: " + Logger.instance.maskValue(message) + " rowId = " + rowId);

        } else {
            Cursor cursor = getDataBaseManager().query(null, "eventId = ?", new String[]{message.getEventId()}, null, null, null);

            // The cursor opened here is closed once the stored row has been read.
            if (cursor != null && cursor.moveToFirst()) {
                ContentValues values = buildUpdateValues(message, cursor);
                long storedRowId = cursor.getLong(cursor.getColumnIndex("_id"));
                cursor.close();
                if (values.size() > 0) {
                    // update returns an affected-row count, not a row id, so the stored row's
                    // local id is passed on to toConversationItem instead.
                    getDataBaseManager().update(values, "eventId=?", new String[]{String.valueOf(message.getEventId())});
                    rowId = storedRowId;
                    Logger.instance.debug(TAG, "Adding message: This message was update with message: " + Logger.instance.maskValue(message) + " rowId = " + rowId);
                } else {
                    Logger.instance.debug(TAG, "Adding message: Skip add\\update this message since its already exist" + Logger.instance.maskValue(message) + " rowId = -1");
                    rowId = -1L;
                }
            } else {
                if (cursor != null) {
                    cursor.close();
                }
                ContentValues values = MessageCryptoKt.encryptFields(toContentValuesWithEventId(message));
                rowId = getDataBaseManager().insert(values);
                Logger.instance.debug(TAG, "Adding message: " + Logger.instance.maskValue(message) + " rowId = " + rowId);
            }
        }

        // Only runtime messages notify. Any row id other than -1 is reported through onNewMessage,
        // even when it came from an update of an existing row.
        if (isRuntimeMessage) {
            if (rowId != -1L) {
                getListener().onNewMessage(toConversationItem(rowId, message, -1L));
            } else {
                String eventId = message.getEventId();
                // For a generated id the stored row's event id is read back by dialog and sequence
                // instead of trusting the generated one.
                if (hadNoEventId) {
                    Logger.instance.debug(TAG, "Updating message that originally didn't have event id. ");
                    eventId = findEventIdBySequence(message.getDialogId(), message.getServerSequence());
                }
                if (!TextUtils.isEmpty(eventId)) {
                    notifyEventMessageUpdated(eventId);
                }
            }
        }
        return rowId;
    }

    public void sendFormStatusUpdate(FormData formData, EventStatus eventStatus) {
        // A missing form only logs a warning.
        if (formData == null) {
            Logger.instance.warning(TAG, "form not found!");
            return;
        }
        // One status update with the form's event id and its single sequence.
        new DeliveryStatusUpdateCommand(formData.getConversationId(), formData.getDialogId(), formData.getBrandId(),
                formData.getEventId(), formData.getServerSequence(), eventStatus).execute();
    }

    @Override
    public UserData getMessageLoader(String originatorId) {
        // Same lookup as getConversation but without the cache.
        return (UserData) sdkContext.users.findUser(originatorId).run();
    }

    public final void loadAndNotifyMessages(QueryType queryType, String id, int messageCount) {
        // No time bounds are applied; items may be null, and the listener receives it as is.
        ArrayList items = loadMessagesBy(queryType, id, messageCount, -1L, -1L);
        getListener().onMessagesLoaded(items);
    }

    /**
     * Adds "AND dialogs.end_timestamp >= threshold" or the start_timestamp version; any other
     * field value adds nothing, so no date limit applies.
     */
    public final void appendHistoryDateFilter(ConversationDateField historyConversationsMaxDaysDateType,
                                              StringBuilder builder,
                                              long threshold) {
        switch (historyConversationsMaxDaysDateType) {
            case endConversationDate:
                builder.append(" AND ")
                        .append("dialogs").append(".")
                        .append("end_timestamp")
                        .append(" >= ")
                        .append(threshold);
                break;
            case startConversationDate:
                builder.append(" AND ")
                        .append("dialogs").append(".")
                        .append("start_timestamp")
                        .append(" >= ")
                        .append(threshold);
                break;
            default:
                break;
        }
    }

    /**
     * Delete/clear all data.
     *
     * @param conversationId conversation id passed to the listener.
     * @return Integer number of removed rows.
     */
    public final Integer clearAllMessages(String conversationId) {
        // A null where clause deletes every row in the table whatever conversationId is; the id is
        // only passed on to the listener.
        int res = getDataBaseManager().delete(null, null);
        Logger.instance.debug(TAG, "clearAllMessages from messages table");
        getListener().onMessagesCleared(conversationId);
        return res;
    }

    /**
     * Informs the listener that a message failed to send.
     */
    public final void notifySendFailed(ChatMessage chatMessage) {
        // Only consumer content types map to a failure string; other types resolve to -1 and the
        // listener is not called.
        int msgRes;
        switch (chatMessage.getContentType()) {
            case CONSUMER:
            case CONSUMER_MASKED:
                msgRes = AppStrings.lp_failed_to_send_message;
                break;
            case CONSUMER_URL:
            case CONSUMER_URL_MASKED:
                msgRes = AppStrings.lp_failed_to_send_link;
                break;
            case CONSUMER_FORM:
                msgRes = AppStrings.lp_failed_to_send_secure_form_answer;
                break;
            default:
                msgRes = -1;
                break;
        }
        MessagesListener msgListeners = getListener();

        if (msgRes != -1 && msgListeners != null) {
            msgListeners.onSendFailed(msgRes);
        }
    }

    public final Integer clearMessagesOfClosedConversations(String targetId) {
        // AND binds tighter than OR in SQL, so the subquery selects the target's messages in
        // closed dialogs together with every message still under the KEY_WELCOME_DIALOG_ID
        // placeholder.
        String where = "_id in (select m._id from messages m, dialogs d where d.target_id=? and d.state=? and d.dialog_id=m.dialogId or m.dialogId=?)";
        String[] whereClauseParametersArray = new String[]{targetId, String.valueOf(DialogState.CLOSE.ordinal()), "KEY_WELCOME_DIALOG_ID"};
        int res = getDataBaseManager().delete(where, whereClauseParametersArray);
        Logger.instance.debug(TAG, "clearMessagesOfClosedConversations: removed: " + res + " where: " + where + ", whereArgs: " + Arrays.toString(whereClauseParametersArray));

        // The listener is told to clear the target's dialog whatever the number of deleted rows.
        getListener().clearDialog(targetId);
        return res;
    }

    public void stopTimeouts() {
        // Stops the timeout manager created in the constructor.
        timeoutManager.stop();
    }

    public final String getWelcomeText() {
        // Reads the -5 placeholder row, the one updateLastOutboundMessage writes, and decodes it
        // as VERSION_1 whatever encryptVer that row holds.
        Cursor cursor = getDataBaseManager().rawQuery("SELECT text FROM messages WHERE serverSequence =? AND dialogId =?", -5, "KEY_WELCOME_DIALOG_ID");
        if (cursor != null) {
            try {
                if (cursor.moveToFirst()) {
                    return VersionCompat.translateForVersion(EncryptionVersion.VERSION_1, cursor.getString(cursor.getColumnIndex("text")));
                }
            } finally {
                cursor.close();
            }
        }
        return null;
    }

    public DataBaseCommand messageExistsCommand(String dialogId, long timeStamp) {
        // Wraps messageExists; note its argument order is timestamp first.
        return new DataBaseCommand(() -> messageExists(timeStamp, dialogId));
    }

    /**
     * Looks for the welcome message stored in the DB and creates a {@link ChatMessage} object with it.
     *
     * @param serverSequence server sequence of the welcome message
     */
    public final ChatMessage getWelcomeMessageBySequence(int serverSequence) {
        // Only rows still under the placeholder dialog id match; the first one is returned, or
        // null.
        String[] selectionArgs = new String[]{String.valueOf(serverSequence), "KEY_WELCOME_DIALOG_ID"};
        Cursor cursor = getDataBaseManager().query(null, "serverSequence =? AND dialogId =?", selectionArgs, null, null, null);
        if (cursor != null) {
            try {
                if (cursor.moveToFirst()) {
                    return readMessage(cursor);
                }
            } finally {
                cursor.close();
            }
        }
        return null;
    }

    public void refreshConversation(String dialogId) {
        // Reports the dialog's current time range to the listener.
        notifyDialogTimeRange(dialogId);
    }

    public final ChatMessage getMessageByEventId(String eventId) {
        Cursor cursor = getDataBaseManager().query(null, "eventId = ?", new String[]{eventId}, null, null, null);
        if (cursor != null) {
            try {
                // First row with this event id, or null.
                return cursor.moveToFirst() ? readMessage(cursor) : null;
            } finally {
                cursor.close();
            }
        }
        return null;
    }

    public final void notifyDialogTimeRange(String dialogId) {
        // Aggregate columns, so the query returns one row holding the dialog's earliest and latest
        // timestamps, passed on as the updated range.
        String[] columns = {"MIN(timeStamp)", "MAX(timeStamp)"};
        String[] selectionArgs = {dialogId};

        Cursor cursor = getDataBaseManager().query(columns, "dialogId = ?", selectionArgs, null, null, null);
        if (cursor != null) {
            try {
                if (cursor.moveToFirst()) {
                    long minTimeStamp = cursor.getLong(0);
                    long maxTimeStamp = cursor.getLong(1);
                    getListener().onTimeRangeUpdated(minTimeStamp, maxTimeStamp);
                }
            } finally {
                cursor.close();
            }
        }
    }

    /**
     * Returns -1 when the lookup throws, the cursor is null or no row matches.
     */
    public final Long getRowIdByEventId(String eventId) {
        try {
            Cursor cursor = getDataBaseManager().query(new String[]{"_id"}, "eventId = ?", new String[]{eventId}, null, null, null);
            if (cursor != null) {
                try {
                    if (cursor.moveToFirst()) {
                        // When several rows share the event id, the first one returned is used.
                        return cursor.getLong(cursor.getColumnIndex("_id"));
                    }
                } finally {
                    cursor.close();
                }
            }
        } catch (Exception e) {
            Logger.instance.errorWithThrowable(TAG, ErrorCode.ERR_00000087, "Exception while getting a rowId by eventId", e);
        }

        return -1L;
    }

    public void updateDialogState(String dialogId, ChatMessage.MessageState messageState) {
        // The lambda reorders the arguments into updateStateByDialogId(state, dialogId).
        ThreadExecutor.execute(() -> updateStateByDialogId(messageState, dialogId));
    }

    public final Boolean hasStoredWelcomeMessage() {
        // The pieces join to "SELECT EXISTS (SELECT text FROM messages WHERE serverSequence =? AND
        // dialogId =? LIMIT 1)", bound with -4 and the placeholder dialog id.
        String query = "SELECT" +
                " " +
                "EXISTS (" +
                "SELECT " +
                "text" +
                " " +
                "FROM" +
                " " +
                "messages" +
                " " +
                "WHERE" +
                " " + "serverSequence" +
                " =? " +
                "AND" +
                " " +
                "dialogId" +
                " =? " + "LIMIT 1" + ")";

        Logger.instance.debug(TAG, "hasStoredWelcomeMessage: query " + query);

        try {
            Cursor cursor = getDataBaseManager().rawQuery(query, -4, "KEY_WELCOME_DIALOG_ID");
            try {
                if (cursor.moveToFirst()) {
                    boolean hasMessage = cursor.getInt(0) == 1;
                    Logger.instance.debug(TAG, "hasStoredWelcomeMessage: " + hasMessage);
                    return hasMessage;
                } else {
                    Logger.instance.debug(TAG, "hasStoredWelcomeMessage: false");
                    return Boolean.FALSE;
                }
            } finally {
                cursor.close();
            }
        } catch (SQLException e) {
            Logger.instance.errorWithThrowable(TAG, ErrorCode.ERR_000000DE, "hasStoredWelcomeMessage: false", e);
            return Boolean.FALSE;
        }
    }

    public void setLoading(boolean isLoading) {
        // The listener's loading callback is made from ThreadExecutor, not from the caller's
        // thread.
        ThreadExecutor.execute(() -> notifyLoading(isLoading));
    }

    public final Boolean hasResolveMessage(String dialogId) {
        try {
            // Looks for a row of this dialog stored with sequence -2; the dialogId comparison
            // below rechecks the selected value.
            Cursor cursor = getDataBaseManager().rawQuery("SELECT dialogId FROM messages WHERE dialogId=? AND serverSequence=?", dialogId, -2);
            if (cursor != null) {
                try {
                    if (cursor.moveToFirst()) {
                        return cursor.getString(cursor.getColumnIndex("dialogId")).equals(dialogId);
                    }
                } finally {
                    cursor.close();
                }
            }
        } catch (Exception e) {
            Logger.instance.warningWithThrowable(TAG, e.getMessage(), e);
        }

        return Boolean.FALSE;
    }

    public DataBaseCommand notifyNewestMessageCommand(long rowId, long fileRowId) {
        // Runs addOrNotifyNewestMessage when executed.
        return new DataBaseCommand(
                () -> addOrNotifyNewestMessage(rowId, fileRowId));
    }

    public final Void loadWelcomeMessage(ChatMessage message) {
        // Takes the _id of the last row of an unordered full query as the welcome message's row
        // id. It calls the listener field directly, without the default fallback; any exception is
        // logged and null returned.
        try (Cursor cursor = getDataBaseManager().query(null, null, null, null, null, null)) {
            cursor.moveToLast();
            long rowId = cursor.getInt(cursor.getColumnIndex("_id"));
            listener.onNewMessage(toConversationItem(rowId, message, -1L));
        } catch (Exception e) {
            Logger.instance.errorWithThrowable(TAG, ErrorCode.ERR_00000083, "Exception loading Welcome Message", e);
        }
        return null;
    }

    public void notifyStateChanged(boolean isError) {
        // Forwards an error flag to the listener.
        getListener().onStateChanged(isError);
    }

    public final ArrayList loadMessagesByCriteria(QueryType queryType, String id, int count, long maxTimeStamp, long minTimeStamp) {
        // Same as loadMessagesBy; exists as the body of createLoadCommand.
        return loadMessagesBy(queryType, id, count, maxTimeStamp, minTimeStamp);
    }

    /**
     * @return a command which will update the stored last outbound message in the db
     */
    public DataBaseCommand updateLastOutboundCommand(ChatMessage message) {
        // Runs updateLastOutboundMessage when executed.
        return new DataBaseCommand(
                () -> updateLastOutboundMessage(message));
    }

    /**
     * Saves the preview image to local storage; when no path comes back, no file record is created
     * and nobody is told.
     */
    public final void addFileMessages(long rowId, String eventId, String logPrefix, FileContent messageContent, String targetId) {
        Logger.instance.debug(TAG, logPrefix + ": MessagingChatMessage was added. row id: " + rowId + ". Adding fileMessage to db.");

        String localPath = ImageStorage.saveImage(InfraManager.instance.getAppContext(), messageContent.getPreview(), targetId);
        Logger.instance.debug(TAG, logPrefix + ": preview image saved to location: " + localPath);
        if (localPath != null) {
            FileItem fileItem = new FileItem(localPath, messageContent.getFileType(), null, messageContent.getRelativePath(), rowId);

            // The file record is created synchronously and linked to the message row id; its new
            // id is handed on in a copy of the FileItem.
            long fileId = (Long) SdkRegistry.getInstance().getSdkContext().fileStore.createAddFileCommand(rowId, fileItem).run();
            Logger.instance.debug(TAG, logPrefix + ": fileMessage was added to db. fileRowId = " + fileId);

            // Only an attached loader hears about the file; the default listener is not used here.
            MessagesListener current = listener;
            if (current != null) {
                current.onFileMessageAdded(eventId, rowId, new FileItem(fileItem, fileId));
            }
        }
    }

    /**
     * Fails the pending messages of the brand's closed dialogs, skipping the uploading row. Each
     * row is first reported to the listener as ERROR from its in-memory copy, then one update with
     * the same where clause and arguments writes ERROR to all of them.
     */
    public final void closeConversationMessages(String brandId) {
        String uploadingRowId = SdkRegistry.getInstance().getSdkContext().getInProgressUploadRowId();
        String[] whereArgs = buildWhereArgs(brandId, uploadingRowId, String.valueOf(ConversationState.CLOSE.ordinal()));
        String whereClauseString = buildPendingWhere(uploadingRowId);
        Cursor cursor = getDataBaseManager().query(
                null,
                whereClauseString,
                whereArgs,
                null,
                null,
                null);
        if (cursor != null) {
            try {
                if (cursor.getCount() == 0) {
                    // Returning here still closes the cursor through finally, and no update is
                    // issued.
                    return;
                }

                if (cursor.moveToFirst()) {
                    do {
                        ChatMessage message = readMessage(cursor);
                        message.setMessageState(ChatMessage.MessageState.ERROR);
                        notifyMessageUpdated(cursor.getLong(cursor.getColumnIndex("_id")), message);
                    } while (cursor.moveToNext());
                }
            } finally {
                cursor.close();
            }

            ContentValues values = new ContentValues();
            ChatMessage.MessageState errorState = ChatMessage.MessageState.ERROR;
            values.put("status", errorState.ordinal());
            int updated = getDataBaseManager().update(values, whereClauseString, whereArgs);
            Logger.instance.debug(TAG, String.format(Locale.ENGLISH, "Updated %d messages on DB with state %s", updated, errorState));
        }
    }

    /**
     * @return a command which will update the stored welcome message in the db
     */
    public DataBaseCommand updateLastWelcomeCommand(ChatMessage message) {
        return new DataBaseCommand(
                () -> updateLastWelcomeMessage(message));
    }

    public DataBaseCommand<Long> addOrUpdateMessageCommand(ChatMessage message, boolean isRuntimeMessage) {
        // The command yields the row id from addOrUpdateMessage, -1 for a skipped update.
        return new DataBaseCommand(
                () -> addOrUpdateMessage(message, isRuntimeMessage));
    }

    /**
     * Delete all welcome messages that have the temporary dialog id.
     */
    public final Void removeAllWelcomeMessages() {
        Logger.instance.debug(TAG, "removeAllWelcomeMessages: removing all welcome messages that has temporary dialogId");
        try {
            // Deletes every -4 row under the placeholder dialog id; a failure is logged at info
            // level and not thrown.
            getDataBaseManager().delete("serverSequence=? AND dialogId=?",
                    new String[]{String.valueOf(-4), "KEY_WELCOME_DIALOG_ID"});
        } catch (Exception e) {
            Logger.instance.info(TAG, "removeAllWelcomeMessages: Failed to remove welcome messages: " + e);
        }
        return null;
    }

    public final void notifyEventMessageUpdated(String eventId) {
        // Only the first row with the event id is reported.
        Cursor cursor = getDataBaseManager().query(
                null,
                "eventId = ?",
                new String[]{eventId}, null, null, null
        );

        if (cursor != null) {
            try {
                if (cursor.moveToFirst()) {
                    ChatMessage updatedMessage = readMessage(cursor);
                    int rowId = cursor.getInt(cursor.getColumnIndex("_id"));
                    getListener().onMessageUpdated(toConversationItem(rowId, updatedMessage, -1L));
                }
            } finally {
                cursor.close();
            }
        }
    }

    /**
     * Returns a command whose query stores a batch of server events for one dialog. The helper
     * methods below are used only by that query. timeStampDiff shifts every server timestamp,
     * gotAllMessages chooses between queried and updated range reports, and isRuntimeMessage
     * separates live events from history loads.
     */
    public DataBaseCommand addMultipleMessagesCommand(ArrayList responseMessages, DialogData dialogData, String consumerId,
                                                      String brandId, String targetId, String dialogId, String conversationId,
                                                      long timeStampDiff, boolean gotAllMessages, boolean isRuntimeMessage) {

        return new DataBaseCommand(
                new DataBaseCommand.QueryCommand() {

                    // An invitation saves form data keyed by its invitation id. A submission whose
                    // invitation is known records the submission id and queues an update setting
                    // the invitation message, found by its event id, to SUBMITTED; an unknown
                    // invitation is ignored.
                    public final void handleFormMessage(MessageContent contentRef, ChatMessage message, String target, ArrayList commands) {
                        if (contentRef.getKind() == MessageContent.Kind.FORM_INVITATION) {
                            FormInvitation formInvitation = (FormInvitation) contentRef;
                            Logger.instance.debug(TAG, "onResult: new form obj to DB getMessage " + Logger.instance.maskValue(formInvitation.getMessage()));
                            sdkContext.formManager.formStore.saveForm(
                                    formInvitation.getInvitationId(), new FormData(message.getDialogId(), conversationId, formInvitation.getInvitationId(),
                                            formInvitation.getFormId(), formInvitation.getTitle(),
                                            sdkContext.brandRegistry.getUserName(target), target, message.getServerSequence(), message.getEventId()));
                        }

                        if (contentRef.getKind() == MessageContent.Kind.FORM_SUBMISSION) {
                            FormSubmission formSubmission = (FormSubmission) contentRef;
                            FormData formData = sdkContext.formManager.formStore.getForm(formSubmission.getInvitationId());

                            if (formData != null) {
                                sdkContext.formManager.formStore.updateForm(formSubmission.getInvitationId(), formSubmission.getSubmissionId());

                                Logger.instance.debug(TAG, "Updating message: This message need to be update with message: ");
                                ContentValues values = new ContentValues();
                                values.put("status", mapAgentState(EventStatus.SUBMITTED).ordinal());
                                commands.add(new SQLiteUpdateCommand(values, "eventId=?", new String[]{String.valueOf(formData.getEventId())}));
                            }
                        }
                    }

                    // Only FILE content gets an insert listener; it runs after the command
                    // executes and receives the row id the insert produced.
                    public final void handleFileContent(MessageContent contentRef, SQLiteCommand command, String eventId) {
                        if (contentRef.getKind() == MessageContent.Kind.FILE) {
                            command.setInsertListener(rowId -> onFileInserted(command, eventId, contentRef, targetId, rowId));
                        }
                    }

                    // A Markdown hyperlink on an AGENT message wins first. Otherwise a text with
                    // at least one whitespace-separated token matching the URL or email pattern
                    // turns CONSUMER into CONSUMER_URL, CONSUMER_MASKED into CONSUMER_URL_MASKED
                    // and AGENT into AGENT_URL; other types pass through.
                    public final ChatMessage.ContentType resolveContentType(ChatMessage.ContentType cType, String text) {
                        if (MarkdownUtils.isMarkdownHyperlink(text) &&
                                cType == ChatMessage.ContentType.AGENT) {

                            return ChatMessage.ContentType.AGENT_MARKDOWN_HYPERLINK;
                        }
                        if (extractLinks(text).length > 0) {
                            if (cType == ChatMessage.ContentType.CONSUMER) {
                                return ChatMessage.ContentType.CONSUMER_URL;
                            }
                            if (cType == ChatMessage.ContentType.CONSUMER_MASKED) {
                                return ChatMessage.ContentType.CONSUMER_URL_MASKED;
                            }
                            if (cType == ChatMessage.ContentType.AGENT) {
                                cType = ChatMessage.ContentType.AGENT_URL;
                            }
                        }
                        return cType;
                    }

                    public final ChatMessage createMessage(String text, ChatMessage.MessageState msgState,
                                                           ChatMessage.ContentType cType, ServerEvent serverEvent,
                                                           String eventId, String contentType) {
                        // The local timestamp is the server's plus the clock difference. Example:
                        // server 1000000 and diff -250 give 999750. The message is held
                        // unencrypted in memory; releaseCommands encrypts the queued values before
                        // the batch runs.
                        ChatMessage message = new ChatMessage(serverEvent.originatorId,
                                text, serverEvent.serverTimestamp + timeStampDiff, dialogId, eventId, cType,
                                msgState, serverEvent.sequence, contentType, EncryptionVersion.NONE);

                        Logger.instance.debug(TAG, "creating message '" + Logger.instance.maskValue(text) +
                                "', seq: " + serverEvent.sequence +
                                ", at time: " + serverEvent.serverTimestamp + ", dialogId: " + dialogId + ", clock diff: " + timeStampDiff + " = " + (serverEvent.serverTimestamp + timeStampDiff));

                        return message;
                    }

                    // Queues the write for one content event the way addOrUpdateMessage writes
                    // directly: a missing event id gets a generated one and a replace keyed by
                    // dialog and sequence, a stored event gets a filtered update, and an unknown
                    // one an insert. Each call adds an item to items, including when the stored
                    // row needed no change.
                    public final ChatMessage buildMessage(ArrayList commands,
                                                          ArrayList items,
                                                          ChatMessage.MessageState msgState,
                                                          ChatMessage.ContentType cType,
                                                          ServerEvent serverEvent,
                                                          MessageContent contentRef,
                                                          ContentInfo contentInfo) {

                        String msgEventId = serverEvent.eventId;
                        ChatMessage message;
                        if (TextUtils.isEmpty(msgEventId)) {
                            String newEventId = IdGenerator.generateId();
                            Logger.instance.debug(TAG, "no event id for message: " + Logger.instance.maskValue(contentRef.getText()) + " creating event id: " + newEventId);

                            StringBuilder conversationSelection = new StringBuilder().append("dialogId")
                                    .append(" = ? AND ").append("serverSequence").append(" = ?");

                            message = createMessage(contentRef.getText(), msgState, cType, serverEvent, newEventId, contentInfo.getMimeType());

                            ContentValues values = toContentValues(message);
                            ContentValues updateValues = addEventId(values, message);

                            SQLiteReplaceCommand command = new SQLiteReplaceCommand(updateValues, values,
                                    conversationSelection.toString(), new String[]{dialogId, String.valueOf(serverEvent.sequence)});

                            handleFileContent(contentRef, command, message.getEventId());
                            handleFormMessage(contentRef, message, brandId, commands);
                            commands.add(command);
                        } else {
                            message = createMessage(contentRef.getText(), msgState, cType, serverEvent, msgEventId, contentInfo.getMimeType());
                            // This lookup runs at once, before any earlier queued command of the
                            // same batch has been written.
                            Cursor cursor = getDataBaseManager().query(null, "eventId = ?", new String[]{message.getEventId()}, null, null, null);
                            if (cursor != null && cursor.moveToFirst()) {
                                ContentValues values = buildUpdateValues(message, cursor);
                                cursor.close();
                                if (values.size() > 0) {
                                    Logger.instance.debug(TAG, "Updating message: This message need to be update with message: " + Logger.instance.maskValue(message));
                                    SQLiteUpdateCommand command = new SQLiteUpdateCommand(values, "eventId=?", new String[]{String.valueOf(message.getEventId())});
                                    handleFileContent(contentRef, command, message.getEventId());
                                    handleFormMessage(contentRef, message, brandId, commands);
                                    commands.add(command);
                                } else {
                                    Logger.instance.debug(TAG, "Updating message: Skip updating this message since its already exist" + Logger.instance.maskValue(message));

                                    // When a stored row with sequence 0 needed no change, both
                                    // placeholder welcome rows, -5 and -4, are moved to this
                                    // dialog's id.
                                    if (message.getServerSequence() == 0) {
                                        updateWelcomeDialogIds(dialogId, -5);
                                        updateWelcomeDialogIds(dialogId, -4);
                                    }
                                }
                            } else {
                                if (cursor != null) {
                                    cursor.close();
                                }
                                SQLiteInsertCommand command = new SQLiteInsertCommand(toContentValuesWithEventId(message));
                                handleFileContent(contentRef, command, message.getEventId());
                                handleFormMessage(contentRef, message, targetId, commands);
                                commands.add(command);
                            }
                        }

                        UserData conversation = getConversation(message.getOriginatorId());
                        String avatarUrl = conversation != null ? conversation.getAvatarUrl() : null;
                        items.add(new ConversationItem(message, avatarUrl, null));
                        return message;
                    }

                    // Has to run before executeBatch, since the queued values were built in clear
                    // text.
                    public final void releaseCommands(List commands) {
                        for (SQLiteCommand command : (List<SQLiteCommand>) commands) {
                            MessageCryptoKt.encryptCommand(command);
                        }
                    }

                    // Splits on whitespace and keeps tokens that match a pattern in full, so a
                    // link with trailing punctuation attached is not counted unless the URL
                    // pattern accepts it.
                    public String[] extractLinks(String text) {
                        List<String> links = new ArrayList<>();
                        String[] linkParts = text.split("\\s+");
                        for (int i = 0; i < linkParts.length; i++) {
                            String item = linkParts[i];
                            if (RegexPatterns.URL.matcher(item).matches() |
                                    Patterns.EMAIL_ADDRESS.matcher(item).matches()) {
                                links.add(item);
                            }
                        }
                        return links.toArray(new String[links.size()]);
                    }

                    public final void onFileInserted(SQLiteCommand command, String eventId, MessageContent contentRef, String fileTargetId, long rowId) {
                        command.getContentValues().getAsString("eventId");
                        String textRef = command.getContentValues().getAsString("text");
                        VersionCompat.translateForVersion(EncryptionVersion.fromValue(command.getContentValues().getAsInteger("encryptVer")), textRef);

                        // -1 means the command updated an existing row instead of inserting one,
                        // so no file record is added for it.
                        if (rowId == -1L) {
                            Logger.instance.debug(TAG, "onInsertComplete" + ": message was updated on DB (and not inserted). No need to add the file to DB");
                        } else {
                            addFileMessages(rowId, eventId, "onInsertComplete", (FileContent) contentRef, fileTargetId);
                        }
                    }

                    // Runs the whole batch: classify events and queue commands, decide whether
                    // history items reach the listener, encrypt and execute the batch, then report
                    // ranges, typing and read acknowledgements.
                    @Override
                    public Void query() {

                        if (responseMessages != null) {

                            Logger.instance.debug(TAG, "Start addMultipleMessages. num of commands = " + responseMessages.size());
                            ArrayList<ConversationItem> items = new ArrayList<>();
                            ArrayList<SQLiteCommand> commands = new ArrayList<>(responseMessages.size());
                            // Running trackers: the last agent content sequence for filtering
                            // status echoes, the typing state (null when the batch carried none),
                            // the first and last sequences for notifyUpdated, and the highest
                            // accept and read sequences for the range updates queued after the
                            // loop.
                            int lastAgentMsgSequence = -1;
                            Boolean agentTyping = null;
                            int maxSequence = -1;
                            int minSequence = -1;
                            int maxAcceptStatusSequence = -1;
                            int maxReadStatusSequence = -1;
                            for (ServerEvent serverEvent : (ArrayList<ServerEvent>) responseMessages) {
                                EventData eventData = serverEvent.event;
                                if (eventData == null) {
                                    Logger.instance.error(TAG, ErrorCode.ERR_00000078, "received message with empty event! continuing to next message.. ");
                                } else {
                                    switch (eventData.type) {

                                        case ContentEvent: {
                                            MessageContent messageContent = serverEvent.event.content == null ? null : serverEvent.event.content;
                                            if (messageContent != null && (messageContent.getKind() != MessageContent.Kind.TEXT || !TextUtils.isEmpty(messageContent.getText()))) {
                                                ContentInfo contentInfo = ContentInfo.fromString(serverEvent.event.contentType);

                                                ChatMessage.MessageState msgState;
                                                ChatMessage.ContentType cType;
                                                // An originator other than the consumer counts as
                                                // inbound unless its metadata role is CONSUMER. A
                                                // CONTROLLER role becomes CONTROLLER_SYSTEM without
                                                // agent tracking; any other inbound sender makes
                                                // sure the dialog and conversation exist, records
                                                // the agent sequence and ends typing.
                                                if (!TextUtils.equals(consumerId, serverEvent.originatorId)) {
                                                    OriginatorMetadata originatorMetadata = serverEvent.originatorMetadata;
                                                    if (originatorMetadata == null || originatorMetadata.role != OriginatorRole.Role.CONSUMER) {
                                                        if (originatorMetadata != null &&
                                                                originatorMetadata.role == OriginatorRole.Role.CONTROLLER) {
                                                            cType = ChatMessage.ContentType.CONTROLLER_SYSTEM;
                                                        } else {
                                                            cType = ChatMessage.ContentType.getInboundContentType(serverEvent, contentInfo);
                                                            sdkContext.dialogStore.ensureDialog(targetId);
                                                            sdkContext.conversationStore.ensureConversation(targetId);
                                                            lastAgentMsgSequence = serverEvent.sequence;
                                                            agentTyping = false;
                                                        }
                                                        msgState = ChatMessage.MessageState.RECEIVED;
                                                    } else {
                                                        // echoed outbound event on the controller-consumer dialog
                                                        cType = ChatMessage.ContentType.getOutboundContentType(serverEvent, contentInfo);
                                                        msgState = ChatMessage.MessageState.SENT;
                                                    }
                                                } else {
                                                    cType = ChatMessage.ContentType.getOutboundContentType(serverEvent, contentInfo);
                                                    msgState = ChatMessage.MessageState.SENT;
                                                }

                                                // Only the base consumer and agent types are refined
                                                // by resolveContentType.
                                                if (cType == ChatMessage.ContentType.CONSUMER ||
                                                        cType == ChatMessage.ContentType.CONSUMER_MASKED ||
                                                        cType == ChatMessage.ContentType.AGENT) {
                                                    cType = resolveContentType(cType, messageContent.getText());
                                                }

                                                buildMessage(commands, items, msgState, cType, serverEvent, messageContent, contentInfo);
                                                handleQuickReplies(brandId, serverEvent, cType, dialogId);
                                                // minSequence keeps the first sequence seen in the
                                                // batch, maxSequence the last content sequence,
                                                // assigned without comparison.
                                                if (minSequence == -1) {
                                                    minSequence = serverEvent.sequence;
                                                }

                                                maxSequence = serverEvent.sequence;
                                                break;
                                            }
                                            Logger.instance.error(TAG, ErrorCode.ERR_00000079, "Text message received in query messages is empty :| shouldn't happen! dialogId = " + dialogId + " , sequence = " + serverEvent.sequence);
                                            break;
                                        }
                                        case RichContentEvent: {
                                            MessageContent messageContent = serverEvent.event.content == null ? null : serverEvent.event.content;
                                            if (messageContent != null && (messageContent.getKind() != MessageContent.Kind.TEXT ||
                                                    !TextUtils.isEmpty(messageContent.getText()))) {
                                                // Rich content is always stored as
                                                // AGENT_STRUCTURED_CONTENT; the sender only decides
                                                // between SENT and RECEIVED.
                                                ContentInfo contentInfo = ContentInfo.text_structured_content;

                                                ChatMessage.MessageState msgState;
                                                ChatMessage.ContentType cType = ChatMessage.ContentType.AGENT_STRUCTURED_CONTENT;

                                                if (TextUtils.equals(consumerId, serverEvent.originatorId)) {
                                                    msgState = ChatMessage.MessageState.SENT;
                                                } else {
                                                    msgState = ChatMessage.MessageState.RECEIVED;
                                                    sdkContext.dialogStore.ensureDialog(targetId);
                                                    sdkContext.conversationStore.ensureConversation(targetId);
                                                    lastAgentMsgSequence = serverEvent.sequence;
                                                    agentTyping = false;
                                                }

                                                buildMessage(commands, items, msgState, cType, serverEvent, messageContent, contentInfo);
                                                handleQuickReplies(brandId, serverEvent, cType, dialogId);
                                                if (minSequence == -1) {
                                                    minSequence = serverEvent.sequence;
                                                }

                                                maxSequence = serverEvent.sequence;
                                                break;
                                            }
                                            Logger.instance.error(TAG, ErrorCode.ERR_0000007A, "Text message received in query messages is empty :| shouldn't happen! dialogId = " + dialogId + " , sequence = " + serverEvent.sequence);
                                            break;
                                        }
                                        case AcceptStatusEvent: {
                                            // An unmapped status gives null, which is logged and
                                            // skipped below.
                                            ChatMessage.MessageState messageState = mapAgentState(serverEvent.event.status);
                                            int[] sequencesArray = serverEvent.event.sequences;

                                            if (messageState == null) {
                                                Logger.instance.error(TAG, ErrorCode.ERR_0000007B, "messageState is null :| shouldn't happen! " +
                                                        "original status: " + serverEvent.event.status + ", dialogId = "
                                                        + dialogId + " , sequence = " + Arrays.toString(sequencesArray));
                                                break;
                                            }
                                            // An accept or read status sent by someone other than
                                            // the consumer, about the agent's own latest message,
                                            // is dropped. sequencesArray is indexed here only after
                                            // its null and length checks.
                                            if (!TextUtils.equals(consumerId, serverEvent.originatorId) &&
                                                    sequencesArray != null && sequencesArray.length > 0 &&
                                                    sequencesArray[0] == lastAgentMsgSequence) {
                                                Logger.instance.debug(TAG, "AcceptStatusEvent received from agent for agent message. we ignore this event. lastAgentMsgSequence = " + lastAgentMsgSequence);
                                                break;
                                            }
                                            if (sequencesArray != null && sequencesArray.length > 0) {

                                                // Caps the number of sequences placed in one IN
                                                // clause; each chunk becomes its own update command.
                                                int Max_IN_CLAUSE_ELEMENTS = 996;

                                                int sequencesArrayLength = sequencesArray.length;
                                                // The array's last element is taken as the event's
                                                // top sequence.
                                                int lastSentSequence = sequencesArray[sequencesArrayLength - 1];

                                                int j = 0;

                                                // READ or RECEIVED statuses that raise the batch
                                                // maximum queue no per-sequence update; the range
                                                // update after the loop covers them. Per-sequence
                                                // updates are built for other states, and for READ
                                                // or RECEIVED events that do not raise the maximum.
                                                if (messageState == ChatMessage.MessageState.READ && maxReadStatusSequence < lastSentSequence) {
                                                    maxReadStatusSequence = lastSentSequence;
                                                } else if (messageState == ChatMessage.MessageState.RECEIVED && maxAcceptStatusSequence < lastSentSequence) {
                                                    maxAcceptStatusSequence = lastSentSequence;
                                                } else {

                                                    do {
                                                        // Example: 2000 sequences produce chunks of 996, 996
                                                        // and 8, so three commands; a single chunk reuses
                                                        // the original array.
                                                        int currentLength = (sequencesArrayLength - j) > Max_IN_CLAUSE_ELEMENTS ? Max_IN_CLAUSE_ELEMENTS : sequencesArrayLength - j;

                                                        int[] currentArray;
                                                        if (currentLength == sequencesArrayLength) {
                                                            currentArray = sequencesArray;
                                                        } else {
                                                            currentArray = new int[Max_IN_CLAUSE_ELEMENTS + 1];
                                                            System.arraycopy(sequencesArray, j, currentArray, 0, currentLength);
                                                        }

                                                        ContentValues values = new ContentValues();
                                                        StringBuilder replacePlaceHolderSb = new StringBuilder();
                                                        // Sized to the chunk plus the dialog id and state,
                                                        // the layout appendStatusInClause fills.
                                                        String[] selectionArgs = new String[currentLength + 2];

                                                        appendStatusInClause(dialogId, currentArray, messageState, currentLength, values, replacePlaceHolderSb, selectionArgs);
                                                        commands.add(new SQLiteUpdateCommand(values, replacePlaceHolderSb.toString(), selectionArgs));
                                                        j += currentLength;
                                                    } while (j < sequencesArrayLength);
                                                }

                                                if (minSequence == -1) {
                                                    minSequence = sequencesArray[0];
                                                }

                                                // Status events can raise the batch maximum, unlike
                                                // content events, which overwrite it.
                                                if (maxSequence < lastSentSequence) {
                                                    maxSequence = lastSentSequence;
                                                }
                                            }
                                            break;
                                        }
                                        case ChatStateEvent:
                                            // the agent typing (COMPOSING) or no longer
                                            if (!TextUtils.equals(consumerId, serverEvent.originatorId)) {
                                                // Only the other side's chat state counts; the last
                                                // one in the batch wins, unless a later agent
                                                // message resets it to false.
                                                agentTyping = "COMPOSING".equals(serverEvent.event.chatState);
                                            }
                                            break;
                                        default:
                                            break;
                                    }
                                }
                            }

                            Logger.instance.debug(TAG, "dialogId = " + dialogId + ", responseMessages.size()  = " + responseMessages.size());

                            // The holder is persisted only while the conversation is open.
                            if (quickRepliesHolder != null && !SdkRegistry.getInstance().getSdkContext().isConversationClosed(dialogId)) {
                                Logger.instance.debug(TAG, "QuickReplies exist in the received message, write to SharedPrefs");
                                quickRepliesHolder.saveToPrefs();
                            }

                            // The READ range is queued before the RECEIVED one, and the batch
                            // executes commands in list order.
                            if (maxReadStatusSequence > -1) {
                                Logger.instance.debug(TAG, "dialogId = " + dialogId + ", maxReadStatusSequence = " + maxReadStatusSequence);
                                commands.add(buildStatusUpdateQuery(dialogId, ChatMessage.MessageState.READ, maxReadStatusSequence));
                            }

                            // a single batch can include both accept and read events
                            if (maxAcceptStatusSequence > -1 && maxAcceptStatusSequence > maxReadStatusSequence) {
                                Logger.instance.debug(TAG, "dialogId = " + dialogId + ", maxAcceptStatusSequence = " + maxAcceptStatusSequence);
                                commands.add(buildStatusUpdateQuery(dialogId, ChatMessage.MessageState.RECEIVED, maxAcceptStatusSequence));
                            }

                            // Read before taking the lock; getLastMessageTimeStamp is synchronized
                            // on this instance itself.
                            Long lastMessageUpdateTime = getLastMessageTimeStamp();
                            Long minTimeStamp = getMinTimeStamp(items);

                            // Same lock as handleQuickReplies, getLoaderState and getConversation.
                            synchronized (AmsMessages.this) {

                                // Only history loads are passed here; runtime batches reach the
                                // listener through notifyUpdated after the write.
                                if (!isRuntimeMessage) {

                                    ConversationStateFilter stateFilter = sdkContext.getConversationViewParams().getHistoryStateFilter();

                                    // An open dialog's items are shown unless the history filter
                                    // is CLOSE. A post-survey dialog's items are shown when no
                                    // post-survey messages are cached and the batch is newer than
                                    // the cached last time, and filter OPEN hides them. Other
                                    // dialogs are shown when no main messages are cached or the
                                    // batch is newer, again unless the filter is OPEN.
                                    if (dialogData.isOpen()) {
                                        if (stateFilter != ConversationStateFilter.CLOSE) {
                                            Collections.sort(items, ConversationItem::compareByTimestamp);
                                            // onMessagesAdded runs before executeBatch, so the
                                            // listener receives these items before their rows are
                                            // written.
                                            getListener().onMessagesAdded(items);
                                        }
                                    } else if (dialogData.getDialogType() == DialogType.POST_SURVEY && !hasPostSurveyMessages() && minTimeStamp > lastMessageUpdateTime) {
                                        if (stateFilter != ConversationStateFilter.OPEN) {
                                            Collections.sort(items, ConversationItem::compareByTimestamp);
                                            getListener().onMessagesAdded(items);
                                            onConversationClosed(dialogData);
                                        }
                                    } else if ((!hasMainMessagesCached() || minTimeStamp > lastMessageUpdateTime) && stateFilter != ConversationStateFilter.OPEN) {
                                        Collections.sort(items, ConversationItem::compareByTimestamp);
                                        getListener().onMessagesAdded(items);
                                        onConversationClosed(dialogData);
                                    }
                                }
                            }
                            releaseCommands(commands);
                            getDataBaseManager().executeBatch(commands);
                            // Runtime batches report their sequence range, converted to timestamps
                            // from the freshly written rows.
                            if (isRuntimeMessage) {
                                notifyUpdated(gotAllMessages, dialogId, minSequence, maxSequence);
                            }
                            // the agent's typing shows until it stops or its message came
                            if (isRuntimeMessage && agentTyping != null && InfraManager.instance.appContext != null) {
                                EvdeDexIntents.sendAgentTyping(InfraManager.instance.appContext, agentTyping);
                            }

                            // Both acknowledgement paths run after every non-empty batch, history
                            // or runtime; sendReadAcks is queued on ThreadExecutor.
                            sendReadAckToPusher(conversationId, dialogId, brandId);
                            sendReadAcks(brandId, targetId, consumerId);
                        }

                        return null;
                    }
                }
        );
    }

    public final void removeQuaraRaMessages() {
        // Removes every row whose type is the QUARARA ordinal.
        Logger.instance.debug(TAG, "removeQuaraRaMessage: Remove quarara messages from database");
        getDataBaseManager().delete("type=?", new String[]{String.valueOf(ChatMessage.ContentType.QUARARA.ordinal())});
    }

    public final void notifyMessageUpdated(long rowId, ChatMessage chatMessage) {
        // Builds the item from the given message, not from the stored row.
        getListener().onMessageUpdated(toConversationItem(rowId, chatMessage, -1L));
    }

    /**
     * Closes the conversation only when the dialog's state is CLOSE and canReplyTo still reports
     * an open, unfailed conversation.
     */
    public final void onConversationClosed(DialogData dialogData) {
        SdkContext holder = SdkRegistry.getInstance().getSdkContext();
        ConversationCloser closer = new ConversationCloser(holder);

        if (dialogData != null && dialogData.getState() == DialogState.CLOSE && canReplyTo(dialogData.getConversationId())) {
            closer.close(dialogData.getTargetId(), dialogData, dialogData.getDialogId(), dialogData.getAssignedAgentId(), true, null);
        }
    }

    public final void setWelcomePending(Boolean hasWelcomeDialog) {
        // Unboxes the flag; false leaves welcomePending as it was.
        if (hasWelcomeDialog) {
            Logger.instance.info(TAG, "removeLastOutboundMessage: Found welcome message dialog without welcome message. Add welcome message listener.");
            welcomePending = true;
        }
    }

    public final void notifyRowUpdated(long rowId) {
        // Rereads the row so the listener sees what is stored; a missing row is logged as an
        // error.
        ChatMessage chatMessage = getMessageByRowId(rowId);
        if (chatMessage != null) {
            getListener().onMessageUpdated(toConversationItem(rowId, chatMessage, -1L));
        } else {
            Logger.instance.error(TAG, ErrorCode.ERR_00000088, "updateMessageByRowIdOnDbThread - message does not exist");
        }
    }

    public void shutdown() {
    }

    /**
     * Delete last outbound message from history.
     */
    public final Void removeLastOutboundMessage() {
        // Compares the first and last _id of an unordered full query: equal ids mean the table
        // holds one row, and deleting the -5 placeholder row then sets welcomePending. With more
        // rows the -5 row is deleted without that.
        try (Cursor cursor = getDataBaseManager().query(null, null, null, null, null, null)) {
            if (cursor.moveToFirst()) {
                int firstIdToDelete = cursor.getInt(cursor.getColumnIndex("_id"));
                cursor.moveToLast();
                int lastIdToDelete = cursor.getInt(cursor.getColumnIndex("_id"));
                Logger.instance.debug(TAG, "removeLastOutboundMessage: removing outbound message");
                if (firstIdToDelete == lastIdToDelete) {
                    if (getDataBaseManager().delete("serverSequence=? AND dialogId=?",
                            new String[]{String.valueOf(-5), "KEY_WELCOME_DIALOG_ID"}) > 0) {

                        Logger.instance.debug(TAG, "removeLastOutboundMessage: Set welcome message to be added");
                        welcomePending = true;
                    }
                } else {
                    getDataBaseManager().delete("serverSequence=? AND dialogId=?",
                            new String[]{String.valueOf(-5), "KEY_WELCOME_DIALOG_ID"});
                }
            } else {
                // An empty table asks the conversation store whether a welcome dialog exists, and
                // setWelcomePending acts on the answer in the callback.
                sdkContext.conversationStore.getWelcomeStateCommand()
                        .setPostQueryCallback(hasWelcomeDialog -> setWelcomePending(hasWelcomeDialog)).execute();
            }
        } catch (Exception e) {
            Logger.instance.errorWithThrowable(TAG, ErrorCode.ERR_00000154, "Exception while removing last outbound message", e);
        }

        return null;
    }

    public DataBaseCommand updateMessageDialogIdCommand(long rowId, String dialogId) {
        return new DataBaseCommand(
                () -> updateDialogIdAndTime(dialogId, rowId));
    }

    public DataBaseCommand clearAllMessagesCommand(String conversationId) {
        return new DataBaseCommand(
                () -> clearAllMessages(conversationId));
    }

    /**
     * Delete last welcome message from history.
     */
    public final Void removeLastWelcomeMessage() {
        // On an empty table reading _id throws, and the exception is logged. A single row leaves
        // everything; a last row with sequence -4 is deleted by its _id; otherwise
        // removeWelcomeCommand deletes every -4 placeholder row.
        try (Cursor cursor = getDataBaseManager().query(null, null, null, null, null, null)) {
            cursor.moveToFirst();
            int firstMessageRowId = cursor.getInt(cursor.getColumnIndex("_id"));
            cursor.moveToLast();
            int messageRowId = cursor.getInt(cursor.getColumnIndex("_id"));
            int lastMessageSequence = cursor.getInt(cursor.getColumnIndex("serverSequence"));
            if (firstMessageRowId != messageRowId && lastMessageSequence == -4) {
                String[] whereArgs = new String[]{String.valueOf(messageRowId)};
                getDataBaseManager().delete("_id=?", whereArgs);
            } else if (firstMessageRowId != messageRowId) {
                removeWelcomeCommand().execute();
            }
        } catch (Exception e) {
            Logger.instance.errorWithThrowable(TAG, ErrorCode.ERR_00000086, "Exception removing last welcome message", e);
        }

        return null;
    }

    /**
     * Records the outcome of the request that asked for a new conversation: when it was refused,
     * the messages waiting in its pending dialog fail.
     */
    public DataBaseCommand<Integer> updateMessages(ConversationData conversationData, boolean success) {
        // Success changes nothing and yields 0. A refusal moves the PENDING or QUEUED rows under
        // TEMP_DIALOG to ERROR, yields their count and reports an error state to the listener.
        return new DataBaseCommand<>(() -> {
            if (success) {
                return 0;
            }
            ContentValues values = new ContentValues();
            values.put("status", ChatMessage.MessageState.ERROR.ordinal());
            int updated = getDataBaseManager().update(values, "dialogId = ? AND (status = ? OR status = ?)",
                    new String[]{"TEMP_DIALOG", String.valueOf(ChatMessage.MessageState.PENDING.ordinal()),
                            String.valueOf(ChatMessage.MessageState.QUEUED.ordinal())});
            getListener().onStateChanged(true);
            return updated;
        });
    }

    /** The dialog the agent is assigned to, else the active dialog. */
    public DataBaseCommand<DialogData> observeAgentDetails(String agentId) {
        return new DataBaseCommand<>(() -> {
            // Picks the newest dialog by _id assigned to this agent.
            try (Cursor cursor = getDataBaseManager().rawQuery("SELECT * FROM dialogs WHERE assigned_agent_id = ? ORDER BY _id DESC LIMIT 1", agentId)) {
                return cursor.moveToFirst() ? new DialogData(cursor) : sdkContext.dialogStore.getActiveDialog();
            }
        });
    }

    /**
     * Asks the socket for the dialog's messaging events from the sequence on: the dialog is
     * subscribed, and its events come as messaging-event notifications.
     */
    public void queryMessages(SdkContext sdkContext, String brandId, String conversationId, String dialogId, int startSequence, boolean isHybridCampaign) {
        // Uses the sdkContext argument, not the field.
        sdkContext.subscriptionManager.subscribe(sdkContext, brandId, conversationId, dialogId, startSequence, isHybridCampaign);
    }

    /** The highest server sequence stored for the dialog (-1 when it has none). */
    public int getLastServerSequence(String dialogId) {
        try (Cursor cursor = getDataBaseManager().rawQuery("SELECT MAX(serverSequence) FROM messages WHERE dialogId = ?", dialogId)) {
            // MAX over no rows yields NULL, hence the isNull check before -1.
            return cursor.moveToFirst() && !cursor.isNull(0) ? cursor.getInt(0) : -1;
        }
    }

    @Override
    public void stopLoading() {
        // The listener's finish callback runs from ThreadExecutor.
        setLoading(false);
    }

    /** True while the table holds more messages than the listener shows. */
    @Override
    public boolean hasMoreMessages() {
        try (Cursor cursor = getDataBaseManager().rawQuery("SELECT COUNT(*) FROM messages")) {
            // Counts the whole table, across dialogs, against the listener's count, or the default
            // listener's once released.
            return cursor.moveToFirst() && cursor.getInt(0) > getListener().getMessageCount();
        }
    }

    @Override
    public void clearMessages(String conversationId) {
        // Off-thread; every row of the table is removed, not only those of the conversation.
        ThreadExecutor.execute(() -> clearAllMessages(conversationId));
    }

    public void updateFileChanged(long rowId) {
        // Negative row ids are rejected with a warning; zero passes through to the lookup.
        if (rowId < 0L) {
            Logger.instance.warning(TAG, "updateMessageFileChanged cannot be lower than zero! " + rowId);
            return;
        }

        // The listener gets the row as reread from the table.
        ThreadExecutor.execute(() -> refreshMessageByRowId(rowId));
    }

    /**
     * Sends notifications when messages are loaded or changed.
     */
    public interface MessagesListener {
        /**
         * Used as the load limit by loadMessages and as the comparison in hasMoreMessages.
         */
        int getMessageCount();

        void onTimeRangeUpdated(long startTime, long endTime);

        void onTimeRangeQueried(long startTime, long endTime);

        void clearDialog(String targetId);

        void onMessagesLoaded(ArrayList conversationItems);

        void onFileMessageAdded(String eventId, long messageRowId, FileItem fileItem);

        void onWelcomeAdded();

        void onConversationLoaded(UserData conversation);

        void onStateChanged(boolean isError);

        void onMessagesAdded(List conversationItems);

        void onLoadingFinished();

        void onSendFailed(int displayResId);

        void onLoadingStarted();

        void onNewMessage(ConversationItem conversationItem);

        void onMessagesCleared(String conversationId);

        void onMessageUpdated(ConversationItem conversationItem);
    }

    /**
     * TargetId runs the brand history query; ConversationId and DialogId filter on the dialog id
     * through the dialogs or the messages table.
     */
    public enum QueryType {
        TargetId,
        ConversationId,
        DialogId
    }

    /**
     * Stores the messages that a history query brought for a stored dialog, then hands the dialog
     * to the callback (an error when the dialog is not stored).
     */
    public void storeMessages(String dialogId, ArrayList events, boolean updateUi, boolean gotAllMessages, ICallback<DialogData, Exception> callback) {
        // A missing dialog fails the callback at once, without touching the table.
        DialogData dialog = sdkContext.dialogStore.getDialogById(dialogId);
        if (dialog == null) {
            callback.onError(new Exception("no stored dialog " + dialogId));
            return;
        }
        // The brand registry's user name is passed where the command takes the consumer id, so
        // events from that originator count as outbound. The clock difference is 0, updateUi
        // becomes isRuntimeMessage, and the callback runs after the batch query finishes.
        addMultipleMessagesCommand(events, dialog, sdkContext.brandRegistry.getUserName(dialog.getBrandId()), dialog.getBrandId(),
                dialog.getTargetId(), dialogId, dialog.getConversationId(), 0, gotAllMessages, updateUi)
                .setPostQueryCallback(result -> callback.onSuccess(dialog)).execute();
    }
}
