package com.evdedex.infra.utils;

import java.util.ArrayList;

import sdk.core.InfraManager;

/**
 * Class for synchronizing multiple events
 */
public class Synchronizer {

    /**
     * Results are collected in delivery order, not ticket creation order.
     */
    public ArrayList results;
    public int pendingCount = 0;
    public boolean closed;
    public final SynchronizerCallback callback;

    public Synchronizer(SynchronizerCallback callback) {
        this.callback = callback;
        this.results = new ArrayList();
        this.closed = false;
    }

    /**
     * Callback type to get when all requests are finished via {@link Ticket#tryDeliver(Object)}
     *
     * @param <T> The type of results from all calls to {@link Ticket#tryDeliver(Object)}
     */
    public interface SynchronizerCallback<T> {
        void onComplete(ArrayList<T> results);
    }

    /**
     * A ticket to finish the synchronizer task. A call to {@link #tryDeliver(Object)}
     * will send the result to the {@link SynchronizerCallback} -> {@link SynchronizerCallback#onComplete(ArrayList)}
     */
    public class Ticket {
        public boolean delivered = false;

        public Ticket() {
            super();
        }

        /**
         * If this is the last pending ticket, delivery is deferred 100 ms on the main handler,
         * then forced.
         */
        public void tryDeliver(final Object result) {
            deliverInternal(result, false);
        }

        public final void deliver(final Object result) {
            deliverInternal(result, true);
        }

        /**
         * Ignored when delivered or closed. Each ticket counts once, and onComplete fires when the
         * count reaches zero. Nothing ever sets closed.
         */
        public final void deliverInternal(final Object result, final boolean forceDeliver) {
            if (closed) {
                return;
            }
            if (delivered) {
                return;
            }
            // Tickets created during the 100 ms delay raise pendingCount, so the forced delivery
            // does not complete early.
            if (pendingCount == 1 && !forceDeliver) {
                // last pending ticket: deliver after a short delay
                InfraManager.instance.getMainHandler().postDelayed(() -> deliver(result), 100 );
                return;
            }
            delivered = true;

            results.add(result);
            pendingCount--;
            if (pendingCount == 0) {
                callback.onComplete(results);
            }
        }
    }

    /**
     * Every ticket must be delivered, or onComplete never fires.
     */
    public Ticket createTicket() {
        pendingCount++;
        return new Ticket();
    }
}
