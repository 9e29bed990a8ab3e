package config

/**
 * The live chat's settings: CvsChatLibrary.configure sets them, and the chat screen, the chat icon
 * and the chat token request read them. Null until configure has run.
 */
object ConfigHolder {

    var config: ChatConfig? = null
        private set

    /** The chat account the messaging SDK connects to. */
    val clientId: String get() = config?.accountId ?: ""

    /** The app install id the messaging SDK is initialised with. */
    val deviceId: String get() = config?.appInstallId ?: ""

    fun configure(
        appInstallId: String,
        liveChatAccountId: String,
        liveChatApiKey: String,
        title: String,
        baseUrl: String,
        fullUrl: String,
        entryPoint: List<String>,
        welcomeMessage: String,
        welcomeMessageOptions: List<Pair<String, String>>,
        liveChatServiceHeaders: Map<String, String>,
        chatIconResId: Int,
        themeRes: Int,
    ) {
        config = ChatConfig(
            appInstallId, liveChatAccountId, liveChatApiKey, title, baseUrl, fullUrl, entryPoint,
            welcomeMessage, welcomeMessageOptions, liveChatServiceHeaders, chatIconResId, themeRes
        )
    }

    fun getChatConfig(): ChatConfig? = config

    /**
     * Headers of the chat token request: the configured service headers, the API key and the
     * signed-in user's token as a bearer token.
     */
    fun headers(loginToken: String): MutableMap<String, String?> {
        val headers = HashMap<String, String?>(config?.serviceHeaders ?: emptyMap())
        headers["apikey"] = config?.apiKey
        headers["Authorization"] = "Bearer $loginToken"
        return headers
    }

    /** chatToken is the full URL of the chat token request. */
    class ChatConfig(
        val appInstallId: String,
        val accountId: String,
        val apiKey: String,
        val title: String,
        val baseUrl: String,
        val chatToken: String,
        val entryPoints: List<String>,
        val welcomeMessage: String,
        val welcomeOptions: List<Pair<String, String>>,
        val serviceHeaders: Map<String, String>,
        val chatIconResId: Int,
        val themeRes: Int,
    )
}
