/*
 * Callbacks for chat lifecycle, conversation, survey, error, link and connectivity events.
 * starRating defaults to -1, and initFailure's error defaults to null.
 */
package com.obvitro.cvschat.interfaces

interface ICvsChatCallback {
    fun onChatStarted()
    fun onChatLoaded()
    fun onChatReady()
    fun onChatClosed()
    fun onChatMinimized()
    fun onConversationStarted(isNewConversation: Boolean)
    fun onSurveySubmitted(conversationId: String, starRating: Int = -1)
    fun onError(error: String)
    fun initFailure(error: Throwable? = null)
    fun onLinkClicked(link: String)
    fun onConnectionChanged(isConnected: Boolean, isDeepLinkLaunched: Boolean)
}
