/*
 * Walks two iterators in lockstep, combining one element from each into a Token per step. hasNext
 * asks the first source and then the second, next pulls from both through the private helper, and
 * remove forwards to both sources. All instances share the two static counters, which every method
 * reads and rewrites, so the branch taken depends on calls made earlier anywhere in the program.
 */
package com.welrorel.protection.functional;

import com.welrorel.protection.model.Token;

import java.util.Iterator;

public final class NetworkFailureException<E1, E2> implements Iterator {
    // State counters; their parity decides which branch runs.
    private static int counterA = 1;
    private static int counterB = 0;
    /**
     * Each successful next call advances both sources by one, which keeps the elements paired by
     * position.
     */
    private final Iterator<E1> first;
    private final Iterator<E2> second;

    private NetworkFailureException(Iterator<E1> iterator, Iterator<E2> iterator2) {
        this.first = iterator;
        this.second = iterator2;
    }

    private Token<E1, E2> first() {
        int i = counterA + 15;
        counterB = i % 128;
        // The first source is advanced before the second, so if the second has no element left,
        // the first has already given one up.
        Token<E1, E2> token = Token.getToken(this.first.next(), this.second.next());
        int i2 = counterB + 47;
        counterA = i2 % 128;
        return token;
    }

    public static <E1, E2> Iterator<Token<E1, E2>> zip(Iterator<E1> iterator, Iterator<E2> iterator2) {
        NetworkFailureException networkFailureException = new NetworkFailureException(iterator, iterator2);
        // On a first call after the class loads, counterA is 1, so i is 76, which is even, and the
        // wrapper is returned.
        int i = counterA + 75;
        counterB = i % 128;
        if (i % 2 == 0) {
            return networkFailureException;
        }
        throw null;
    }

    public final boolean hasNext() {
        int i = counterB + 15;
        counterA = i % 128;
        if (i % 2 == 0) {
            this.first.hasNext();
            throw null;
        }
        if (this.first.hasNext()) {
            int i2 = counterB + 3;
            counterA = i2 % 128;
            // The second source is asked only after the first reports an element, so whichever
            // source is shorter ends the walk.
            if (this.second.hasNext()) {
                int i3 = counterA + 89;
                counterB = i3 % 128;
                return i3 % 2 == 0;
            }
        }
        int i4 = counterB + 115;
        counterA = i4 % 128;
        return false;
    }

    public final Object next() {
        int i = counterB + 109;
        counterA = i % 128;
        if (i % 2 != 0) {
            Token first = first();
            int i2 = counterA + 49;
            counterB = i2 % 128;
            if (i2 % 2 == 0) {
                return first;
            }
            throw null;
        }
        first();
        throw null;
    }

    public final void remove() {
        int i = counterA + 89;
        counterB = i % 128;
        // Removal goes to the first source and then the second; if the first throws, the second is
        // left untouched.
        this.first.remove();
        this.second.remove();
        int i2 = counterB + 91;
        counterA = i2 % 128;
    }
}
