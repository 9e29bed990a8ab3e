package app.utils;

import android.os.Handler;
import android.os.Looper;
import android.util.Patterns;

import androidx.annotation.NonNull;

import com.evdedex.infra.utils.LinkPreviewCallback;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import events.LinkPreview;
import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Reads the preview of the first link in a message: fetches the linked page and takes its title,
 * description, image and site name from the page's meta tags (Open Graph first, then the page's
 * title and description). The callback hears on the main thread: the fetched preview (never from
 * the cache, which the caller reads first), or, for a link that cannot be fetched or read, a
 * preview with an empty url.
 */
public class LinkPreviewFetcher {
    static final OkHttpClient client = new OkHttpClient.Builder().callTimeout(15, TimeUnit.SECONDS).build();
    static final Pattern META = Pattern.compile("<meta\\s[^>]*>", Pattern.CASE_INSENSITIVE);
    static final Pattern ATTRIBUTE = Pattern.compile("([\\w:-]+)\\s*=\\s*(\"[^\"]*\"|'[^']*'|[^\\s>]+)");
    static final Pattern TITLE = Pattern.compile("<title[^>]*>(.*?)</title>", Pattern.CASE_INSENSITIVE | Pattern.DOTALL);

    public final Handler mainHandler = new Handler(Looper.getMainLooper());

    /** The first web address in the text, the key of its preview ("" when the text holds none). */
    public static String keyOf(String text) {
        Matcher link = Patterns.WEB_URL.matcher(text == null ? "" : text);
        return link.find() ? link.group() : "";
    }

    public void start(LinkPreviewCallback callback, String text) {
        String key = keyOf(text);
        callback.onLoadStart();
        HttpUrl url = HttpUrl.parse(key.contains("://") ? key : "http://" + key);
        if (url == null) {
            deliver(callback, failed(text));
            return;
        }
        client.newCall(new Request.Builder().url(url).build()).enqueue(new Callback() {
            @Override
            public void onFailure(@NonNull Call call, @NonNull IOException e) {
                deliver(callback, failed(text));
            }

            @Override
            public void onResponse(@NonNull Call call, @NonNull Response response) throws IOException {
                try (Response page = response) {
                    deliver(callback, page.isSuccessful() && page.body() != null
                            ? read(key, page.request().url(), page.body().string()) : failed(text));
                }
            }
        });
    }

    public void deliver(LinkPreviewCallback callback, LinkPreview preview) {
        mainHandler.post(() -> callback.onPreviewLoaded(preview, false));
    }

    public static LinkPreview failed(String text) {
        return new LinkPreview("", text, "", "", "", "");
    }

    /** The preview that the page's meta tags give (url: the link as the message wrote it; originalUrl: the page's address). */
    public static LinkPreview read(String key, HttpUrl pageUrl, String html) {
        Map<String, String> meta = new HashMap<>();
        Matcher tag = META.matcher(html);
        while (tag.find()) {
            Map<String, String> attributes = new HashMap<>();
            Matcher attribute = ATTRIBUTE.matcher(tag.group());
            while (attribute.find()) {
                String value = attribute.group(2);
                if (value.startsWith("\"") || value.startsWith("'")) value = value.substring(1, value.length() - 1);
                attributes.put(attribute.group(1).toLowerCase(), value);
            }
            String name = attributes.containsKey("property") ? attributes.get("property") : attributes.get("name");
            if (name != null && attributes.containsKey("content") && !meta.containsKey(name.toLowerCase())) {
                meta.put(name.toLowerCase(), attributes.get("content").trim());
            }
        }
        Matcher title = TITLE.matcher(html);
        return new LinkPreview(key, pageUrl.toString(),
                first(meta.get("og:title"), title.find() ? title.group(1).trim() : null),
                first(meta.get("og:description"), meta.get("description")),
                first(meta.get("og:image"), null),
                first(meta.get("og:site_name"), pageUrl.host()));
    }

    static String first(String value, String otherwise) {
        return value != null && !value.isEmpty() ? value : otherwise == null ? "" : otherwise;
    }
}
