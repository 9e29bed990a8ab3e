/*
 * Enum singleton holding the SDK's shared services and application context, driving start-up and
 * shutdown through an SdkState. initialize hands the state machine an InitWrapper whose onInit
 * runs startup before the caller's onInit. registerShutDown wraps a shutdown config so that
 * clearAll runs before the caller's listener hears b(). Some stores are built lazily by their
 * getters, while clientStore, storageEngine and connectionService are set only by startup.
 */
package sdk.core;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import app.cache.CacheStore;
import app.config.ClientStore;
import app.config.FeatureFlags;
import app.core.ConversationCleaner;
import app.errors.ErrorCode;
import app.events.EventManagerService;
import app.statemachine.core.InitCallback;
import app.statemachine.core.ShutDownConfig;
import app.init.ShutDownTask;
import app.logging.Logger;
import app.options.InitConfig;
import auth.ConsumerManager;
import app.preferences.PreferenceManager2;
import app.push.PushTokenHolder;
import app.sdkstate.SdkState;
import app.session.SessionStore;
import app.socket.SocketManager;
import app.tasks.TaskScheduler;
import db.encryption.DBEncryptionService;

import com.evdedex.infra.Clearable;
import com.evdedex.infra.callbacks.InitEvdeDexCallBack;
import com.evdedex.infra.sdkstatemachine.shutdown.ShutDownCompletionListener;

public enum InfraManager implements Clearable {
    /**
     * Singleton instance
     */
    instance;

    public ConsumerManager storageEngine;
    public InternetConnectionMonitor connectionService;
    public CacheStore cacheStore;
    public DBEncryptionService configStore;
    public EventManagerService messageStore;
    public ClientStore clientStore;
    public SessionStore sessionStore;
    public SdkState sdkState = null;

    public String sdkVersion;

    public Context appContext;

    public Handler mainHandler;

    /**
     * The handler is bound to the main looper, so runnables given to postToMain run on the UI
     * thread.
     */
    InfraManager() {
        mainHandler = new Handler(Looper.getMainLooper());
        initSdkState();
    }

    public Context getAppContext() {
        return appContext;
    }

    public Handler getMainHandler() {
        return mainHandler;
    }

    /**
     * Stays null until startup runs with a non-null InitConfig.
     */
    public ConsumerManager getStorageEngine() {
        return storageEngine;
    }

    /**
     * This and the other lazy getters create their store on first call and reuse it afterwards,
     * including after startup.
     */
    public DBEncryptionService getConfigStore() {
        if (configStore == null) {
            configStore = new DBEncryptionService();
        }
        return configStore;
    }

    public EventManagerService getMessageStore() {
        if (messageStore == null) {
            messageStore = new EventManagerService();
        }
        return messageStore;
    }

    public CacheStore getCacheStore() {
        if (cacheStore == null) {
            cacheStore = new CacheStore();
        }
        return cacheStore;
    }

    /**
     * Stays null until startup, and each startup replaces it with a new ClientStore.
     */
    public ClientStore getClientStore() {
        return clientStore;
    }

    public SessionStore getSessionStore() {
        if (sessionStore == null) {
            sessionStore = new SessionStore();
        }
        return sessionStore;
    }

    public String getSdkVersion() {
        return sdkVersion;
    }

    public void setUserInfo(final Context context, String brandid, String user) {
        getCacheStore().setUser(context, brandid, user);
        getMessageStore().init(context, brandid, user);
    }

    public void initialize(final Context context, final InitConfig initConfig, final InitCallback initCallback) {
        InitWrapper initWrapper = new InitWrapper(context, initConfig, initCallback);
        setContext(context);
        // When this flag is set, interceptors are enabled on the caller's config before the state
        // machine receives it.
        boolean interceptorsEnabled = FeatureFlags.getBoolean(ConfigResourceIds.lp_interceptors_enabled);
        Logger.instance.debug("Infra", "init: Interceptors enabled: " + interceptorsEnabled);
        if (interceptorsEnabled) {
            initConfig.enableInterceptors();
        }
        // The wrapper, not the caller's callback, goes to the state machine, so its onInit runs
        // startup first.
        sdkState.startInit(initWrapper);
    }

    /**
     * Wrapper class which will call initialize and your custom init callback in a specific order.
     */

    public class InitWrapper extends InitCallback {

        public final Context context;
        public final InitConfig initConfig;
        public final InitCallback initCallback;

        public InitWrapper(Context context, InitConfig initConfig, InitCallback initCallback) {
            this.context = context;
            this.initConfig = initConfig;
            this.initCallback = initCallback;
        }

        @Override
        public InitEvdeDexCallBack getInitCallback() {
            return initCallback.getInitCallback();
        }

        @Override
        public void onInit() {
            Logger.instance.debug("Infra", "Initializing!");
            // If resolveSdkVersion throws inside startup, the caller's onInit is not reached.
            initInternal(InfraManager.this, context, initConfig);
            initCallback.onInit();
        }
    }

    public static void initInternal(InfraManager infraManager, final Context context, final InitConfig initConfig) {
        infraManager.startup(context, initConfig);
    }

    /**
     * Registers the given shutdown configuration with the SDK state machine, wrapped to clear the infra state.
     */

    public void registerShutDown(ShutDownConfig shutDownConfig) {
        ShutDownWrapper wrapper = new ShutDownWrapper(shutDownConfig);
        sdkState.addShutDown(wrapper);
    }

    public class ShutDownWrapper extends ShutDownConfig {

        public final ShutDownConfig config;

        public ShutDownWrapper(ShutDownConfig config) {
            this.config = config;
        }

        @Override
        public void shutDown(final ShutDownCompletionListener listener) {
            config.shutDown(new ShutDownCompletionListener() {
                @Override
                public void a() {
                    listener.a();
                }

                @Override
                public void b() {
                    Logger.instance.debug("Infra", "Shutting down...");
                    // Infra state is cleared before the outer listener's b() runs; a() is
                    // forwarded untouched.
                    clearState(InfraManager.this);
                    listener.b();
                }
            });
        }
    }



    /**
     * setContext must come first, because the InternetConnectionMonitor constructor registers its
     * receiver with the stored application context. resolveSdkVersion may throw before any store
     * is built.
     */
    public final void startup(final Context context, final InitConfig initConfig) {
        setContext(context);
        resolveSdkVersion(initConfig != null ? initConfig.getSdkVersion() : null);
        // Session and config stores keep any instance a lazy getter already built. clientStore and
        // connectionService are always replaced.
        if (sessionStore == null) {
            sessionStore = new SessionStore();
        }
        clientStore = new ClientStore();

        if (configStore == null) {
            configStore = new DBEncryptionService();
        }
        connectionService = new InternetConnectionMonitor();
        if (initConfig != null) {
            storageEngine = new ConsumerManager(context, initConfig.getAccountId());
            getMessageStore().registerAuthListener(storageEngine);
        }
        PushTokenHolder.Companion.register(context);
    }

    public boolean isSdkRunning() {
        return this.sdkState != null && this.sdkState.isRunning();
    }

    public void startConnectionMonitor() {
        if (connectionService != null) {
            connectionService.registerReceiver();
        }
    }

    public void stopConnectionMonitor() {
        if (connectionService != null) {
            connectionService.unregisterReceiver2();
        }
    }

    public void resetConfig() {
        getConfigStore().resetEncryption();
    }

    public void stopServices() {
        TaskScheduler.getInstance().stop();
    }

    /**
     * Example: a non-empty value is kept and saved under SDK_VERSION. With null or empty, the
     * saved value is used instead, and if none is saved an IllegalStateException is thrown.
     */
    public final void resolveSdkVersion(String initSdkVersion) {
        if (TextUtils.isEmpty(initSdkVersion)) {
            sdkVersion = PreferenceManager2.getInstance().getString("SDK_VERSION", "", "");
            if (TextUtils.isEmpty(sdkVersion)) {
                throw new IllegalStateException("must have a value for sdk-version!");
            }
        } else {
            sdkVersion = initSdkVersion;
            PreferenceManager2.getInstance().putString("SDK_VERSION", "", sdkVersion);
        }
    }

    /**
     * Keeps the application context rather than the given one. A null context is logged and the
     * previous value stays.
     */
    public void setContext(final Context context) {
        if(context!=null) {
            this.appContext = context.getApplicationContext();
        }else{
            Logger.instance.error("Infra", ErrorCode.ERR_0000004F, "setContext: The context cannot be null!");
        }
    }

    public void postToMain(final Runnable runnable) {
        if (mainHandler != null) {
            mainHandler.post(runnable);
        }
    }

    public static void clearState(InfraManager infraManager) {
        infraManager.clearAll();
    }

    public static String getProviderPrefix() {
        return "com.evdedex.infra.provider.";

    }

    /**
     * Teardown runs in this order: foreground registry, sockets, conversation cleanup, task
     * scheduler, connection receiver, then every pending main-thread message. connectionService
     * must have been set by startup. sdkVersion is reset so the next startup resolves it again.
     */
    public final void clearAll() {
        ForegroundRegistry.getInstance().shutdown();
        SocketManager.getInstance().shutdown();
        ConversationCleaner.cleanUp();
        TaskScheduler.getInstance().shutdown();
        connectionService.stop();
        mainHandler.removeCallbacksAndMessages(null);
        sdkVersion = null;
    }

    /**
     * Builds the state machine only when it is absent, giving it a shutdown task bound to its own
     * task runner.
     */
    public final void initSdkState() {
        if (sdkState == null) {
            sdkState = new SdkState();
            sdkState.setShutDownTask(new ShutDownTask(sdkState.getTaskRunner(), sdkState));
        }
    }
}
