/*
 * Builds a spoken accessibility announcement from a JSON element tree. A carousel with elements is
 * summarised by its element count. Anything else is walked depth-first, and each element becomes a
 * phrase chosen by its "type" and its first non-blank tooltip, title or text. The non-blank
 * phrases are then joined with commas. Link wording for images, maps and buttons comes from the
 * element's click actions.
 */
package app.accessibility

import android.content.Context
import androidx.annotation.StringRes
import com.selvilor.specialtyrx.R
import org.json.JSONArray
import org.json.JSONObject

/**
 * A missing "elements" key, or one that isn't an array, counts as 0.
 */
internal fun JSONObject.elementsCount(): Int {
    val elements = optJSONArray("elements")
    return elements?.length() ?: 0
}

internal fun JSONObject.getSCAccessibilityAnnounce(context: Context): String {
    val count = elementsCount()
    // Only a carousel with at least one element gets the plural phrase; for example, 3 elements
    // gives the plural string with 3. Anything else, including an empty carousel, is read out
    // element by element.
    return if (!isCarousel() || count < 1) {
        context.getString(R.string.lp_sc_single_element, asAccessibilityString(context))
    } else {
        context.getString(R.string.lp_sc_plural_elements, count)
    }
}

fun getAccessibilityAnnouncement(jsonObject: JSONObject, context: Context): String =
    jsonObject.getSCAccessibilityAnnounce(context)

internal fun JSONObject.isCarousel(): Boolean {
    return optString("type") == "carousel"
}

/**
 * joinToString uses its default ", " separator. Unknown types give empty phrases, so they are
 * dropped first to keep empty slots out of the comma list.
 */
private fun JSONObject.asAccessibilityString(context: Context): String {
    return listAllAnnouncement(context)
        .filter { element -> element.isNotBlank() }
        .joinToString()
}

private val fallbackAnnouncementTypes = listOf("map", "image")

/**
 * The element's own phrase (at most one) comes before the phrases of its children, which follow in
 * array order, recursively. Array entries that aren't JSON objects are skipped.
 */
private fun JSONObject.listAllAnnouncement(
    context: Context,
): List<String> {
    // only the first non-blank of tooltip, title and text is announced
    val announcements = listOf<String>(
        optString("tooltip"),
        optString("title"),
        optString("text")
    ).filter { it.isNotBlank() }.take(1).map {
        buildAnnouncement(context, it)
    }.toMutableList()

    // maps and images are announced by their type even without tooltip, title or text
    if (announcements.isEmpty() && fallbackAnnouncementTypes.contains(optString("type"))) {
        // With an empty title, the image and map builders emit only their type label plus any link
        // part.
        announcements.add(buildAnnouncement(context, ""))
    }

    return announcements + (optJSONArray("elements")?.asSequence()?.filterIsInstance<JSONObject>()
        ?.map { it.listAllAnnouncement(context) }?.flatten()?.toList() ?: emptyList())
}

/**
 * Only the first JSON object in click.actions is used. The result is null when there is no click,
 * no actions array or no object entry.
 */
private fun JSONObject.linkElement() = optJSONObject("click")?.optJSONArray("actions")?.asSequence()
        ?.filterIsInstance<JSONObject>()?.firstOrNull()

/**
 * The sequence is lazy, so callers that stop early, such as firstOrNull and any, don't read the
 * remaining entries.
 */
private fun JSONArray.asSequence(): Sequence<Any?> {
    val array = this
    return sequence{
        for (i in 0 until array.length()) {
            yield(array.opt(i))
        }
    }
}

private fun JSONObject.buildAnnouncement(
    context: Context,
    accessibilityTitle: String,
): String {
    // Missing or unknown types give "", which asAccessibilityString filters out. For example, a
    // "text" element titled Hello gives the text label, a comma, then Hello. Images take their
    // link wording from the first click action, while maps and buttons only check whether any link
    // action exists.
    return when (optString("type")) {
        "text" -> "${context.getString(R.string.lp_accessibility_sc_text)}, $accessibilityTitle"
        "image" -> context.buildLinkedAnnouncement(
            R.string.lp_accessibility_sc_image,
            accessibilityTitle,
            linkElement()
        )
        "button" -> context.buildButtonAnnouncement(accessibilityTitle, hasLink())
        "map" -> context.buildLinkedAnnouncement(R.string.lp_accessibility_sc_map, accessibilityTitle, hasLink())

        "navigate", "link" -> {
            "$accessibilityTitle, ${context.getString(R.string.lp_accessibility_sc_link)}"
        }
        else -> ""
    }
}


/**
 * Used for maps: the type label, then the title if it isn't blank, then the generic link label
 * when hasLink is true, each part joined by ", ".
 */
private fun Context.buildLinkedAnnouncement(
    @StringRes resource: Int,
    accessibilityTitle: String,
    hasLink: Boolean
): String {
    return buildString {
        append(getString(resource))
        if (accessibilityTitle.isNotBlank()) {
            append(", ")
            append(accessibilityTitle)
        }
        if (hasLink) {
            append(", ")
            append(getString(R.string.lp_accessibility_sc_link))
        }
    }
}

/**
 * Used for images. For example, a title Menu with a first action {type: link, name: Menu} gives
 * the image label followed by Menu only once, because a title equal to the action name is skipped.
 */
private fun Context.buildLinkedAnnouncement(@StringRes resource: Int, accessibilityTitle: String, linkAction: JSONObject?): String {
    return buildString {
        append(getString(resource))
        // the title is added only when it isn't blank and differs from the link action's name
        if(accessibilityTitle.isNotBlank() && (accessibilityTitle != linkAction?.optString("name"))) {
            append(", ")
            append(accessibilityTitle)
        }

        if (linkAction != null) {
            append(", ")

            // Blank values count as absent. A link falls back from its name to its uri, and a
            // navigate action falls back from its name to its la and lo values joined by a space.
            // Any other action type, or a link with neither name nor uri, gets the generic link
            // label.
            val name = when (linkAction.optString("type")) {
                "link" -> linkAction.optStringOrNull("name") ?: linkAction.optStringOrNull("uri")
                "navigate" -> linkAction.optStringOrNull("name") ?: "${linkAction.optString("la")} ${linkAction.optString("lo")}"
                else -> null
            } ?: getString(R.string.lp_accessibility_sc_link)

            append(name)
        }
    }
}

/**
 * The title is always followed by ", ", then by the link label when a link or navigate action
 * exists, otherwise by the button label.
 */
private fun Context.buildButtonAnnouncement(title: String, hasLink: Boolean): String {
    return buildString {
        append(title)
        append(", ")
        if (hasLink) {
            append(getString(R.string.lp_accessibility_sc_link))
        } else {
            append(getString(R.string.lp_accessibility_sc_button))
        }
    }
}

/**
 * A missing key yields an empty string from optString, so missing, empty and whitespace-only
 * values all become null.
 */
private fun JSONObject.optStringOrNull(key: String): String? = optString(key).ifBlank { null }

private fun JSONObject.hasLink(): Boolean {
    // Any click action counts, not just the first, when its type is link or navigate; no click
    // object or no actions array gives false.
    val actionTypes = this.optJSONObject("click")?.optJSONArray("actions")?.asSequence()?.filterIsInstance<JSONObject>()?.map { it.optString("type") }
    return actionTypes?.any { it == "link" || it == "navigate" } ?: false
}
