/*
 * Supplies the member functions of a function class. For the Function or SuspendFunction kind it
 * builds one descriptor via FunctionTypeFactory.create, with the suspend flag matching the kind;
 * any other kind gets none.
 */
package reflect.functions

import kotlin.reflect.jvm.internal.impl.descriptors.FunctionDescriptor
import kotlin.reflect.jvm.internal.impl.resolve.scopes.b_2
import kotlin.reflect.jvm.internal.impl.storage.StorageManager

class FunctionClassMemberScope(
    storageManager: StorageManager,
    containingClass: FunctionClassDescriptor
) :
    b_2(storageManager, containingClass) {

    override fun i(): List<FunctionDescriptor> {
        // The unchecked cast throws ClassCastException if the value is not a
        // FunctionClassDescriptor.
        val containingDeclaration = l() as FunctionClassDescriptor
        return when (containingDeclaration.S0()) {
            FunctionKind.Function -> listOf(
                FunctionTypeFactory
                    .create(containingDeclaration, isSuspend = false)
            )

            FunctionKind.SuspendFunction -> listOf(
                FunctionTypeFactory
                    .create(containingDeclaration, true)
            )

            else -> emptyList()
        }
    }
}
