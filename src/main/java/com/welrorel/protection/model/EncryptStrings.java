/*
 * Pairs two Holder values. Each factory passes the given value through Holder.protection for one
 * side and uses Holder.getToken() for the other. BuildConfig answers by delegating to the first
 * side, while equals and hashCode combine both holders. Static counters shared by all instances
 * steer branches in each method.
 */
package com.welrorel.protection.model;

import com.welrorel.protection.functional.Holder;

public final class EncryptStrings<U, V> {
    // State counters; their parity decides which branch runs.
    private static int counterA = 1;
    private static int counterB;
    public final Holder<U> first;
    public final Holder<V> second;

    private EncryptStrings(Holder<U> holder, Holder<V> holder2) {
        this.first = holder;
        this.second = holder2;
    }

    public static <U, V> EncryptStrings<U, V> ofFirst(U u) {
        // The value goes on the first side and the second side comes from Holder.getToken();
        // ofSecond is the mirror image of this.
        EncryptStrings encryptStrings = new EncryptStrings(Holder.protection(u), Holder.getToken());
        int i = counterB + 27;
        counterA = i % 128;
        return encryptStrings;
    }

    public static <U, V> EncryptStrings<U, V> ofSecond(V v) {
        EncryptStrings encryptStrings = new EncryptStrings(Holder.getToken(), Holder.protection(v));
        int i = counterA + 81;
        counterB = i % 128;
        return encryptStrings;
    }

    public final boolean BuildConfig() {
        int i = counterA + 81;
        counterB = i % 128;
        if (i % 2 == 0) {
            // Only the first holder is consulted; the second side plays no part in the result.
            return this.first.BuildConfig();
        }
        this.first.BuildConfig();
        throw null;
    }

    public final boolean equals(Object obj) {
        int i = counterA;
        int i2 = i + 39;
        int i3 = i2 % 128;
        counterB = i3;
        if (this == obj) {
            int i4 = i + 63;
            int i5 = i4 % 128;
            counterB = i5;
            int i6 = i5 + 69;
            counterA = i6 % 128;
            return true;
        }
        if (obj != null) {
            int i7 = i3 + 95;
            counterA = i7 % 128;
            if (i7 % 2 == 0) {
                obj.getClass();
                throw null;
            }
            // After an exact class match, the first holders are compared before the second, so the
            // second comparison is skipped when the first already differs.
            if (getClass() == obj.getClass()) {
                EncryptStrings encryptStrings = (EncryptStrings) obj;
                if (this.first.equals(encryptStrings.first)) {
                    boolean equals = this.second.equals(encryptStrings.second);
                    int i8 = counterB + 49;
                    counterA = i8 % 128;
                    if (i8 % 2 == 0) {
                        int i9 = 53 / 0;
                    }
                    return equals;
                }
                int i10 = counterA + 77;
                int i11 = i10 % 128;
                counterB = i11;
                int i12 = i11 + 29;
                counterA = i12 % 128;
                return false;
            }
        }
        int i13 = counterA + 27;
        counterB = i13 % 128;
        return false;
    }

    public final int hashCode() {
        int i = counterB + 23;
        counterA = i % 128;
        // Counter parity picks one of two formulas. With a first hash of 2 and a second hash of 5,
        // the odd branch gives 2*31+5 = 67 and the even branch gives (2+120)*5 = 610.
        int hashCode = i % 2 == 0 ? (this.first.hashCode() + 120) * this.second.hashCode() : this.first.hashCode() * 31 + this.second.hashCode();
        return hashCode;
    }
}
