package com.selvilor.specialtyrx.ui.activities.loginmodule.helperUtils

import android.content.Context
import android.content.SharedPreferences
import java.util.UUID

/**
 * Provides a UUID for this installation. The UUID is generated randomly once and
 * persisted to SharedPreferences so later calls return the same value.
 */
open class DeviceUuidFactory(context: Context) {
    private var cntxt: Context
    // Shared preferences file and key holding the stored id
    val PREFS_FILE = "device_id.xml"
    val PREFS_DEVICE_ID = "device_id"

    // RFC 4122 V4 UUID
    @Volatile
    var uuid: UUID? = null

    init {
        this.cntxt = context
    }

    fun getDeviceUuid(): UUID? {
        if (uuid == null) {
            // Locks on the class, not the instance, so two factories cannot both generate and
            // store different ids.
            synchronized(DeviceUuidFactory::class.java) {
                // Checked again inside the lock because another thread may have set uuid while
                // this one waited.
                if (uuid == null) {
                    val prefs: SharedPreferences = cntxt.getSharedPreferences(PREFS_FILE, Context.MODE_PRIVATE)
                    val id = prefs.getString(PREFS_DEVICE_ID, null)
                    if (id != null) {
                        // Use the ids previously computed and stored in the prefs file
                        try {
                            uuid = UUID.fromString(id)
                        } catch (e: IllegalArgumentException) {
                            // A stored value that is not a valid UUID fails every call rather than
                            // being silently replaced.
                            throw RuntimeException(e)
                        }
                    } else {
                        // The new id is assigned before it is saved; apply writes asynchronously,
                        // so a crash right after may lose it.
                        try {
                            uuid = UUID.randomUUID()
                        } catch (e: Exception) {
                            // Throw an exception
                            throw RuntimeException(e)
                        }

                        //Save uuid to shared preference for use later
                        prefs.edit().putString(PREFS_DEVICE_ID, uuid.toString()).apply()
                    }
                }
            }
        }
        // Null only if no branch assigned it, which the shown paths never allow.
        return uuid
    }
}
