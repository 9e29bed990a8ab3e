/*
 * Semantics block for link text, handing the link's text and the value of e_2.b.a() to r_2
 * helpers.
 */
package com.obvitro.android.sdk.mfacomponent.ui

import androidx.compose.ui.semantics.SemanticsPropertyReceiver
import androidx.compose.ui.text.AnnotatedString
import i1.e_2
import i1.r_2

internal class LinkSemantics(private val annotatedLinkString: AnnotatedString) :
    (SemanticsPropertyReceiver) -> Unit {
    override fun invoke(properties: SemanticsPropertyReceiver) {
        // toString drops the annotations and keeps only the plain characters.
        r_2.N(properties, annotatedLinkString.toString())
        r_2.S(properties, e_2.b.a())
    }
}
