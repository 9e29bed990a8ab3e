/*
 * Encrypts a byte array with AES in CBC mode with PKCS5 padding, using the caller's key and IV.
 * The output length is the next multiple of 16 above the input length, so 10 bytes give 16 and a
 * full 16 bytes give 32.
 */
package offline.crypto;

import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public abstract class AesCipher {
    /**
     * The key must be 16, 24 or 32 bytes and the IV 16 bytes, or init throws InvalidKeyException
     * or InvalidAlgorithmParameterException to the caller.
     */
    public static byte[] encryptCbc(byte[] iv, byte[] key, byte[] cleartext) throws InvalidAlgorithmParameterException, InvalidKeyException, NoSuchAlgorithmException, BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException {
        IvParameterSpec paramSpec = new IvParameterSpec(iv);
        SecretKeySpec secKey = new SecretKeySpec(key, "AES");
        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        // Mode 1 is Cipher.ENCRYPT_MODE.
        cipher.init(1, secKey, paramSpec);
        return cipher.doFinal(cleartext);
    }
}
