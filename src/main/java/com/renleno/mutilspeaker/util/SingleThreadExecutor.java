package com.renleno.mutilspeaker.util;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Runs the given tasks one after another on one worker thread, in the order they were handed in.
 */
public class SingleThreadExecutor {
    private final ExecutorService executor = Executors.newSingleThreadExecutor();

    public void execute(Runnable runnable) {
        executor.execute(runnable);
    }

    /**
     * Interrupts the running task and drops the queued ones. Tasks handed in afterwards are refused.
     */
    public void shutdownNow() {
        executor.shutdownNow();
    }
}
