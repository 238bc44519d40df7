/*
 * Subclasses override doInBackground. Each start call queues one run on the shared Threadpool with
 * the given params, and its result is discarded.
 */
package com.huawei.smarthome.service.base.utils;

/**
 * Work run once on the thread pool.
 */
public class SimpleAsyncTask {
    protected Object doInBackground(Object... params) {
        return null;
    }

    public void start(final Object... params) {
        Threadpool.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                doInBackground(params);
            }
        });
    }
}
