package model

/**
 * Outcome of a chat token request: an HTTP-like status code and, on success, the chat JWT with
 * its subject.
 */
class ChatResult {
    var statusCode: Int = 0
    var data: Pair<String, String>? = null
}
