/*
 * Executor that passes each Runnable to one fixed ThreadPoolExecutor of at most eight numbered
 * threads. Further tasks wait in an unbounded queue.
 */
package com.game.sdk.task;

import java.util.concurrent.Executor;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * 网络任务的自定义线程池：任务在后台线程上并行执行，互不阻塞。
 * 线程在首次提交任务时才创建，空闲后回收。
 */
public class TaskExecutor implements Executor {

    private static final int POOL_SIZE = 8;

    private final ThreadPoolExecutor executor;

    public TaskExecutor() {
        // Core and maximum size are both 8. With an unbounded LinkedBlockingQueue the pool never
        // grows past 8, so a ninth concurrent task waits rather than getting a thread.
        executor = new ThreadPoolExecutor(POOL_SIZE, POOL_SIZE, 30L, TimeUnit.SECONDS,
                new LinkedBlockingQueue<Runnable>(), new ThreadFactory() {
            private final AtomicInteger count = new AtomicInteger(1);

            @Override
            public Thread newThread(Runnable r) {
                return new Thread(r, "SDKTask #" + count.getAndIncrement());
            }
        });
        // Lets even core threads end after 30 s idle, so an unused pool holds no threads.
        executor.allowCoreThreadTimeOut(true);
    }

    @Override
    public void execute(Runnable command) {
        executor.execute(command);
    }
}
