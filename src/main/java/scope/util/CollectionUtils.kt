package scope.util

import kotlin.reflect.jvm.internal.impl.resolve.scopes.MemberScope
import scopes.MemberScopeSet

/**
 * utility functions for operating on collections
 */
object CollectionUtils {
    /**
     * Merges [collection] into [a].
     *
     * If [collection] is empty, returns [a]; if [a] is `null`, returns [collection].
     * If [a] is a [LinkedHashSet], the elements of [collection] are added to it in place;
     * otherwise both are combined into a new [LinkedHashSet], which is returned.
     */
    @Suppress("UNCHECKED_CAST")
    fun <T> mergeCollections(a: Collection<T>?, collection: Collection<T>): Collection<T>? {
        // if collection is empty, there's nothing to merge
        if (collection.isEmpty()) {
            return a
        }

        // reuse an existing collection if possible
        if (a == null) {
            // Returns the caller's collection itself, not a copy, so a later merge into the result
            // only happens in place if it is a LinkedHashSet.
            return collection
        } else if (a is LinkedHashSet<*>) {
            (a as LinkedHashSet<T>).addAll(collection)
            // The caller's set is changed and returned, so anyone else holding it sees the added
            // elements.
            return a
        }

        // a was not yet a LinkedHashSet, create a new one
        return LinkedHashSet(a).also {
            it.addAll(collection)
        }
    }

    /**
     * Given a collection of (possibly `null` or empty) [MemberScope]s
     * this method returns a collection containing only the non-`null` scopes
     * that are not [MemberScope.Empty].
     */
    fun filterScopes(scopes: Iterable<MemberScope?>): MemberScopeSet {
        val result = MemberScopeSet()
        for (scope in scopes) {
            // Identity check against the shared Empty instance; other empty scopes are kept.
            if (scope != null && scope !== MemberScope.Empty) {
                result.add(scope)
            }
        }
        return result
    }
}
