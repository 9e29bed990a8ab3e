package db.encryption;

import android.util.Base64;

import app.errors.ErrorCode;
import app.logging.Logger;
import app.preferences.PreferenceManager2;
import crypto.EncryptionVersion;

import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Encrypts the message text and metadata that the SDK stores in its database (VERSION_1: AES-CBC
 * with a random IV in front, Base64). The key is made on first use and kept in the SDK's
 * preferences; resetEncryption drops it.
 */
public class DBEncryptionService {
    public static final DBEncryptionService instance = new DBEncryptionService();

    public static final String KEY_PREF = "db_encryption_key";
    public byte[] key;

    public static EncryptionVersion currentVersion() {
        return EncryptionVersion.VERSION_1;
    }

    public static EncryptionVersion getEncryptionVersion() {
        return currentVersion();
    }

    public EncryptionVersion getDefaultVersion() {
        return currentVersion();
    }

    public final synchronized byte[] key() {
        if (key == null) {
            String stored = PreferenceManager2.getInstance().getString(KEY_PREF, "", null);
            if (stored != null) {
                key = Base64.decode(stored, Base64.NO_WRAP);
            } else {
                key = new byte[16];
                new SecureRandom().nextBytes(key);
                PreferenceManager2.getInstance().putString(KEY_PREF, "", Base64.encodeToString(key, Base64.NO_WRAP));
            }
        }
        return key;
    }

    /** Encrypts a value; null stays null. */
    public String reverse(String value) {
        if (value == null) {
            return null;
        }
        try {
            byte[] iv = new byte[16];
            new SecureRandom().nextBytes(iv);
            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
            cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key(), "AES"), new IvParameterSpec(iv));
            byte[] encrypted = cipher.doFinal(value.getBytes(StandardCharsets.UTF_8));
            byte[] out = new byte[iv.length + encrypted.length];
            System.arraycopy(iv, 0, out, 0, iv.length);
            System.arraycopy(encrypted, 0, out, iv.length, encrypted.length);
            return Base64.encodeToString(out, Base64.NO_WRAP);
        } catch (Exception e) {
            Logger.instance.errorWithThrowable("DBEncryptionService", ErrorCode.ERR_00000000, "Failed to encrypt", e);
            return null;
        }
    }

    /** Decrypts a value made by reverse; null stays null. */
    public String translate(String value) {
        if (value == null) {
            return null;
        }
        try {
            byte[] in = Base64.decode(value, Base64.NO_WRAP);
            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
            cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(key(), "AES"), new IvParameterSpec(in, 0, 16));
            return new String(cipher.doFinal(in, 16, in.length - 16), StandardCharsets.UTF_8);
        } catch (Exception e) {
            Logger.instance.errorWithThrowable("DBEncryptionService", ErrorCode.ERR_00000000, "Failed to decrypt", e);
            return null;
        }
    }

    public synchronized void resetEncryption() {
        key = null;
        PreferenceManager2.getInstance().putString(KEY_PREF, "", null);
    }
}
