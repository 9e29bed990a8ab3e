package db.encryption;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;

import android.content.ContentValues;

import androidx.test.core.app.ApplicationProvider;

import com.evdedex.infra.database.transaction_helper.SQLiteReplaceCommand;

import crypto.EncryptionVersion;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import sdk.core.InfraManager;

@RunWith(RobolectricTestRunner.class)
public class MessageCryptoTest {

    @Before
    public void setUp() {
        InfraManager.instance.setContext(ApplicationProvider.getApplicationContext());
    }

    @Test
    public void encryptedFieldsDecryptBackAndCarryTheVersion() {
        ContentValues values = new ContentValues();
        values.put("text", "hello");
        values.put("other", "kept");

        MessageCryptoKt.encryptFields(values);

        assertEquals(EncryptionVersion.VERSION_1.ordinal(), (int) values.getAsInteger("encryptVer"));
        assertNotEquals("hello", values.getAsString("text"));
        assertEquals("hello", VersionCompat.translateForVersion(EncryptionVersion.VERSION_1, values.getAsString("text")));
        assertEquals("kept", values.getAsString("other"));
        assertFalse(values.containsKey("metadata"));
        // unencrypted rows are read as they are
        assertEquals("plain", VersionCompat.translateForVersion(EncryptionVersion.NONE, "plain"));
    }

    @Test
    public void replaceCommandEncryptsBothValueSets() {
        ContentValues insert = new ContentValues();
        insert.put("metadata", "{\"a\":1}");
        ContentValues update = new ContentValues();
        update.put("text", "changed");

        MessageCryptoKt.encryptCommand(new SQLiteReplaceCommand(update, insert, "eventId=?", new String[]{"e1"}));

        assertEquals("{\"a\":1}", VersionCompat.translateForVersion(EncryptionVersion.VERSION_1, insert.getAsString("metadata")));
        assertEquals("changed", VersionCompat.translateForVersion(EncryptionVersion.VERSION_1, update.getAsString("text")));
        assertNull(insert.getAsString("text"));
    }
}
