package containers;

import java.util.concurrent.ConcurrentHashMap;

/**
 * Listeners kept by a long key (a file row id), one per key.
 */
public class LongListenerMap<T> {
    private final ConcurrentHashMap<Long, T> listeners = new ConcurrentHashMap<>();

    public T get(long key) {
        return listeners.get(key);
    }

    public void put(long key, T listener) {
        listeners.put(key, listener);
    }

    public void remove(long key) {
        listeners.remove(key);
    }
}
