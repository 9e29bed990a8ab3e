/*
 * Encrypts a card number or password by loading a bundled HTML page into an off-screen WebView
 * with JavaScript enabled, and exposes this object to the page as JSReceiver. Each encrypt method
 * reads its asset template and substitutes placeholders for the value, an environment name and a
 * key chosen by the env_name resource. The result comes back asynchronously through
 * receiveEncryptedDate, which hands it to the listener given to the constructor.
 */
package com.selvilor.specialtyrx.utils;

import android.content.Context;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

import com.selvilor.specialtyrx.R;
import com.selvilor.specialtyrx.ui.interfaces.ReceiveEncryptedDataInterface;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

public class EncryptionHelper {

    private Context context;
    private String ENV_PROD = "prod";
    /**
     * Overwritten by every call to encryptValue or doPasswordEncryption, so its initial value is
     * seen only before the first call.
     */
    private String env = "prod";
    /**
     * Set by encryptValue and doPasswordEncryption, where each call replaces the previous one;
     * clearWebview clears it and drops it.
     */
    private WebView webView = null;
    private ReceiveEncryptedDataInterface receiveEncryptedDataInterface;

    public EncryptionHelper(Context context, ReceiveEncryptedDataInterface receiveEncryptedDataInterface){
        this.context = context;
        this.receiveEncryptedDataInterface = receiveEncryptedDataInterface;
    }

    public void encryptValue(String creditCardValue) throws IOException {
        // The platform requires WebViews to be created and used on the UI thread, so this method
        // must be called from it.
        webView = new WebView(context);
        webView.setWebChromeClient(new WebChromeClient());

        webView.getSettings().setDomStorageEnabled(true);
        WebViewUtils.setJavaScriptEnabled(webView, true, this.context);
        webView.getSettings().setAllowFileAccess(false);
        // Exposes this object to page script as JSReceiver so the page can call
        // receiveEncryptedDate with its result.
        webView.addJavascriptInterface(this, "JSReceiver");

        InputStream inputStream = context.getAssets().open("encryption/index.html");
        BufferedReader in = new BufferedReader(new InputStreamReader(inputStream, "UTF-8"));
        String str;
        StringBuilder buf = new StringBuilder();
        // readLine strips line terminators and the lines are joined with nothing between them, so
        // the template must not depend on newlines, for example for line comments in inline
        // script.
        while ((str = in.readLine()) != null) {
            buf.append(str);
        }
        in.close();
        String data = buf.toString();
        // String.replace swaps every occurrence literally, and the card number is inserted as
        // given.
        data = data.replace("#cardnumber#", creditCardValue);

        // An env_name of prod, in any case, selects prod; any other value selects qa.
        if(ENV_PROD.equalsIgnoreCase(this.context.getResources().getString(R.string.env_name))) {
            env = "prod";
        } else {
            env = "qa";
        }
        data = data.replace("#key#", this.context.getString(R.string.encryption_key));
        data = data.replace("#environment#", env);
        // Using the asset folder as base URL lets relative references in the template resolve to
        // files next to it.
        webView.loadDataWithBaseURL("file:///android_asset/encryption/", data, "text/html", "UTF/8", null);
    }

    public void doPasswordEncryption(String passwordValue) throws IOException {

        webView = new WebView(context);
        webView.setWebChromeClient(new WebChromeClient());

        webView.getSettings().setDomStorageEnabled(true);
        WebViewUtils.setJavaScriptEnabled(webView, true, this.context);
        webView.getSettings().setAllowFileAccess(false);
        webView.addJavascriptInterface(this, "JSReceiver");

        InputStream inputStream = context.getAssets().open("encryption/encrypt_password.html");
        BufferedReader in = new BufferedReader(new InputStreamReader(inputStream, "UTF-8"));
        String str;
        StringBuilder buf = new StringBuilder();
        while ((str = in.readLine()) != null) {
            buf.append(str);
        }
        in.close();
        String data = buf.toString();
        // The password goes through escapeForScript before insertion.
        data = data.replace("#password#", escapeForScript(passwordValue));

        // Same prod/qa choice as encryptValue, but each branch also inserts its own key string,
        // and the environment placeholder here is #env#.
        if(ENV_PROD.equalsIgnoreCase(this.context.getResources().getString(R.string.env_name))) {
            env = "prod";
            data = data.replace("#key#", "zntofnbbE5R1GcOMQ1XS_DYxyUg-ZOj0ijsJ1wL9ZG0uKa0t9jBgMO_GQx1zJRbrcJzVfmelUdQPPrOzXZYa46w34ZRALw3Ta0bA7nfjuYTRu19J3T5ftAcSCIX-NeWbdSx7BFAtQCuHV3FwwDSJHislsHetmBKMoX1i38hXVpQSDBqkxiN5qkwzLBMpmsKBcB5xJHGGBUiNag2-mKElmKIjlSAb-hK8jRdPM6OQoYDdzbH6TX6GWn52wF3AWOLkDBXpccKKwdMaUNgyOToCO-D4-A0FvSn7pq1Yxn_Gy6BUsGXeulsrEfQ4ZFQdy5Lc4Ahnoc_Egcj8FgdR1vdRqQ");
        } else {
            env = "qa";
            data = data.replace("#key#", "t7Xn2memQmkRG8QFX1w0dTbFqDrt2mA2QbX1-VLDKmVBRRhf_38JhzwjwXMLpHb7xQGag3GU2AtoXhHBZpIk7adeUEqhyi4-LXIwBprEaT8Yx4bokUukiaD64Rgmw12NpZ_O8BBpEnn_Y80EAOswyhgNxT4LzUe0U6Wowp2nsNPN6tLZ5hWEv5o0mkdRbuXF5kp33uSCNgq67pWFFGWGHGBm0RyL9I4LDVWcxiPQ7cQp-qtC9UEmob2zwK2kzITKYMcxTAQrMs7nLKOP5Ym8RP2Vw3MByzWK6KGb3ZkhbyCsm-ElblDuRdZeQu-zmgPV2j4qxAZ8gET88icWX9IKOw");
        }
        data = data.replace("#env#", env);
        webView.loadDataWithBaseURL("file:///android_asset/encryption/", data, "text/html", "UTF/8", null);
    }

    /**
     * Method used for doing password encryption
     * @param passwordValue
     * @throws IOException
     */
    public void doMFAPasswordEncryption(String passwordValue) throws IOException {

        // A local WebView, not the field, so clearWebview does not reach the instance created
        // here.
        WebView webView = new WebView(context);
        webView.setWebChromeClient(new WebChromeClient());

        webView.getSettings().setDomStorageEnabled(true);
        WebViewUtils.setJavaScriptEnabled(webView, true, this.context);
        webView.getSettings().setAllowFileAccess(false);
        webView.addJavascriptInterface(this, "JSReceiver");

        // The raw env_name value goes into #env#, not normalized to prod or qa; only the key
        // choice compares it with prod.
        String env = context.getResources().getString(R.string.env_name);

        InputStream inputStream = context.getAssets().open("encryption/encrypt_password.html");
        BufferedReader in = new BufferedReader(new InputStreamReader(inputStream, "UTF-8"));
        String str;
        StringBuilder buf = new StringBuilder();
        while ((str = in.readLine()) != null) {
            buf.append(str);
        }
        in.close();
        String data = buf.toString();
        data = data.replace("#password#", escapeForScript(passwordValue));

        data = data.replace("#env#", env);

        if(env.equalsIgnoreCase("prod")) {
            data = data.replace("#key#","kFqpSKa1uv_LcT77Bx4JpBsHD4FMYI1j2MRe4dyqYCbJFni9f87oSUvpabirgDu061UQ2nE-hnpNA3pIhuZ5hY3AvHmzXxt0jqnrU8G0xrgfxmIF6oAAvj5rC82RH198K6FtlUSqwMv0aJVsmQjB7-G0sE2e3l-fm7ajv8f8D68fmOs2EbriTrNCC8ANVJS4Ai1Lxi3cTdeqmq_SkChEM184eRBMyibrJUE9UaiJHEUhvscwPfbS_dfnUxuo21PP9GtYeCoC2-ikD5-IJOYlRaQMn1QrGf15Jg0B4wKVZ7VEnZgyiwA3SAbMMu0EKat9FyFuu8gCIEnjjdrHSZEf1Q");
        }else {
            data = data.replace("#key#","iFwkuqbeaFeUek9Bsnzw6JSEEzITLjJi0LrvjB1dezkWcyHnsxOadhfU5FWo3PilQELRxa2rlWCDEcixGMi-YjUym1Yr6WeaMS9S6NNuRvXPpPvofXJiTPSfJuP7J826rc9G-EwgSLS8ZEMdgY4Ka7KSTtbaGWdHcS5aQdY4UAvZMr2fdhu_dGjWDjxnV_ufn1UyJPOlOqvnYYoRqnyHl1nq8EFsoyqpV5V1m0eTG_Go6ZS-fXFm2wlAjAUxT3ahnGTYJ_0lqEuDtDQRy6PN0dfwK_bSvhUHNq3fcUWiivxb5x3o7aA0e9LG5jpdyeJB2V_qxCJYYPJ6cwZ68udh2w");
        }
        webView.loadDataWithBaseURL("file:///android_asset/encryption/", data, "text/html", "UTF/8", null);
    }

    private static String escapeForScript(String value) {
        StringBuilder out = new StringBuilder(value.length());
        for (int i = 0; i < value.length(); i++) {
            char c = value.charAt(i);
            if (c < 128 && Character.isLetterOrDigit(c)) {
                out.append(c);
            } else {
                String hex = Integer.toHexString(c);
                // The start hex.length() and end 4 take just enough zeros from 0000 to pad to four
                // digits; a char never exceeds 0xffff, so hex is never longer than four.
                out.append("\\u").append("0000", hex.length(), 4).append(hex);
            }
        }
        return out.toString();
    }

    /**
     * Page script calls this on a WebView background thread, not the UI thread, so the listener
     * must switch threads before touching views.
     */
    @JavascriptInterface
    public void receiveEncryptedDate(String data) {
        receiveEncryptedDataInterface.receiveEncryptedData(data);
    }

    /**
     * This method is able to clear webview
     */
    public void clearWebview() {
        // Clears the resource cache, including disk files, before dropping the reference; when
        // nothing is held, the call just leaves the field null.
        if(webView!=null){
            webView.clearCache(true);
        }
        webView = null;
    }
}
