package sequence.builder;

import java.util.Iterator;

import kotlin.collections.a0_2;
import kotlin.sequences.DropTakeSequence;
import kotlin.sequences.Sequence;

/**
 * Shared sequence instance; a(int) always returns that same instance.
 */
public final class EmptySequence implements Sequence<Object>, DropTakeSequence<Object> {
   public static final EmptySequence INSTANCE = new EmptySequence();

   /**
    * Returns INSTANCE for every n, negative values included; n is never checked.
    */
   @Override
   public EmptySequence a(int n) {
      return INSTANCE;
   }

   @Override
   public Iterator<Object> iterator() {
      return a0_2.a;
   }
}
