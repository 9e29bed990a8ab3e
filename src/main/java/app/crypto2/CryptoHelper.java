/*
 * Encrypts and decrypts strings with AES. encryptKeystore seals each value under a named Android
 * key store key, creating the key on first use, and returns Base64 of a 12-byte random nonce
 * followed by GCM ciphertext and a 128-bit tag. decryptKeystore splits that layout apart; on one
 * specific InvalidKeyException it falls back to decryptLegacy and sets fallbackEnabled. The
 * WithFallback methods delegate directly, the UrlSafe ones add URL encoding, and encryptLegacy is
 * a separate CBC path. Failures return empty strings or null instead of throwing.
 */
package app.crypto2;

import android.security.keystore.KeyGenParameterSpec;
import android.util.Base64;
import android.util.Log;

import app.support.ErrorCodeParser;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.KeyStore;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.KeyGenerator;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.SecretKey;
import javax.crypto.spec.GCMParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import offline.crypto.AesCipher;

public class CryptoHelper {
    public static final String TAG = "";
    /**
     * decryptKeystore sets this flag when it takes the legacy path. No method in this class clears
     * it, and all instances share it.
     */
    public static boolean fallbackEnabled = false;

    /**
     * Every keystore call re-initialises this Cipher. A Cipher keeps state between init and
     * doFinal, so one helper must not serve two threads at once. If createCipher returned null,
     * every keystore call ends in its empty-string result.
     */
    public Cipher cipher = createCipher();

    /**
     * Returns line-wrapped Base64 text, or null after printing any of the caught exceptions.
     */
    public static String encryptLegacy(String dataToEncrypt, String key) {
        String encryptedData = null;
        try {
            byte [] keyData = key.getBytes("UTF-8");
            byte[] encryptCbc = AesCipher.encryptCbc(ErrorCodeParser.aesKey, keyData, dataToEncrypt.getBytes("UTF-8"));
            encryptedData = Base64.encodeToString(encryptCbc, Base64.DEFAULT);
        } catch (InvalidKeyException e) {
            e.printStackTrace();
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        } catch (NoSuchPaddingException e) {
            e.printStackTrace();
        } catch (InvalidAlgorithmParameterException e){
            e.printStackTrace();
        } catch (IllegalBlockSizeException e){
            e.printStackTrace();
        } catch (BadPaddingException e){
            e.printStackTrace();
        }

        return encryptedData;
    }


    public String decryptKeystore(String encryptedData, String keyName) {
        String decryptedData;
        try {
            KeyStore keyStore = KeyStore.getInstance("AndroidKeyStore");
            keyStore.load(null);

            // The value starts with the 12-byte nonce that encryptKeystore drew for it.
            byte[] sealed = Base64.decode(encryptedData, Base64.DEFAULT);
            // Input that decodes to fewer than 12 bytes makes this constructor throw, which ends
            // in the empty-string result.
            GCMParameterSpec spec = new GCMParameterSpec(128, sealed, 0, 12);
            SecretKey secretKey = (SecretKey) keyStore.getKey(keyName, null);
            cipher.init(Cipher.DECRYPT_MODE, secretKey, spec);

            // A wrong key or altered bytes fail tag verification here. The text is rebuilt with
            // the platform default charset, which matches getBytes() in encryptKeystore.
            byte[] decrypted = cipher.doFinal(sealed, 12, sealed.length - 12);
            decryptedData = new String(decrypted);
        } catch (Exception e) {
            // Only this exact message, ignoring case, on an InvalidKeyException leads to
            // decryptLegacy. Every other failure is printed and yields an empty string.
            if ((e.getLocalizedMessage() != null) && (e.getLocalizedMessage().equalsIgnoreCase("Only SecretKey is supported")) && e.toString().contains("InvalidKeyException")) {
                fallbackEnabled = true;
                decryptedData = decryptLegacy(encryptedData, keyName);
            } else {
                e.printStackTrace();
                decryptedData = "";
             }
        }
        return decryptedData;
    }

    public String decryptWithFallback(String encryptedData, String keyName) {
        return decryptKeystore(encryptedData, keyName);
    }

    /**
     * URL-decodes first, so the input must be encoded the way encryptUrlSafe does it. Raw Base64
     * would have each '+' turned into a space and would no longer decrypt.
     */
    public String decryptUrlSafe(String encodedData, String ref) throws UnsupportedEncodingException {
        String decodedData = URLDecoder.decode(encodedData, "UTF-8");
        return decryptWithFallback(decodedData, ref);
    }

    public String encryptKeystore(String dataToEncrypt, String keyName) {
        String encryptedData;
        try {
            KeyStore keyStore = KeyStore.getInstance("AndroidKeyStore");
            keyStore.load(null);

            // Each value gets its own random nonce, written ahead of the ciphertext.
            byte[] nonce = new byte[12];
            new SecureRandom().nextBytes(nonce);
            GCMParameterSpec gcmSpec = new GCMParameterSpec(128, nonce);
            SecretKey key = (SecretKey) keyStore.getKey(keyName, null);
            if (key == null) { // the first value sealed under this name makes its key
                createKey(keyName);
                key = (SecretKey) keyStore.getKey(keyName, null);
            }
            cipher.init(Cipher.ENCRYPT_MODE, key, gcmSpec);

            // Example: 5 bytes of text give 5 ciphertext bytes plus a 16-byte tag. With the
            // 12-byte nonce that is 33 bytes, written as 44 Base64 characters followed by a
            // newline.
            byte[] encrypted = cipher.doFinal(dataToEncrypt.getBytes());
            byte[] sealed = new byte[nonce.length + encrypted.length];
            System.arraycopy(nonce, 0, sealed, 0, nonce.length);
            System.arraycopy(encrypted, 0, sealed, nonce.length, encrypted.length);
            encryptedData = Base64.encodeToString(sealed, Base64.DEFAULT);
        } catch (Exception e) {
            e.printStackTrace();
            encryptedData = "";
        }
        return encryptedData;
    }

    public String encryptWithFallback(String dataToEncrypt, String text) {
        return encryptKeystore(dataToEncrypt, text);
    }

    public String encryptUrlSafe(String dataToEncrypt, String primKey) throws UnsupportedEncodingException {
        String encryptWithFallback = encryptWithFallback(dataToEncrypt, primKey);
        return URLEncoder.encode(encryptWithFallback, "UTF-8");
    }

    /**
     * Failures are swallowed. encryptKeystore then finds getKey still null, and its init throws
     * into the empty-string result.
     */
    public void createKey(String str) {
        try {
            KeyGenerator keyGenerator = KeyGenerator.getInstance("AES", "AndroidKeyStore");
            // Randomised encryption is turned off so that encryptKeystore can supply its own
            // nonce, which the key store otherwise refuses when encrypting.
            keyGenerator.init(new KeyGenParameterSpec.Builder(str, 3).
                    setBlockModes("GCM").setEncryptionPaddings("NoPadding").
                    setRandomizedEncryptionRequired(false).build());
            keyGenerator.generateKey();
        } catch (Exception e) {
        }
    }

    public Cipher createCipher() {
        try {
            return Cipher.getInstance("AES/GCM/NoPadding");
        } catch (NoSuchAlgorithmException e) {
            Log.e(TAG, "Cant find algorithm");
            e.printStackTrace();
            return null;
        } catch (NoSuchPaddingException e2) {
            Log.e(TAG, "Cant find padding spec");
            e2.printStackTrace();
            return null;
        }
    }

    /**
     * Uses the first 16 characters of key, as UTF-8 bytes, as the AES key with the provider's
     * default AES transformation. A key shorter than 16 characters, or any other failure, returns
     * an empty string.
     */
    public String decryptLegacy(String textToDecrypt, String key) {
        try {
            SecretKeySpec aesKey = new SecretKeySpec(key.substring(0, 16).getBytes("UTF-8"), "AES");
            Cipher cipher = Cipher.getInstance("AES");
            cipher.init(2, aesKey);
            return new String(cipher.doFinal(Base64.decode(textToDecrypt, 0)), "UTF-8");
        } catch (Exception e) {
            return "";
        }
    }
}
