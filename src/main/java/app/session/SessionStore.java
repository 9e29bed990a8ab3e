package app.session;

import java.util.concurrent.atomic.AtomicInteger;

/**
 * Counters of the running SDK session; flush resets them once they have been reported.
 */
public class SessionStore {
    public final AtomicInteger errorCount = new AtomicInteger();

    public void onErrorLogged() {
        errorCount.incrementAndGet();
    }

    public int getErrorCount() {
        return errorCount.get();
    }

    public void flush() {
        errorCount.set(0);
    }
}
