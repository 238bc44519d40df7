/*
 * Wraps one shared cached thread pool, which starts threads on demand and reuses idle ones.
 * execute gives no result, while submit returns a Future whose get reports any exception the
 * runnable threw.
 */
package com.huawei.smarthome.service.base.utils;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

/**
 * Background threads for work that does not run as a Task.
 */
public class Threadpool {
    private static final Threadpool INSTANCE = new Threadpool();

    private final ExecutorService mExecutor = Executors.newCachedThreadPool();

    public static Threadpool getInstance() {
        return INSTANCE;
    }

    public void execute(Runnable runnable) {
        mExecutor.execute(runnable);
    }

    public Future<?> submit(Runnable runnable) {
        return mExecutor.submit(runnable);
    }
}
