/*
 * Implements DFS.Neighbors for callable member descriptors: a returns whatever
 * DescriptorGraph.callableNeighbors gives for the node, and the stateless INSTANCE is shared.
 */
package descriptor.graph;

import kotlin.reflect.jvm.internal.impl.descriptors.CallableMemberDescriptor;
import kotlin.reflect.jvm.internal.impl.utils.DFS;

public class CallableNeighbors implements DFS.Neighbors<CallableMemberDescriptor> {

   public static final CallableNeighbors INSTANCE = new CallableNeighbors();

   @Override
   public Iterable<CallableMemberDescriptor> a(CallableMemberDescriptor current) {
      return DescriptorGraph.callableNeighbors(current);
   }
}
