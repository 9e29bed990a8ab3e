package app.support

import android.os.Build
import java.util.Locale

/**
 * Provides the User-Agent string.
 *
 * The string is derived from static version metadata and device information.
 * It is cached lazily on first access to avoid redundant computation.
 */
object UserAgent {

    /**
     * Built on first access and reused for the life of the process.
     */
    private val userAgentLazy = lazy { buildUserAgent() }

    /**
     * @return the User-Agent string
     */
    @JvmStatic
    fun getUserAgent(): String = getCachedUserAgent()

    /**
     * @return a User-Agent string
     */
    private fun buildUserAgent(): String {
        // Version name and code are fixed literals below rather than read from build metadata.
        val appInfo = "SampleRxClient/%s(%d)"

        val androidVersionInfo = "Android %s"
        val deviceInfo = "(%s; %s; SDK %d; $androidVersionInfo)"
        // App version name and version code.
        return String.format(
            Locale.US, "$appInfo; $deviceInfo",
            "2.82",
            121,
            orUnknown(Build.MANUFACTURER),
            orUnknown(Build.MODEL),
            Build.VERSION.SDK_INT,
            orUnknown(Build.VERSION.RELEASE)
        )
    }

    /**
     * @return the cached User-Agent string
     */
    fun getCachedUserAgent(): String = userAgentLazy.value

    /**
     * @return a fallback string of "unknown" if a property value is null or empty
     */
    private fun orUnknown(value: String?): String =
        if (value.isNullOrEmpty()) "unknown" else value
}
