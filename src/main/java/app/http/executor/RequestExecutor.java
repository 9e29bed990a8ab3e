package app.http.executor;

import android.net.Uri;
import android.util.Pair;

import app.http.request.HttpRequest;
import app.logging.Logger;
import app.request2.NameValueBuilder;

import com.evdedex.infra.network.http.body.HttpRequestBody;

import java.io.IOException;
import java.util.List;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * Sends the SDK's HTTP requests with OkHttp and hands each answer to the request (onResponse) or
 * its failure (onError). The request's query parameters are added to its URL.
 */
public abstract class RequestExecutor {
    public static final OkHttpClient client = new OkHttpClient();

    public static void execute(HttpRequest request) {
        submit(request);
    }

    public static void submit(final HttpRequest request) {
        final Request okRequest;
        try {
            okRequest = build(request);
        } catch (Exception e) {
            request.onError(e);
            return;
        }
        OkHttpClient requestClient = client.newBuilder()
                .callTimeout(request.getTimeout(), TimeUnit.MILLISECONDS)
                .build();
        requestClient.newCall(okRequest).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                request.onError(e);
            }

            @Override
            public void onResponse(Call call, Response response) {
                request.onResponse(response);
            }
        });
    }

    public static Request build(HttpRequest request) {
        Uri.Builder uri = Uri.parse(request.getUrl()).buildUpon();
        List params = request.getQueryParams();
        if (params != null) {
            for (Object param : params) {
                if (param instanceof NameValueBuilder) {
                    uri.appendQueryParameter(((NameValueBuilder) param).getName(), ((NameValueBuilder) param).getValue());
                } else if (param instanceof Pair) {
                    uri.appendQueryParameter(String.valueOf(((Pair) param).first), String.valueOf(((Pair) param).second));
                }
            }
        }
        Request.Builder builder = new Request.Builder().url(uri.build().toString());
        for (Object header : request.getHeaders()) {
            Pair pair = (Pair) header;
            if (pair.second != null) {
                builder.addHeader(String.valueOf(pair.first), String.valueOf(pair.second));
            }
        }
        RequestBody body = null;
        HttpRequestBody requestBody = request.getBody();
        if (requestBody != null) {
            MediaType type = MediaType.parse(requestBody.getContentType());
            Object content = requestBody.get();
            body = content instanceof byte[]
                    ? RequestBody.create((byte[]) content, type)
                    : RequestBody.create(String.valueOf(content), type);
        }
        Logger.instance.debug("RequestExecutor", request.getMethod() + " " + request.getUrl());
        switch (request.getMethod()) {
            case POST:
                builder.post(body != null ? body : RequestBody.create(new byte[0], null));
                break;
            case PUT:
                builder.put(body != null ? body : RequestBody.create(new byte[0], null));
                break;
            case HEAD:
                builder.head();
                break;
            default:
                builder.get();
                break;
        }
        return builder.build();
    }
}
