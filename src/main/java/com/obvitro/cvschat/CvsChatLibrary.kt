/*
 * Serves as a process-wide singleton linking the host app and the chat module. The host registers
 * lambdas (login check, chat availability, logout, session token, URL handling, close, minimize)
 * and an analytics manager, and chat code calls back through the matching methods. Each of these
 * methods does nothing, or returns false, until its lambda is set. launchChat stores configuration
 * in ConfigHolder first, then adds a chat icon to the given ViewGroup. Setters replace any earlier
 * value, so the last one set wins.
 */
package com.obvitro.cvschat

import android.content.Context
import android.view.ViewGroup
import androidx.lifecycle.ViewModelStoreOwner
import com.obvitro.cvschat.interfaces.CvsChatUserSessionManagement
import com.obvitro.cvschat.interfaces.Launcher
import com.obvitro.cvschat.interfaces.SessionTokenListener
import config.ConfigHolder
import app.res.menus.ChatManager
import chat.prefs.ErrorReporter
import app.chat.addChatIcon
import app.chat.setupChatIcon
import com.selvilor.specialtyrx.R

object CvsChatLibrary : CvsChatUserSessionManagement, Launcher {

    override fun isUserLoggedIn(): Boolean {
        // Returns false when no check is registered, so an unconfigured library reports the user
        // as logged out.
        return loggedInCheck?.invoke() ?: false
    }

    override fun requestSessionToken(callback: SessionTokenListener) {
        // With no callback registered the listener is never invoked, so a caller waiting on a
        // token gets no reply.
        sessionTokenCallback?.invoke(callback)
    }

    override fun logout() {
        // Does nothing until setLogoutAction has registered a lambda.
        logoutAction?.invoke()
    }

    override fun isChatEnabled(): Boolean {
       // Returns false until setChatAvailableCheck provides a check.
       return (chatAvailableCheck?.invoke() ?: false)
    }

    /**
     * Receives the listener passed to requestSessionToken; set through setSessionTokenCallback.
     */
    private var sessionTokenCallback: ((SessionTokenListener) -> Unit)? = null

    /**
     * Receives URLs passed to handleUrl; while it is null those URLs are dropped.
     */
    private var urlCallback: ((String) -> Unit)? = null

    /**
     * Like closeChat below, this does nothing until its action is set.
     */
    fun minimizeChat() { onMinimizeAction?.invoke() }

    fun closeChat() { onCloseAction?.invoke() }

    /**
     * Each host-supplied lambda below stays null until its setter runs, and every caller uses a
     * safe call, so a missing one is skipped.
     */
    private var loggedInCheck: (() -> Boolean)? = null

    private var chatAvailableCheck: (() -> Boolean)? = null

    private var logoutAction: (() -> Unit)? = null

    private var onCloseAction: (() -> Unit)? = null

    private var onMinimizeAction: (() -> Unit)? = null

    /**
     * Only clears ErrorReporter state for this context; it registers no callbacks and stores no
     * configuration.
     */
    fun initializeSdk(context: Context) {
        ErrorReporter.clearAll(context)
    }

    /**
     * Reads the string resource live_chat_endPoint through the given context's resources.
     */
    fun getLiveChatEndpoint(context: Context): String {
        return context.resources.getString(R.string.live_chat_endPoint)
    }

    fun handleUrl(url: String) {
        urlCallback?.invoke(url)
    }

    /**
     * Optional. getAnalyticsManager returns null until setAnalyticsManager is called, so callers
     * must handle null.
     */
    private var analyticsManager: ChatAnalyticsManager? = null

    fun getAnalyticsManager(): ChatAnalyticsManager? {
        return analyticsManager
    }

    fun setAnalyticsManager(chatAnalyticsTaggingInstance: ChatAnalyticsManager) {
        analyticsManager = chatAnalyticsTaggingInstance
    }

    /**
     * Opens the chat activity only when ChatManager reports it is initialized after getOrCreate;
     * otherwise nothing opens.
     */
    fun initTagging(context: Context) {
        ChatManager.getOrCreate()
        if (ChatManager.isInitialized) { ChatManager.openChatActivity(context) }
    }

    /**
     * Always stores the configuration first, then chooses the icon path from showIcon and group.
     * iconSize is passed as the icon margin on both paths.
     */
    fun launchChat(
        context: Context,
        appInstallId: String,
        liveChatAccountId: String,
        liveChatApiKey: String,
        baseUrl: String,
        fullUrl: String,
        title: String,
        lifecycleOwner: ViewModelStoreOwner,
        listener: ChatIconClickListener?,
        entryPoint: List<String>,
        welcomeMessage: String,
        welcomeMessageOptions: List<Pair<String, String>>,
        group: ViewGroup?,
        showIcon: Boolean,
        iconSize: Float,
        liveChatServiceHeaders: Map<String, String>,
        chatIconResId: Int,
        themeRes: Int,
    ) {

        configure(
            appInstallId = appInstallId,
            liveChatAccountId = liveChatAccountId,
            liveChatApiKey = liveChatApiKey,
            baseUrl = baseUrl,
            fullUrl = fullUrl,
            title = title,
            entryPoint = entryPoint,
            welcomeMessage = welcomeMessage,
            welcomeMessageOptions = welcomeMessageOptions,
            liveChatServiceHeaders = liveChatServiceHeaders,
            chatIconResId = chatIconResId,
            themeRes = themeRes
        )

        // A null group skips both branches, so only configuration happens and no icon is added.
        if (showIcon && group != null) {
            context.setupChatIcon(
                viewModelStoreOwner = lifecycleOwner,
                listener = listener,
                parentView = group,
                margin = iconSize
            )
        } else if (group != null) {
            // Example: showIcon=false with a non-null group arrives here, and no
            // ViewModelStoreOwner is used.
            addChatIcon(
                parentView = group,
                margin = iconSize,
                context = context,
                listener = listener
            )
        }
    }

    /**
     * Each setter replaces any lambda registered earlier; only the latest one is kept.
     */
    fun setOnMinimizeAction(lambda: () -> Unit) {
        onMinimizeAction = lambda
    }

    fun setOnCloseAction(lambda: () -> Unit) {
        onCloseAction = lambda
    }

    fun setLoggedInCheck(lambda: () -> Boolean) {
        loggedInCheck = lambda
    }

    fun setChatAvailableCheck(lambda: () -> Boolean) {
        chatAvailableCheck = lambda
    }

    fun setUrlCallback(lambda: (String) -> Unit) {
        urlCallback = lambda
    }

    fun setSessionTokenCallback(lambda: (SessionTokenListener) -> Unit) {
        sessionTokenCallback = lambda
    }

    /**
     * Passes title, baseUrl and fullUrl to ConfigHolder by position in that order, which differs
     * from this method's own parameter order; the remaining values go by name.
     */
    fun configure(
        appInstallId: String,
        liveChatAccountId: String,
        liveChatApiKey: String,
        baseUrl: String,
        fullUrl: String,
        title: String,
        entryPoint: List<String>,
        welcomeMessage: String,
        welcomeMessageOptions: List<Pair<String, String>>,
        liveChatServiceHeaders: Map<String, String>,
        chatIconResId: Int,
        themeRes: Int,
    ){
        ConfigHolder.configure(
            appInstallId,
            liveChatAccountId,
            liveChatApiKey,
            title,
            baseUrl,
            fullUrl,
            entryPoint = entryPoint,
            welcomeMessage = welcomeMessage,
            welcomeMessageOptions = welcomeMessageOptions,
            liveChatServiceHeaders = liveChatServiceHeaders,
            chatIconResId = chatIconResId,
            themeRes = themeRes,
        )
    }

    /**
     * Registers the action run by logout(), replacing any earlier one.
     */
    fun setLogoutAction(lambda: () -> Unit) {
        logoutAction = lambda
    }

    /**
     * Interface for chat analytics callbacks.
     * Provides hooks for various chat lifecycle events to enable tracking and analytics.
     */
    interface ChatAnalyticsManager {
        /**
         * Called when the chat interface is fully opened and visible to the user.
         */
        fun trackChatOpened()

        /**
         * Called when the user leaves the chat with the back (home) button.
         */
        fun trackBackPressed()

        /**
         * Called when the user ends the conversation from the chat menu.
         */
        fun trackResolveConversation()

        /**
         * Called when the chat content has finished loading.
         */
        fun trackChatLoaded()

        /**
         * Called when the user taps the chat icon.
         */
        fun trackChatIconClick()

        /**
         * Called when an error occurs during chat operations.
         *
         * @param errorMessage A descriptive message about the error that occurred.
         */
        fun trackError(errorMessage: String)
    }
    /**
     * ChatIconClickListener
     *
     * Callback interface invoked when the available chat icon is clicked by the user.
     */
    interface ChatIconClickListener {

        /**
         * Invoked when the available chat icon is clicked.
         */
        fun onClick()
    }
}
