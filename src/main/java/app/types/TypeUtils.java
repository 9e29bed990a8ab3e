/*
 * Both methods return NullabilityUtils.withNullability for the given type, called with the fixed
 * arguments false, 1 and null.
 */
package app.types;

import app.typemodel.KotlinType;
import app.typemodel.NullabilityUtils;

public abstract class TypeUtils {
    public static final KotlinType makeNullable(KotlinType t) {
        return applyNullability(t);
    }

    public static final KotlinType applyNullability(KotlinType t) { return NullabilityUtils.withNullability(t, false, 1, null); }
}
