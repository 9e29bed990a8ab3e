/*
 * Walks the ordered set from nextKey by following each element's Links.next through map. It stops
 * once index reaches the map's size, not when a next link is missing.
 */
package persistent.set

import java.util.ConcurrentModificationException
import java.util.NoSuchElementException

internal open class PersistentOrderedSetIterator<T>(
    var nextKey: Any?,
    val map: Map<T, Links>
) : Iterator<T> {

    override fun hasNext(): Boolean = index < map.size

    @Suppress("UNCHECKED_CAST")
    override fun next(): T {
        ensureHasNext()
        val result = nextKey as T
        index++
        val links = map[result]
        // If the current key cannot be found in map, the chain is broken, so iteration throws
        // instead of continuing.
        if (links == null) {
            throw ConcurrentModificationException(
                "Hash code of an element ($result) has changed after " +
                    "it was added to the persistent set."
            )
        }

        nextKey = links.next
        return result
    }

    private var index = 0

    private fun ensureHasNext() {
        if (!hasNext()) throw NoSuchElementException()
    }
}
