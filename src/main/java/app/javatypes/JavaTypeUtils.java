/*
 * Tests whether a Java type is a lower-bounded wildcard such as ? super T.
 */
package app.javatypes;

import kotlin.reflect.jvm.internal.impl.load.java.structure.JavaType;
import kotlin.reflect.jvm.internal.impl.load.java.structure.JavaWildcardType;

public abstract class JavaTypeUtils {
    /**
     * Returns true only for a wildcard whose bound is non-null and not an extends bound. A plain
     * ?, ? extends T, a non-wildcard type or null all give false.
     */
    public static final boolean isSuperWildcard(JavaType javaType) {
        JavaType javaType2;

        if(javaType instanceof JavaWildcardType) {
            javaType2 = (JavaWildcardType) javaType;
        } else {
            javaType2 = null;
        }

        JavaWildcardType javaType3 = (JavaWildcardType) javaType2;

        if(javaType3 == null) {
            return false;
        }

        if(javaType3.getBound() == null) {
            return false;
        }

        if(javaType3.isExtends()) {
            return false;
        }
        return true;
    }
}
