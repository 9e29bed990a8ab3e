/*
 * Maps each chat library event to one AdobeAnalytics call with a freshly built key-value map. Most
 * events send an action name, an interaction count of "1" and a detail key, and the error events
 * also add a site error flag and the message. The object holds no state, so the calls may come in
 * any order.
 */
package app.support

import com.obvitro.cvschat.CvsChatLibrary
import com.selvilor.specialtyrx.BuildConfig
import analytics.AnalyticsKey
import analytics.AdobeAnalytics
import java.util.HashMap

/**
 * Receives chat library callbacks and forwards each one to AdobeAnalytics as a tracked action.
 */
object ChatAnalytics : CvsChatLibrary.ChatAnalyticsManager {
    /**
     * Chat load events are received but not tracked.
     */
    override fun trackChatLoaded() {}

    override fun trackChatOpened() {
        AdobeAnalytics.trackAction("CVS_CHAT_OPEN", HashMap<String, String>().also { data ->
            data["ACTION"] = "CVS_CHAT_OPEN"
            data["CVS_INTERACTIONS"] = "1"
            data["CVS_INTERACTION_DETAIL"] = "CVS_CHAT_OPEN_INTERACTION_DETAILS"
        })
    }

    override fun trackBackPressed() {
        AdobeAnalytics.trackAction("CVS_CHAT_BACK_BUTTON_ACTION", HashMap<String, String>().also { data ->
            data["ACTION"] = "CVS_CHAT_BACK_BUTTON_ACTION"
            data["CVS_INTERACTIONS"] = "1"
            data["CVS_INTERACTION_DETAIL"] = "CVS_CHAT_BACK_BUTTON_INTERACTIONS"
        })
    }

    override fun trackResolveConversation() {
        AdobeAnalytics.trackAction("CVS_CHAT_CLOSE_BUTTON_ACTION", HashMap<String, String>().also { data ->
            data["ACTION"] = "CVS_CHAT_CLOSE_BUTTON_ACTION"
            data["CVS_INTERACTIONS"] = "1"
            data["CVS_INTERACTION_DETAIL"] = "CVS_CHAT_CLOSE_BUTTON_INTERACTIONS"
        })
    }

    override fun trackChatIconClick() {
        // Unlike the other actions, this one has no ACTION key and reports under the homepage
        // action name, flagging the chat as displayed.
        AdobeAnalytics.trackAction("CVS_HOMEPAGE", HashMap<String, String>().also { data ->
            data["CVS_INTERACTIONS"] = "1"
            data["CVS_INTERACTION_DETAIL"] = "CVS_CHAT_ICON_CLICK"
            data["CVS_CHAT_DISPLAYED"] = "1"
        })
    }

    override fun trackError(errorMessage: String) {
        AdobeAnalytics.trackAction("CVS_CHAT_ERROR_ACTION", HashMap<String, String>().also { data ->
            data["ACTION"] = "CVS_CHAT_ERROR_ACTION"
            data["CVS_INTERACTIONS"] = "1"
            data["CVS_INTERACTION_DETAIL"] = "CVS_CHAT_ERROR_DETAIL"
            data["CVS_SITE_ERROR"] = "1"
            // The library's message is sent as given, with no trimming or length limit.
            data["CVS_SITE_MESSAGE"] = errorMessage
        })
    }

    /**
     * DeepLinkHandler calls this with the whole unrecognised link as the message.
     */
    fun trackDeepLinkError(errorMessage: String) {
        AdobeAnalytics.trackAction("CVS_CHAT_DEEPLINK_ERROR_ACTION", HashMap<String, String>().also { data ->
            data["ACTION"] = "CVS_CHAT_DEEPLINK_ERROR_ACTION"
            data["CVS_INTERACTIONS"] = "1"
            data["CVS_INTERACTION_DETAIL"] = "CVS_CHAT_DEEPLINK_ERROR_ACTION_DETAIL"
            data["CVS_SITE_ERROR"] = "1"
            data["CVS_SITE_MESSAGE"] = errorMessage
        })
    }

    /**
     * The caller's name goes under its own action key rather than under ACTION, and
     * DeepLinkHandler passes the same text as the action name.
     */
    fun trackDeepLinkAction(actionName: String) {
        AdobeAnalytics.trackAction("CVS_CHAT_DEEPLINK_ACTION_NAME", HashMap<String, String>().also { data ->
            data["CVS_ACTION"] = actionName
            data["CVS_INTERACTIONS"] = "1"
            data["CVS_INTERACTION_DETAIL"] = "CVS_CHAT_DEEPLINK_ACTION_DETAIL"
        })
    }

    /**
     * Reports a screen state through trackState instead of an action, with fixed page, platform,
     * user type and login values.
     */
    fun trackChatHomepage() {
        AdobeAnalytics.trackState("CVS_CHAT", HashMap<String, String>().also { data ->
            data[AnalyticsKey.CVS_PAGE.getName()] = "CVS_HOME_PAGE"
            data[AnalyticsKey.CVS_PAGE.getName()] = "CVS_CHAT"
            data[AnalyticsKey.CVS_PLATFORM.getName()] = "CVS_PLATFORM"
            data["CVS_USER_TYPE"] = "CVS_SPECIALTY_USER"
            // A debug build type gives the dev value, and any other build type, such as release,
            // gives the prod value.
            data["CVS_ENVIRONMENT"] = if (BuildConfig.BUILD_TYPE.contentEquals("debug")) {
                "CVS_DEV"
            } else {
                "CVS_PROD"
            }
            data[AnalyticsKey.CVS_LOGIN_STATE.getName()] = "CVS_LOGIN_STATE"
            data["CVS_PAGETYPE"] = "CVS_HOMEPAGE"
            data["CVS_CHAT_DISPLAYED"] = "CVS_CHAT_DISPLAYED_1"
        })
    }
}
