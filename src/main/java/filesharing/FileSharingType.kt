package filesharing

/**
 * The kind of file the conversation sends (ConversationViewCallback.onSendFile); the file-sharing
 * flows that name its kinds are not in the build yet.
 */
enum class FileSharingType
