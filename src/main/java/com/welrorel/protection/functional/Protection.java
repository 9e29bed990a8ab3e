/*
 * Turns an Iterable into an endless iterator that restarts from a fresh iterator whenever the
 * current one runs dry. hasNext and next both refresh the held iterator before using it, while
 * remove acts on whichever iterator is current. The static counters are shared by all instances.
 */
package com.welrorel.protection.functional;

import java.util.Iterator;

public final class Protection<E> implements Iterator<E> {
    // State counters; their parity decides which branch runs.
    private static int counterB = 0;
    private static int counterA = 1;
    private final Iterable<E> iterable;
    /**
     * This field is replaced with a new iterator from iterable at each restart, so it is not
     * final.
     */
    private Iterator<E> iterator;

    private Protection(Iterable<E> iterable) {
        this.iterable = iterable;
        this.iterator = iterable.iterator();
    }

    public static <E> Iterator<E> wrap(Iterable<E> iterable) {
        Protection protection = new Protection(iterable);
        // On a first call after the class loads, counterA is 1, so i is 74, which is even, and the
        // wrapper is returned.
        int i = counterA + 73;
        counterB = i % 128;
        if (i % 2 == 0) {
            return protection;
        }
        throw null;
    }

    public final boolean hasNext() {
        int i = counterB + 77;
        counterA = i % 128;
        if (i % 2 != 0) {
            if (!this.iterator.hasNext()) {
                // Start over from the beginning once the current pass is used up.
                this.iterator = this.iterable.iterator();
                int i2 = counterB + 75;
                counterA = i2 % 128;
            }
            // After a restart this is false only when the iterable yields nothing, so an empty
            // source ends the walk instead of looping.
            boolean hasNext = this.iterator.hasNext();
            int i3 = counterB + 75;
            counterA = i3 % 128;
            return hasNext;
        }
        this.iterator.hasNext();
        throw null;
    }

    public final E next() {
        E e;
        int i = counterB + 95;
        counterA = i % 128;
        if (i % 2 != 0) {
            if (!this.iterator.hasNext()) {
                // This is the same restart as in hasNext, so next works even when hasNext was
                // never called; with an empty iterable, the following next call still fails.
                this.iterator = this.iterable.iterator();
                int i2 = counterA + 115;
                counterB = i2 % 128;
            }
            e = this.iterator.next();
            int i3 = counterB + 69;
            counterA = i3 % 128;
            return e;
        }
        this.iterator.hasNext();
        throw null;
    }

    public final void remove() {
        Iterator<E> it = this.iterator;
        int i = counterB + 15;
        counterA = i % 128;
        // Removes through the iterator of the current pass, so a restart between next and remove
        // leaves the new iterator with nothing returned yet.
        it.remove();
        if (i % 2 == 0) {
            int i2 = 97 / 0;
        }
        int i3 = counterA + 111;
        counterB = i3 % 128;
        if (i3 % 2 == 0) {
            return;
        }
        throw null;
    }
}
