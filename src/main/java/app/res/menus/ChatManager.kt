/*
 * Holds one process-wide manager that starts a chat conversation in two stages and forwards the
 * chat SDK's events to a single host callback. Monitoring.getEngagement first resolves an
 * engagement for the configured entry points. On success, the messaging SDK supplies a
 * conversation fragment, which is placed into the host's container view. Every start path reads
 * the shared ChatSettings object, so init or applyConfiguration must fill it before openChat or
 * the start methods run. The same engagement lookup, run with openChat set to false, only reports
 * whether a chat icon should be visible.
 */
package app.res.menus

import android.content.Context
import android.content.Intent
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import com.obvitro.cvschat.CvsChatLibrary
import com.obvitro.cvschat.interfaces.ICvsChatCallback
import com.obvitro.cvschat.interfaces.ICvsChatVisibilityCallBack
import com.obvitro.cvschat.ui.CVSChatActivity
import com.evdedex.api.EvdeDex
import com.evdedex.api.EvdeDexCallback
import com.evdedex.api.sdk.LPConversationData
import com.evdedex.infra.CampaignInfo
import com.evdedex.infra.ConversationViewParams
import com.evdedex.infra.auth.LPAuthenticationParams
import com.evdedex.infra.callbacks.InitEvdeDexCallBack
import com.evdedex.infra.model.LPWelcomeMessage
import com.evdedex.infra.model.MessageOption
import com.evdedex.messaging.model.AgentData
import com.evdedex.monitoring.Monitoring
import com.evdedex.monitoring.MonitoringErrorType
import com.evdedex.monitoring.MonitoringParams
import com.evdedex.monitoring.sdk.callbacks.EngagementCallback
import engagement.IssuerCredentials
import engagement.Session
import org.json.JSONArray
import app.chat.ViewVisibility
import app.logging.LogLevel
import app.logging.Logger
import app.messaging2.InitRequest
import app.messaging2.MessagingUiImpl
import app.messaging2.MessagingUiManager
import app.session.SessionState
import app.sharing.SharingType
import app.connection.ConnectionError
import app.connection.ConnectionState
import authentication.AuthType
import chat.prefs.ErrorReporter
import config.ConfigHolder
import conversation.ConversationFailure
import model.ChatResult
import sdk.core.ConversationStateFilter
import sdk.core.InfraManager
import sdk.core.InitParams

/**
 * The private constructor forces creation through the companion's init; callback is public and may
 * be replaced or cleared at any time, so every use goes through a safe call.
 */
class ChatManager private constructor(
    var callback: ICvsChatCallback?
) : EvdeDexCallback {


    /**
     * Set when a structured-content link is clicked, reported with each connection change, and
     * cleared only once a connection change arrives with isConnected true.
     */
    private var unreadMessage: Boolean = false
    /**
     * Set by onTokenExpired and cleared by reconnect or by a successful engagement lookup;
     * isChatDisabled reads it.
     */
    private var sessionLost: Boolean = false

    companion object {
        /**
         * Volatile makes a write from init visible to other threads; getInstance throws
         * UninitializedPropertyAccessException if it runs before any init call.
         */
        @Volatile
        private lateinit var chatManager: ChatManager

        /**
         * JvmStatic on the getter exposes the check as a static method to Java callers.
         */
        val isInitialized: Boolean
            @JvmStatic
            get() = ::chatManager.isInitialized

        fun getInstance() = chatManager

        /**
         * Creates the instance with no callback and default settings on first use; later calls
         * return the existing instance without changing its callback.
         */
        fun getOrCreate(): ChatManager {
            return if (!isInitialized) init(null) else getInstance()
        }

        /**
         * Only the first call builds the instance; each call then overwrites the callback, even
         * with null, and reapplies chatConfiguration when one is passed. On the first call with a
         * configuration, applyConfig therefore runs twice with the same values.
         */
        fun init(callback: ICvsChatCallback?, chatConfiguration: SessionState? = null): ChatManager {
            val instance: ChatManager
            if (!this::chatManager.isInitialized) {
                synchronized(this) {
                    instance = ChatManager(callback)
                    chatManager = instance
                    // Without a configuration, a fresh SessionState is applied, so ChatSettings
                    // takes that object's field values rather than its own initial ones.
                    if (chatConfiguration == null) {
                        ChatSettings.applyConfig(SessionState())
                    } else {
                        ChatSettings.applyConfig(chatConfiguration)
                    }
                }
            }

            return getInstance().apply {
                this.callback = callback
                if (chatConfiguration != null) {
                    ChatSettings.applyConfig(chatConfiguration)
                }
            }
        }

        /**
         * Starts CVSChatActivity with a plain explicit Intent and no extras or flags.
         */
        @JvmStatic
        fun openChatActivity(context: Context) {
            Intent().also { intent ->
                intent.setClass(context, CVSChatActivity::class.java)
                context.startActivity(intent)
            }
        }


    }

    /**
     * With override false, the new listener is stored only when a callback is already set, so a
     * manager with a null callback stays without one.
     */
    fun setListener(chatListener: ICvsChatCallback, override: Boolean = false) {
        if (override) {
            callback = chatListener
        } else if (callback != null) {
            callback = chatListener
        }
    }

    /**
     * Start authenticated session with Live Person.
     * If you want to check is the session lost or ended, check isChatDisabled value.
     * @param context Caller Context
     */
    fun startAuthenticatedSession(context: Context) {
        // Both values must already be in ChatSettings, from applyConfig, setJwtToken or
        // setSubject, before an authenticated start.
        if (ChatSettings.jwtToken.isEmpty() || ChatSettings.subject.isEmpty()) {
            throw Exception("JWT and Subject must not be empty for authenticated session")
        }
        // The authenticated and unauthenticated starts run the same engagement lookup; they differ
        // only in this precondition and in the exception message thrown without entry points.
        if (ChatSettings.entryPoints.isNotEmpty()) {
            startAuthenticated(context)
        } else {
            throwAuthWithoutEntryPoints()
        }
    }

    private fun throwAuthWithoutEntryPoints() {
        throw Exception("Authenticated version without entry points is not supported.Please provide specific entry points to connect to")
    }

    private fun startAuthenticated(context: Context) {
        startChatSession(context)
    }

    /**
     * Start unauthenticated session with Live Person.
     * If you want to check is the session lost or ended, check isChatDisabled value.
     * @param context Caller Context
     */
    fun startSession(context: Context) {
        if (ChatSettings.entryPoints.isNotEmpty()) {
            startUnauthSession(context)
        } else {
            throwUnauthWithoutEntryPoints()
        }
    }

    private fun throwUnauthWithoutEntryPoints() {
        throw Exception("Unauthenticated version without entry points is not supported.Please provide specific entry points to connect to")
    }

    private fun startUnauthSession(context: Context) {
        startChatSession(context)
    }

    /**
     * A containerId of -1, which is the initial ChatSettings value, fails this check. Any id of
     * zero or more passes, and the logger is then raised to DEBUG before the chat opens.
     */
    fun startChatInContainer(context: Context) {
        if (ChatSettings.containerId >= 0) {
            Logger.minLevel = LogLevel.DEBUG
            openChat(context)
        } else {
            throw Exception("You must provide valid fragment container Id")
        }
    }

    /**
     * Throws for an unauthenticated configuration, and throws from the setters on an empty token
     * or subject, before EvdeDex.reconnect runs. On success, the stored token and subject are
     * replaced first, so later authenticated starts use the new values too.
     */
    fun reconnect(jwtToken: String, subject: String) {
        if (!ChatSettings.isAuthenticated) {
            throw Exception("Cannot call reconnect for Unauthenticated session")
        }
        setJwtToken(jwtToken)
        setSubject(subject)
        val authParams = LPAuthenticationParams(AuthType.AUTH).apply {
            hostAppJwt = ChatSettings.jwtToken
        }
        EvdeDex.reconnect(authParams)
        sessionLost = false
    }

    /**
     * Set JWT for authenticated session.
     * @see startAuthenticatedSession
     */
    fun setJwtToken(jwtToken: String) {
        if (jwtToken.isNotEmpty()) {
            ChatSettings.jwtToken = jwtToken
        } else {
            throw Exception("Must provide non-empty JWT")
        }
    }

    /**
     * Set subject for authenticated session.
     * @see startAuthenticatedSession
     */
    fun setSubject(newSubject: String) {
        if (newSubject.isNotEmpty()) {
            ChatSettings.subject = newSubject
        } else {
            throw Exception("Must provide non-empty Subject")
        }
    }

    /**
     * Overwrites every ChatSettings field at once; a start already in progress reads whatever
     * values are current when its callbacks run.
     */
    fun applyConfiguration(chatConfiguration: SessionState) = ChatSettings.applyConfig(chatConfiguration)

    /**
     * Builds a SessionState whose field names differ from the ChatSettings they feed. For example,
     * welcomeMessage goes into deepLink and comes back as welcomeText, and containerId goes into
     * selectedIndex and comes back as containerId.
     */
    fun buildChatConfiguration(
        loggedIn: Boolean,
        packageName: String,
        entryPoints: List<String>,
        containerId: Int,
        welcomeMessage: String,
        welcomeOptions: List<Pair<String, String>>,
        evdeDexJwtToken: ChatResult
    ): SessionState {
        val chatConfiguration = SessionState()
        chatConfiguration.clientId = ConfigHolder.clientId
        chatConfiguration.deviceId = ConfigHolder.deviceId
        chatConfiguration.packageName = packageName
        chatConfiguration.entries = entryPoints.toMutableList()
        chatConfiguration.selectedIndex = containerId
        chatConfiguration.isLoggedIn = loggedIn
        chatConfiguration.deepLink = welcomeMessage
        chatConfiguration.warnings = welcomeOptions
        // Throws a NullPointerException when evdeDexJwtToken.data is null; the pair's first and
        // second elements go to updateCredentials in that order.
        chatConfiguration.updateCredentials(evdeDexJwtToken.data!!.first, evdeDexJwtToken.data!!.second)
        return chatConfiguration
    }

    /**
     * Opens chat with Live Person support.
     * @param context Caller Context
     * @note To reconnect, use reconnect method. If you want to check is the session lost or ended,
     * check isChatDisabled value.
     */
    @JvmOverloads
    fun openChat(
        context: Context,
        openConversation: Boolean = true,
        chatIconVisibilityListener: ICvsChatVisibilityCallBack? = null
    ) {
        // Opens directly when MessagingUiManager already reports initialized; otherwise it
        // initializes first and opens from the init callback.
        if (!isSdkInitialized()) {
            initSdkAndOpen(context, openConversation, chatIconVisibilityListener)
        } else {
            openChatSession(context, openConversation, chatIconVisibilityListener)
        }
    }

    /**
     * Checks chat availability and reports the chat icon visibility to the listener.
     * @param context Caller Context
     */
    @JvmOverloads
    fun initChatIcon(context: Context, chatIconVisibilityListener: ICvsChatVisibilityCallBack) {
        // Runs the same flow with openConversation false, so the listener receives only a
        // visibility result and no fragment is added.
        openChat(context, false, chatIconVisibilityListener)
    }

    private fun initSdkAndOpen(
        context: Context,
        openConversation: Boolean,
        chatIconVisibilityListener: ICvsChatVisibilityCallBack?
    ) {
        // The init request uses appPackage and accountId from ChatSettings, the SDK_VERSION
        // constant and a null third argument.
        val accountId = ChatSettings.accountId
        // The app install id (ChatSettings.appId) is the monitoring SDK's; the messaging SDK takes
        // the package name and the account.
        val initParams = InitParams(
            ChatSettings.appPackage,
            accountId,
            object : InitEvdeDexCallBack {
                // This override takes the exception but does not forward it: the host gets
                // initFailure() with no argument, and the icon listener gets false.
                override fun b(error: Exception) {
                    callback?.initFailure()
                    chatIconVisibilityListener?.onVisibilityChanged(false)
                }

                // The other override continues the same open request with the original arguments
                // once the SDK calls it.
                override fun a() = openChatSession(context, openConversation, chatIconVisibilityListener)
            })
        MessagingUiManager.getInstance()
            .init(context, InitRequest(initParams, MessagingUiImpl.SDK_VERSION, null))
    }

    private fun openChatSession(
        context: Context,
        openConversation: Boolean,
        chatIconVisibilityListener: ICvsChatVisibilityCallBack?
    ) {
        // Icon-only requests skip the authentication and entry-point checks and go straight to the
        // engagement lookup. Conversation requests pass through startAuthenticatedSession or
        // startSession, which can throw from inside the SDK callback.
        if (!openConversation) {
            startChatSession(context, false, chatIconVisibilityListener)
        } else {
            if (ChatSettings.isAuthenticated) {
                startAuthenticatedSession(context)
            } else {
                startSession(context)
            }
        }
    }

    private fun isSdkInitialized() = MessagingUiManager.getInstance().isInitialized


    /**
     * The engagement request carries one IssuerCredentials, holding the subject when authenticated
     * and null otherwise, plus the entry points converted to MonitoringParams.
     */
    private fun startChatSession(
        context: Context,
        openChat: Boolean = true,
        chatIconListener: ICvsChatVisibilityCallBack? = null
    ) = Monitoring.getEngagement(
        context,
        listOf(buildUserInfo()),
        buildEntryPointArray(ChatSettings.entryPoints),
        object : EngagementCallback {
            override fun onError(
                errorType: MonitoringErrorType,
                exception: Exception?
            ) {
                // Conversation requests report the failure with its exception. Icon requests
                // instead hide the view through ErrorReporter and tell the listener false.
                if (openChat) {
                    callback?.initFailure(exception)
                } else {
                    ErrorReporter.setVisibility(ViewVisibility.HIDDEN, context)
                    chatIconListener?.onVisibilityChanged(false)
                }
            }

            override fun onSuccess(response: Session) {
                // Campaign info and view params are built for both request kinds; only the icon
                // path inspects hasCampaignId.
                val campaignInfo = buildCampaignInfo(response)
                val conversationViewParams = buildViewParams(campaignInfo)
                if (openChat) {
                    val manager = CvsChatLibrary.getAnalyticsManager()
                    manager?.trackChatOpened()
                    // The started notification goes out before the fragment exists, so the host
                    // hears onConversationStarted even when the fragment lookup below fails.
                    callback?.onConversationStarted(isExposeEntry(response))
                    val welcomeMessage = buildWelcome()

                    if (welcomeMessage != null) {
                        conversationViewParams.setWelcomeMessage(welcomeMessage)
                    }

                    // The row setting is applied after the welcome message was handed to the view
                    // params; it is skipped when buildWelcome returns null.
                    welcomeMessage?.setNumberOfItemsPerRow(1)

                    // Register this manager for SDK callbacks
                    EvdeDex.setCallback(this@ChatManager)

                    val conversationAuthParams = buildAuthParamsForUser()
                    val iLPConversationFragment = MessagingUiManager.getInstance()
                        .getFragment(ChatSettings.accountId, conversationAuthParams, conversationViewParams)
                    // A null fragment ends the request after initFailure; sessionLost keeps its
                    // previous value and onChatLoaded is not called.
                    if (iLPConversationFragment == null) {
                        callback?.initFailure(Exception("Unable to find Live Person Fragment. Is your SDK initialized?"))
                        return
                    }
                    // onChatLoaded follows even when the context is not a FragmentActivity and no
                    // transaction is committed.
                    addPageFragment(context, iLPConversationFragment)
                    callback?.onChatLoaded()
                    sessionLost = false
                } else {
                    // Example: a response with no engagements yields CampaignInfo(-1, -1, ...),
                    // which fails the check and hides the icon.
                    if (campaignInfo.hasCampaignId()) {
                        ErrorReporter.setVisibility(ViewVisibility.VISIBLE, context)
                    } else {
                        ErrorReporter.setVisibility(ViewVisibility.HIDDEN, context)
                    }
                    chatIconListener?.onVisibilityChanged(campaignInfo.hasCampaignId())
                    sessionLost = false
                }
            }
        })

    fun clearListener() {
        if (callback != null) {
            callback = null
        }
    }

    /**
     * True only when neither a() nor c() returns -1.
     */
    private fun CampaignInfo.hasCampaignId(): Boolean {
        return if (a() != -1L && c() != -1L) {
            true
        } else {
            false
        }
    }

    /**
     * Only the first engagement is checked, ignoring case, so "EXPOSE" counts. A null list,
     * missing element or null status makes the nullable equals return false.
     */
    private fun isExposeEntry(engagementResponse: Session): Boolean {
        return engagementResponse.engagements?.getOrNull(0)?.status
            .equals("expose", ignoreCase = true)
    }


    fun clearSdkState() {
        EvdeDex.resolveConversation()
    }

    private fun buildUserInfo(): IssuerCredentials {
        if (ChatSettings.isAuthenticated) {
            return IssuerCredentials(ChatSettings.subject)
        } else {
            return IssuerCredentials(null)
        }
    }

    /**
     * Every engagement field comes from the first entry, with -1, -1 and an empty string when that
     * entry or its field is missing; sessionId and visitorId are copied directly from the
     * response.
     */
    private fun buildCampaignInfo(engagementResponse: Session): CampaignInfo {
        return CampaignInfo(
            engagementResponse.engagements
                ?.getOrNull(0)?.campaignId?.toLong() ?: -1,
            engagementResponse.engagements
                ?.getOrNull(0)?.engagementId?.toLong() ?: -1,
            engagementResponse.engagements
                ?.getOrNull(0)?.contextId ?: "",
            engagementResponse.sessionId,
            engagementResponse.visitorId
        )
    }

    /**
     * Sets no view-only mode, the ALL history filter and -1 as the history day limit.
     */
    private fun buildViewParams(campaignInfo: CampaignInfo): ConversationViewParams {
        return ConversationViewParams(false).setHistoryStateFilter(ConversationStateFilter.ALL)
            .setCampaignInfo(campaignInfo).setViewOnlyMode(false)
            .setHistoryMaxDays(-1)
    }

    /**
     * Entry points keep their list order in the JSON array; the first MonitoringParams argument is
     * null and the third is an empty array.
     */
    private fun buildEntryPointArray(entryPointList: List<String>): MonitoringParams {
        val array = JSONArray()
        for (i in entryPointList) {
            array.put(i)
        }
        return MonitoringParams(null, array, JSONArray())
    }

    /**
     * An empty welcomeText gives null and no welcome message. Options and the EVERY_CONVERSATION
     * frequency are set only together, so text without options keeps the SDK's default frequency.
     */
    private fun buildWelcome() = if (ChatSettings.welcomeText.isEmpty()) null else LPWelcomeMessage(
        ChatSettings.welcomeText
    ).apply {
        if (ChatSettings.welcomeOptions.isNotEmpty()) {
            val options = arrayListOf<MessageOption>()
            // Each pair becomes one MessageOption. For example, [("Yes", "y"), ("No", "n")]
            // produces two options built from first and second in that order.
            for (option in ChatSettings.welcomeOptions) {
                options.add(MessageOption(option.first, option.second))
            }
            setMessageOptions(options)
            setMessageFrequency(LPWelcomeMessage.MessageFrequency.EVERY_CONVERSATION)
        }
    }

    /**
     * Add chat to fragment  by providing view ID of fragment container element where to inject chat.
     */
    private fun addPageFragment(context: Context, targetFragment: Fragment) {

        (context as? FragmentActivity)?.supportFragmentManager?.beginTransaction()?.replace(
            ChatSettings.containerId,
            targetFragment,
            targetFragment.javaClass.simpleName
        )?.setPrimaryNavigationFragment(targetFragment)?.commit()


    }

    fun isChatDisabled(): Boolean {
        // An unauthenticated session has no JWT and therefore always reports disabled. sessionLost
        // is set by onTokenExpired() and cleared on successful connect or reconnect.
        return (sessionLost || ChatSettings.jwtToken.isEmpty())
    }

    /**
     * The JWT is read when the fragment is requested, so a reconnect before opening changes which
     * token is sent.
     */
    private fun buildAuthParamsForUser(): LPAuthenticationParams {
        return if (ChatSettings.isAuthenticated) {
            LPAuthenticationParams(AuthType.AUTH).apply {
                hostAppJwt = ChatSettings.jwtToken
            }
        } else {
            LPAuthenticationParams(AuthType.UN_AUTH)
        }
    }

    /**
     * After this, isChatDisabled returns true until reconnect or a successful engagement lookup
     * clears the flag.
     */
    override fun onTokenExpired() {
        sessionLost = true
        callback?.onChatClosed()
    }

    /**
     * The host callback names do not match the SDK events one to one; each override forwards to
     * the host method it calls here.
     */
    override fun onCsatDismissed() {
        callback?.onChatStarted()
    }

    /**
     * The Elvis returns Unit when no callback is set, keeping the expression body's Unit type.
     */
    override fun onConversationFragmentClosed() = callback?.onChatMinimized() ?: Unit


    override fun onCsatLaunched() = callback?.onChatReady() ?: Unit

    override fun onAgentTyping(isTyping: Boolean) = Unit
    /**
     * The host always receives the current unread flag. Example: after a link click, a disconnect
     * reports true and keeps it, and the next connect reports true and then clears it.
     */
    override fun onConnectionChanged(isConnected: Boolean) {
        callback?.onConnectionChanged(isConnected, unreadMessage)
        if (isConnected && unreadMessage) {
            unreadMessage = false
        }
    }

    /**
     * A null conversation id is forwarded as an empty string.
     */
    override fun onConversationIdChanged(conversationId: String?) {
        callback?.onSurveySubmitted(conversationId.orEmpty())
    }

    /**
     * The error type is dropped; only the message reaches the host, with null becoming an empty
     * string.
     */
    override fun onErrorOccurred(errorType: ConnectionError?, errorMessage: String?) {
        callback?.onError(errorMessage.orEmpty())
    }

    /**
     * Null or empty links are ignored and leave the unread flag unchanged.
     */
    override fun onStructuredContentLinkClicked(linkUri: String?) {
        if (!linkUri.isNullOrEmpty()) {
            unreadMessage = true
            callback?.onLinkClicked(linkUri)
        }
    }

    override fun onConversationReset() = Unit

    override fun onOfflineHoursChanged(isOfflineHoursOn: Boolean) = Unit

    override fun onCsatSkipped() = Unit


    override fun onCsatSubmitted(conversationId: String?, rating: Int) = Unit

    /**
     * Resolution, fragment closing and onEventReceived all reach the host as onChatMinimized.
     */
    override fun onConversationResolved(conversationData: LPConversationData?) =
        callback?.onChatMinimized() ?: Unit

    override fun onAgentDetailsChanged(agentData: AgentData?) = Unit

    override fun onAgentAvatarTapped(agentData: AgentData?) = Unit

    override fun onEventReceived(failure: ConversationFailure?) {
        callback?.onChatMinimized()
    }

    override fun onConversationStarted(conversationData: LPConversationData?) = Unit

    override fun onUnauthenticatedUserExpired() = Unit

    override fun onSessionInvalidated() = Unit

    /**
     * Any task error shuts down MessagingUiManager with a null argument, and the host callback is
     * not notified.
     */
    override fun onTaskErrorOccurred(taskType: ConnectionState?, errorMessage: String?) {
        MessagingUiManager.getInstance().shutDown(null)
    }

    override fun onPermissionPrevented(permissionType: SharingType?) = Unit

    override fun onPermissionDenied(permissionType: SharingType?, doNotShowAgain: Boolean) = Unit

    override fun onConversationMarkedAsNormal() = Unit

    override fun onConversationMarkedAsUrgent() = Unit

    /**
     * Global mutable settings shared by every manager call and overwritten only as a whole by
     * applyConfig or field by field by the setters.
     */
    object ChatSettings {
        var accountId: String = "YOUR_ACCOUNT_ID"
        var appId: String = "YOUR_APP_INSTALL_ID"
        var appPackage: String = "com.example.chatapp"
        /**
         * Negative means no container, which makes startChatInContainer throw.
         */
        var containerId: Int = -1
        var isAuthenticated: Boolean = false
        var jwtToken: String = ""
        var subject: String = ""
        var welcomeText: String = ""
        var welcomeOptions: List<Pair<String, String>> = listOf()
        /**
         * applyConfig stores the SessionState's own list object here, so later changes to that
         * list show up in the entry points used by the next start.
         */
        var entryPoints = mutableListOf<String>()

        /**
         * Copies every field with no validation; empty JWT, subject or entry points are caught
         * only when a session starts.
         */
        fun applyConfig(chatConfiguration: SessionState) {
            accountId = chatConfiguration.clientId
            appId = chatConfiguration.deviceId
            appPackage = chatConfiguration.packageName
            containerId = chatConfiguration.selectedIndex
            isAuthenticated = chatConfiguration.isLoggedIn
            entryPoints = chatConfiguration.entries
            jwtToken = chatConfiguration.jwtToken
            subject = chatConfiguration.subject
            welcomeText = chatConfiguration.deepLink
            welcomeOptions = chatConfiguration.warnings
        }
    }
}
