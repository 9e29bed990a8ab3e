/*
 * Receives a chat token result, or a JWT together with its subject.
 */
package com.obvitro.cvschat.interfaces

import model.ChatResult

interface CvsChatTokenListener {

    fun onTokenReceived(lpToken: ChatResult)

    fun onJwtReceived(evdeDexJwtToken: String, evdeDexJwtSubject: String)
}
