package com.game.sdk.util;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.SynchronousQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * SDK 的后台线程池。任务总在池中的线程上异步执行，不会在调用线程上直接执行。
 */
public class ThreadPoolManager {

    private static volatile ThreadPoolManager sInstance;

    private final ExecutorService executor;

    private ThreadPoolManager() {
        // 空闲线程 30 秒后回收，有任务时按需新建线程，任务互不阻塞
        executor = new ThreadPoolExecutor(0, Integer.MAX_VALUE, 30L, TimeUnit.SECONDS,
                new SynchronousQueue<Runnable>());
    }

    public static ThreadPoolManager getInstance() {
        if (sInstance == null) {
            synchronized (ThreadPoolManager.class) {
                if (sInstance == null) {
                    sInstance = new ThreadPoolManager();
                }
            }
        }
        return sInstance;
    }

    public void addTask(Runnable task) {
        if (task == null) {
            return;
        }
        executor.execute(task);
    }
}
