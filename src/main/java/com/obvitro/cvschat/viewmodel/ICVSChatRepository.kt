/*
 * Chat repository contract: request a session from a JWT token, post authorized bodies, and share
 * a default ChatSessionConfig.
 */
package com.obvitro.cvschat.viewmodel

import chat.session.ChatSessionConfig

interface ICVSChatRepository {
    suspend fun requestSession(iceJwtToken: String): Pair<String, String>?
    suspend fun postRequest(body: String,auth: String): Any?

    companion object {
        val defaultConfig: ChatSessionConfig = ChatSessionConfig()
    }

}
