package crypto;

/**
 * How a stored message value is encrypted; the ordinal is what the database stores.
 */
public enum EncryptionVersion {
    NONE,
    VERSION_1;

    public static EncryptionVersion fromValue(int value) {
        EncryptionVersion[] values = values();
        return value >= 0 && value < values.length ? values[value] : NONE;
    }
}
