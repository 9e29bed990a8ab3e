package app.cache

import android.content.Context
import android.content.SharedPreferences

/**
 * Event-manager logs waiting to be sent, kept per account in the app's preferences.
 */
class EventLogCache {
    private var prefs: SharedPreferences? = null

    fun initialize(context: Context) {
        prefs = context.getSharedPreferences("evdedex_event_logs", Context.MODE_PRIVATE)
    }

    @Synchronized
    fun addLog(log: String, accountId: String) {
        val logs = HashSet(getLogs(accountId) ?: emptySet())
        logs.add(log)
        prefs?.edit()?.putStringSet(accountId, logs)?.apply()
    }

    fun getLogs(accountId: String): Set<String>? = prefs?.getStringSet(accountId, null)

    @Synchronized
    fun clearLogs(accountId: String) {
        prefs?.edit()?.remove(accountId)?.apply()
    }
}
