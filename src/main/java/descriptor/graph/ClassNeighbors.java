/*
 * Implements DFS.Neighbors for class descriptors: a returns whatever
 * DescriptorGraph.classNeighbors gives for the node and the DescriptorGraph fixed at construction.
 */
package descriptor.graph;

import kotlin.reflect.jvm.internal.impl.descriptors.ClassDescriptor;
import kotlin.reflect.jvm.internal.impl.utils.DFS;

public class ClassNeighbors implements DFS.Neighbors<ClassDescriptor> {

   public final DescriptorGraph owner;

   public ClassNeighbors(DescriptorGraph owner) {
      this.owner = owner;
   }

   @Override
   public Iterable<ClassDescriptor> a(ClassDescriptor current) {
      return DescriptorGraph.classNeighbors(this.owner, current);
   }
}
