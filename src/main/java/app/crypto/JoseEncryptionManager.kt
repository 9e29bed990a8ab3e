/*
 * Encrypts a string into a compact JWE for one of two environments. The environment name selects a
 * fixed RSA modulus, which is combined with a fixed public exponent into a JWK, and jose4j
 * encrypts the plaintext to that public key using RSA-OAEP-256 key management. Every failure is
 * logged and returned as an empty string instead of being thrown.
 */
package app.crypto

import android.util.Log
import java.security.InvalidKeyException
import org.jose4j.jwe.ContentEncryptionAlgorithmIdentifiers
import org.jose4j.jwe.JsonWebEncryption
import org.jose4j.jwe.KeyManagementAlgorithmIdentifiers
import org.jose4j.jwk.JsonWebKey

class DefaultJoseEncryptionManager {

    companion object {
        private const val PROD_JOSE_KEY = "AL6yGQKox9tJbjePyVm8K1yUIUMtA9SiEBZuS8S5MrYYOB/yZ9H/a5tOVm+x86P5GVxrJU+O0MvW/u8/2HG9qZQ7Y0vf4+HxS6WPGYLDOAz742G/QqLFbvm+3tljAoztFVbkC5RjXjvEAh4GrW7P6Cc50CF1mWFR2+xqevQC2zf//jOtVtlhdPIHoSnMhtHMZN2E6BmKYAJex22SSTPjsNpH/CkDKAIXds+Zl3JAXBGSNZY0Cqx8oJ0mWOVcnrYxY6CLS20mIHYXNDW2bO4Mnd6qZH9ELydGBoEC/JYZ6DsNIqjXtz6y+aULJxlSSFhjqo5O4qu/+sBWb2mCa+V8Bu8="
        private const val STAGING_JOSE_KEY = "ANHkZpgX7Tylas4nxLW54TNzQihkwRp/ZVHmcc3sIrQX1QNsOuyrGv5gIXZgt4uA3VKQmoRWGWOMBhAPhbw5UN+u9l7UHJv+Ua4UIfHrhzyQ60gRCzbpy6PDnogQkpjPbcMSrt1BvEQwgOT5H/92BfxEMbYIgN0nNxgbbPRx3KW3JYAMNFIzMdj97kTKIYRLXnlWZtLwegRDfFe9W9TdoMBoQxfnHHtzERBRVXDxLJ9pKJ/TPIIdWRqkhYyaYI0KU/2cb2/A+3uvDdn0hq+/Fm2LwmLvqp3ByIktU759PPQPLtVOMemjXUh4+MWniO53J2YaR3srHcdERbMGAXL7FrM="
    }

    fun encrypt(valueToEncrypt: String, env: String): String {
        // Matching is case-insensitive, so "PROD" picks production while "stage", "" or any other
        // value falls through to staging.
        val key = if (env.equals("prod", ignoreCase = true)) PROD_JOSE_KEY else STAGING_JOSE_KEY

        // Callers must treat an empty return as failure, since no exception escapes this method.
        if (key.isBlank()) {
            Exception("JOSE encryption key can't be empty").message?.let { Log.e("DefaultJoseEncryptionManager", it) }
            return ""
        }

        var result = ""
        try {
            val map = HashMap<String, Any>()
            map["kty"] = "RSA"
            // The modulus string becomes the JWK "n" member, and a value jose4j cannot parse
            // raises an exception that the handlers below log.
            map["n"] = key
            map["e"] = "AQAB"

            val jsonWebKey: JsonWebKey = JsonWebKey.Factory.newJwk(map)
            val jwe = JsonWebEncryption()
            jwe.setPlaintext(valueToEncrypt)
            jwe.setAlgorithmHeaderValue(KeyManagementAlgorithmIdentifiers.RSA_OAEP_256)
            jwe.setEncryptionMethodHeaderParameter(ContentEncryptionAlgorithmIdentifiers.AES_256_GCM)
            jwe.setEncryptionMethodHeaderParameter(ContentEncryptionAlgorithmIdentifiers.AES_128_CBC_HMAC_SHA_256)
            jwe.key = jsonWebKey.key

            // Reading compactSerialization performs the encryption and yields the dot-separated
            // five-part JWE compact form.
            result = jwe.compactSerialization
        } catch (e: InvalidKeyException) {
            Log.e("DefaultJoseEncryptionManager", e.message ?: "Error using invalid JOSE key for encryption")
        } catch (e: Exception) {
            Log.e("DefaultJoseEncryptionManager", e.message ?: "Error encrypting value")
        }

        return result
    }
}
