package offline.crypto;

import android.content.Context;
import android.provider.Settings;
import android.util.Base64;

import java.io.UnsupportedEncodingException;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.util.UUID;

import javax.crypto.BadPaddingException;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;

public abstract class CryptoManager {
    // Used as the IV for the AES/CBC cipher
    public static byte[] key = {};

    public static String encryptString(String cleartext, String key2) {
        try {
            byte[] keyBytes = key2.getBytes("UTF-8");
            byte[] cipherBytes = AesCipher.encryptCbc(key, keyBytes, cleartext.getBytes("UTF-8"));
            return Base64.encodeToString(cipherBytes, 0);
        } catch (InvalidKeyException | UnsupportedEncodingException | NoSuchAlgorithmException | NoSuchPaddingException | InvalidAlgorithmParameterException | IllegalBlockSizeException | BadPaddingException e) {
            e.printStackTrace();
            return null;
        }
    }

    public static String generateUniqueId(Context context) {
        return Settings.Secure.getString(context.getContentResolver(), "android_id") + UUID.randomUUID();
    }

    public static String encryptWithStoredKey(Context context, String cleartext) {
        String keyStr;
        if (!hasKey()) {
            keyStr = generateUniqueId(context);
            storeKey(keyStr);
        }
        String keyStr2 = getKey();
        return encryptString(cleartext, keyStr2);
    }

    public static void storeKey(String generatedUniqueKey) {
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
