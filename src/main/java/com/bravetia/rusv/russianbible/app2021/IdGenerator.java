package com.bravetia.rusv.russianbible.app2021;

import java.util.concurrent.atomic.AtomicInteger;

/**
 * Hands out request codes, a fresh one per call, so that PendingIntents made for different
 * requests never replace each other.
 */
public final class IdGenerator {
    /**
     * The first id handed out is 1001; the atomic increment keeps concurrent callers from getting
     * the same id.
     */
    private static final AtomicInteger lastId = new AtomicInteger(1000);

    private IdGenerator() {
    }

    public static int next() {
        return lastId.incrementAndGet();
    }
}
