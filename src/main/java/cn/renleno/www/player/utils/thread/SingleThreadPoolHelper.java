/*
 * Builds a new single-thread pool on each call, so submitted tasks run one at a time in submission
 * order. Up to 100 tasks can wait behind the running one, and beyond that DiscardPolicy drops new
 * tasks without an exception. The private constructor keeps the class static-only.
 */
package cn.renleno.www.player.utils.thread;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.RejectedExecutionHandler;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * 只有单线程的顺序调用
 */
public class SingleThreadPoolHelper {
    private SingleThreadPoolHelper() {
    }

    public static ExecutorService generateExecutor() {
        int corePoolSize = 1;
        int maximumPoolSize = 1;
        int keepAliveTime = 1;
        TimeUnit unit = TimeUnit.SECONDS;
        BlockingQueue<Runnable> blockingQueue = new LinkedBlockingQueue<Runnable>(100);
        RejectedExecutionHandler rejectedExecutionHandler = new ThreadPoolExecutor.DiscardPolicy();
        ExecutorService executor = new ThreadPoolExecutor(corePoolSize, maximumPoolSize, keepAliveTime, unit, blockingQueue,
                rejectedExecutionHandler);
        return executor;
    }
}
