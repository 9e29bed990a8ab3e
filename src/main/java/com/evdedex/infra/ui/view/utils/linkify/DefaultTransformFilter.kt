/*
 * Passes each Linkify match through unchanged, returning the full matched text as the URL.
 */
package com.evdedex.infra.ui.view.utils.linkify

import android.text.util.Linkify
import java.util.regex.Matcher

internal class DefaultTransformFilter : Linkify.TransformFilter {
    override fun transformUrl(match: Matcher, url: String?): String {
        return match.group()
    }
}
