/*
 * Fetches an agent's profile from the account's configuration service, builds an agent user record
 * from it, stores that record and hands it to the callback. When a dialog ID is given, it also
 * reloads that dialog, pushes agent details and can refresh the UI. execute builds the URL from a
 * service domain and submits a GET; the two handlers run later from the request callback. A
 * per-dialog lock is taken right after submit and released by both the empty-body and success
 * paths of handleResponse and by handleError, so the dialog stays locked while the request is
 * outstanding.
 */
package app.messaging;

import android.text.TextUtils;

import com.evdedex.infra.Command;
import com.evdedex.infra.ICallback;

import app.errors.ErrorCode;
import app.http.executor.RequestExecutor;
import app.http.request.GetRequest;
import app.http.request.HttpRequest;
import app.logging.Logger;
import app.model.AgentDetailsParser;
import app.participant.Participant;

import data.UserData;

import sdk.SdkContext;

public class AgentProfileCommand implements Command {
    public String accountId;
    public String agentId;
    public String dialogId;
    /**
     * Read only inside the dialog query's callback, so it has no effect when dialogId is empty.
     */
    public boolean updateUi;
    public final SdkContext controller;

    /**
     * Optional: each path null-checks it. It receives the UserData on success, or an Exception for
     * an empty body or a request failure.
     */
    public ICallback callback;

    public AgentProfileCommand(SdkContext controller, final String accountId, final String agentID, final String conversationId, boolean updateUi) {
        this.accountId = accountId;
        this.agentId = agentID;
        this.dialogId = conversationId;
        this.updateUi = updateUi;
        this.controller = controller;
    }

    public AgentProfileCommand setCallback(ICallback callback) {
        this.callback = callback;
        return this;
    }

    @Override
    public void execute() {
        // The "acCdnDomain" entry supplies the host. An empty or null value makes execute a no-op:
        // no request, no lock and no callback.
        String domain = controller.accounts.getServiceDomain(accountId, "acCdnDomain");
        if (!TextUtils.isEmpty(domain)) {
            // The account ID and agent ID fill the two path slots in that order, after the domain.
            String path = String.format("https://%s/api/account/%s/configuration/le-users/users/%s", domain, accountId, agentId);
            Logger.instance.debug("AgentProfileRequest", "Getting agent details url " + path);

            HttpRequest request = new GetRequest(path);
            // 30000 ms, a 30-second timeout.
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

                // An empty body releases a dialog locked in execute and fails the callback.
                protected void handleResponse(String response) {
                    if (TextUtils.isEmpty(response)) {
                        unlockDialog();
                        if (callback != null) {
                            callback.onError(new Exception("Empty response"));
                        }
                        return;
                    }

                    Logger.instance.debug("AgentProfileRequest", "onSuccess with agent details " + response);

                    // unlock dialog
                    unlockDialog();
                    AgentDetailsParser details = new AgentDetailsParser(response);
                    // The user ID given here comes from the parsed body, but setUserId below
                    // overwrites it with the requested agentId. The saved record therefore carries
                    // the ID the command was built with.
                    final UserData user = new UserData(details.getUserId(), details.getFirstName(), Participant.ParticipantType.AGENT);
                    user.setNickname(details.getNickname());
                    user.setAccountId(accountId);
                    user.setAvatarUrl(details.getAvatarUrl());
                    user.setUserId(agentId);
                    user.setRole(details.getRole());
                    user.setDescription(details.getDescription());

                    // The user is saved in both places before the caller's callback receives it.
                    controller.eventHandler.storeUser(user);
                    controller.users.addUser(user);

                    if (callback != null) {
                        callback.onSuccess(user);
                    }

                    // Without a dialog ID the work ends after the callback: no dialog query, no
                    // agent-details push and no UI update.
                    if (TextUtils.isEmpty(dialogId)) {
                        Logger.instance.debug("AgentProfileRequest", "onResult: updating agent details. without conversation id.");
                        return;
                    }

                    // The post-query callback sends agent details only when the loaded dialog
                    // exists and its assigned agent equals agentId. The UI refresh depends on
                    // updateUi alone, even when the dialog is null.
                    controller.dialogStore.loadDialog(dialogId).setPostQueryCallback(dialog -> {
                        if (dialog != null && TextUtils.equals(dialog.getAssignedAgentId(), agentId)) {
                            Logger.instance.debug("AgentProfileRequest", "onResult: Calling agent details callback");
                            controller.sendAgentDetails(user, dialog.getAssignedAgentId());
                        }

                        Logger.instance.debug("AgentProfileRequest",
                                "got agent details " + "(" + agentId + ")" +
                                        " related to dialog ID: " + dialogId);

                        // update ui agent details!
                        if (updateUi) {
                            Logger.instance.debug("AgentProfileRequest", "Updating ui with agent details! ");
                            controller.messages.notifyDialogTimeRange(dialogId);
                        }
                    }).execute();
                }

                // Network and parse failures both arrive here; the dialog lock taken in execute is
                // released on this path.
                protected void handleError(Exception exception) {
                    Logger.instance.errorWithThrowable("AgentProfileRequest", ErrorCode.ERR_000000C6, "JSONException", exception);
                    unlockDialog();
                    if (callback != null) {
                        callback.onError(exception);
                    }
                }
            }); // end request callback

            RequestExecutor.submit(request);
            // The lock is taken only after a request was submitted, which pairs it with the
            // releases in the two handlers.
            lockDialog();
        }
    }

    /**
     * This method unlocks the dialog. We hold a lock until the request to get agent details is processed, and then release it.
     */
    private void unlockDialog() {
        // An empty dialogId means lockDialog took no lock, so release is skipped the same way.
        if (!TextUtils.isEmpty(dialogId)) {
            controller.locks.release(dialogId);
        }
    }

    /**
     * This method locks the dialog. We hold a lock until the request to get agent details is processed, and then release it.
     */
    private void lockDialog() {
        if (!TextUtils.isEmpty(dialogId)) {
            controller.locks.acquire(dialogId);
        }
    }

}
