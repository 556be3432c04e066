package com.bravetia.rusv.russianbible.app2021;

/**
 * A running piece of work that another thread can ask to stop.
 */
public interface Cancellable {
    boolean isCancelled();

    /**
     * Only asks; the work stops when it next checks isCancelled().
     */
    void cancel();
}
