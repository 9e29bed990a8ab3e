package com.evdedex.infra.network;

/**
 * A retry delay policy: count a failed attempt, read the next delay (-1 to stop), start over.
 */
public interface BackOff {
    void incrementBackOff();

    long getNextDelay();

    int getAttempts();

    void reset();
}
