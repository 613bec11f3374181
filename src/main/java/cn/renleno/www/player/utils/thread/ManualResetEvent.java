package cn.renleno.www.player.utils.thread;

import android.util.Log;

import java.util.concurrent.Semaphore;
import java.util.concurrent.TimeUnit;

/**
 * 有事件的信号量
 */
public class ManualResetEvent {
    private String tag = ManualResetEvent.class.getSimpleName();
    private Semaphore semaphore;

    /**
     * A single permit stands for the signaled state: 1 means open, 0 means closed.
     */
    public ManualResetEvent(boolean open) {
        semaphore = new Semaphore(open ? 1 : 0);
    }

    /**
     * Blocks the current thread until the current WaitHandle receives a signal.
     */
    public boolean waitOne() throws InterruptedException {
        boolean acquired = false;
        try {
            // The permit is taken and handed straight back, so the event stays signaled for every
            // other waiter.
            semaphore.acquire();
            acquired = true;
        } catch (InterruptedException ex) {
            Log.d(tag, Thread.currentThread().getName() + " waitOne() InterruptedException");
            throw ex;
        } finally {
            if (acquired) {
                semaphore.release();
            }
        }
        return acquired;
    }

    /**
     * Blocks the current thread until the current WaitHandle receives a signal.
     */
    public boolean waitOne(int millisecondsTimeout) throws InterruptedException {
        boolean acquired = false;
        try {
            // On timeout this returns false and leaves the permit count unchanged.
            acquired = semaphore.tryAcquire(millisecondsTimeout, TimeUnit.MILLISECONDS);
        } catch (InterruptedException ex) {
            Log.d(tag, Thread.currentThread().getName() + " waitOne(int) InterruptedException");
            throw ex;
        } finally {
            if (acquired) {
                semaphore.release();
            }
        }
        return acquired;
    }

    /**
     * Sets the state of the event to signaled, allowing one or more waiting
     * threads to proceed.
     */
    public void set() {
        // Releasing only when no permit is free keeps the count at one or less, so repeated set()
        // calls don't stack.
        if (semaphore.availablePermits() == 0) {
            semaphore.release();
        }
    }

    /**
     * Sets the state of the event to nonsignaled, causing waiting threads
     * to block.
     */
    public void reset() throws InterruptedException {
        int permits = semaphore.availablePermits();
        if (permits > 0) {
            try {
                // Drains every free permit to close the event, and an interrupt here is logged and
                // not rethrown.
                semaphore.acquire(permits);
            } catch (InterruptedException e) {
                Log.d(tag, "reset() InterruptedException");
            }
        }
    }
}
