/*
 * Hands a login token string back to the code that requested it.
 */
package com.obvitro.cvschat.interfaces

interface SessionTokenListener {

    fun onSessionTokenReceived(loginToken: String)
}
