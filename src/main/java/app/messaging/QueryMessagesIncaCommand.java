/*
 * Loads a conversation's message history from the messaging-history service, groups the returned
 * events by dialog, stores each group, and reports success or failure to the task callback.
 * execute submits the GET and then locks the conversation ID. Each response path ends in
 * notifyFailure or in storing, and each store outcome delivers a ticket on a Synchronizer built
 * with onSyncComplete, which calls notifySuccess or notifyFailure; both release the lock. The
 * state lives in fields not declared in this class: appState, brandId, dialogId, conversationId
 * and callback.
 */
package app.messaging;

import android.net.Uri;
import android.text.TextUtils;

import com.evdedex.infra.ICallback;
import com.evdedex.infra.utils.Synchronizer;

import data.DialogData;

import command.AmsTask;
import app.errors.ErrorCode;
import app.http.executor.RequestExecutor;
import app.http.request.GetRequest;
import app.http.request.HttpRequest;
import app.logging.FlowTag;
import app.logging.Logger;
import app.messaging3.ServerEvent;
import app.model.BrandConfig;

import protocol.request.QueryMessagesResponse;

import sdk.SdkContext;
import sdk.TaskType;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class QueryMessagesIncaCommand extends AmsTask {

    public QueryMessagesIncaCommand(final SdkContext controller, final String accountId, final String dialogId, final String convId, boolean conversation) {
        super(controller, accountId, dialogId, convId, conversation);
    }

    @Override
    public void execute() {

        String msgHistoryDomain = appState.accounts.getServiceDomain(brandId, "msgHist");
        // If the "msgHist" domain is empty, nothing is sent, no lock is taken and the callback is
        // never called.
        if (!TextUtils.isEmpty(msgHistoryDomain)) {

            String path = String.format("https://%s/messaging_history/api/account/%s/conversations/conversation/content/%s",
                    msgHistoryDomain,
                    brandId,
                    "search");

            path = Uri.parse(path)
                    .buildUpon()
                    .appendQueryParameter("conversationId", conversationId)
                    .appendQueryParameter("source", "SDK_Android_History")
                    .build()
                    .toString();

            Logger.instance.debug("QueryMessagesINCACommand", "Getting inca messages url " + path);

            HttpRequest request = new GetRequest(path);
            BrandConfig accountData = appState.accounts.getBrandConfig(brandId);
            String token = "";
            if (accountData != null) {
                token = accountData.getAccessToken();
            }
            // A missing brand config still sends the header, with an empty token.
            request.addHeader("Authorization", "Bearer " + token);
            request.setQueryParams(appState.accounts.getParameters(brandId));

            request.setTimeout(30000);

            request.setCallback(new ICallback<String, Exception>() {
                @Override
                public void onSuccess(String result) {
                    handleResponse(result);
                }

                @Override
                public void onError(Exception exception) {
                    handleError(exception);
                }

                protected void handleResponse(String response) {
                    Logger.instance.debug("QueryMessagesINCACommand", "onSuccess with INCA history response details " + response);

                    // An empty body or a JSONException is reported as a failure, which also
                    // releases the lock taken after submit.
                    if (TextUtils.isEmpty(response)) {
                        notifyFailure(new Exception("Empty history response"));
                        return;
                    }

                    try {
                        JSONObject jsonObject = new JSONObject(response);
                        // optJSONArray returns null when messageEventRecords is absent, and that
                        // null goes to QueryMessagesResponse as it is.
                        JSONArray messages = jsonObject.optJSONArray("messageEventRecords");
                        QueryMessagesResponse queryMessagesResponse = new QueryMessagesResponse(messages);

                        ArrayList<ServerEvent> list = queryMessagesResponse.getMessages();

                        dispatchMessages(list);
                    } catch (JSONException e) {
                        Logger.instance.errorWithThrowable("QueryMessagesINCACommand", ErrorCode.ERR_000000CB, "JSONException while parsing " + response, e);
                        notifyFailure(e);
                    }
                }

                protected void handleError(Exception exception) {
                    Logger.instance.errorWithThrowable("QueryMessagesINCACommand", ErrorCode.ERR_000000CC, "Exception", exception);
                    notifyFailure(exception);
                }
            });

            RequestExecutor.submit(request);
            acquireMessagesLock();
        }
    }

    /**
     * Null entries are skipped and count as neither success nor failure. For example, [true, null,
     * false] gives false and [true, null] gives true; an empty list gives true.
     */
    public final void onSyncComplete(ArrayList<Boolean> valueArray) {
        // first verify all dialog saving requests has been succeeded
        boolean res = true;
        for (Boolean value : valueArray) {
            if (value != null) {
                res &= value;
            }
        }
        if (res) {
            notifySuccess();
        } else {
            // Passes null, so notifyFailure substitutes a generic exception.
            notifyFailure(null);
        }
    }

    public final void notifyFailure(Exception e) {
        // The lock is released before the callback, whether or not a callback is set. A null
        // exception is replaced, so onTaskError never receives null.
        releaseMessagesLock();

        if (callback != null) {
            if (e == null) {
                e = new Exception("unexpected QueryMessages");
            }
            callback.onTaskError(TaskType.QUERY_MESSAGES, e);
        }
    }

    public final void notifySuccess() {
        releaseMessagesLock();

        if (callback != null) {
            callback.onTaskSuccess();
        }
    }

    public final void releaseMessagesLock() {
        // Locks are keyed by conversationId. Release and acquire both skip an empty ID, so they
        // stay paired.
        if (!TextUtils.isEmpty(conversationId)) {
            appState.locks.release(conversationId);
        }
    }

    public final void acquireMessagesLock() {
        if (!TextUtils.isEmpty(conversationId)) {
            appState.locks.acquire(conversationId);
        }
    }

    /**
     * Groups the messages by dialog ID and stores each group.
     *
     * @param list the parsed messages
     */
    public final void dispatchMessages(ArrayList<ServerEvent> list) {
        final Map<String, ArrayList<ServerEvent>> eventsByDialog = new HashMap<>();

        // the command's own dialog is always included, even without messages
        eventsByDialog.put(dialogId, new ArrayList<>());

        for (final ServerEvent event : list) {

            // Events without a dialog ID are given the conversation ID, so they group under that
            // key, which can differ from dialogId.
            if (TextUtils.isEmpty(event.dialogId)) {
                Logger.instance.error("QueryMessagesINCACommand", FlowTag.DIALOGS, ErrorCode.ERR_000000CD, "Dialog ID of message is empty after fetching from INCA");
                event.dialogId = conversationId;
            }

            // create a new array for all dialogs if need
            if (!eventsByDialog.containsKey(event.dialogId)) {
                eventsByDialog.put(event.dialogId, new ArrayList<>());
            }

            // add currentEvent to the matching dialog array
            eventsByDialog.get(event.dialogId).add(event);
        }

        final Synchronizer synchronizer = new Synchronizer(this::onSyncComplete);
        for (final Map.Entry<String, ArrayList<ServerEvent>> entry : eventsByDialog.entrySet()) {
            // One ticket per group is created before that group's store call. The store outcome
            // delivers true or false on it.
            final Synchronizer.Ticket ticket = synchronizer.createTicket();
            final ArrayList<ServerEvent> val = entry.getValue();
            if (val.isEmpty()) {
                Logger.instance.error("QueryMessagesINCACommand", FlowTag.DIALOGS, ErrorCode.ERR_000000CE, "Received empty messages list.");
            }
            appState.messages.storeMessages(entry.getKey(), val, true, false, new ICallback<DialogData, Exception>() {

                @Override
                public void onError(Exception exception) {
                    handleError(exception);
                }

                @Override
                public void onSuccess(DialogData data) {
                    handleDialogResult(data);
                }

                protected void handleDialogResult(DialogData data) {
                    ticket.tryDeliver(true);
                }

                protected void handleError(Exception error) {
                    ticket.tryDeliver(false);
                }
            });
        }
    }
}
