package com.bravetia.rusv.russianbible.app2021;

/**
 * A flag handed to a long load or save: cancel() is called from one thread, the work reads
 * isCancelled() on another and stops at its next check.
 */
public class CancelToken implements Cancellable {
    /**
     * Volatile so that a cancel() on one thread is seen by the worker's next isCancelled() on
     * another; once set it is never cleared.
     */
    private volatile boolean cancelled;

    @Override
    public boolean isCancelled() {
        return cancelled;
    }

    @Override
    public void cancel() {
        cancelled = true;
    }
}
