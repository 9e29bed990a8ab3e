package sequence.builder;

import java.util.Collections;
import java.util.Iterator;

import kotlin.sequences.DropTakeSequence;
import kotlin.sequences.Sequence;

/**
 * Shared sequence instance; drop and take always return that same instance.
 */
public final class EmptySequence implements Sequence<Object>, DropTakeSequence<Object> {
   public static final EmptySequence INSTANCE = new EmptySequence();

   /**
    * drop and take return INSTANCE for every n, negative values included; n is never checked.
    */
   @Override
   public EmptySequence drop(int n) {
      return INSTANCE;
   }

   @Override
   public EmptySequence take(int n) {
      return INSTANCE;
   }

   @Override
   public Iterator<Object> iterator() {
      return Collections.emptyIterator();
   }
}
