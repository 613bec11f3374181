/*
 * Throws InterruptedException if the current thread is interrupted, without clearing its interrupt
 * flag.
 */
package cn.renleno.www.player.utils.thread;

/**
 * 线程辅助类
 */
public class ThreadTool {
    public static void checkInterruped() throws InterruptedException {
        if (Thread.currentThread().isInterrupted()) {
            throw new InterruptedException();
        }
    }
}
