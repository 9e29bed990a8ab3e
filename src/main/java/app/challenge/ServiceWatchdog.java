/*
 * Keeps a background connection going by first asking the system to start CYFWebViewService and,
 * if that cannot be done or a ten-second check is not cancelled first, connecting in-process
 * through a WebViewLoader driven by the main-thread Handler. The constructor and reinitialize both
 * enter through startService, which arms pendingCheck; fallbackConnect and connect then replace it
 * with pendingConnect, whose callbacks copy token, tags, level and enabled from the loader's
 * SessionInfo bridge into this object. checkServiceState and stopMonitoring record the outcome in
 * FlagStore, persist a hash of config through storeKey and pass a numeric code to b_2.l().T.
 * Methods catch and log their own exceptions instead of throwing.
 */
package app.challenge;

import android.app.ActivityManager;
import android.app.Application;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.cyberfend.cyfsecurity.CYFWebViewService;
import com.cyberfend.cyfsecurity.b_2;

import logging.Logger;

import app.network.ErrorLogger;
import app.network.FlagStore;
import app.network.HashUtil;
import app.network.NetworkState;
import app.network.PrefsStore;
import app.network.SessionClock;
import common.StringDecoder;

public class ServiceWatchdog {

    /**
     * Stays null when the constructor gets a null Application; connect returns early while it is
     * null.
     */
    public Application app = null;
    public String serviceName;
    public String config;
    /**
     * A Boolean object, so it can be null; getToken treats null the same as false, while
     * setEnabled maps null back to true.
     */
    public Boolean enabled = true;
    /**
     * Bridge of the most recent WebViewLoader, assigned before that loader starts so its onSuccess
     * callback reads values from this same loader.
     */
    public SessionInfo session = null;
    public String token;
    public String[] tags;
    public int level;
    /**
     * Copy of config taken by storeKey; isReady needs it to be non-null.
     */
    public String storedKey;
    /**
     * Bound to the main looper, so both pendingCheck and pendingConnect run on the main thread.
     */
    public final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Delayed fallback armed by scheduleRetry; removed and nulled by cancelPendingCheck.
     */
    public Runnable pendingCheck;
    public static final String TAG = ServiceWatchdog.class.toString();
    public WebViewLoader connection = null;
    /**
     * Guards only the connection field; pendingConnect and session are written without it.
     */
    public final Object lock = new Object();
    /**
     * Holds the queued connect runnable until it runs; the callbacks and the failure path set it
     * back to null.
     */
    public Runnable pendingConnect = null;

    /**
     * With a null Application, nothing is stored and startService is not called, so every field
     * keeps its default.
     */
    public ServiceWatchdog(Application application, String serviceName, String config) {
        try {
            if (application == null) {
                Logger.debug(TAG, StringDecoder.decode(""));
                return;
            }
            this.app = application;
            this.serviceName = serviceName;
            this.config = config;
            // Cleared so isReady stays false until storeKey runs.
            this.storedKey = null;
            startService();
        } catch (Exception e) {
            Logger.debug(TAG, StringDecoder.decode("") + e.getLocalizedMessage());
            ErrorLogger.logException(e);
        }
    }

    /**
     * A null argument restores the default of true rather than storing null.
     */
    public void setEnabled(Boolean value) {
        try {
            this.enabled = value != null ? value : true;
        } catch (Exception e) {
            Logger.debug(TAG, StringDecoder.decode("") + e.getMessage());
            ErrorLogger.logException(e);
            this.enabled = true;
        }
    }

    /**
     * Unlike stop, this calls stopMonitoring, so the FlagStore flag is set false and a failure
     * code is reported before the state is cleared. It does not cancel pendingConnect.
     */
    public void reset() {
        try {
            stopMonitoring();
            // Removes the delayed fallback so it cannot reconnect after the reset.
            cancelPendingCheck();
            token = null;
            tags = null;
            level = 0;
            disconnect();
        } catch (Exception e) {
            Logger.debug(TAG, StringDecoder.decode("") + e.getMessage());
            ErrorLogger.logException(e);
        }
    }

    /**
     * Passes code 14; connect's runnable calls it right after the new loader is published.
     */
    public void markConnecting() {
        try {
            b_2.l().T(14);
        } catch (Exception e) {
            Logger.debug(TAG, StringDecoder.decode("") + e.getMessage());
            ErrorLogger.logException(e);
        }
    }

    /**
     * A token rejected by isValidToken triggers reset, which wipes tags, level and the connection
     * as well. An accepted value, including null, is stored and then checkServiceState runs.
     */
    public void setToken(String tokenValue) {
        try {
            if (!isValidToken(tokenValue)) {
                Logger.debug(TAG, StringDecoder.decode(""));
                reset();
                return;
            }
            this.token = tokenValue;
            checkServiceState();
        } catch (Exception e) {
            Logger.debug(TAG, StringDecoder.decode("") + e.getMessage());
            ErrorLogger.logException(e);
        }
    }

    public void setTags(String[] tagsValue) {
        try {
            tags = tagsValue;
        } catch (Exception e) {
            Logger.debug(TAG, StringDecoder.decode("") + e.getMessage());
            ErrorLogger.logException(e);
        }
    }

    public void setLevel(int levelValue) {
        try {
            level = levelValue;
        } catch (Exception e) {
            Logger.debug(TAG, StringDecoder.decode("") + e.getMessage());
            ErrorLogger.logException(e);
        }
    }

    /**
     * Differs from reset by also dropping a queued connect and by calling storeKey with code 15
     * instead of stopMonitoring, so the FlagStore flag is left as it was.
     */
    public void stop() {
        try {
            cancelPendingCheck();
            cancelPendingConnect();
            storeKey();
            b_2.l().T(15);
            token = null;
            tags = null;
            level = 0;
            disconnect();
        } catch (Exception e) {
            Logger.debug(TAG, StringDecoder.decode("") + e.getMessage());
            ErrorLogger.logException(e);
        }
    }

    /**
     * Takes the lock so this cannot interleave with connect's runnable publishing a new loader;
     * nulling after stop makes a second call do nothing.
     */
    public final void disconnect() {
        try {
            synchronized (lock) {
                if (connection != null) {
                    connection.stop();
                    connection = null;
                }
            }
        } catch (Exception e) {
            Logger.debug(TAG, StringDecoder.decode("") + e.getMessage());
            ErrorLogger.logException(e);
        }
    }

    /**
     * Matches running services by the class name of CYFWebViewService. A missing ActivityManager
     * or any exception yields false, which lets startService go on to launch the service.
     */
    public final boolean isServiceRunning() {
        try {
            ActivityManager activityManager = (ActivityManager) app.getSystemService(StringDecoder.decode(""));
            if (activityManager == null) {
                Logger.debug(TAG, StringDecoder.decode(""));
                return false;
            }
            // Integer.MAX_VALUE places no cap on how many entries are returned.
            for (ActivityManager.RunningServiceInfo service : activityManager.getRunningServices(Integer.MAX_VALUE)) {
                if (service != null && service.service != null) {
                    if (CYFWebViewService.class.getName().equals(service.service.getClassName())) {
                        return true;
                    }
                }
            }
            return false;
        } catch (Exception e) {
            Logger.debug(TAG, StringDecoder.decode("") + e.getMessage());
            return false;
        }
    }

    /**
     * Only removes the runnable while it is still queued; once it has run, its own callbacks clear
     * the field.
     */
    public final void cancelPendingConnect() {
        try {
            if (pendingConnect != null) {
                handler.removeCallbacks(pendingConnect);
                pendingConnect = null;
            }
        } catch (Exception e) {
            Logger.debug(TAG, StringDecoder.decode("") + e.getMessage());
        }
    }

    /**
     * Cancels both pending runnables first, so at most one attempt is queued. It returns without
     * posting when app is null or serviceName is blank after trimming; for example, "  " trims to
     * empty and stops here.
     */
    public final void connect() {
        try {
            cancelPendingCheck();
            cancelPendingConnect();
            if (app == null) {
                Logger.debug(TAG, StringDecoder.decode(""));
                return;
            }
            if (serviceName == null || serviceName.trim().isEmpty()) {
                Logger.debug(TAG, StringDecoder.decode(""));
                return;
            }
            // Drops any earlier loader before the new one is queued.
            disconnect();
            pendingConnect = new Runnable() {
                @Override
                public void run() {
                    try {
                        // The loader receives SessionClock.startMillis as a decimal string, the
                        // same value startService puts in the Intent.
                        final WebViewLoader connector = new WebViewLoader(app, serviceName, config, Long.toString(SessionClock.startMillis), new WebViewLoader.Callback() {
                            @Override
                            public void onSuccess() {
                                // Each session value is copied in its own try, so a failing getter
                                // does not skip the rest. Token goes last because setToken may
                                // call reset: a rejected token then wipes the level and tags
                                // copied just before.
                                try {
                                    try {
                                        cancelPendingCheck();
                                    } catch (Exception e) {
                                        Logger.debug(TAG, StringDecoder.decode("") + e.getMessage());
                                    }
                                    try {
                                        if (session != null) {
                                            try {
                                                setLevel(session.getLevel());
                                            } catch (Exception e) {
                                                Logger.debug(TAG, StringDecoder.decode("") + e.getMessage());
                                            }
                                            try {
                                                setTags(session.getTags());
                                            } catch (Exception e) {
                                                Logger.debug(TAG, StringDecoder.decode("") + e.getMessage());
                                            }
                                            try {
                                                setEnabled(session.isEnabled());
                                            } catch (Exception e) {
                                                Logger.debug(TAG, StringDecoder.decode("") + e.getMessage());
                                            }
                                            try {
                                                setToken(session.getToken());
                                            } catch (Exception e) {
                                                Logger.debug(TAG, StringDecoder.decode("") + e.getMessage());
                                            }
                                        }
                                        // After a successful hand-over, the loader is stopped and
                                        // released.
                                        disconnect();
                                    } catch (Exception e) {
                                        Logger.debug(TAG, StringDecoder.decode("") + e.getMessage());
                                        ErrorLogger.logException(e);
                                    }
                                } finally {
                                    // Cleared in finally so a later cancelPendingConnect does not
                                    // act on a runnable that has already finished.
                                    pendingConnect = null;
                                }
                            }

                            @Override
                            public void onFailure() {
                                try {
                                    try {
                                        cancelPendingCheck();
                                    } catch (Exception e) {
                                        Logger.debug(TAG, StringDecoder.decode("") + e.getMessage());
                                    }
                                    try {
                                        stopMonitoring();
                                        disconnect();
                                    } catch (Exception e) {
                                        Logger.debug(TAG, StringDecoder.decode("") + e.getMessage());
                                        ErrorLogger.logException(e);
                                    }
                                } finally {
                                    pendingConnect = null;
                                }
                            }
                        });
                        // Published under the lock before start, so a callback's disconnect can
                        // find and stop this loader.
                        synchronized (lock) {
                            connection = connector;
                        }
                        try {
                            markConnecting();
                        } catch (Exception e) {
                            Logger.debug(TAG, StringDecoder.decode("") + e.getMessage());
                        }
                        session = connector.getBridge();
                        connector.start();
                    } catch (Exception e) {
                        Logger.debug(TAG, StringDecoder.decode("") + e.getLocalizedMessage());
                        ErrorLogger.logException(e);
                        try {
                            stopMonitoring();
                            disconnect();
                        } catch (Exception ex) {
                            Logger.debug(TAG, StringDecoder.decode("") + ex.getMessage());
                        }
                        pendingConnect = null;
                    }
                }
            };
            // Posting instead of running inline defers the work to a later turn of the main
            // looper, even when connect is called on the main thread.
            handler.post(pendingConnect);
        } catch (Exception e) {
            Logger.debug(TAG, StringDecoder.decode("") + e.getLocalizedMessage());
            ErrorLogger.logException(e);
        }
    }

    /**
     * Passes code 16 before connecting; the code is reported even when connect then returns early.
     */
    public final void fallbackConnect() {
        try {
            cancelPendingCheck();
            try {
                b_2.l().T(16);
            } catch (Exception e) {
                Logger.debug(TAG, StringDecoder.decode("") + e.getMessage());
            }
            connect();
        } catch (Exception e) {
            Logger.debug(TAG, StringDecoder.decode("") + e.getMessage());
            ErrorLogger.logException(e);
        }
    }

    /**
     * Sets the FlagStore flag true, persists the config hash, then picks a code from b_2.l().I().
     * Values 3 and 2 win over the config check, so I() == 2 gives 10 even when config is null.
     * Otherwise a null config gives 9, and anything else gives 1 followed by b0().
     */
    public final void checkServiceState() {
        try {
            try {
                FlagStore.getInstance().setFlag(true);
            } catch (Exception e) {
                Logger.debug(TAG, StringDecoder.decode("") + e.getMessage());
            }
            storeKey();
            try {
                if (b_2.l().I() == 3) {
                    b_2.l().T(11);
                } else if (b_2.l().I() == 2) {
                    b_2.l().T(10);
                } else if (config == null) {
                    b_2.l().T(9);
                } else {
                    b_2.l().T(1);
                    b_2.l().b0();
                }
            } catch (Exception e) {
                Logger.debug(TAG, StringDecoder.decode("") + e.getMessage());
            }
        } catch (Exception e) {
            Logger.debug(TAG, StringDecoder.decode("") + e.getMessage());
            ErrorLogger.logException(e);
        }
    }

    public final void cancelPendingCheck() {
        try {
            if (pendingCheck != null) {
                handler.removeCallbacks(pendingCheck);
                pendingCheck = null;
            }
        } catch (Exception e) {
            Logger.debug(TAG, StringDecoder.decode("") + e.getMessage());
            ErrorLogger.logException(e);
        }
    }

    /**
     * Returns without any fallback when b_2.p() is false or the service is already running.
     * Otherwise it launches the service and arms the ten-second retry; a null app or any exception
     * goes to fallbackConnect instead.
     */
    public final void startService() {
        try {
            if (!b_2.p()) {
                return;
            }
            if (isServiceRunning()) {
                return;
            }
            try {
                if (app == null) {
                    Logger.debug(TAG, StringDecoder.decode(""));
                    // With app null, connect also returns early, so only the code-16 report
                    // happens here.
                    fallbackConnect();
                    return;
                }
                // Three extras carry serviceName, config and the start time as a string.
                Intent intent = new Intent(app, CYFWebViewService.class);
                intent.putExtra(StringDecoder.decode(""), serviceName);
                intent.putExtra(StringDecoder.decode(""), config);
                intent.putExtra(StringDecoder.decode(""), Long.toString(SessionClock.startMillis));
                app.startService(intent);
                scheduleRetry();
            } catch (Exception e) {
                Logger.debug(TAG, StringDecoder.decode("") + e.getLocalizedMessage());
                ErrorLogger.logException(e);
                fallbackConnect();
            }
        } catch (Exception e) {
            Logger.debug(TAG, StringDecoder.decode("") + e.getMessage());
            ErrorLogger.logException(e);
            fallbackConnect();
        }
    }

    // Unless cancelled within 10 seconds, falls back to connecting in-process.
    public final void scheduleRetry() {
        // Cancelling first keeps a single delayed retry; the delay is 10000 ms.
        try {
            cancelPendingCheck();
            pendingCheck = this::restartService;
            handler.postDelayed(pendingCheck, 10000);
        } catch (Exception e) {
            Logger.debug(TAG, StringDecoder.decode("") + e.getMessage());
            ErrorLogger.logException(e);
        }
    }

    /**
     * Runs as pendingCheck; fallbackConnect then clears that field through cancelPendingCheck.
     */
    public final void restartService() {
        try {
            Logger.info(TAG, StringDecoder.decode(""));
            fallbackConnect();
        } catch (Exception e) {
            Logger.debug(TAG, StringDecoder.decode("") + e.getMessage());
            ErrorLogger.logException(e);
        }
    }

    /**
     * Mirror of checkServiceState with the flag set false. Offline gives 6; online, I() == 2 gives
     * 5, I() == 4 gives 7, and any other value gives 8.
     */
    public final void stopMonitoring() {
        try {
            try {
                FlagStore.getInstance().setFlag(false);
            } catch (Exception e) {
                Logger.debug(TAG, StringDecoder.decode("") + e.getMessage());
            }
            storeKey();
            try {
                if (NetworkState.isNetworkAvailable()) {
                    if (b_2.l().I() == 2) {
                        b_2.l().T(5);
                    } else if (b_2.l().I() == 4) {
                        b_2.l().T(7);
                    } else {
                        b_2.l().T(8);
                    }
                } else {
                    b_2.l().T(6);
                }
            } catch (Exception e) {
                Logger.debug(TAG, StringDecoder.decode("") + e.getMessage());
            }
        } catch (Exception e) {
            Logger.debug(TAG, StringDecoder.decode("") + e.getMessage());
            ErrorLogger.logException(e);
        }
    }

    /**
     * Copies config into storedKey even when it is null, so a null config makes isReady false. A
     * hash is saved only when both config and the hash are non-null.
     */
    public final void storeKey() {
        try {
            this.storedKey = config;
            if (storedKey != null) {
                try {
                    String hash = HashUtil.hash(storedKey);
                    if (hash != null) {
                        PrefsStore.getInstance().saveOther(hash);
                    }
                } catch (Exception e) {
                    Logger.debug(TAG, StringDecoder.decode("") + e.getMessage());
                }
            }
        } catch (Exception e) {
            Logger.debug(TAG, StringDecoder.decode("") + e.getMessage());
            ErrorLogger.logException(e);
        }
    }

    /**
     * Unlike the constructor, this keeps the previous storedKey and does not disconnect an
     * existing loader; startService may also return at once if the service is already running.
     */
    public void reinitialize(Application application, String service, String configKey) {
        try {
            if (application == null) {
                Logger.debug(TAG, StringDecoder.decode(""));
                return;
            }
            this.app = application;
            this.serviceName = service;
            this.config = configKey;
            startService();
        } catch (Exception e) {
            Logger.debug(TAG, StringDecoder.decode("") + e.getLocalizedMessage());
            ErrorLogger.logException(e);
        }
    }

    /**
     * Hidden while disabled: with enabled false, a stored token still reads as null, and the field
     * itself is left unchanged.
     */
    public String getToken() {
        try {
            return (enabled == null || !enabled) ? null : token;
        } catch (Exception e) {
            Logger.debug(TAG, StringDecoder.decode("") + e.getMessage());
            ErrorLogger.logException(e);
            return null;
        }
    }

    public String[] getTags() {
        try {
            return tags;
        } catch (Exception e) {
            Logger.debug(TAG, StringDecoder.decode("") + e.getMessage());
            ErrorLogger.logException(e);
            return null;
        }
    }

    /**
     * Autoboxes the int; reset and stop leave it at 0.
     */
    public Integer getLevel() {
        try {
            return level;
        } catch (Exception e) {
            Logger.debug(TAG, StringDecoder.decode("") + e.getMessage());
            ErrorLogger.logException(e);
            return 0;
        }
    }

    public String getStoredKey() {
        try {
            return storedKey;
        } catch (Exception e) {
            Logger.debug(TAG, StringDecoder.decode("") + e.getMessage());
            ErrorLogger.logException(e);
            return null;
        }
    }

    /**
     * Needs both a stored key and a token visible through getToken, so disabling alone makes this
     * false.
     */
    public Boolean isReady() {
        try {
            return storedKey != null && getToken() != null;
        } catch (Exception e) {
            Logger.debug(TAG, StringDecoder.decode("") + e.getMessage());
            ErrorLogger.logException(e);
            return false;
        }
    }

    public void cancelCheck() {
        try {
            cancelPendingCheck();
        } catch (Exception e) {
            Logger.debug(TAG, StringDecoder.decode("") + e.getMessage());
            ErrorLogger.logException(e);
        }
    }

    /**
     * On an exception, fallbackConnect is tried a second time from the catch.
     */
    public void retryConnect() {
        try {
            Logger.debug(TAG, StringDecoder.decode(""));
            fallbackConnect();
        } catch (Exception e) {
            Logger.debug(TAG, StringDecoder.decode("") + e.getMessage());
            ErrorLogger.logException(e);
            fallbackConnect();
        }
    }

    // A null token is accepted; one containing a blocked substring or longer than 10000 characters is not.
    public final boolean isValidToken(String tokenValue) {
        // Null returns before any check.
        if (tokenValue == null) return true;
        try {
            if (tokenValue.contains(StringDecoder.decode("")) ||
                    tokenValue.contains(StringDecoder.decode("")) ||
                    tokenValue.contains(StringDecoder.decode("")) ||
                    tokenValue.contains(StringDecoder.decode(""))) {
                Logger.info(TAG, StringDecoder.decode(""));
                return false;
            }
            // The limit is on character count: 10000 passes, 10001 fails.
            if (tokenValue.length() > 10000) {
                Logger.info(TAG, StringDecoder.decode(""));
                return false;
            }
            return true;
        } catch (Exception e) {
            Logger.debug(TAG, StringDecoder.decode("") + e.getMessage());
            // Any exception during the checks rejects the token.
            return false;
        }
    }
}
