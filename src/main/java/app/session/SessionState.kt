package app.session

/**
 *  Represents the current user session state
 *
 * In-memory mutable state class. Not thread-safe.
 */
class SessionState {

    /**
     * The value is a literal placeholder until something assigns a real identifier.
     */
    var deviceId: String = "<DEVICE_ID>"
    var clientId: String = "<CLIENT_ID>"
    var entries: MutableList<String> = mutableListOf()
    /**
     * -1 means no entry is selected; a valid index runs from 0 to entries.size - 1.
     */
    var selectedIndex: Int = -1
    var packageName: String = "com.obvitro.launchers.cvs"
    var deepLink: String = ""
    var warnings: List<Pair<String, String>> = emptyList()

    // Set only when both the token and the subject are non-empty.
    private var credentials: Credentials? = null

    var isLoggedIn: Boolean = false

    /**
     * Reads as "" until updateCredentials has stored a non-empty token and subject.
     */
    val jwtToken: String get() = credentials?.jwtToken ?: ""
    val subject: String get() = credentials?.subject ?: ""

    fun updateCredentials(jwtToken: String, subject: String) {
        // An empty argument leaves the previous credentials in place rather than clearing them.
        if (jwtToken.isEmpty() || subject.isEmpty()) return
        credentials = Credentials(jwtToken, subject)
    }

    class Credentials(val jwtToken: String, val subject: String)
}
