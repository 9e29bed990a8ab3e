package com.evdedex.monitoring;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.evdedex.monitoring.sdk.callbacks.EngagementCallback;
import com.selvilor.specialtyrx.R;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.util.List;

import engagement.IssuerCredentials;
import engagement.Session;
import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * The monitoring SDK's entry: asks the engagement service which campaign and engagement serve the
 * consumer at the given entry points, with the monitoring session and visitor they belong to.
 */
public final class Monitoring {

    private static final MediaType JSON = MediaType.get("application/json; charset=utf-8");
    private static final OkHttpClient client = new OkHttpClient();

    private Monitoring() {
    }

    /**
     * POSTs the consumer identities, entry points and engagement attributes to the engagement URL
     * (string monitoring_engagement_url); the callback runs on the main thread.
     */
    public static void getEngagement(Context context, List<IssuerCredentials> identities, MonitoringParams params,
                                     EngagementCallback callback) {
        Handler main = new Handler(Looper.getMainLooper());
        Request request;
        try {
            JSONArray consumers = new JSONArray();
            for (IssuerCredentials identity : identities) {
                consumers.put(new JSONObject().put("consumerId", identity.getConsumerId())
                        .put("issuer", identity.getIssuer()));
            }
            JSONObject body = new JSONObject()
                    .put("pageId", params.pageId)
                    .put("identities", consumers)
                    .put("entryPoints", params.entryPoints)
                    .put("engagementAttributes", params.engagementAttributes);
            request = new Request.Builder()
                    .url(context.getString(R.string.monitoring_engagement_url))
                    .post(RequestBody.create(body.toString(), JSON))
                    .build();
        } catch (JSONException | IllegalArgumentException e) {
            main.post(() -> callback.onError(MonitoringErrorType.REQUEST_FAILED, e));
            return;
        }
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                main.post(() -> callback.onError(MonitoringErrorType.REQUEST_FAILED, e));
            }

            @Override
            public void onResponse(Call call, Response response) {
                try (Response r = response) {
                    if (!r.isSuccessful()) {
                        IOException e = new IOException("engagement request failed: HTTP " + r.code());
                        main.post(() -> callback.onError(MonitoringErrorType.REQUEST_FAILED, e));
                        return;
                    }
                    Session session = Session.Companion.fromJson(r.body().string());
                    main.post(() -> callback.onSuccess(session));
                } catch (Exception e) {
                    // an unreadable body, or JSON without the session ids
                    main.post(() -> callback.onError(MonitoringErrorType.INVALID_RESPONSE, e));
                }
            }
        });
    }
}
