/*
 * Keeps key/value entries in insertion order in a doubly linked list of Node2 nodes, finds keys by
 * linear scan and never overwrites an existing key. Each iterator it hands out is registered in a
 * weak map, and remove notifies every live one before unlinking the node. Iterators can then move
 * their cursor and end off the removed node and keep going. head, tail and count are public, and
 * only addNode and remove keep them consistent. equals walks both maps in order, while hashCode
 * sums entry hashes.
 */
package app.collections;

import java.util.Iterator;
import java.util.Map;
import java.util.WeakHashMap;

public class LinkedMap implements Iterable {
    // Live iterators, held weakly, so that removals can adjust their positions.
    public final WeakHashMap iterators;
    /**
     * First node, or null when empty; removing the head makes its successor the new head, with
     * prev set to null.
     */
    public Node2 head;
    /**
     * Number of linked nodes; addNode increments it, and remove decrements it only when the key
     * was found.
     */
    public int count;
    public Node2 tail;
    /**
     * Walks prev links; descendingIterator passes tail as the start and head as the end, and if
     * that end is removed the new end is its next node, the new head.
     */
    public static class DescendingIterator extends BaseIterator {
        public DescendingIterator(Node2 head, Node2 tail) {
            super(head, tail);
        }

        @Override
        public Node2 advance(Node2 node) {
            return node.prev;
        }

        @Override
        public Node2 fallbackOnRemoval(Node2 node) {
            return node.next;
        }
    }

    /**
     * Cursor-based iterator: next is the node to return next and end is the last node to return;
     * subclasses choose the direction with advance and the replacement end with fallbackOnRemoval.
     */
    public abstract static class BaseIterator extends NodeListener implements Iterator {
        public Node2 end;
        public Node2 next;

        public abstract Node2 advance(Node2 node);

        public abstract Node2 fallbackOnRemoval(Node2 node);

        @Override
        public Map.Entry next() {
            // Returns the pending node and precomputes its successor, so hasNext is only a null
            // check; once exhausted it returns null instead of throwing.
            Node2 res = next;
            next = getNext();
            return res;
        }

        @Override
        public boolean hasNext() {
            return next != null;
        }

        public BaseIterator(Node2 head, Node2 tail) {
            super();
            end = tail;
            next = head;
        }

        /**
         * Runs before the node is unlinked, so the node's next and prev links are still intact for
         * advance and fallbackOnRemoval.
         */
        @Override
        public void onNodeRemoved(Node2 node) {

            // The removed node was both the pending node and the last one, so nothing remains;
            // with both cleared, the checks below do not match and hasNext returns false.
            if ((end == node) && (node == next)) {
                next = null;
                end = null;
            }
            // Pulls end one step back toward the cursor; e.g. ascending over A,B,C with end C,
            // removing C makes B the end.
            if (end == node) {
                end = fallbackOnRemoval(end);
            }

            // Steps past the removed pending node through its still-intact link, stopping early if
            // it has reached the end.
            if (next == node) {
                next = getNext();
            }
        }

        /**
         * Returns null once the cursor has reached end or end was cleared, and otherwise steps one
         * node in the subclass's direction; e.g. ascending with next=B and end=C yields C, and
         * with next=C it yields null.
         */
        public final Node2 getNext() {
            if ((next == end) || (end == null)) {
                return null;
            }
            return advance(next);
        }
    }

    /**
     * Entry that doubles as a list node: key and value are final and only the links change. equals
     * and hashCode use both key and value, so both must be non-null there or a
     * NullPointerException follows.
     */
    public static class Node2 implements Map.Entry {
        public final Object key;
        public Node2 next;
        public Node2 prev;
        public final Object value;

        public Node2(Object key, Object value) {
            this.key = key;
            this.value = value;
        }

        @Override
        public Object getKey() {
            return key;
        }

        @Override
        public Object getValue() {
            return value;
        }

        @Override
        public Object setValue(Object object) {
            throw new UnsupportedOperationException("An entry modification is not supported");
        }

        @Override
        public boolean equals(Object that) {
            if (that == this) {
                return true;
            }
            if (!(that instanceof Node2)) {
                return false;
            }
            Node2 other = (Node2) that;
            if (key.equals(other.key) && value.equals(other.value)) {
                return true;
            }
            return false;
        }

        @Override
        public int hashCode() {
            return key.hashCode() ^ value.hashCode();
        }

        @Override
        public String toString() {
            return key + "=" + value;
        }
    }

    public abstract static class NodeListener {
        public abstract void onNodeRemoved(Node2 node);
    }

    /**
     * A non-static iterator that reads the map's live head and links rather than a snapshot, so it
     * also reaches nodes appended after it was created; first means the next call to next returns
     * head.
     */
    public class ForwardIterator extends NodeListener implements Iterator {
        public boolean first;

        public ForwardIterator() {
            super();
            first = true;
        }

        // Steps back to the previous node; with none left, iteration restarts at the head.
        @Override
        public void onNodeRemoved(Node2 nodeToBeRemoved) {
            if (nodeToBeRemoved == current) {
                current = nodeToBeRemoved.prev;
                boolean z = current == null;
                first = z;
            }
        }

        @Override
        public Map.Entry next() {
            // next does not consult hasNext; past the last node it returns null.
            if (first) {
                current = head;
                first = false;
            } else {
                Node2 node2 = current;
                current = node2 != null ? node2.next : null;
            }
            return current;
        }

        public Node2 current;

        @Override
        public boolean hasNext() {
            if (first) {
                return head != null;
            }
            // current.next is read at call time, so a node appended after the current one is still
            // reached.
            if (current == null || current.next == null) {
                return false;
            };
            return true;
        }
    }

    public static class AscendingIterator extends BaseIterator {
        public AscendingIterator(Node2 head, Node2 tail) {
            super(head, tail);
        }

        @Override
        public Node2 fallbackOnRemoval(Node2 node) {
            return node.prev;
        }

        @Override
        public Node2 advance(Node2 node) {
            return node.next;
        }
    }

    public Map.Entry getHead() {
        return head;
    }

    /**
     * Linear scan using the stored key's equals; it returns the first match, or null when the key
     * is absent or the list is empty.
     */
    public Node2 findNode(Object key) {
        for (Node2 node = head; node != null; node = node.next) {
            if (node.key.equals(key)) {
                return node;
            }
        }
        return null;
    }

    /**
     * Putting the iterator in the weak map enrolls it in remove notifications; only the map's key
     * set is read, so the Boolean value carries nothing.
     */
    public ForwardIterator forwardIterator() {
        ForwardIterator iterator = new ForwardIterator();
        iterators.put(iterator, Boolean.FALSE);
        return iterator;
    }

    public Iterator descendingIterator() {
        // Start and end are swapped compared with iterator(): the cursor begins at tail and stops
        // after head.
        BaseIterator it = new DescendingIterator(tail, head);
        iterators.put(it, Boolean.FALSE);
        return it;
    }

    public LinkedMap() {
        iterators = new WeakHashMap();
        count = 0;
    }

    @Override
    public boolean equals(Object object) {
        if (object == this) {
            return true;
        }

        if (!(object instanceof LinkedMap)) {
            return false;
        }

        LinkedMap other = (LinkedMap) object;

        // Checking size first means the loop only has to find the first entry pair that differs in
        // order.
        if (size() != other.size()) {
            return false;
        }

        Iterator it1 = iterator();
        Iterator it2 = other.iterator();

        while (it1.hasNext() && it2.hasNext()) {
            Map.Entry e1 = (Map.Entry) it1.next();
            Object o2 = it2.next();
            // Entries are compared with Node2.equals position by position, so two maps with the
            // same pairs in a different insertion order are not equal.
            if (((e1 == null) && (o2 != null)) || ((e1 != null) && (!e1.equals(o2)))) {
                return false;
            }
        }

        return it1.hasNext() || it2.hasNext() ? false : true;
    }

    public Map.Entry getTail() {
        return tail;
    }

    /**
     * Appends at the tail with no duplicate check; put does that check first. E.g. on an empty
     * list the new node becomes both head and tail and count becomes 1.
     */
    public Node2 addNode(Object key, Object value) {
        Node2 a = new Node2(key, value);

        count += 1;
        if (tail == null) {
            head = a;
            tail = a;
        } else {
            tail.next = a;
            a.prev = tail;
            tail = a;
        }
        return a;
    }

    /**
     * Never replaces a value: an existing key keeps its value, which is returned, and a new key is
     * appended with null returned.
     */
    public Object put(Object key, Object value) {
        Node2 existing = findNode(key);
        if (existing != null) {
            return existing.value;
        }

        addNode(key, value);

        return null;
    }

    @Override
    public int hashCode() {
        int res = 0;
        // A sum of entry hashes, so the result ignores order; maps that are equal still get equal
        // hashes.
        for (Map.Entry e : (Iterable<Map.Entry>) this) {
            res += e.hashCode();
        }
        return res;
    }

    @Override
    public Iterator iterator() {
        AscendingIterator iterator = new AscendingIterator(head, tail);
        iterators.put(iterator, Boolean.FALSE);
        return iterator;
    }

    /**
     * Order matters here: listeners are notified while the node still has its links, then it is
     * unlinked and its own links are cleared.
     */
    public Object remove(Object key) {
        Node2 node = findNode(key);

        if (node == null) {
            return null;
        }

        count -= 1;

        // Iterators no longer referenced elsewhere may already have left the weak map, and those
        // are simply not notified.
        if (!iterators.isEmpty()) {
            Iterator i = iterators.keySet().iterator();
            while (i.hasNext()) {
                NodeListener d = (NodeListener) i.next();
                d.onNodeRemoved(node);
            }
        }

        // A missing prev means the node was head and a missing next means it was tail; removing
        // the only node leaves both head and tail null.
        Node2 p = node.prev;
        if (p != null) {
            p.next = node.next;
        } else {
            head = node.next;
        }
        Node2 n = node.next;
        if (n != null) {
            n.prev = p;
        } else {
            tail = p;
        }

        node.next = null;
        node.prev = null;

        return node.value;
    }

    public int size() {
        return count;
    }

    @Override
    public String toString() {
        StringBuilder b = new StringBuilder();
        b.append("[");
        // Goes through iterator(), so each toString call registers one more iterator in the weak
        // map until it is collected.
        for (Iterator it = iterator(); it.hasNext();) {
            Map.Entry e = (Map.Entry) it.next();
            b.append(e.toString());
            if (it.hasNext()) {
                b.append(", ");
            }
        }
        b.append("]");
        return b.toString();
    }
}
