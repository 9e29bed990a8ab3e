/*
 * Declares the yield operations of a sequence builder, each taking a coroutine continuation as its
 * frame. The Sequence overload of yieldAll passes the sequence's iterator to the abstract iterator
 * overload. It returns COROUTINE_SUSPENDED unchanged and turns any other result into
 * EmptyResult.INSTANCE.
 */
package sequence.builder;

import java.util.Iterator;

import result.EmptyResult;

import kotlin.coroutines.Continuation;
import kotlin.coroutines.intrinsics.IntrinsicsKt;
import kotlin.sequences.Sequence;

/**
 * Base class to be extended by builder specializations
 */
public abstract class SequenceBuilder<T> {
   public abstract Object yield(T value, Continuation<? super EmptyResult> frame);

   public abstract Object yieldAll(Iterator<? extends T> iterator, Continuation<? super EmptyResult> frame);

   public final Object yieldAll(Sequence<? extends T> sequence, Continuation<? super EmptyResult> frame) {
      Object result = this.yieldAll(sequence.iterator(), frame);
      return result == IntrinsicsKt.getCOROUTINE_SUSPENDED() ? result : EmptyResult.INSTANCE;
   }
}
