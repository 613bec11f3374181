/*
 * Builds a new bounded thread pool on each call, which the caller owns and must shut down. Tasks
 * start up to 10 core threads, then wait in a 20-slot queue, then add threads up to 20; with 20
 * running and 20 queued, further tasks are silently discarded.
 */
package cn.renleno.www.player.utils.thread;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.RejectedExecutionHandler;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * 能并行执行的多线程调用
 */
public class MutiThreadPoolHelper {
    public static ExecutorService generateExecutor() {
        int corePoolSize = 10;
        int maximumPoolSize = 20;
        int keepAliveTime = 1;
        TimeUnit unit = TimeUnit.SECONDS;
        BlockingQueue<Runnable> blockingQueue = new LinkedBlockingQueue<Runnable>(20);
        RejectedExecutionHandler rejectedExecutionHandler = new ThreadPoolExecutor.DiscardPolicy();
        ExecutorService executor = new ThreadPoolExecutor(corePoolSize, maximumPoolSize, keepAliveTime, unit, blockingQueue,
                rejectedExecutionHandler);
        return executor;
    }
}
