/*
 * Fetches closed conversations for an account from the messaging-history service, page by page,
 * and delivers the accumulated list. The constructor clamps the time window, answers at once with
 * an empty list when the window is too old or empty, and otherwise prebuilds the first page URL.
 * execute sends one page. When the response has a next token, it replaces requestUrl with that
 * token and calls itself again, appending to the shared conversations list. The context's fetching
 * flag is set before each page and cleared on each terminal response path.
 */
package app.messaging;

import android.net.Uri;
import android.text.TextUtils;

import com.evdedex.infra.Command;
import com.evdedex.infra.ICallback;

import java.util.ArrayList;

import app.errors.ErrorCode;
import app.http.executor.RequestExecutor;
import app.http.request.GetRequest;
import app.http.request.HttpRequest;
import app.logging.Logger;

import app.model.BrandConfig;
import app.model.ConversationsPage;

import sdk.SdkContext;

public class IncaConversationsListCommand implements Command {

    public final long startFrom;
    /**
     * May be raised to the oldest allowed time even when the constructor aborts.
     */
    public long startTo;

    public String requestUrl;
    public ICallback callback;

    /**
     * Collects results across pages. If a later page fails, the pages gathered so far are still
     * returned.
     */
    public ArrayList conversations = new ArrayList<>();

    public String accountId;

    public final SdkContext context;

    /**
     * from is the offset of the first page only; later pages use the server's next token as the
     * whole URL.
     */
    public IncaConversationsListCommand(SdkContext context, final String accountId, long startFrom, long startTo, long from, ICallback callback) {
        this.accountId = accountId;
        this.context = context;
        this.callback = callback;
        // history is only available for roughly the last 13 months
        long oldestAllowed = System.currentTimeMillis() - 34070400000L;
        // Clamping only raises startFrom; a later value is kept as given.
        if (startFrom < oldestAllowed) {
            startFrom = oldestAllowed;
        }
        this.startFrom = startFrom;
        this.startTo = startTo;
        // When even the window end is older than the limit, the callback gets an empty list inside
        // the constructor. requestUrl stays unset, so a later execute returns without a request.
        if (startTo < oldestAllowed) {
            this.startTo = oldestAllowed;
            Logger.instance.warning("IncaGetConversationsListRequest", "Got startTo that is older than 13 months ago. aborting...");
            callback.onSuccess(new ArrayList() {
            });
            return;
        }
        // Compares the clamped startFrom with the caller's startTo, so a zero-length window is
        // answered with an empty list without a request.
        if (startTo == startFrom) {
            Logger.instance.warning("IncaGetConversationsListRequest", "start to == start from , no need to bring data");
            callback.onSuccess(new ArrayList() {
            });
            return;
        }

        String msgHistoryDomain = context.accounts.getServiceDomain(this.accountId, "msgHist");
        // With no "msgHist" domain, requestUrl stays null. execute then only logs, and the
        // callback is never called.
        if (!TextUtils.isEmpty(msgHistoryDomain)) {
            String path = String.format("https://%s/messaging_history/api/account/%s/conversations/consumer/metadata/%s", msgHistoryDomain, this.accountId, "search");

            // With offset 0, limit 100 and descending start sort, this asks for the newest 100
            // closed conversations in the window.
            path = Uri.parse(path)
                    .buildUpon()
                    .appendQueryParameter("state", "close")
                    .appendQueryParameter("startFrom", String.valueOf(startFrom))
                    .appendQueryParameter("startTo", String.valueOf(this.startTo))
                    .appendQueryParameter("offset", String.valueOf(from))
                    .appendQueryParameter("limit", String.valueOf(100))
                    .appendQueryParameter("sort", "start:desc")
                    .appendQueryParameter("source", "SDK_Android_History")
                    .build()
                    .toString();

            this.requestUrl = path;
        }
    }

    @Override
    public void execute() {
        if (TextUtils.isEmpty(requestUrl)) {
            Logger.instance.debug("IncaGetConversationsListRequest", "mRequestUrl is empty");
            return;
        }

        BrandConfig accountData = context.accounts.getBrandConfig(accountId);
        // Returns without a request and without calling the callback.
        if (accountData == null) {
            Logger.instance.debug("IncaGetConversationsListRequest", "mAccountsController is empty");
            return;
        }

        context.setFetching(true);
        Logger.instance.debug("IncaGetConversationsListRequest", "Getting inca conversation list url " + requestUrl);

        HttpRequest request = new GetRequest(requestUrl);
        // The access token goes in a bearer Authorization header, and the account's parameters are
        // added as query parameters.
        request.addHeader("Authorization", "Bearer " + accountData.getAccessToken());
        request.setQueryParams(context.accounts.getParameters(accountId));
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

                try {
                    Logger.instance.debug("IncaGetConversationsListRequest", "onSuccess with INCA history response details " + response);

                    if (TextUtils.isEmpty(response)) {
                        context.setFetching(false);
                        callback.onError(new Exception("Empty response"));
                        return;
                    }

                    ConversationsPage conversationsArray = new ConversationsPage(response);


                    if (conversationsArray.getConversations() == null) {
                        context.setFetching(false);
                        callback.onError(new Exception("Empty conversation list from INCA"));
                        return;
                    }
                    Logger.instance.debug("IncaGetConversationsListRequest", "onSuccess with INCA history: got " + conversationsArray.getConversations().size() + " num of total conversations: " + conversationsArray.getTotal());
                    conversations.addAll(conversationsArray.getConversations());
                    if (!TextUtils.isEmpty(conversationsArray.nextToken)) {
                        // The token replaces the whole URL. The recursive execute reads the brand
                        // config and token again for each page.
                        requestUrl = conversationsArray.nextToken;
                        Logger.instance.debug("IncaGetConversationsListRequest", "More results available, sending next request...");
                        execute();
                    } else {
                        context.setFetching(false);
                        callback.onSuccess(conversations);
                    }
                } catch (Exception exc) {
                    context.setFetching(false);
                    Logger.instance.errorWithThrowable("IncaGetConversationsListRequest", ErrorCode.ERR_000000C4, "Error parsing inca conversation list.", exc);
                    callback.onError(exc);
                }

            }

            protected void handleError(Exception exception) {
                Logger.instance.errorWithThrowable("IncaGetConversationsListRequest", ErrorCode.ERR_000000C5, "Exception running inca conversation list.", exception);
                context.setFetching(false);
                // A failed page after at least one page with conversations is reported as success
                // with what was gathered. Only a failure with nothing collected reaches onError.
                if (conversations.isEmpty()) {
                    callback.onError(exception);
                } else {
                    callback.onSuccess(conversations);
                }
            }
        });

        RequestExecutor.submit(request);
    }
}
