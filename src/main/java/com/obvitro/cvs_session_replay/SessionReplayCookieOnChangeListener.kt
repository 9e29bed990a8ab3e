/*
 * Callback that receives the session and user cookie values together.
 */
package com.obvitro.cvs_session_replay

interface SessionReplayCookieOnChangeListener {
    fun onCookieChanged(sessionCookie: String, userCookie: String)
}
