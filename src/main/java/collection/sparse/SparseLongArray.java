/*
 * Maps long keys to objects through two parallel arrays whose first size slots are sorted by key.
 * get and replaceIfPresent find entries through the binary search in indexOfKey. put returns a new
 * instance over new arrays, while replaceIfPresent writes into this instance's array.
 */
package collection.sparse;

public final class SparseLongArray {
    public final int size;
    /**
     * Must stay ascending for indexOfKey to work; put keeps that order.
     */
    public final long[] keys;
    public final Object[] values;

    public SparseLongArray(int size, long[] keys, Object[] values) {
        this.size = size;
        this.keys = keys;
        this.values = values;
    }

    // Binary search over the sorted keys; a negative result means the key is absent.
    public final int indexOfKey(long key) {
        int r = size - 1;
        int result = -1;
        if (r != -1) {
            int l = 0;
            if (r != 0) {
                while (l <= r) {
                    int x = l + r >>> 1;
                    long cmp = keys[x] - key;
                    if (cmp < 0L) {
                        l = x + 1;
                        continue;
                    }
                    if (cmp <= 0L) {
                        return x;
                    }
                    r = x - 1;
                }
                // Returns -(l + 1), where l is the insertion point: keys {10, 20, 30} and key 25
                // end with l = 2 and return -3.
                l++;
                return -l;
            }
            long first = keys[0];
            if (first == key) {
                result = 0;
            } else if (first > key) {
                result = -2;
            }
        }
        return result;
    }

    public final Object get(long key) {
        int index = this.indexOfKey(key);
        // A stored null and an absent key both give null.
        return index >= 0 ? values[index] : null;
    }

    // Returns a copy that drops null-valued entries and inserts the key in key order.
    public final SparseLongArray put(long key, Object value) {
        int oldSize = size;
        Object[] oldValues = values;
        int inserted = 0;
        int liveCount = 0;
        // Counts across the whole values array; null values, such as those written by
        // replaceIfPresent, are left out of the new arrays.
        for (Object existing : oldValues) {
            if (existing != null) {
                liveCount++;
            }
        }

        int newSize = liveCount + 1;
        long[] newKeys = new long[newSize];
        Object[] newValues = new Object[newSize];
        if (newSize > 1) {
            int x;
            for (x = 0; inserted < newSize && x < oldSize; x++) {
                long oldKey = keys[x];
                Object oldValue = values[x];
                // The first larger key marks the slot for the new pair. An equal key does not stop
                // the scan, so an existing entry with that key is copied and the new pair lands
                // after it.
                if (oldKey > key) {
                    newKeys[inserted] = key;
                    newValues[inserted] = value;
                    inserted++;
                    break;
                }
                if (oldValue != null) {
                    newKeys[inserted] = oldKey;
                    newValues[inserted] = oldValue;
                    inserted++;
                }
            }
            // No larger key was met, so the new pair goes last, at index liveCount.
            if (x == oldSize) {
                newKeys[liveCount] = key;
                newValues[liveCount] = value;
            } else {
                while (inserted < newSize) {
                    long oldKey = keys[x];
                    Object oldValue = values[x];
                    if (oldValue != null) {
                        newKeys[inserted] = oldKey;
                        newValues[inserted] = oldValue;
                        inserted++;
                    }
                    x++;
                }
            }
        } else {
            newKeys[0] = key;
            newValues[0] = value;
        }

        return new SparseLongArray(newSize, newKeys, newValues);
    }

    public final boolean replaceIfPresent(long key, Object value) {
        int index = this.indexOfKey(key);
        if (index < 0) {
            return false;
        } else {
            // Changes this instance in place. Writing null keeps the key, so get returns null and
            // the next put drops the entry.
            this.values[index] = value;
            return true;
        }
    }
}
