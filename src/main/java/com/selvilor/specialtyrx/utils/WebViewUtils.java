/*
 * Guards web views: isValidHostName admits file URLs and otherwise checks the host against a list
 * read once from the validWebviewHosts.json asset, and setJavaScriptEnabled tightens a WebView's
 * settings before applying the requested JavaScript state. The list is cached in a static field
 * and loaded lazily; if loading fails the field stays null, non-file URLs are rejected, and
 * loading is retried on the next call.
 */
package com.selvilor.specialtyrx.utils;

import android.content.Context;
import android.net.Uri;
import android.util.Log;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.selvilor.specialtyrx.SpecialtyRxApp;

import java.io.IOException;
import java.io.InputStream;
import java.util.Locale;
import java.util.Map;
import java.util.WeakHashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class WebViewUtils {

    private static final String TAG = WebViewUtils.class.getName();
    private static JSONObject whitelistedHosts;

    public static boolean isValidHostName(String url) {
        Uri uri = Uri.parse(url);
        Map<String, String> headerWithUrl = new WeakHashMap<>();
        if (uri == null) return false;
        if ("file".equalsIgnoreCase(uri.getScheme()))
            return true;

        String host = uri.getHost();
        if (null == whitelistedHosts) loadWhiteListedHosts();
        if(null != whitelistedHosts) {
            try {
                // A missing "whiteListedWebviewHosts" key is logged and the URL rejected.
                JSONArray hosts = whitelistedHosts.getJSONArray("whiteListedWebviewHosts");
                for (int i=0; i < hosts.length(); i++) {
                    // A URL without a host, such as "mailto:", never matches.
                    if (null!=host && matchesHost(host, hosts.getString(i))) return true;
                }
            } catch (JSONException e) {
                Log.e(TAG, "Caught error while parsing JSON!" , e);
            }
        }
        return false;
    }

    private static boolean matchesHost(String host, String allowed) {
        // Case-insensitive; an entry starting with "." matches only subdomains, while a plain
        // entry matches itself and its subdomains, so "example.com" accepts "a.example.com" but
        // not "badexample.com".
        if (allowed == null || allowed.isEmpty()) return false;
        String h = host.toLowerCase(Locale.ROOT);
        String a = allowed.toLowerCase(Locale.ROOT);
        if (a.startsWith(".")) return h.endsWith(a);
        return h.equals(a) || h.endsWith("." + a);
    }

    private static void loadWhiteListedHosts() {
        InputStream is = null;
        try {
            is = SpecialtyRxApp.getInstance().getAssets().open("validWebviewHosts.json");
            int size = is.available();
            byte[] buffer = new byte[size];
            is.read(buffer);
            is.close();
            String json = new String(buffer, "utf-8");
            whitelistedHosts = new JSONObject(json);

        } catch (IOException | JSONException | NullPointerException e) {
            Log.e(TAG, "Caught error while parsing JSON!" , e);
        }
        finally {
            if (null != is) {
                try {
                    is.close();
                } catch (IOException e) {
                    Log.e(TAG, "Caught error while closing file!" , e);
                }
            }
        }
    }

    public static void setJavaScriptEnabled(WebView webView, boolean isEnable, Context context) {
        if( webView == null) return;
        WebSettings settings = webView.getSettings();
        // File access, automatic windows, cross-origin file access and mixed content are turned
        // off before JavaScript is set to isEnable; the Throwable catch keeps platforms lacking
        // setSafeBrowsingEnabled from crashing.
        settings.setJavaScriptEnabled(false);
        settings.setAllowFileAccess(false);
        settings.setJavaScriptCanOpenWindowsAutomatically(false);
        settings.setAllowFileAccessFromFileURLs(false);
        settings.setAllowUniversalAccessFromFileURLs(false);
        settings.setMixedContentMode(WebSettings.MIXED_CONTENT_NEVER_ALLOW);
        try {
            settings.setSafeBrowsingEnabled(true);
        } catch (Throwable th) {
        }

        settings.setJavaScriptEnabled(isEnable);
    }

}
