/*
 * Copies each element the predicate accepts into a new raw ArrayList, in iteration order, and
 * leaves the input unchanged.
 */
package com.evdedex.infra.utils;

import java.util.ArrayList;
import java.util.Collection;

public abstract class CollectionsUtil {

    public interface Predicate<T> {
        boolean test(Object object);
    }

    public static ArrayList filter(Collection collection, Predicate predicate) {
        ArrayList list = new ArrayList();
        for (Object object : collection) {
            if (predicate.test(object)) {
                list.add(object);
            }
        }
        return list;
    }
}
