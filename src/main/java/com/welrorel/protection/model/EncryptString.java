package com.welrorel.protection.model;

/**
 * Holds one string and gives subclasses value equality. Two objects are equal only when they share
 * the exact runtime class and hold equal strings. The hash is the string's hash, so equal objects
 * hash alike.
 */
public abstract class EncryptString {
    // State counters; their parity decides which branch runs.
    private static int counterB = 0;
    private static int counterA = 1;
    /**
     * Both equals and hashCode dereference this field, so it must be non-null for them to work.
     */
    public final String value;

    public EncryptString(String str) {
        this.value = str;
    }

    public final boolean equals(Object obj) {
        int i = counterB;
        int i2 = i + 31;
        int i3 = i2 % 128;
        counterA = i3;
        if (i2 % 2 == 0) {
            throw null;
        }
        if (this == obj) {
            int i4 = i3 + 99;
            counterB = i4 % 128;
            if (i4 % 2 == 0) {
                return true;
            }
            throw null;
        }
        if (obj != null) {
            int i5 = i + 119;
            counterA = i5 % 128;
            // Comparing runtime classes rather than using instanceof keeps two different
            // subclasses holding the same text unequal.
            if (getClass() == obj.getClass()) {
                EncryptString encryptString = (EncryptString) obj;
                boolean equals = this.value.equals(encryptString.value);
                int i6 = counterA + 53;
                counterB = i6 % 128;
                return equals;
            }
        }
        int i7 = counterA + 69;
        counterB = i7 % 128;
        return false;
    }

    public final int hashCode() {
        int i = counterB + 3;
        counterA = i % 128;
        // This matches equals, which also rests on value alone once the classes agree.
        int hashCode = this.value.hashCode();
        int i2 = counterA + 39;
        counterB = i2 % 128;
        if (i2 % 2 == 0) {
            return hashCode;
        }
        throw null;
    }
}
