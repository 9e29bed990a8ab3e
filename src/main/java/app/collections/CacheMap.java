/*
 * Adds a HashMap from key to node on top of the linked list map, so findNode, contains and the
 * duplicate check in put are hash lookups instead of list walks. The index has to change alongside
 * every add and remove, as put and remove do here.
 */
package app.collections;

import java.util.HashMap;
import java.util.Map;

public class CacheMap extends LinkedMap {
    public final HashMap index = new HashMap();

    @Override
    public Node2 findNode(Object key) {
        return (Node2)index.get(key);
    }

    public boolean contains(Object key) {
        return index.containsKey(key);
    }

    @Override
    public Object put(Object key, Object value) {
        // As in the base put, an existing key is not overwritten: its current value is returned
        // and both list and index stay unchanged.
        Node2 existing = findNode(key);
        if(existing != null) {
            return existing.value;
        }
        Node2 added = addNode(key, value);
        index.put(key, added);
        return null;
    }

    @Override
    public Object remove(Object key) {
        Object res = super.remove(key);
        index.remove(key);
        return res;
    }

    public Map.Entry getEntry(Object key) {
        if(contains(key)) {
            return ((Node2)index.get(key)).prev;
        }
        return null;
    }
}
