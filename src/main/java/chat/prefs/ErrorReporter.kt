package chat.prefs

import android.content.Context
import android.content.SharedPreferences
import app.chat.ViewVisibility

/**
 * Handles the persistent storage for the chat
 * It stores the @see[ViewVisibility], the JWT data and the deep link data in SharedPreferences
 * If the preferences container (Chat) is closed and reopened, the
 * users last position in the app is maintained.
 */
internal object ErrorReporter {
    /**
     * clears all the SharedPreferences
     */
    fun clearAll(context: Context) {
        val sharedPreferences: SharedPreferences = context.getSharedPreferences(
            SHARED_PREFERENCE_FILE,
            Context.MODE_PRIVATE
        )

        // apply() updates the in-memory values at once and writes to disk asynchronously, so reads
        // right after see the cleared state.
        with(sharedPreferences.edit()) {
            clear()
            apply()
        }
        // Runs after clear() as a separate edit that removes the visibility key from the same
        // file.
        removeVisibility(context)
    }

    /**
     * returns the ViewVisibility of  last shown Screen
     *
     * @return ViewVisibility
     * @see ViewVisibility for all possible values
     *
     */
    fun getVisibility(context: Context): ViewVisibility {
        val sharedPreferences: SharedPreferences =
            context.getSharedPreferences(SHARED_PREFERENCE_FILE, Context.MODE_PRIVATE)
        // A missing key passes null to ViewVisibility.parse, which decides the result.
        val visibilityStr: String? = sharedPreferences.getString(VISIBILITY_KEY, null)
        return ViewVisibility.parse(visibilityStr)
    }

    /**
     * sets the ViewVisibility of currently shown Screen
     *
     * @param context Chat Context
     * @param visibility @see[ViewVisibility]
     *
     */
    fun setVisibility(visibility: ViewVisibility, context: Context) {
        val sharedPreferences: SharedPreferences = context.getSharedPreferences(
            SHARED_PREFERENCE_FILE,
            Context.MODE_PRIVATE
        )
        with(sharedPreferences.edit()) {
            // Stored as visibility.toString() and read back through ViewVisibility.parse, so
            // the two must stay in agreement.
            putString(VISIBILITY_KEY, visibility.toString())
            apply()
        }
    }

    /**
     * removes the ViewVisibility of currently shown Screen from SharedPrefs
     *
     * @param context Chat Context
     *
     */
    fun removeVisibility(context: Context) {
        val sharedPreferences: SharedPreferences = context.getSharedPreferences(
            SHARED_PREFERENCE_FILE,
            Context.MODE_PRIVATE
        )
        with(sharedPreferences.edit()) {
            remove(VISIBILITY_KEY)
            apply()
        }
    }

    // JWT Stuff
    /**
     * returns user saved JWT
     *
     *
     */
    fun getJwtToken(context: Context): String {
        val share_pref = context.getSharedPreferences(SHARED_PREFERENCE_FILE, Context.MODE_PRIVATE)
        // Returns an empty string when the key is absent or the read throws, for example with
        // ClassCastException when the stored value is not a String.
        return try {
            var token = ""
            // The key was just checked and the default is non-null, which keeps the !! from
            // failing.
            if (share_pref != null && share_pref.contains(JWT_TOKEN)) token = share_pref.getString(
                JWT_TOKEN,
                ""
            )!!
            token
        } catch (e: Exception) {
            ""
        }
    }

    /**
     * returns user saved JWT subject
     *
     *
     */
    fun getJwtSubject(context: Context): String {
        val share_pref = context.getSharedPreferences(SHARED_PREFERENCE_FILE, Context.MODE_PRIVATE)
        return try {
            var token = ""
            // Same read pattern as getJwtToken: an empty string when absent or unreadable.
            if (share_pref != null && share_pref.contains(LP_SUB)) token = share_pref.getString(
                LP_SUB,
                ""
            )!!
            token
        } catch (e: Exception) {
            ""
        }
    }

    /**
     * returns user ATH for deep linking
     *
     *
     */
    fun getDeepLinkAth(context: Context): String {
        val share_pref = context.getSharedPreferences(SHARED_PREFERENCE_FILE, Context.MODE_PRIVATE)
        return try {
            var token = ""
            // Same read pattern as getJwtToken: an empty string when absent or unreadable.
            if (share_pref != null && share_pref.contains(DEEP_LINK_ATH)) token = share_pref.getString(
                DEEP_LINK_ATH,
                ""
            )!!
            token
        } catch (e: Exception) {
            ""
        }
    }

    /**
     * returns user Body for deep linking
     *
     *
     */
    fun getDeepLinkBody(context: Context): String {
        val share_pref = context.getSharedPreferences(SHARED_PREFERENCE_FILE, Context.MODE_PRIVATE)
        return try {
            var token = ""
            // Same read pattern as getJwtToken: an empty string when absent or unreadable.
            if (share_pref != null && share_pref.contains(DEEP_LINK_BODY)) token = share_pref.getString(
                DEEP_LINK_BODY,
                ""
            )!!
            token
        } catch (e: Exception) {
            ""
        }
    }

    /**
     * saves the JWT token to SharedPrefs [SHARED_PREFERENCE_FILE]
     *
     * @param context Chat Context
     * @param evdeDexJwt saves the given JWT to shared Prefs
     *
     */
    fun setJwtToken(context: Context, evdeDexJwt: String) {
        val sharedPreferences: SharedPreferences = context.getSharedPreferences(
            SHARED_PREFERENCE_FILE,
            Context.MODE_PRIVATE
        )
        with(sharedPreferences.edit()) {
            // apply() returns before the write reaches disk; the value is readable from memory
            // right away.
            putString(JWT_TOKEN, evdeDexJwt)
            apply()
        }
    }

    /**
     * saves the JWT subject to SharedPrefs [SHARED_PREFERENCE_FILE]
     *
     * @param context Chat Context
     * @param subject saves the given JWT subject to shared Prefs
     *
     */
    fun setJwtSubject(context: Context, subject: String) {
        val sharedPreferences: SharedPreferences = context.getSharedPreferences(
            SHARED_PREFERENCE_FILE,
            Context.MODE_PRIVATE
        )
        with(sharedPreferences.edit()) {
            putString(LP_SUB, subject)
            apply()
        }
    }

    /**
     * saves the ATH token to SharedPrefs [SHARED_PREFERENCE_FILE]
     *
     * @param context Chat Context
     * @param evdeDexJwt saves the given ATH to shared Prefs
     *
     */
    fun setDeepLinkAth(context: Context, evdeDexJwt: String) {
        val sharedPreferences: SharedPreferences = context.getSharedPreferences(
            SHARED_PREFERENCE_FILE,
            Context.MODE_PRIVATE
        )
        with(sharedPreferences.edit()) {
            putString(DEEP_LINK_ATH, evdeDexJwt)
            apply()
        }
    }
    /**
     * saves the Body token to SharedPrefs [SHARED_PREFERENCE_FILE]
     *
     * @param context Chat Context
     * @param evdeDexJwt saves the given Body to shared Prefs
     *
     */
    fun setDeepLinkBody(context: Context, evdeDexJwt: String) {
        val sharedPreferences: SharedPreferences = context.getSharedPreferences(
            SHARED_PREFERENCE_FILE,
            Context.MODE_PRIVATE
        )
        with(sharedPreferences.edit()) {
            putString(DEEP_LINK_BODY, evdeDexJwt)
            apply()
        }
    }

    /**
     * Every value lives in this one private file, so clearAll removes all of them together.
     */
    private const val SHARED_PREFERENCE_FILE = "ChatPreference"
    private const val VISIBILITY_KEY = "chat_visibility"
    /**
     * These strings are the names under which values are already stored on devices. Renaming one
     * leaves the earlier value unread.
     */
    private const val JWT_TOKEN = "live_person_jwt_token"
    private const val LP_SUB = "live_person_jwt_subject"
    private const val DEEP_LINK_ATH = "DEEP_LINK_ATH"
    private const val DEEP_LINK_BODY = "DEEP_LINK_BODY"
}
