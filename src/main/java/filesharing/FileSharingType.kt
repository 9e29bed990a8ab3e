package filesharing

/**
 * The kind of file the conversation sends (ConversationViewCallback.onSendFile) and the file-sharing
 * manager uploads or downloads: its kind picks the task, its mime type is the one the file message
 * carries. Queued requests carry it as its ordinal.
 */
enum class FileSharingType(val kind: Kind, val mimeType: String) {
    IMAGE(Kind.IMAGE, "image/jpeg"),
    VOICE(Kind.AUDIO, "audio/mp4"),
    PDF(Kind.DOCUMENT, "application/pdf"),
    DOCX(Kind.DOCUMENT, "application/vnd.openxmlformats-officedocument.wordprocessingml.document"),
    PPTX(Kind.DOCUMENT, "application/vnd.openxmlformats-officedocument.presentationml.presentation"),
    XLSX(Kind.DOCUMENT, "application/vnd.openxmlformats-officedocument.spreadsheetml.sheet"),
    UNKNOWN(Kind.UNKNOWN, "application/octet-stream");

    enum class Kind { IMAGE, AUDIO, DOCUMENT, UNKNOWN }

    companion object {
        /** The type of a file by its extension (in lower case): an image, a voice recording or a document. */
        @JvmStatic
        fun fromExtension(extension: String): FileSharingType = when (extension) {
            "jpg", "jpeg", "png", "gif", "webp" -> IMAGE
            "m4a", "mp4", "aac" -> VOICE
            "pdf" -> PDF
            "docx" -> DOCX
            "pptx" -> PPTX
            "xlsx" -> XLSX
            else -> UNKNOWN
        }
    }
}
