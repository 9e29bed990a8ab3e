/*
 * Saves conversations reported by the server along with their dialogs, fetches participant
 * profiles and queries dialog messages, and tracks every outstanding request through a bounded
 * blocking queue. Producers put a +1 entry keyed by conversation index before starting a request
 * and a -1 entry when it completes. A background thread started by waitForQueryResponses sums
 * these per index. When a conversation's sum returns to 0, the thread may add resolve messages for
 * its closed dialogs. It reports history as fetched once every tracked index is at 0, when 15
 * seconds pass with no entry, or when the socket is reported not ready. Queries that fail on
 * authentication wait for a fresh token and then run again, and dialogs that got no broadcast
 * during a timed-out wait are queried once more.
 */
package com.evdedex.messaging.commands.tasks;

import android.text.TextUtils;
import android.util.SparseIntArray;

import com.evdedex.infra.ICallback;
import com.evdedex.infra.LocalBroadcastReceiver;
import com.evdedex.infra.callbacks.AuthStateSubscription;
import com.evdedex.infra.network.http.HttpException;
import com.evdedex.messaging.model.ConversationMessageHelper;
import com.evdedex.messaging.model.DialogMessagesModel;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.TimeUnit;

import api.DialogEntry;
import app.participant.Participant;

import auth.ConsumerManager;

import command.AmsTask;
import command.QueryMessagesUmsCommand;

import app.config.FeatureFlags;

import core.SdkContext;
import core.TaskState;
import core.TaskType;

import data.ConversationData;
import data.ConversationInfo;
import data.ConversationUtils;
import data.DialogData;
import data.UserData;

import app.errors.ErrorCode;

import sdk.core.InfraManager;
import sdk.core.InternetConnectionMonitor;

import app.logging.FlowTag;
import app.logging.Logger;

import errors.HttpErrors;

import app.messaging.QueryMessagesIncaCommand;

import app.resources3.IntegerResourceIds;

import result.EmptyResult;

import app.auth.AuthSuccess;

import states.ConversationFailure;
import states.ConversationState;
import states.DialogState;

/**
 * Fetches conversations and their dialog messages from the server and stores them.
 */
public class FetchConversationManager {

    private static final String TAG = "FetchConversationManager";

    /**
     * Conversations whose refresh found no dialogs, keyed by conversation ID;
     * onConversationUpdated removes an entry and retries its refresh. The map is static, so every
     * instance shares it.
     */
    public static Map pendingRefreshConversations = new HashMap();
    public final SdkContext connectionContext;
    public ConversationMessageHelper messageModel;
    /**
     * Agent and controller IDs for which a profile fetch was already issued, so each ID is fetched
     * once until the waiter thread clears the set when it ends.
     */
    public Set fetchingAgents = new HashSet();
    public DialogMessagesModel dialogModel;
    /**
     * Maps a dialog ID to a receiver whose only action is to unregister itself; at the end of a
     * timed-out wait, a receiver that is still registered marks a dialog that is queried again.
     * Access is synchronized on the map itself.
     */
    public final HashMap dialogReceivers = new HashMap();
    /**
     * Per dialog ID, the state of its last message query: STARTED blocks a second
     * fetchConversations for the same dialog, and the query callbacks set SUCCESS or FAILURE.
     * Being static and concurrent, it is shared across instances and threads until
     * clearDialogRequestStatusMap empties it.
     */
    public static final Map dialogRequestStatusMap = new ConcurrentHashMap<>();
    /**
     * The number of conversations whose fetched messages update the UI.
     */
    public int numConversationToUpdateUI;


    /**
     * Construct a new instance of FetchConversationManager
     *
     * @param context - the context of the current connection
     */
    public FetchConversationManager(SdkContext context) {
        connectionContext = context;
        // initModels builds both models from connectionContext, so the field must be assigned
        // first.
        initModels();
    }


    /**
     * Stores the fetched conversations and fetches the messages of the first of them.
     * @param brandId the brand the conversations belong to.
     * @param umsConversations a list of UMS conversations to be fetched
     * @param incaConversations a list of INCA conversations to be fetched
     */
    public void fetchHistory(String brandId, List<ConversationData> umsConversations, List<ConversationData> incaConversations) {
        boolean umsConversationsEmpty = isListEmpty(umsConversations);
        boolean incaConversationsEmpty = isListEmpty(incaConversations);

        // With nothing to store, history is marked fetched at once and no waiter thread is
        // started.
        if (umsConversationsEmpty && incaConversationsEmpty) {
            if (connectionContext.connectionController.getConnection(brandId) != null) {
                connectionContext.connectionController.getConnection(brandId).setHistoryFetched(true);
            }
            connectionContext.messages.notifyHistoryFetched(true);
            return;
        }

        // Sets how many conversations get their messages queried: a negative flag falls back to 2
        // and the result is capped at the total, so flag 5 with 3 conversations gives 3 and flag
        // -1 with 3 gives 2.
        int numConversationToUpdateUI = FeatureFlags.getInteger(IntegerResourceIds.idp_num_history_conversation);
        if (numConversationToUpdateUI < 0) {
            numConversationToUpdateUI = 2;
        }
        int totalConversations = (umsConversationsEmpty ? 0 : umsConversations.size()) + (incaConversationsEmpty ? 0 : incaConversations.size());
        numConversationToUpdateUI = (totalConversations < numConversationToUpdateUI ? totalConversations : numConversationToUpdateUI);

        // Stored in the field so that sendResolveMessage on the waiter thread can decide which
        // resolve messages update the UI.
        this.numConversationToUpdateUI = numConversationToUpdateUI;
        // This is 0 only when the flag gives 0, because at least one list is non-empty here; in
        // that case nothing is queried and no waiter runs.
        if (numConversationToUpdateUI > 0) {
            // Capacity is twice the queried count; entries are added with put, which blocks while
            // the queue is full until the waiter thread takes one.
            int maxQueueSize = numConversationToUpdateUI * 2;
            BlockingQueue<QueryRequest> queue = new ArrayBlockingQueue<>(maxQueueSize);
            // Started before any entry is put, so the bounded queue is being drained while the
            // conversations below are saved.
            waitForQueryResponses(brandId, numConversationToUpdateUI, queue, true); // Wait for query responses and add resolve messages once finished.

            // Runs across both lists and gives each saved conversation its own index; only indices
            // below numConversationToUpdateUI bring messages, so UMS conversations take the first
            // indices.
            int conversationCount = 0;

            // Add UMS conversations
            if (umsConversations != null) {
                for (ConversationData umsConversation : umsConversations) {
                    // An open UMS conversation is always kept, while a closed one is kept only
                    // when its ID is absent from the INCA list; a skipped conversation takes no
                    // index.
                    if ((umsConversation.state != ConversationState.CLOSE) || (!isConversationInHistory(umsConversation, incaConversations))) { // skip closed conversations already in the INCA conversations list
                        boolean isConversationInHistory = (conversationCount < numConversationToUpdateUI);
                        Logger.INSTANCE.debug(TAG, "Saving conversation #" + (conversationCount) + " source: UMS. bringing messages: " + isConversationInHistory);
                        updateConversation(umsConversation, isConversationInHistory, queue, conversationCount++, ConversationSource.UMS);
                    }
                }
            }

            // Add INCA conversations
            if (incaConversations != null) {
                for (ConversationData incaConversation : incaConversations) {
                    boolean isConversationInHistory = (conversationCount < numConversationToUpdateUI);
                    Logger.INSTANCE.debug(TAG, "Saving conversation #" + (conversationCount) + " source: INCA. bringing messages: " + isConversationInHistory);
                    updateConversation(incaConversation, isConversationInHistory, queue, conversationCount++, ConversationSource.INCA);
                }
            }

            Logger.INSTANCE.debug(TAG, "Finished updating conversations in DB. waiting for query messages responses (if there is))");
        } else {
            // With bringMessages false, the callees use neither the null queue nor the index.
            int index = 0;
            // Add UMS conversation but don't bring any messages.
            if (umsConversations != null) {
                for (ConversationData conversation : umsConversations) {
                    updateConversation(conversation, false, null, index++, ConversationSource.UMS);
                }
            }

            // Add INCA conversations but don't bring any messages.
            if (incaConversations != null) {
                for (ConversationData conversation : incaConversations) {
                    updateConversation(conversation, false, null, index++, ConversationSource.INCA);
                }
            }
            // History is marked fetched only after markHistoryUpdated completes, through its
            // completion callback.
            connectionContext.messages.markHistoryUpdated().setCompletionCallback(() -> onConversationsSaved(brandId)).execute();
        }
    }

    /**
     * Completion step for the no-messages path of fetchHistory; it sets the history flag only when
     * a connection exists for the brand.
     */
    public final void onConversationsSaved(String brandId) {
        Logger.INSTANCE.debug(TAG, "Finished updating conversations in DB. waiting for query messages responses (if there is))");

        if (connectionContext.connectionController.getConnection(brandId) != null) {
            connectionContext.connectionController.getConnection(brandId).setHistoryFetched(true);
        }
    }

    /**
     * Checks whether a UMS conversation is also in the INCA conversations list.
     *
     * @param umsConversation
     * @param incaConversations
     * @return true if the conversation is null or is already in the INCA conversation list.
     */
    public final boolean isConversationInHistory(ConversationData umsConversation, List<ConversationData> incaConversations) {
        // A null conversation counts as present.
        if (umsConversation == null) {
            return true;
        }

        if (incaConversations == null) {
            return false;
        }

        for (ConversationData incaConversation : incaConversations) {
            // Matches on conversation ID only, and the first match ends the scan.
            if (incaConversation.conversationId.equals(umsConversation.conversationId)) {
                return true;
            }
        }

        Logger.INSTANCE.info(TAG, "isConversationPresentInHistory: UMS conversation " + umsConversation.conversationId + " is missing from INCA conversations list. Fetch it from UMS.");
        return false;
    }

    /**
     * Invoked by onFetchFailed when re-authentication fails, with the task and the original
     * failure.
     */
    public interface OnTaskFailedCallback {
        void onFailed(AmsTask task, Throwable t);
    }

    /**
     * Waits on a background thread for the query responses of the given number of conversations.
     * - A broadcast receiver is registered for each new dialog ID.
     * - A socket-ready receiver stops the wait when the socket is reported as not ready.
     * Waiting ends when all requests are done or no response arrives within 15 seconds.
     */
    public final void waitForQueryResponses(String brandId, int conversationCount, BlockingQueue<QueryRequest> queue, boolean addResolveMessage) {
        // The wait blocks on queue.poll, so it runs on its own thread; the anonymous Runnable
        // captures the queue, brandId, conversationCount and addResolveMessage.
        new Thread(new Runnable() {
            // The socket-ready receiver, set by registerSocketReadyReceiver and unregistered
            // either by its own callback or in the finally block.
            LocalBroadcastReceiver receiver;

            @Override
            public void run() {
                // Set only when the wait ends by timeout or by the socket-not-ready sentinel; in
                // that case finishFetchHistory retries dialogs that got no broadcast, and
                // otherwise it reports history fetched directly.
                boolean success = false;
                // Pending resolve message callbacks.
                final ArrayList<ICallback<Void, Exception>> resolveCallbacks = new ArrayList<>();
                // The most recent non-null entry; finishFetch passes it on so that a retried
                // dialog query knows the brand and the conversation.
                QueryRequest lastQueryRequest = null;
                try {
                    // Ensure that we have internet connection.
                    if (!InternetConnectionMonitor.isNetworkAvailable()) {
                        Logger.INSTANCE.debug(TAG, "Can't fetch history from server. no network. ");
                        // The exception is caught below, so the finally block still clears state
                        // and finishFetch reports history fetched with success false.
                        throw new IllegalStateException("Can't fetch history from server.  no network.");
                    }

                    // Registered before polling so that a socket-not-ready broadcast can end the
                    // wait early through the -1 sentinel.
                    registerSocketReadyReceiver();
                    // <conversation index>, <pending query requests>
                    SparseIntArray requestsMap = new SparseIntArray(conversationCount);
                    boolean finished = false;
                    while (!finished) { // Wait up to 15 seconds for each response
                        // poll returns null after 15 seconds with no entry, and each entry starts
                        // a new 15-second wait, so the total wait has no fixed limit while entries
                        // keep arriving.
                        QueryRequest queryRequest = queue.poll(15L, TimeUnit.SECONDS);
                        if (queryRequest != null) {
                            ConversationData queryRequestConversationData = queryRequest.conversation;

                            // Each dialog in a request's conversation gets at most one receiver,
                            // keyed by dialog ID; creation is synchronized because
                            // finishFetchHistory iterates over and clears the same map.
                            if (queryRequestConversationData != null && queryRequestConversationData.dialogEntries != null) {
                                DialogEntry[] dialogEntries = queryRequestConversationData.dialogEntries;
                                for (DialogEntry dialogEntry : dialogEntries) {
                                    final String dialogId = dialogEntry.dialogId;
                                    synchronized (dialogReceivers) {
                                        if (dialogReceivers.get(dialogId) == null) {
                                            // The callback only unregisters the receiver, and
                                            // finishFetchHistory later checks that with
                                            // isRegistered.
                                            LocalBroadcastReceiver dialogReceiver = new LocalBroadcastReceiver.Builder().addAction(DialogBroadcastActions.INSTANCE.getDialogActionPrefix() + dialogId).build((context, intent) -> {
                                                LocalBroadcastReceiver registeredReceiver = (LocalBroadcastReceiver) dialogReceivers.get(dialogId);
                                                if (registeredReceiver != null) {
                                                    registeredReceiver.unregister();
                                                }
                                            });
                                            dialogReceivers.put(dialogId, dialogReceiver);
                                        }
                                    }
                                }
                            }

                            Logger.INSTANCE.debug(TAG, "waitFetchConversationFinished: didDialogGetMessages == " + dialogReceivers.size());
                            // Updated for every non-null entry, including -1 completions, because
                            // completion entries carry the conversation too.
                            lastQueryRequest = queryRequest;
                        }

                        // A timeout ends the wait even while requests are still pending, and both
                        // of these endings count as success.
                        if (queryRequest == null || queryRequest.index == -1) { // <-1, -1> is added to the queue when the socket is reported as not ready
                            Logger.INSTANCE.warning(TAG, "Fetching history thread was interrupted or timeout expired");
                            finished = true; // Socket not ready or timeout exceeded
                            success = true;
                        } else {
                            // Adds the entry's delta to the conversation's pending count, which
                            // starts at 0 for an unseen index: for example, +1 from a profile
                            // fetch and +1 from a dialog query followed by -1 and -1 bring index 0
                            // back to 0. A 0 entry, put when a conversation has nothing to query,
                            // makes its index seen at 0 straight away.
                            int totalMsgs = requestsMap.get(queryRequest.index) + queryRequest.count;
                            boolean requestSucceeded = queryRequest.success;
                            requestsMap.put(queryRequest.index, totalMsgs);
                            Logger.INSTANCE.debug(TAG, "query maps requests " + requestsMap + " new value = " + totalMsgs + " addResolveMessage = " + addResolveMessage + " success = " + requestSucceeded);
                            // Once all queries of the conversation are done, add a resolve message if it has a closed dialog.
                            if (totalMsgs == 0) {
                                ConversationData conversation = queryRequest.conversation;
                                // Only the entry that brought the count to 0 is checked, so its
                                // flag decides: when that last entry comes from a failed dialog
                                // query, the conversation gets no resolve message.
                                if (requestSucceeded && addResolveMessage && hasCloseDialog(conversation)) {
                                    // Conversations closed for TIMEOUT or SYSTEM reasons get no
                                    // resolve message.
                                    if (conversation.closeReason != ConversationFailure.TIMEOUT && conversation.closeReason != ConversationFailure.SYSTEM) {
                                        // Captures the last non-null entry for the finishFetch
                                        // call made from the callback.
                                        final QueryRequest finalQueryRequest = lastQueryRequest;
                                        ICallback<Void, Exception> resolveCallback = new ICallback<Void, Exception>() {
                                            @Override
                                            public void onSuccess(Void param) {
                                                onResolveSuccess(param);
                                            }

                                            @Override
                                            public void onError(Exception exception) {
                                                onResolveFailed(exception);
                                            }

                                            void onResolveSuccess(Void result) {
                                                onResolveDone();
                                            }

                                            void onResolveFailed(Exception ex) {
                                                Logger.INSTANCE.warningWithThrowable(TAG, "Failed adding resolve message.", ex);
                                                onResolveDone();
                                            }

                                            private void onResolveDone() {
                                                // While the loop still runs the map is non-empty, so
                                                // a callback that finishes early only removes
                                                // itself, and the finally block then sees the
                                                // shorter list.
                                                resolveCallbacks.remove(this);
                                                // The last resolve callback finishes the fetch once the requests map was cleared.
                                                if ((resolveCallbacks.isEmpty() && requestsMap.size() == 0)) {
                                                    finishFetch(finalQueryRequest, false);
                                                }
                                            }
                                        };

                                        // Added before sending, so a callback that completes
                                        // synchronously still finds itself in the list to remove.
                                        resolveCallbacks.add(resolveCallback);
                                        sendResolveMessage(queryRequest, resolveCallback);
                                    }
                                }
                                // Checked only when a count reaches 0; allRequestsDone requires
                                // every index from 0 to conversationCount - 1 to be at 0.
                                finished = allRequestsDone(requestsMap);
                            }
                        }
                    }
                    // Emptying the map lets a pending resolve callback see size 0 and finish the
                    // fetch.
                    requestsMap.clear();
                } catch (Exception ex) {
                    Logger.INSTANCE.warningWithThrowable(TAG, "Failed fetching messages from history: ", ex);
                } finally {
                    // Ends agent deduplication for this fetch, so a later fetch requests the same
                    // profiles again.
                    fetchingAgents.clear();
                    if (receiver != null) {
                        receiver.unregister();
                    }
                    if (!resolveCallbacks.isEmpty()) { // The last pending resolve callback finishes the fetch.
                        Logger.INSTANCE.debug(TAG, "Finished fetching messages from history but we are still waiting for Resolve messages to be added to DB...");
                    } else {
                        // With no resolve message pending, the fetch finishes here;
                        // lastQueryRequest is null when no entry arrived, as in the no-network
                        // case.
                        finishFetch(lastQueryRequest, success);
                    }
                }
            }

            private boolean allRequestsDone(SparseIntArray requestsMap) {
                boolean finished = false;
                // An index that was never seen reads as -1 and fails the check. With
                // conversationCount 2, {0:0, 1:0} finishes, while {0:1, 1:0} or only {1:0} does
                // not. The last index is checked first as a shortcut, then the loop requires every
                // index to be 0 and sets finished only on reaching the last one.
                if ((requestsMap.get(conversationCount - 1, -1) == 0)) {
                    for (int i = 0; i < conversationCount; i++) {
                        boolean sendResolve = (requestsMap.get(i, -1) == 0);
                        if (!sendResolve) {
                            break;
                        } else {
                            if (i == conversationCount - 1) {
                                finished = true;
                            }
                        }
                    }
                }
                return finished;
            }

            private void sendResolveMessage(QueryRequest queryRequest, ICallback<Void, Exception> resolveCallback) {
                ConversationData conversation = queryRequest.conversation;
                Logger.INSTANCE.debug(TAG, "Adding resolve message to " + conversation.conversationId + " index = " + queryRequest.index + " numConversationToUpdateUI = " + numConversationToUpdateUI);
                boolean resolveAdded = false;
                // Each closed dialog of the conversation gets its own resolve message, and all of
                // them report to the same callback.
                for (DialogData dialog : ConversationUtils.getDialogs(conversation)) {
                    if (dialog.getState() == DialogState.CLOSE) {
                        // Conversations inside the first numConversationToUpdateUI update the UI;
                        // those at or beyond it do not.
                        boolean updateUI = queryRequest.index < numConversationToUpdateUI;
                        resolveAdded = true;
                        dialogModel.addResolveMessage(conversation.targetId, dialog, conversation.getCloseTimestamp(), dialog.getCloseTimestamp(), updateUI, resolveCallback);
                    }
                }
                // When the conversation is closed but none of its dialogs is, the callback is
                // completed directly so that the pending list still drains.
                if (!resolveAdded) {
                    resolveCallback.onSuccess(null);
                }
            }

            private boolean hasCloseDialog(ConversationData conversation) {
                // A closed conversation qualifies even with no closed dialog; sendResolveMessage
                // then adds nothing and completes the callback itself.
                if (conversation.state == ConversationState.CLOSE) {
                    return true;
                }
                for (DialogData dialog : ConversationUtils.getDialogs(conversation)) {
                    if (dialog.getState() == DialogState.CLOSE) {
                        return true;
                    }
                }

                return false;
            }

            private void registerSocketReadyReceiver() {
                // A broadcast that reports the socket as not ready unregisters this receiver and
                // puts the <-1, -1> sentinel, which ends the wait loop with success true; a ready
                // report does nothing.
                receiver = new LocalBroadcastReceiver.Builder().addAction("BROADCAST_KEY_SOCKET_READY_ACTION").build((context, intent) -> {
                    boolean isSocketReady = intent.getBooleanExtra("BROADCAST_KEY_SOCKET_READY_EXTRA", false);
                    if (!isSocketReady) {
                        if (receiver != null) {
                            receiver.unregister();
                        }
                        queue.add(new QueryRequest(-1, -1, null, false));
                    }
                });
            }

            private void finishFetch(QueryRequest queryRequest, boolean success) {
                // History is marked fetched only when a connection exists, is not yet marked and
                // the brand is connected; finishFetchHistory runs in every case.
                if (connectionContext.connectionController.getConnection(brandId) != null && !connectionContext.connectionController.getConnection(brandId).isHistoryFetched() && connectionContext.connectionController.isConnected(brandId)) {
                    connectionContext.connectionController.getConnection(brandId).setHistoryFetched(true);
                }
                finishFetchHistory(queryRequest, success);
                Logger.INSTANCE.debug(TAG, "Finished fetching messages from history ! ");
            }

        }).start();
    }

    /**
     * updateConversation - used to add fetched conversation to the DB,
     * fetchAgentData,  optionally fetchDialogMessages and update the assigned agent details.
     *
     * @param conversationParam    conversation to be updated
     * @param bringMessages        flag indicating that it's required to bring messages from the server
     * @param queue                Queue holding request and their response for query messages
     * @param index                The index of the conversation in the queue
     * @param conversationSource   an identifier indicating which source (UMS/INCA) have returned this conversation
     *
     */

    public final void updateConversation(final ConversationData conversationParam, boolean bringMessages, BlockingQueue<QueryRequest> queue, int index, ConversationSource conversationSource) {

        // Only OPEN and CLOSE are handled; a conversation in any other state saves nothing and
        // puts nothing on the queue.
        switch (conversationParam.state) {
            case OPEN:
                // Insert or update conversation data in db.
                connectionContext.conversations.saveOpenConversation(conversationParam);

                // Update dialog details.
                ArrayList<DialogData> dialogList = ConversationUtils.getDialogs(conversationParam);
                // The open dialog may be null; setCurrentDialog then receives null, and the
                // conversation is counted with a 0 entry instead of a dialog query.
                DialogData openDialog = ConversationUtils.getOpenDialog(dialogList);
                for (DialogData dialog : dialogList) {
                    connectionContext.dialogs.saveDialog(dialog);
                }
                // Mark the current dialog.
                connectionContext.dialogs.setCurrentDialog(openDialog);
                // The ID returned by insertMessage is the one updateTtr stores the conversation's
                // TTR against.
                final long brandConversationId = messageModel.insertMessage(conversationParam.brandId, conversationParam.startTimestamp, conversationParam.endTimestamp, conversationParam.csatStatus);
                messageModel.updateTtr(conversationParam.ttr, brandConversationId, conversationParam.brandId);
                if (openDialog != null) {
                    Logger.INSTANCE.debug(TAG, "We have a new Current Dialog! " + openDialog.getDialogId() + ". Sending request to query messages and update assigned agent details");
                }

                // Profile fetches are issued before the dialog query, so when bringMessages is set
                // their +1 entries reach the queue first.
                fetchUsersData(conversationParam, bringMessages, queue, index);

                if (bringMessages) {
                    if (openDialog != null) {
                        fetchDialogMessages(conversationParam, openDialog, queue, index, conversationSource);
                    } else {
                        // A 0 entry marks the index as seen with nothing pending, so
                        // allRequestsDone can count this conversation as done.
                        enqueueQueryMessages(queue, index, conversationParam, 0);
                    }
                }
                break;

            case CLOSE:
                // Dialog updates and message queries wait until the closed conversation is stored;
                // the stored info passed to onDialogsStored decides whether its dialogs are
                // queried.
                connectionContext.conversations.saveClosedConversation(conversationParam, false).setResultCallback(conversationInfo -> onDialogsStored(conversationParam, bringMessages, conversationSource, queue, index, conversationInfo)).execute();
                break;
        }
    }

    public final void fetchUsersData(ConversationData conversationParams, boolean bringMessages, BlockingQueue<QueryRequest> queue, int index) {

        // All agent IDs and then all controller IDs go through fetchUserData, which skips any ID
        // already being fetched.
        String[] participantsToFetch = conversationParams.participants.agentIds;

        for (String participant : participantsToFetch) {
            fetchUserData(conversationParams, participant, Participant.ParticipantType.AGENT, bringMessages, queue, index);
        }

        participantsToFetch = conversationParams.participants.controllerIds;

        for (String participant : participantsToFetch) {
            fetchUserData(conversationParams, participant, Participant.ParticipantType.CONTROLLER, bringMessages, queue, index);
        }
    }

    public final void fetchUserData(final ConversationData conversationParam, String agentId, Participant.ParticipantType groupType, boolean bringMessages, final BlockingQueue<QueryRequest> queue, int index) {
        // An ID already in fetchingAgents adds no entry, so a conversation that shares an agent
        // with an earlier one does not wait on that profile.
        if (!fetchingAgents.contains(agentId)) {
            fetchingAgents.add(agentId);
            // Without bringMessages there is no callback and nothing is counted; with it, both
            // success and error put a -1 marked successful, so a failed profile fetch does not
            // mark the entry failed.
            ICallback<UserData, Exception> profileCallback = bringMessages ? new ICallback<UserData, Exception>() {
                @Override
                public void onSuccess(UserData userData) {
                    Logger.INSTANCE.debug(TAG, "onSuccess Bringing user data for conversation index: " + index);
                    enqueueQueryMessages(queue, index, conversationParam, -1, true);
                }

                @Override
                public void onError(Exception exception) {
                    Logger.INSTANCE.debug(TAG, "onError Bringing user data for conversation index: " + index);
                    enqueueQueryMessages(queue, index, conversationParam, -1, true);
                }
            } : null;

            if (bringMessages) {
                Logger.INSTANCE.debug(TAG, "Bringing user data for conversation index: " + index + " agent: " + agentId);
                // The +1 is put before the fetch starts, so the matching -1 from the callback
                // cannot arrive first.
                enqueueQueryMessages(queue, index, conversationParam, 1);
            }
            messageModel.fetchParticipantsWithCallback(conversationParam.targetId, new String[]{agentId}, groupType, null, false, true, profileCallback);
        }
    }

    public final void onDialogsStored(final ConversationData conversationParam, boolean bringMessages, ConversationSource conversationSource, BlockingQueue<QueryRequest> queue, int index, ConversationInfo updating) {
        for (DialogData dialog : ConversationUtils.getDialogs(conversationParam)) {
            // Each dialog is updated synchronously before its query is issued.
            connectionContext.dialogs.updateClosedDialog(conversationParam, dialog, false).executeSynchronously();

            if (bringMessages) {
                // A null stored info puts a 0 entry instead of a query, so the conversation still
                // counts as done.
                if (updating != null) {
                    Logger.INSTANCE.debug(TAG, "Sending request to query unread messages... newer than sequence: " + updating.getLastServerSequence() + " source = " + conversationSource);
                    fetchDialogMessages(conversationParam, dialog, queue, index, conversationSource);
                } else {
                    enqueueQueryMessages(queue, index, conversationParam, 0);
                }
            }
        }
        // Here profiles are fetched after the dialogs, the reverse of the OPEN path.
        fetchUsersData(conversationParam, bringMessages, queue, index);
    }

    public final void fetchDialogMessages(final ConversationData conversationParam, final DialogData dialog, final BlockingQueue<QueryRequest> queue, final int index, ConversationSource conversationSource) {
        AmsTask amsTask;
        // UMS queries start from the dialog's last stored sequence, while INCA queries take no
        // sequence.
        if (conversationSource.equals(ConversationSource.UMS)) {
            amsTask = new QueryMessagesUmsCommand(connectionContext, conversationParam.brandId, conversationParam.conversationId, dialog.getDialogId(), dialog.getLastSequence(), false);
        } else {
            // Placeholder IDs return before any entry is put, so such a dialog adds nothing to the
            // conversation's pending count.
            if ("TEMP_CONVERSATION".equals(conversationParam.conversationId) || "TEMP_DIALOG".equals(dialog.getDialogId())) {
                return;
            }

            amsTask = new QueryMessagesIncaCommand(connectionContext, conversationParam.brandId, conversationParam.conversationId, dialog.getDialogId(), false);
        }

        final AmsTask queryTask = amsTask;
        amsTask.setCallback(new BaseAmsSocketConnectionCallback() {
            @Override
            public void onTaskSuccess() {
                dialogRequestStatusMap.put(dialog.getDialogId(), TaskState.SUCCESS);
                enqueueQueryMessages(queue, index, conversationParam, -1, true);
            }

            @Override
            public void onTaskError(TaskType taskType, Throwable connectionFailureReason) {
                // On an auth error the -1 comes later, either from the re-executed task's own
                // callback or from handleRetryFailure when authentication fails.
                if (HttpErrors.isAuthError(connectionFailureReason)) {
                    onFetchFailed(queryTask, connectionFailureReason, (task, t) -> handleRetryFailure(dialog, queue, index, conversationParam, task, t));

                } else { // Other request errors: mark the dialog request as failed.
                    dialogRequestStatusMap.put(dialog.getDialogId(), TaskState.FAILURE);
                    enqueueQueryMessages(queue, index, conversationParam, -1, false);
                }

            }

            private void handleRetryFailure(DialogData dialog, BlockingQueue<QueryRequest> queue, int index, ConversationData conversationParam, AmsTask task, Throwable error) {
                dialogRequestStatusMap.put(dialog.getDialogId(), TaskState.FAILURE);
                enqueueQueryMessages(queue, index, conversationParam, -1, false);
            }
        });

        // The +1 is put before execute, so the callback's -1 follows it on the queue.
        enqueueQueryMessages(queue, index, conversationParam, 1);
        amsTask.execute();
    }

    /**
     * When we fail to get recent messages, tries to recover by authenticating again.
     *
     * @param amsTask    The failing AmsTask we used to recover and execute again.
     * @param throwable  The failure, an HTTP exception.
     * @param onFailed   A callback to invoke in cases that we didn't managed to recover from the error.
     */
    public final void onFetchFailed(AmsTask amsTask, Throwable throwable, OnTaskFailedCallback onFailed) {
        HttpException httpException = (HttpException) throwable;
        ConsumerManager consumerManager = InfraManager.instance.getConsumerManager();
        // Execute the task again once a new token is authenticated, report the failure if authentication fails.
        AuthStateSubscription authStateSubscription = new AuthStateSubscription() {
            @Override
            public void onAuthStateChanged(ConsumerManager.AuthState lastAuth, ConsumerManager.AuthState newAuth, AuthSuccess lastAuthSuccess, AuthSuccess newAuthSuccess) {
                // Success requires a move from AUTH_IN_PROGRESS to AUTHENTICATED with both tokens
                // present and different; the non-short-circuit & evaluates every operand. Any
                // other transition leaves the subscription active.
                boolean isAuthSucceeded = (lastAuth.equals(ConsumerManager.AuthState.AUTH_IN_PROGRESS) & newAuth.equals(ConsumerManager.AuthState.AUTHENTICATED))
                        & ((ConsumerManager.getToken(lastAuthSuccess) != null) & (ConsumerManager.getToken(newAuthSuccess) != null))
                        & !TextUtils.equals(ConsumerManager.getToken(lastAuthSuccess), ConsumerManager.getToken(newAuthSuccess));
                boolean isAuthFailed = newAuth.equals(ConsumerManager.AuthState.AUTH_FAILED);
                // The subscription is removed before re-running or reporting, so each auth failure
                // is acted on once.
                if (isAuthSucceeded) {
                    consumerManager.unsubscribe(this);
                    amsTask.execute();
                } else if (isAuthFailed) {
                    consumerManager.unsubscribe(this);
                    onFailed.onFailed(amsTask, throwable);
                }
            }
        };

        // refreshAuthState is passed as the action for requesting a new token, and the
        // subscription then watches for the resulting state change.
        consumerManager.handleHttpError(httpException, () -> refreshAuthState());
        consumerManager.subscribe(authStateSubscription);
    }

    public final EmptyResult refreshAuthState() {
        connectionContext.authController.refreshToken();

        return null;
    }

    /**
     * Puts an entry marked successful; put blocks while the queue is full, and an interrupt drops
     * the entry after logging, so its count change is lost.
     */
    public final void enqueueQueryMessages(BlockingQueue<QueryRequest> queue, int index, ConversationData conversation, int count) {
        try {
            Logger.INSTANCE.debug(TAG, "#" + index + " Adding " + count + " to queue");
            queue.put(new QueryRequest(index, count, conversation, true));
        } catch (InterruptedException e) {
            Logger.INSTANCE.errorWithThrowable(TAG, ErrorCode.ERR_00000067, "#" + index + " Problem adding to query messages queue", e);
        }
    }

    public final boolean isListEmpty(List list) {
        return list == null || list.size() == 0;
    }

    /**
     * Works like the four-argument form but takes the success flag from the caller; a false flag
     * on the entry that brings a conversation to 0 suppresses its resolve message.
     */
    public final void enqueueQueryMessages(BlockingQueue<QueryRequest> queue, int index, ConversationData conversation, int count, boolean success) {
        try {
            Logger.INSTANCE.debug(TAG, "#" + index + " Adding " + count + " to queue");
            queue.put(new QueryRequest(index, count, conversation, success));
        } catch (InterruptedException e) {
            Logger.INSTANCE.errorWithThrowable(TAG, ErrorCode.ERR_00000068, "#" + index + " Problem adding to query messages queue", e);
        }
    }

    public final void finishFetchHistory(QueryRequest queryRequest, boolean success) {
        // success is true only when the wait ended by timeout or by the socket-not-ready sentinel.
        if (success) {
            synchronized (dialogReceivers) {
                Set<String> dialogKeys = dialogReceivers.keySet();
                for (String dialogId : dialogKeys) {
                    LocalBroadcastReceiver dialogReceiver = (LocalBroadcastReceiver) dialogReceivers.get(dialogId);
                    if (dialogReceiver != null) {
                        if (dialogReceiver.isRegistered()) { // Still registered: no broadcast arrived for this dialog.
                            Logger.INSTANCE.debug(TAG, "updateFetchHistoryListener: dialog ID has no messages: " + dialogId);
                            // Either outcome of the retry reports history as fetched.
                            final BaseAmsSocketConnectionCallback finalBaseConnectionTaskCallback = new BaseAmsSocketConnectionCallback() {
                                @Override
                                public void onTaskSuccess() {
                                    connectionContext.messages.notifyHistoryFetched(true);
                                }

                                @Override
                                public void onTaskError(TaskType taskType, Throwable connectionFailureReason) {
                                    connectionContext.messages.notifyHistoryFetched(true);
                                }
                            };

                            // The retry runs only if the last request carried a conversation,
                            // whose brand and conversation IDs it uses.
                            retryQueryForDialog(queryRequest, dialogId, finalBaseConnectionTaskCallback);
                        }
                        // Unregistered whether or not a retry was sent, and the map is cleared
                        // afterwards, so the next wait starts with no receivers.
                        dialogReceiver.unregister();
                    }
                }
                dialogReceivers.clear();
            }

        } else {
            // A fetch that ended with every count at 0, or by an exception, reports history
            // fetched without any retry.
            connectionContext.messages.notifyHistoryFetched(true);
        }
    }

    /**
     * Queries the messages of a dialog that received no messages one more time.
     *  @param queryRequest    The last query request, holding the conversation of the dialog.
     * @param dialogId        The relevant dialogId for which we wanted to query messages.
     * @param receiverCallback The callback of the retried query.
     */
    public final void retryQueryForDialog(QueryRequest queryRequest, String dialogId, BaseAmsSocketConnectionCallback receiverCallback) {
        if (queryRequest != null && queryRequest.conversation != null) {
            Logger.INSTANCE.info(TAG, FlowTag.DIALOGS, "QueryRequest timed out - ERR_00000066");
            QueryDialogMessagesCommand retryQueryMessagesCommand = new QueryDialogMessagesCommand(connectionContext, queryRequest.conversation.brandId, queryRequest.conversation.conversationId, dialogId, true);
            retryQueryMessagesCommand.setCallback(receiverCallback);
            retryQueryMessagesCommand.execute();
        }
    }

    public void fetchConversationIfConnected(final ConversationInfo convInfoToUpdate, final ArrayList<DialogData> updatedDialogs) {

        // The check is per brand; when the brand is not connected, history is reported with false
        // and nothing is queried.
        if (connectionContext.connectionController.isConnected(convInfoToUpdate.getBrandId())) {
            // Dialog queries run with resolve messages enabled; bringMessages false only affects
            // the participant fetch.
            fetchConversations(convInfoToUpdate, updatedDialogs, false, true);
        } else {
            Logger.INSTANCE.info(TAG, "Brand is not connected. can't fetch dialog for " + convInfoToUpdate.getConversationId());
            connectionContext.messages.notifyHistoryFetched(false);
        }
    }


    public final void fetchConversations(final ConversationInfo convInfoToUpdate, final ArrayList<DialogData> updatedDialogs, boolean bringMessages, boolean addResolveMessage) {

        // One slot per dialog passed in; ArrayBlockingQueue rejects a capacity below 1, so an
        // empty list throws IllegalArgumentException here.
        BlockingQueue<QueryRequest> queue = new ArrayBlockingQueue<QueryRequest>(updatedDialogs.size());
        ArrayList<DialogData> validDialogs = new ArrayList<>();

        // Filtering and marking STARTED happen together under the lock, so two calls on this
        // instance cannot both start the same dialog; dialogs with a null ID are dropped.
        synchronized (this) {
            for (DialogData dialog : updatedDialogs) {
                if (dialog != null && dialog.getDialogId() != null) {
                    if (dialogRequestStatusMap.get(dialog.getDialogId()) != TaskState.STARTED) {
                        validDialogs.add(dialog);
                        dialogRequestStatusMap.put(dialog.getDialogId(), TaskState.STARTED);
                    } else {
                        Logger.INSTANCE.info(TAG, "fetchConversation: Ignore request for dialogId: : " + dialog.getDialogId());
                    }
                }
            }

        }

        // All dialogs share index 0 and the waiter tracks a single conversation, so the wait
        // finishes once every dialog query has put its -1; with no valid dialog nothing is put and
        // the wait ends by timeout.
        waitForQueryResponses(convInfoToUpdate.getBrandId(), 1, queue, addResolveMessage);

        for (final DialogData dialog : validDialogs) {
            if (dialog != null) {
                final String agentId = dialog.getAssignedAgentId();
                // Resolve messages for index 0 update the UI, since 0 is below 1.
                numConversationToUpdateUI = 1;
                // Each conversation built here carries all valid dialogs, not just the one being
                // queried.
                final ConversationData conversationData = new ConversationData(convInfoToUpdate.getBrandId(), convInfoToUpdate, validDialogs);
                ConversationSource conversationSource = convInfoToUpdate.isUmsConversation() ? ConversationSource.UMS : ConversationSource.INCA;
                Logger.INSTANCE.info(TAG, "Fetching dialog for " + convInfoToUpdate.getConversationId() + " sending request to query unread messages via " + conversationSource.name());
                fetchDialogMessages(conversationData, dialog, queue, 0, conversationSource);
                // Update Agent Details
                messageModel.fetchParticipantsInfo(convInfoToUpdate.getTargetId(), new String[]{agentId}, Participant.ParticipantType.AGENT, dialog.getConversationId(), false, bringMessages);
                continue;
            }
            Logger.INSTANCE.error(TAG, ErrorCode.ERR_00000065, "fetchConversation: Missing open dialog in conversation: " + convInfoToUpdate.getConversationId());
        }
    }

    public void refreshConversation(final ConversationInfo conversationInfo) {
        // Dialogs held in memory are used first, and otherwise the database is loaded
        // asynchronously; both paths query messages without adding resolve messages.
        ArrayList<DialogData> dialogs = connectionContext.dialogs.getDialogsFromMemory(conversationInfo.getConversationId());
        if (dialogs.size() == 0) {
            Logger.INSTANCE.debug(TAG, "refreshConversation: dialogs not found in memory, checking database...");
            connectionContext.dialogs.loadDialogsFromDatabase(conversationInfo.getConversationId()).setResultCallback(loadedDialogs -> onDialogsLoadedForRefresh(conversationInfo, loadedDialogs)).execute();
        } else {
            Logger.INSTANCE.debug(TAG, "refreshConversation: dialogs found in memory. Re-fetch conversation: " + conversationInfo.getConversationId());
            fetchConversations(conversationInfo, dialogs, true, false);
        }
    }

    public final void onDialogsLoadedForRefresh(ConversationInfo conversationInfo, ArrayList<DialogData> dialogs) {
        if (dialogs != null && dialogs.size() > 0) {
            {
                Logger.INSTANCE.debug(TAG, "refreshConversation: dialogs found in database. Re-fetch conversation: " + conversationInfo.getConversationId());
                fetchConversations(conversationInfo, dialogs, true, false);
            }
        } else {
            // The conversation is kept for a later retry by onConversationUpdated before the
            // exception is thrown.
            pendingRefreshConversations.put(conversationInfo.getConversationId(), conversationInfo);
            Logger.INSTANCE.error(TAG, ErrorCode.ERR_00000064, "refreshConversation: Missing dialogs for conversation ID:" + conversationInfo.getConversationId());
            throw new RuntimeException("refreshConversation: Missing dialogs for conversation ID:" + conversationInfo.getConversationId());
        }
    }

    public void initModels() {
        messageModel = new ConversationMessageHelper(connectionContext);
        dialogModel = new DialogMessagesModel(connectionContext);
    }

    public void onConversationUpdated(String conversationID) {
        // Only a conversation parked by onDialogsLoadedForRefresh is refreshed; it is removed
        // first, so a repeated failure parks it again rather than looping.
        if (conversationID != null && pendingRefreshConversations != null) {
            ConversationInfo convInfoToUpdate = (ConversationInfo) pendingRefreshConversations.get(conversationID);
            if (convInfoToUpdate != null) {
                pendingRefreshConversations.remove(conversationID);
                refreshConversation(convInfoToUpdate);
            }
        }
    }

    public enum ConversationSource {
        UMS, INCA
    }

    public static void clearDialogRequestStatusMap() {
        Logger.INSTANCE.debug(TAG, "clearDialogRequestStatusMap");
        // Removes every STARTED mark, so any dialog can be fetched again.
        dialogRequestStatusMap.clear();

    }

    /**
     * An entry on the shared queue: producers put +1 before a request and -1 after it, or 0 when a
     * conversation has nothing to query.
     */
    public class QueryRequest {
        public int index; // index of the conversation, -1 when the socket is not ready
        public int count; // change in the number of pending query requests of the conversation
        public ConversationData conversation; // conversation data or null for the socket ready request.
        /**
         * Read only from the entry that brings a conversation's count to 0.
         */
        public boolean success;

        public QueryRequest(int index, int count, ConversationData conversation, boolean success) {
            this.index = index;
            this.count = count;
            this.conversation = conversation;
            this.success = success;
        }
    }
}
