package com.evdedex.infra.ui.view.utils.linkify

import android.text.util.Linkify
import com.evdedex.infra.utils.LinkifyBoundaries

/**
 * A MatchFilter that checks that the characters before and after the match are not in certain
 * classes.
 */
internal class UrlMatchFilter : Linkify.MatchFilter {
    /**
     * end is exclusive, so start - 1 and end are the characters just outside the match.
     */
    override fun acceptMatch(s: CharSequence, start: Int, end: Int): Boolean {
        return LinkifyBoundaries.isUrlBoundary(s, start - 1) &&
                LinkifyBoundaries.isUrlBoundary(s, end)
    }
}
