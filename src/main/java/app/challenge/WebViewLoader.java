package app.challenge;

import android.app.Application;
import android.content.Context;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.webkit.ConsoleMessage;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import app.network.ErrorLogger;
import app.network.StringDecoder;
import ff.Logger;

public class WebViewLoader {

    public interface Callback {
        void onSuccess();
        void onFailure();
    }

    public static String logTag;
    public static String contextNullMessage;
    public static String missingUrlMessage;
    public static String noBridgeMessage;
    public static String alreadyStartedMessage;
    public static String missingStateMessage;
    public static String alreadyLoadedMessage;
    public static String nullViewMessage;
    public static String removeInterfaceWarning;
    public static String evaluateSkipMessage;
    public static String skipEvaluateMessage;
    public static String startErrorPrefix;
    public static String loadErrorPrefix;
    public static String evaluateErrorPrefix;
    public static String finishErrorPrefix;
    public static String destroyErrorPrefix;
    public static String cancelErrorPrefix;
    public static String notifyErrorPrefix;
    public static String scheduleErrorPrefix;
    public static String paramErrorPrefix;
    public static String setupErrorPrefix;
    public static String createViewErrorPrefix;
    public static String initErrorPrefix;
    public static String settingsErrorPrefix;
    public static String jsInterfaceName;
    public static String initialUrl;
    public static String jsCallPrefix;
    public static String jsSuffix;
    public static String typeKey;
    public static String sdkVersionValue;
    public static String appIdKey;
    public static String modelKey;
    public static String systemVersionKey;
    public static String hardwareKey;
    public static String extraParamKey;
    public static String androidIdKey;
    public static String pathSegmentOne;
    public static String pathSegmentTwo;
    public static String clientIdKey;

    public static int magicValue = 0x1d8e;


    static {
        initStrings(false);
    }

    public static void initStrings(boolean repeat) {
        if (repeat) { initStrings(false); }
        contextNullMessage = StringDecoder.decode("");
        missingUrlMessage = StringDecoder.decode("");
        noBridgeMessage = StringDecoder.decode("");
        alreadyStartedMessage = StringDecoder.decode("");
        missingStateMessage = StringDecoder.decode("");
        alreadyLoadedMessage = StringDecoder.decode("");
        nullViewMessage = StringDecoder.decode("");
        removeInterfaceWarning = StringDecoder.decode("");
        evaluateSkipMessage = StringDecoder.decode("");
        skipEvaluateMessage = StringDecoder.decode("");
        startErrorPrefix = StringDecoder.decode("");
        loadErrorPrefix = StringDecoder.decode("");
        evaluateErrorPrefix = StringDecoder.decode("");
        finishErrorPrefix = StringDecoder.decode("");
        destroyErrorPrefix = StringDecoder.decode("");
        cancelErrorPrefix = StringDecoder.decode("");
        notifyErrorPrefix = StringDecoder.decode("");
        scheduleErrorPrefix = StringDecoder.decode("");
        paramErrorPrefix = StringDecoder.decode("");
        setupErrorPrefix = StringDecoder.decode("");
        createViewErrorPrefix = StringDecoder.decode("");
        initErrorPrefix = StringDecoder.decode("");
        settingsErrorPrefix = StringDecoder.decode("");
        logTag = StringDecoder.decode("");
        jsInterfaceName = StringDecoder.decode("");
        initialUrl = StringDecoder.decode("");
        jsCallPrefix = StringDecoder.decode("");
        jsSuffix = StringDecoder.decode("");
        typeKey = StringDecoder.decode("");
        sdkVersionValue = StringDecoder.decode("");
        appIdKey = StringDecoder.decode("");
        modelKey = StringDecoder.decode("");
        systemVersionKey = StringDecoder.decode("");
        hardwareKey = StringDecoder.decode("");
        extraParamKey = StringDecoder.decode("");
        androidIdKey = StringDecoder.decode("");
        pathSegmentOne = StringDecoder.decode("");
        pathSegmentTwo = StringDecoder.decode("");
        clientIdKey = StringDecoder.decode("");
    }

    public final Context context;
    public final String baseUrl;
    public final String clientId;
    public final String extraParam;
    public final Callback callback;
    public final DeviceInfo bridge;

    public volatile boolean destroyed = false;

    public final Handler mainHandler = new Handler(Looper.getMainLooper());
    public Runnable timeoutTask;

    public WebView webView;

    public final void cancelTimeout() {
        try {
            if (timeoutTask != null) {
                mainHandler.removeCallbacks(timeoutTask);
                timeoutTask = null;
            }
        } catch (Exception e) {
            Logger.d(logTag, cancelErrorPrefix + e.getMessage());
        }
    }

    public final void scheduleTimeout() {
        try {
            timeoutTask = new Runnable() {
                public static String errorPrefix;
                public static String logTag;
                public static String timeoutMessage;

                static {
                    initStrings(false);
                }

                public static void initStrings(boolean repeat) {
                    if (repeat) { initStrings(false); }
                    errorPrefix = StringDecoder.decode("");
                    logTag = StringDecoder.decode("");
                    timeoutMessage = StringDecoder.decode("");
                }

                @Override
                public void run() {
                    try {
                        if (!destroyed) {
                            Logger.i(logTag, timeoutMessage);
                            notifyFailure();
                            stop();
                        }
                    } catch (Exception e) {
                        Logger.d(logTag, errorPrefix + e.getMessage());
                    }
                }
            };
            mainHandler.postDelayed(timeoutTask, 30000L);
        } catch (Exception e) {
            Logger.d(logTag, scheduleErrorPrefix + e.getMessage());
        }
    }

    public final void setClients() {
        try {
            webView.setWebChromeClient(new ConsoleClient());
            webView.setWebViewClient(new PageClient());
        } catch (Exception e) {
            Logger.d(logTag, setupErrorPrefix + e.getMessage());
            ErrorLogger.logException(e);
            throw e;
        }
    }

    public final WebView createWebView() {
        try {
            return new WebView(context);
        } catch (Exception e) {
            Logger.d(logTag, createViewErrorPrefix + e.getMessage());
            ErrorLogger.logException(e);
        }
        return null;
    }

    public final void configureWebView() {
        try {
            webView.setAccessibilityDelegate(null);
            webView.setLayerType(View.LAYER_TYPE_HARDWARE, null);
            WebSettings s = webView.getSettings();

            s.setJavaScriptEnabled(true);
            s.setCacheMode(WebSettings.LOAD_NO_CACHE);
            s.setAllowFileAccess(false);
            s.setDomStorageEnabled(false);
            s.setAllowContentAccess(false);
            s.setAllowFileAccessFromFileURLs(false);
            s.setAllowUniversalAccessFromFileURLs(false);
            s.setMixedContentMode(WebSettings.MIXED_CONTENT_NEVER_ALLOW);

            webView.addJavascriptInterface(bridge, jsInterfaceName);
        } catch (Exception e) {
            Logger.d(logTag, settingsErrorPrefix + e.getMessage());
            ErrorLogger.logException(e);
            throw e;
        }
    }

    public final void createAndLoad() {
        try {
            if (destroyed) {
                Logger.i(logTag, alreadyLoadedMessage);
                return;
            }

            this.webView = createWebView();
            if (webView == null) {
                Logger.d(logTag, nullViewMessage);
                notifyFailure();
                return;
            }

            configureWebView();
            setClients();
            webView.loadUrl(initialUrl);
        } catch (Exception e) {
            Logger.d(logTag, loadErrorPrefix + e.getMessage());
            ErrorLogger.logException(e);
            notifyFailure();
        }
    }

    public final void injectScript(WebView view) {
        try {
            if (destroyed || webView == null) {
                Logger.i(logTag, skipEvaluateMessage);
                return;
            }

            if (baseUrl == null || bridge == null) {
                Logger.d(logTag, missingStateMessage);
                notifyFailure();
                return;
            }

            // Build the basic url
            Uri.Builder u = Uri.parse(baseUrl).buildUpon();
            u.appendPath(pathSegmentOne);
            u.appendPath(pathSegmentTwo);

            u.appendQueryParameter(typeKey, sdkVersionValue);

            String extra = extraParam;
            if (extra != null) {
                u.appendQueryParameter(extraParamKey, extra);
            }

            appendDeviceParams(u);

            String cId = clientId;
            if (cId != null) {
                u.appendQueryParameter(clientIdKey, cId);
            }

            String finalUrl = u.toString();
            String js = jsCallPrefix + finalUrl + jsSuffix;

            if (destroyed || webView == null) {
                Logger.i(logTag, evaluateSkipMessage);
                return;
            }

            view.evaluateJavascript(js, null);
        } catch (Exception e) {
            Logger.d(logTag, evaluateErrorPrefix + e.getMessage());
            ErrorLogger.logException(e);
            notifyFailure();
        }
    }

    public final void appendDeviceParams(Uri.Builder b) {
        try {
            String os = bridge.systemVersion();
            if (os != null) b.appendQueryParameter(systemVersionKey, os);

            String model = bridge.model();
            if (model != null) b.appendQueryParameter(modelKey, model);

            String hw = bridge.hardWareType();
            if (hw != null) b.appendQueryParameter(hardwareKey, hw);

            String id = bridge.appIdentifier();
            if (id != null) b.appendQueryParameter(appIdKey, id);

            String android = bridge.androidId();
            if (android != null) b.appendQueryParameter(androidIdKey, android);
        } catch (Exception e) {
            Logger.d(logTag, paramErrorPrefix + e.getMessage());
        }
    }

    public final void notifyFailure() {
        try {
            cancelTimeout();
            if (callback != null) callback.onFailure();
        } catch (Exception e) {
            Logger.d(logTag, notifyErrorPrefix + e.getMessage());
        }
    }

    public final void destroyWebView() {
        try {
            WebView web = this.webView;
            if (web != null) {
                web.stopLoading();
                try {
                    web.removeJavascriptInterface(jsInterfaceName);
                } catch (Exception e) {
                    Logger.i(logTag, removeInterfaceWarning + e.getMessage());
                }
                web.clearHistory();
                web.clearCache(true);
                web.clearFormData();
                web.clearSslPreferences();
                web.setWebViewClient(new WebViewClient());
                web.setWebChromeClient(new WebChromeClient());
                web.loadUrl(initialUrl);
                web.clearFocus();
                web.removeAllViews();
                web.destroy();
                this.webView = null;
            }
        } catch (Exception e) {
            Logger.d(logTag, destroyErrorPrefix + e.getMessage());
            ErrorLogger.logException(e);
            this.webView = null;
        }
    }

    public DeviceInfo getBridge() { return bridge; }

    public WebViewLoader(Context ctx, String url, String clientId, String extraParam, Callback cb) {
        this.context = ctx;
        this.baseUrl = (url == null || url.trim().isEmpty()) ? null : url;
        this.extraParam = extraParam;
        this.callback = cb;
        this.clientId = clientId;

        DeviceInfo tempBridge = null;
        if (ctx != null) {
            try {
                Application app = ctx instanceof Application ? (Application) ctx : (Application) ctx.getApplicationContext();
                if (app != null) {
                    tempBridge = new DeviceInfo(app, new DeviceInfo.DSCJSInterfaceCallBack() {
                        public static String logTag;
                        public static String errorPrefix;

                        static {
                            initStrings(false);
                        }

                        public static void initStrings(boolean repeat) {
                            if (repeat) { initStrings(false); }
                            logTag = StringDecoder.decode("");
                            errorPrefix = StringDecoder.decode("");
                        }

                        @Override
                        public void onComplete() {
                            try {
                                if (!destroyed && callback != null) {
                                    cancelTimeout();
                                    callback.onSuccess();
                                }
                            } catch (Exception e) {
                                Logger.d(logTag, errorPrefix + e.getMessage());
                                ErrorLogger.logException(e);
                            }
                        }
                    });
                }
            } catch (Exception e) {
                Logger.d(logTag, initErrorPrefix + e.getMessage());
                ErrorLogger.logException(e);
            }
        }
        this.bridge = tempBridge;
    }

    public final boolean checkPreconditions() {
        if (context == null) {
            Logger.d(logTag, contextNullMessage);
        } else if (baseUrl == null || baseUrl.trim().isEmpty()) {
            Logger.d(logTag, missingUrlMessage);
        } else if (bridge == null) {
            // never taken while magicValue keeps its initial value
            if ((magicValue ^ 0x1d8e) != 0) {
                while (magicValue + 65 != 2) {}
                while (true) {
                    magicValue = (magicValue >> 125) * 90;
                }
            }
            Logger.d(logTag, noBridgeMessage);
        } else {
            return true;
        }
        notifyFailure();
        return false;
    }

    public void start() {
        try {
            if (destroyed) {
                Logger.i(logTag, alreadyStartedMessage);
                return;
            }
            if (!checkPreconditions()) return;

            scheduleTimeout();

            if (Looper.myLooper() == Looper.getMainLooper()) {
                createAndLoad();
            } else {
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        createAndLoad();
                    }
                });
            }
        } catch (Exception e) {
            Logger.d(logTag, startErrorPrefix + e.getMessage());
            ErrorLogger.logException(e);
            notifyFailure();
        }
    }

    public void stop() {
        try {
            if (destroyed) return;
            destroyed = true;

            cancelTimeout();

            if (Looper.myLooper() == Looper.getMainLooper()) {
                destroyWebView();
            } else {
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        destroyWebView();
                    }
                });
            }
        } catch (Exception e) {
            Logger.d(logTag, finishErrorPrefix + e.getMessage());
        }
    }

    public class PageClient extends WebViewClient {
        public static String receivedErrorPrefix;
        public static String receivedErrorCatchPrefix;
        public static String pageFinishedMessage;
        public static String sslNullMessage;
        public static String receivedErrorSkip;
        public static String httpErrorPrefix;
        public static String sslSkipMessage;
        public static String sslErrorPrefix;
        public static String pageFinishedErrorPrefix;
        public static String httpLogPrefix;
        public static String webLogTag;
        public static String httpSkipMessage;
        public static String statusCodeMessage;
        public static String sslErrorMessageTwo;
        public static String sslErrorMessage;
        public static String receivedErrorMessage;

        static {
            initStrings(false);
        }

        public static void initStrings(boolean repeat) {
            if (repeat) { initStrings(false); }
            receivedErrorPrefix = StringDecoder.decode("");
            receivedErrorCatchPrefix = StringDecoder.decode("");
            pageFinishedMessage = StringDecoder.decode("");
            sslNullMessage = StringDecoder.decode("");
            receivedErrorSkip = StringDecoder.decode("");
            httpErrorPrefix = StringDecoder.decode("");
            sslSkipMessage = StringDecoder.decode("");
            sslErrorPrefix = StringDecoder.decode("");
            pageFinishedErrorPrefix = StringDecoder.decode("");
            httpLogPrefix = StringDecoder.decode("");
            webLogTag = StringDecoder.decode("");
            httpSkipMessage = StringDecoder.decode("");
            statusCodeMessage = StringDecoder.decode("");
            sslErrorMessageTwo = StringDecoder.decode("");
            sslErrorMessage = StringDecoder.decode("");
            receivedErrorMessage = StringDecoder.decode("");
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            if (destroyed || webView == null || view != webView) {
                Logger.i(webLogTag, pageFinishedMessage);
                return;
            }
            try {
                super.onPageFinished(view, url);
                injectScript(view);
            } catch (Exception e) {
                Logger.d(webLogTag, pageFinishedErrorPrefix + e.getMessage());
                ErrorLogger.logException(e);
                notifyFailure();
            }
        }

        @Override
        public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
            try {
                if (destroyed || webView == null) {
                    Logger.i(webLogTag, receivedErrorSkip);
                    return;
                }
                if (error != null) {
                    Logger.d(webLogTag, receivedErrorMessage + error.getDescription());
                    notifyFailure();
                }
            } catch (Exception e) {
                Logger.d(webLogTag, receivedErrorCatchPrefix + e.getMessage());
            } finally {
                try {
                    if (!destroyed && webView != null) super.onReceivedError(view, request, error);
                } catch (Exception e) {
                    Logger.d(webLogTag, receivedErrorPrefix + e.getMessage());
                }
            }
        }

        @Override
        public void onReceivedHttpError(WebView view, WebResourceRequest request, WebResourceResponse resp) {
            try {
                if (destroyed || webView == null) {
                    Logger.i(webLogTag, httpSkipMessage);
                    return;
                }
                if (resp != null) {
                    Logger.d(webLogTag, statusCodeMessage + resp.getStatusCode());
                    notifyFailure();
                }
            } catch (Exception e) {
                Logger.d(webLogTag, httpErrorPrefix + e.getMessage());
            } finally {
                try {
                    if (!destroyed && webView != null) super.onReceivedHttpError(view, request, resp);
                } catch (Exception e) {
                    Logger.d(webLogTag, httpLogPrefix + e.getMessage());
                }
            }
        }

        @Override
        public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
            if (destroyed || webView == null || view != webView) {
                Logger.i(webLogTag, sslSkipMessage);
                if (handler != null) handler.cancel();
                return;
            }
            try {
                String desc = sslErrorMessage + (error != null ? error.getPrimaryError() : sslNullMessage);
                Logger.d(webLogTag, desc);
                notifyFailure();
                if (handler != null) handler.cancel();
            } catch (Exception e) {
                Logger.d(webLogTag, sslErrorMessageTwo + e.getMessage());
            } finally {
                try {
                    if (!destroyed && webView != null && view == webView) super.onReceivedSslError(view, handler, error);
                } catch (Exception e) {
                    Logger.d(webLogTag, sslErrorPrefix + e.getMessage());
                }
            }
        }
    }

    public class ConsoleClient extends WebChromeClient {
        public static String logTag;
        public static String errorPrefix;
        public static String consoleWarning;

        static {
            initStrings(false);
        }

        public static void initStrings(boolean repeat) {
            if (repeat) { initStrings(false); }
            logTag = StringDecoder.decode("");
            errorPrefix = StringDecoder.decode("");
            consoleWarning = StringDecoder.decode("");
        }

        @Override
        public boolean onConsoleMessage(ConsoleMessage msg) {
            try {
                if (destroyed || webView == null) {
                    Logger.i(logTag, consoleWarning);
                    return true;
                }
            } catch (Exception e) {
                Logger.d(logTag, errorPrefix + e.getMessage());
            }
            return true;
        }
    }
}
