/*
 * Applies the config store's reverse or translate transform to a value only when the version is
 * VERSION_1. Any other version, including null, gets the value back unchanged.
 */
package db.encryption;

import sdk.core.InfraManager;
import crypto.EncryptionVersion;

public abstract class VersionCompat {

    public static String reverseForVersion(EncryptionVersion encryptionVersion, String value) {
        if (encryptionVersion == EncryptionVersion.VERSION_1) {
            value = InfraManager.instance.getConfigStore().reverse(value);
        }
        return value;
    }

    public static String translateForVersion(EncryptionVersion encryptionVersion, String value) {
        if (encryptionVersion == EncryptionVersion.VERSION_1) {
            value = InfraManager.instance.getConfigStore().translate(value);
        }
        return value;
    }
}
