/*
 * Refreshes the session token through Volley and reports each outcome as broadcasts limited to
 * this package. A caller sets refreshType, then calls refreshToken directly or startRefreshTimer,
 * which posts refreshRunnable once after the delay; refreshToken checks shouldRefresh and MFA
 * state before queuing a TokenRefreshRequest whose result reaches onRefreshSuccess or
 * onRefreshError. Success stores the new access token, records the refresh and restarts the
 * session timer; failure broadcasts the parsed error and a logout. The timer does not repeat on
 * its own.
 */
package app.session2;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.selvilor.specialtyrx.SpecialtyRxApp;
import com.selvilor.specialtyrx.api.models.response.TokenRefreshResponse;
import com.selvilor.specialtyrx.data.dao.AppDataStore;
import com.selvilor.specialtyrx.receivers.BackgroundBroadcastReceiver;

import app.support.DateUtils3;
import app.support.ErrorCodeParser;

import java.util.Date;

import analytics.PerformanceTracer;

import app.network3.VolleyRequestManager;

import app.service.request.RefreshTokenRequest;

import app.request.TokenRefreshRequest;

public class  TokenRefreshService {

    public static final String TAG = "o5.d";
    /**
     * Delay in milliseconds for postDelayed: 420000 ms is seven minutes.
     */
    private static final int REFRESH_INTERVAL = 420000;
    public Context context;
    /**
     * Built with the no-argument Handler constructor, which binds to the Looper of the
     * constructing thread, so this object must be created on a thread that has one.
     */
    public final Handler handler = new Handler();
    /**
     * Bound once at construction so postDelayed and removeCallbacks see the same Runnable
     * instance; a fresh method reference at each call would not match and could not be removed.
     */
    public final Runnable refreshRunnable = this::runRefresh;

    public PerformanceTracer tokenRepository;
    /**
     * Starts at -1, which hits the default switch case in refreshToken and returns, so nothing is
     * sent until setRefreshType stores 1, 2, 3 or 4.
     */
    public int refreshType = - 1;
    public Response.Listener<TokenRefreshResponse> successListener = this::onRefreshSuccess;
    public Response.ErrorListener errorListener = this::onRefreshError;
    public String lastUrl;

    public TokenRefreshService(Context context, PerformanceTracer tokenRepository) {
        this.context = context;
        this.tokenRepository = tokenRepository;
    }

    public void refreshToken() {
        Log.d(TAG, "===>>> refresh service is calling");
        if (context == null) return;
        AppDataStore appDataStore = AppDataStore.getInstance();
        VolleyRequestManager manager = VolleyRequestManager.getInstance(context);
        RefreshTokenRequest request = null;
        String deviceId = null;

        // Type 1 sends the stored refresh token as the request's deviceId; types 2 to 4 send null;
        // any other value ends the call with neither a request nor a broadcast.
        switch (refreshType) {
            case 1:
                deviceId = appDataStore.getRefreshToken();
                break;
            case 2:
            case 3:
            case 4:
                break;
            default:
                return;
        }

        if (shouldRefresh(refreshType)) {
            Log.e("isMfa@@@@@@Token",""+AppDataStore.getInstance().isMfaEnabled() + AppDataStore.getInstance().isMfaPending());
            Log.e("isMfa@@@@@@Token",""+(AppDataStore.getInstance().isMfaEnabled() && AppDataStore.getInstance().isMfaPending()));
            // With MFA both enabled and pending, no request is built: the app is told through
            // refreshTokenMfa instead, and request stays null so the check after this block
            // returns.
            if (AppDataStore.getInstance().isMfaEnabled() && AppDataStore.getInstance().isMfaPending()){
                Intent intent = new Intent();
                intent.setAction("refreshTokenMfa");
                if (context == null) {
                    Log.w(TAG, "Context is null, cannot broadcast refreshTokenMfa");
                } else {
                    // Sent within the app, where home's receivers are registered. If it throws,
                    // a system broadcast restricted to the package's RECEIVE_REFRESH_TOKEN_MFA
                    // permission is sent instead, so only holders of that permission receive it.
                    try {
                        sendAppBroadcast(context, intent);
                    } catch (Exception e) {
                        try {
                            context.sendBroadcast(intent, context.getPackageName() + ".RECEIVE_REFRESH_TOKEN_MFA");
                        } catch (Exception e2) {
                            Log.w(TAG, "Failed to send refreshTokenMfa broadcast", e2);
                        }
                    }
                }
            }else {
                request = new RefreshTokenRequest(deviceId, refreshType);
            }
        }

        if (request == null) return;
        Request<?> volleyRequest = new TokenRefreshRequest(
            manager.getXmlAdapter(),
            request,
            successListener,
            errorListener
        );
        lastUrl = volleyRequest.getUrl();
        // DefaultRetryPolicy here means a 35000 ms timeout, one retry and a backoff multiplier of
        // 1.0, so the retry keeps the same 35000 ms timeout.
        manager.addRequest(volleyRequest).setRetryPolicy(
            new DefaultRetryPolicy(35000, 1, 1.0f)
        );
    }

    public final void runRefresh() {
        Log.e("o5.d", "===>>> calling fresh task");
        refreshToken();
    }

    // Handles a successful token refresh response
    public final void onRefreshSuccess(TokenRefreshResponse response) {
        String desc = response.getStatusDesc();

        Intent intent = new Intent();
        intent.setAction("firebasetrash");

        if (!TextUtils.isEmpty(desc)) {
            intent.putExtra("messageStatus", desc);
        } else {
            intent.putExtra("messageStatus", "Unknown Exception");
        }
        // ResponseCode is a String here, while onRefreshError stores an int under the same key, so
        // a receiver must read it with the type used by the path that sent it.
        intent.putExtra("ResponseCode", "0000");
        sendAppBroadcast(context, intent);


        ErrorCodeParser.setAuthCookies(response.getmHeader().getAccessToken());
        AppDataStore.getInstance().markRefreshed();

        // Explicit intent aimed at BackgroundBroadcastReceiver; its status description falls back
        // to "Unknown error", not the "Unknown Exception" used in the first broadcast.
        Intent forgroundRefreshIntent = new Intent(context, BackgroundBroadcastReceiver.class);
        forgroundRefreshIntent.setAction("com.selvilor.specialtyrx.broadcast.action.refresh");
        forgroundRefreshIntent.putExtra(
            "key_status_code",
            response.getStatusCode()
        );
        forgroundRefreshIntent.putExtra(
            "key_status_desc",
            !TextUtils.isEmpty(desc) ? desc : "Unknown error"
        );
        forgroundRefreshIntent.putExtra(
            "key_token_type",
            response.getTokenType()
        );
        sendAppBroadcast(context, forgroundRefreshIntent);

        SpecialtyRxApp.getInstance().resetSessionTimer(1);
    }

    public final void onRefreshError(VolleyError error) {
        // Everything sits in one try block so a failure while parsing or broadcasting is logged
        // instead of propagating out of the Volley error callback.
        try {
            String message = error != null ? error.getMessage() : null;
            if (TextUtils.isEmpty(message)) {
                message = "Unknown error";
            }

            ErrorCodeParser.ParsedError parsed = ErrorCodeParser.parse(message);
            // -1 marks a message ErrorCodeParser returned null for; for example, a null error
            // gives message "Unknown error", and if that parses to null, code is -1 and no
            // key_token_type extra is added.
            int code = parsed != null ? parsed.getCode() : -1;

            // Prefer service context; fall back to application context if needed
            Context ctx = (context != null) ? context : SpecialtyRxApp.getInstance();

            // Broadcast 1: status message to any listeners currently registered
            Intent tokenErrorIntent = new Intent("firebasetrash");
            tokenErrorIntent.putExtra("messageStatus", message);
            tokenErrorIntent.putExtra("ResponseCode", code);
            sendAppBroadcast(ctx, tokenErrorIntent);

            // Broadcast 2: logout request
            sendAppBroadcast(ctx, new Intent("logout"));

            // Broadcast 3: Structured refresh result for background receiver
            Intent backgroundErrorIntent = new Intent(
                "com.selvilor.specialtyrx.broadcast.action.refresh"
            );
            backgroundErrorIntent.putExtra(
                "key_status_code",
                code
            );
            backgroundErrorIntent.putExtra(
                "key_status_desc",
                message
            );
            if (parsed != null) {
                backgroundErrorIntent.putExtra(
                    "key_token_type",
                    parsed.getTokenType()
                );
            }
            sendAppBroadcast(ctx, backgroundErrorIntent);

        } catch (Exception e) {
            Log.e(TAG, "Error handling token refresh failure", e);
        }
    }

    /**
     * Home registers its "refreshTokenMfa", "logout" and "firebasetrash" receivers on the context,
     * so the outcome goes out as an app-internal broadcast (limited to this package).
     */
    public static void sendAppBroadcast(Context ctx, Intent intent) {
        // setPackage limits delivery to receivers in this app's package and also changes the
        // caller's Intent object itself.
        ctx.sendBroadcast(intent.setPackage(ctx.getPackageName()));
    }

    public void setRefreshType(int type) {
        refreshType = type;
    }

    public final boolean shouldRefresh(int refreshType) {
        // When the session is not active the refresh proceeds at once, skipping both the type-1
        // timing check and the two-minute minimum.
        if (!SpecialtyRxApp.getInstance().isSessionActive()) return true;

        AppDataStore appDataStore = AppDataStore.getInstance();
        // For type 1 before its refresh time has elapsed, any pending timer run is cancelled, so a
        // later timed refresh needs startRefreshTimer again.
        if (refreshType == 1 && !appDataStore.hasRefreshTimeElapsed()) {
            handler.removeCallbacks(refreshRunnable);
            return false;
        }

        Date lastRefresh = appDataStore.getLastRefreshTime();
        double minutesAgo = DateUtils3.minutesBetweenDates(new Date(), lastRefresh);

        // Example: if the helper yields 1.5 minutes, this check fails and false is returned; 2.0
        // or more lets the refresh go ahead.
        if (minutesAgo >= Double.valueOf(2.0)) {
            return true;
        }

        Log.d(TAG, "Minimum time has not elapsed between token refreshes");
        return false;
    }

    public void startRefreshTimer() {
        Log.e(TAG, "===>>> called startRefreshTokenTimer");
        // Posts a single delayed run; calling this twice queues two, and removeCallbacks in
        // shouldRefresh drops every pending copy.
        handler.postDelayed(refreshRunnable, REFRESH_INTERVAL);
    }


}
