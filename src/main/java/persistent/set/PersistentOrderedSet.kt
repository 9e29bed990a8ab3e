package persistent.set

import androidx.compose.runtime.external.kotlinx.collections.immutable.PersistentSet
import immutable.ImmutableUtils
import persistentmap.PersistentHashMap

/**
 * Insertion-ordered persistent set stored as a doubly linked list whose links live in the hash
 * map. Every change returns a new instance and leaves this one unchanged.
 */
internal class PersistentOrderedSet<E>(
    /**
     * The first element of the set, or the no-element marker if the set is empty.
     */
    val firstElement: Any?,
    /**
     * The last element of the set; a new element is appended after it.
     */
    val lastElement: Any?,
    /**
     * Maps each element of the set to its [Links] to the previous and next elements.
     */
    val map: PersistentHashMap<E, Links>
) : AbstractSet<E>(), PersistentSet<E> {

    @Suppress("UNCHECKED_CAST")
    override fun add(element: E): PersistentSet<E> {
        // If set already has the element, return the same set.
        if (map.containsKey(element)) return this

        // If set is empty, add first and last element.
        if (isEmpty()) {
            // The single element is both first and last, and its Links have no neighbours.
            return PersistentOrderedSet(element, element, map.put(element, Links()))
        }

        // If set is not empty, append a new element to it.
        val lastLinks = map[lastElement]!!
        // Two puts relink the tail. After adding a, b and then c, b's Links gain next = c, and c
        // gets Links with previous = b.
        val newLinks = map.put(lastElement as E, lastLinks.withNext(element)).put(element, Links(previous = lastElement))
        return PersistentOrderedSet(firstElement, element, newLinks)
    }

    override val size: Int
        get() = map.size

    override fun contains(element: E): Boolean {
        return map.containsKey(element)
    }

    override fun iterator(): Iterator<E> {
        return PersistentOrderedSetIterator(firstElement, map)
    }

    @Suppress("UNCHECKED_CAST")
    override fun remove(element: E): PersistentSet<E> {
        // An absent element returns this same set.
        val oldLinks = map[element] ?: return this
        var newMap = map.remove(element)
        if (oldLinks.hasPrevious()) {
            // Neighbours are looked up in newMap, which no longer holds the removed element. Each
            // neighbour is relinked past it so the chain stays unbroken.
            val previousLinks = newMap[oldLinks.previous]!!
            newMap = newMap.put(oldLinks.previous as E, previousLinks.withNext(oldLinks.next))
        }
        if (oldLinks.hasNext()) {
            val nextLinks = newMap[oldLinks.next]!!
            newMap = newMap.put(oldLinks.next as E, nextLinks.withPrevious(oldLinks.previous))
        }
        // An element without a previous was the first, so its next becomes first. Likewise, an
        // element without a next hands its previous over as last.
        val newFirstElement = if (!oldLinks.hasPrevious()) oldLinks.next else firstElement
        val newLastElement = if (!oldLinks.hasNext()) oldLinks.previous else lastElement
        return PersistentOrderedSet(newFirstElement, newLastElement, newMap)
    }

    companion object {

        /**
         * One shared empty instance serves every element type, which the unchecked cast in empty()
         * relies on.
         */
        private val EMPTY = PersistentOrderedSet<Nothing>(
            ImmutableUtils.NO_ELEMENT,
            ImmutableUtils.NO_ELEMENT,
            PersistentHashMap.empty()
        )

        /**
         * Returns an empty unmodifiable instance of [PersistentSet].
         * The created set has the default equality and order indifference semantics.
         */
        @Suppress("UNCHECKED_CAST")
        fun <E> empty(): PersistentSet<E> = EMPTY as PersistentOrderedSet<E>
    }

}
