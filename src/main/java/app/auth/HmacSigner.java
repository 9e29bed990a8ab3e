/*
 * Signs a payload with HMAC over the payload followed by the current millisecond time. It returns
 * the payload, the Base64 timestamp and the Base64 signature together, so a receiver can recompute
 * the MAC. The algorithm name is a mutable static that is read on every call, so changing it
 * affects all later signatures.
 */
package app.auth;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

import org.apache.commons.codec.binary.Base64;

public abstract class HmacSigner {
    public static String algorithm = "HmacSHA1";

    public static class SignedToken {
        public String signature;
        public String timestamp;
        public String payload;
    }

    public static SignedToken sign(String payload, String key) {
        try {
            SignedToken singedToken = new SignedToken();
            String timestamp = String.valueOf(System.currentTimeMillis());
            // The plain timestamp is signed, but the token stores it Base64-encoded, so a verifier
            // must decode it first; e.g. payload "a" at time 123 is signed as "a123".
            String stringToSign = payload + timestamp;
            singedToken.payload = payload;
            singedToken.timestamp = new String(Base64.encodeBase64(timestamp.getBytes()));
            SecretKeySpec signingKey = new SecretKeySpec(key.getBytes(), HmacSigner.algorithm);
            Mac mac = Mac.getInstance(HmacSigner.algorithm);
            mac.init(signingKey);
            byte[] rawHmac = mac.doFinal(stringToSign.getBytes());
            singedToken.signature = new String(Base64.encodeBase64(rawHmac));
            return singedToken;
        } catch (Throwable e) {
            // rethrow always throws; its RuntimeException return type only lets this line be a
            // throw statement, and checked exceptions pass through unwrapped.
            throw rethrow(e);
        }
    }

    // Rethrows the original throwable unchanged, without wrapping it.
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
