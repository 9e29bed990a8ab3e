/*
 * Stamps message rows with the current encryption version and runs their text and metadata through
 * VersionCompat.reverseForVersion before SQL commands execute. encryptCommand picks the
 * ContentValues of an insert, update or replace command by type code and hands them to
 * encryptFields, which rewrites them in place.
 */
package db.encryption

import android.content.ContentValues
import com.evdedex.infra.database.transaction_helper.SQLiteCommand
import com.evdedex.infra.database.transaction_helper.SQLiteInsertCommand
import com.evdedex.infra.database.transaction_helper.SQLiteReplaceCommand
import com.evdedex.infra.database.transaction_helper.SQLiteUpdateCommand

fun encryptFields(messageValues: ContentValues): ContentValues {
    val versionToEncrypt = DBEncryptionService.currentVersion()
    // The enum ordinal is stored, so reordering the version enum would change what new rows
    // record.
    messageValues.put("encryptVer", versionToEncrypt.ordinal)

    // A missing or null field is left as is, so only supplied columns are transformed.
    val text = messageValues.getAsString("text")
    if (text != null)
    {
        messageValues.put("text", VersionCompat.reverseForVersion(versionToEncrypt, text))
    }
    val metadata = messageValues.getAsString("metadata")
    if (metadata != null) {
        messageValues.put("metadata", VersionCompat.reverseForVersion(versionToEncrypt, metadata))
    }
    return messageValues
}

fun encryptCommand(command: SQLiteCommand) {
    // Codes other than 0, 1 and 2, or a failed safe cast, leave the command unchanged.
    when (command.commandType()) {
        // insert
        0 -> {
            val insertCommand = command as? SQLiteInsertCommand
            insertCommand?.contentValues()?.let { encryptFields(it) }
        }
        // update
        1 -> {
            val updateCommand = command as? SQLiteUpdateCommand
            // Updates setting neither text nor metadata are skipped, so they don't rewrite
            // encryptVer.
            updateCommand?.contentValues()
                ?.takeIf { it.getAsString("text") != null || it.getAsString("metadata") != null }
                ?.let { encryptFields(it) }
        }
        // replace: both the insert and the update values
        2 -> {
            val replaceCommand = command as? SQLiteReplaceCommand
            // Insert values are always stamped, even without text or metadata.
            replaceCommand?.insertValues()?.let { encryptFields(it) }
            replaceCommand?.updateValues()
                ?.takeIf { it.getAsString("text") != null || it.getAsString("metadata") != null }
                ?.let { encryptFields(it) }
        }
    }
}
