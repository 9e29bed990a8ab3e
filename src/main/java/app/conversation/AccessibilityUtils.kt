package app.conversation

import android.content.Context
import android.os.Build
import android.view.View
import androidx.core.view.ViewCompat
import app.accessibility.getAccessibilityAnnouncement
import app.errors.ErrorCode
import app.logging.Logger
import com.evdedex.messaging.model.ChatMessage
import org.json.JSONObject

/**
 * This method builds the accessibility text for the given message.
 * For agent form and URL messages, the message content is prepended to accessibilityText.
 * @param[accessibilityText] The accessibility text of the message.
 * @return the text to announce based on the type of the message, or an empty string.
 */
internal fun ChatMessage.getAccessibilityMessage(accessibilityText: String, context: Context): String {
    // Both JSON branches catch any Throwable, log it and yield null. The trailing elvis then turns
    // null into an empty string. A null type uses text like any other type.
    return when (this.contentType) {
        ChatMessage.ContentType.AGENT_FORM     -> {
            try {
                // Throws when text is not a JSON object or has no "title". Otherwise the result is
                // "<title>. <accessibilityText>".
                JSONObject(text).getString("title") + ". " + accessibilityText
            } catch (error: Throwable) {
                Logger.errorWithThrowable("AccessibilityUtils", ErrorCode.ERR_000000A2, "JSONException while unpacking Agent Form.", error)
                null
            }
        }

        ChatMessage.ContentType.AGENT_MARKDOWN_HYPERLINK -> accessibilityText
        // For example, text of "Link" and accessibilityText "Opens page" give "Link. Opens page".
        ChatMessage.ContentType.AGENT_URL ->  "${text}. $accessibilityText"
        ChatMessage.ContentType.AGENT_STRUCTURED_CONTENT -> {
            try {
                getAccessibilityAnnouncement(jsonObject = JSONObject(text), context)
            } catch (error: Throwable) {
                Logger.errorWithThrowable("AccessibilityUtils", ErrorCode.ERR_000000A2, "JSONException while unpacking Structure content.", error)
                null
            }
        }

        null -> text
        else               -> text
    } ?: ""
}

/**
 * Marks this View as an accessibility heading, using the platform API on Android P and above.
 */
internal fun View.markAsAccessibilityHeading(isHeading: Boolean) {
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
        this.isAccessibilityHeading = isHeading
    } else {
        ViewCompat.setAccessibilityHeading(this, isHeading)
    }
}
