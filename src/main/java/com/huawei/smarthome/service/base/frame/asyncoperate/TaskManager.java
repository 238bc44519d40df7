package com.huawei.smarthome.service.base.frame.asyncoperate;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Runs tasks and other background work, and keeps the started tasks by tag so that they can be
 * cancelled together.
 */
public class TaskManager {
    private static final TaskManager INSTANCE = new TaskManager();

    /**
     * A cached pool adds threads as needed, so a long operation never queues behind another.
     */
    private final ExecutorService mExecutor = Executors.newCachedThreadPool();

    /**
     * Guarded by its own lock. Tasks leave the list in Task.cancel, which delivery also calls.
     */
    private final List<Task<?>> mTasks = new ArrayList<>();

    public static TaskManager getInstance() {
        return INSTANCE;
    }

    public void execute(Runnable runnable) {
        mExecutor.execute(runnable);
    }

    /**
     * Drops the callbacks of every running task started with this tag.
     */
    public void cancel(String tag) {
        // Matches are collected first so that Task.cancel, which calls remove, runs outside the
        // lock.
        List<Task<?>> cancelled = new ArrayList<>();
        synchronized (mTasks) {
            for (Task<?> task : mTasks) {
                // A null tag matches nothing, so tasks started with a null tag cannot be cancelled
                // by tag.
                if (tag != null && tag.equals(task.getTag())) {
                    cancelled.add(task);
                }
            }
        }
        for (Task<?> task : cancelled) {
            task.cancel();
        }
    }

    void add(Task<?> task) {
        synchronized (mTasks) {
            mTasks.add(task);
        }
    }

    void remove(Task<?> task) {
        synchronized (mTasks) {
            mTasks.remove(task);
        }
    }
}
