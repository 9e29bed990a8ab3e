/*
 * Encrypts strings under a key kept in OfflinePrefs. On first use, encryptWithStoredKey makes a
 * key from the device's android_id setting and a random UUID, trims it to 32 characters, stores it
 * and reads it back. Each message gets a fresh random IV, written ahead of the ciphertext and
 * Base64-encoded. OfflinePrefs.getInstance().init must have run first, since hasKey, storeKey and
 * getKey go through the preferences it sets up.
 */
package offline.crypto;

import android.content.Context;
import android.provider.Settings;
import android.util.Base64;

import java.io.UnsupportedEncodingException;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.util.UUID;

import javax.crypto.BadPaddingException;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;

public abstract class CryptoManager {
    // No longer the IV: encryptString draws a random one for each message
    public static byte[] key = {};

    /**
     * Returns null instead of throwing when any listed crypto or encoding exception occurs. The
     * key string's UTF-8 bytes are the AES key, so they must come to 16, 24 or 32 bytes.
     */
    public static String encryptString(String cleartext, String key2) {
        try {
            byte[] keyBytes = key2.getBytes("UTF-8");
            byte[] iv = new byte[16];
            new SecureRandom().nextBytes(iv);
            byte[] cipherBytes = AesCipher.encryptCbc(iv, keyBytes, cleartext.getBytes("UTF-8"));
            // The IV goes ahead of the ciphertext, so a reader can take it back.
            byte[] message = new byte[iv.length + cipherBytes.length];
            System.arraycopy(iv, 0, message, 0, iv.length);
            System.arraycopy(cipherBytes, 0, message, iv.length, cipherBytes.length);
            // Example: 5 cleartext bytes pad to 16 ciphertext bytes, making a 32-byte message that
            // Base64 writes as 44 characters. Flag 0 is Base64.DEFAULT, which can add line breaks
            // to longer output.
            return Base64.encodeToString(message, 0);
        } catch (InvalidKeyException | UnsupportedEncodingException | NoSuchAlgorithmException | NoSuchPaddingException | InvalidAlgorithmParameterException | IllegalBlockSizeException | BadPaddingException e) {
            e.printStackTrace();
            return null;
        }
    }

    public static String generateUniqueId(Context context) {
        // The UUID's string form is 36 characters, so the result is always longer than the 32
        // characters that storeKey takes.
        return Settings.Secure.getString(context.getContentResolver(), "android_id") + UUID.randomUUID();
    }

    public static String encryptWithStoredKey(Context context, String cleartext) {
        String keyStr;
        // The key is generated only when none is stored, and the stored value is always read back,
        // so every call after the first uses the same key.
        if (!hasKey()) {
            keyStr = generateUniqueId(context);
            storeKey(keyStr);
        }
        String keyStr2 = getKey();
        return encryptString(cleartext, keyStr2);
    }

    public static void storeKey(String generatedUniqueKey) {
        // Throws StringIndexOutOfBoundsException for input shorter than 32 characters. When those
        // 32 characters are ASCII, they encode to 32 bytes, an AES-256 key.
        String key32 = generatedUniqueKey.substring(0, 32);
        OfflinePrefs.getInstance().saveKey(key32);
    }

    public static boolean hasKey() {
        return OfflinePrefs.getInstance().hasKey();
    }

    public static String getKey() {
        return OfflinePrefs.getInstance().getKey();
    }
}
