/*
 * Ties one TaskInfoEntity to two callbacks. start registers the task with TaskManager, arms a
 * timeout on the main looper and runs the entity on a pool thread, whose outcome is posted back to
 * the main looper. deliver is where the timeout, the result and cancel meet: whichever reaches it
 * first wins, and the mFinished flag, read under the task's lock, makes it drop the rest.
 */
package com.huawei.smarthome.service.base.frame.asyncoperate;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

/**
 * Runs a TaskInfoEntity on TaskManager's threads and calls exactly one of onSuccess and onError
 * on the main looper, never inside start. With no result before the timeout, onError gets a
 * TaskTimeoutError and a late result is dropped.
 */
public abstract class Task<T> {
    private static final int DEFAULT_TIMEOUT_MS = 20000;

    /**
     * Shared by all tasks; timeouts and results both run through it on the main thread, so
     * onSuccess and onError never run on a pool thread.
     */
    private static final Handler MAIN_HANDLER = new Handler(Looper.getMainLooper());

    private final TaskInfoEntity mEntity;

    /**
     * Milliseconds from start until the timeout fires; the two-argument constructor sets 20000.
     */
    private final int mTimeoutMs;

    private String mTag;

    /**
     * Set by cancel and never cleared, so a task instance delivers at most once.
     */
    private boolean mFinished = false;

    private final Runnable mTimeoutRunnable = new Runnable() {
        @Override
        public void run() {
            // If the result was delivered first, cancel has already removed this runnable; if not,
            // this delivery wins and deliver drops the later result.
            deliver(null, new TaskTimeoutError());
        }
    };

    public Task(TaskInfoEntity entity, Context context) {
        this(entity, context, DEFAULT_TIMEOUT_MS);
    }

    /**
     * The context is not kept.
     */
    public Task(TaskInfoEntity entity, Context context, int timeoutMs) {
        mEntity = entity;
        mTimeoutMs = timeoutMs;
    }

    protected abstract void onSuccess(int statusCode, T result);

    protected abstract void onError(int errorCode, TaskError error);

    /**
     * The task is added to TaskManager before the worker starts, so TaskManager.cancel with the
     * same tag can find it while it runs.
     */
    public void start(String tag) {
        mTag = tag;
        TaskManager.getInstance().add(this);
        MAIN_HANDLER.postDelayed(mTimeoutRunnable, mTimeoutMs);
        TaskManager.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                Object result = null;
                TaskError error = null;
                try {
                    // A task made with a null entity ends in onError with code 6 instead of
                    // throwing on the pool thread.
                    if (null == mEntity) {
                        throw new TaskError(TaskError.ERROR_OPERATION_FAILED, "no task info");
                    }
                    result = mEntity.run();
                } catch (TaskError e) {
                    error = e;
                } catch (RuntimeException e) {
                    error = new TaskError(TaskError.ERROR_OPERATION_FAILED, e.toString());
                }
                // The posted runnable must capture effectively final values, hence the copies.
                final Object finalResult = result;
                final TaskError finalError = error;
                MAIN_HANDLER.post(new Runnable() {
                    @Override
                    public void run() {
                        deliver(finalResult, finalError);
                    }
                });
            }
        });
    }

    /**
     * Drops the callbacks of this task.
     */
    public synchronized void cancel() {
        // Removing the timeout and the TaskManager entry here leaves no pending timeout; a result
        // already posted still reaches deliver and is dropped there.
        mFinished = true;
        MAIN_HANDLER.removeCallbacks(mTimeoutRunnable);
        TaskManager.getInstance().remove(this);
    }

    String getTag() {
        return mTag;
    }

    @SuppressWarnings("unchecked")
    private void deliver(Object result, TaskError error) {
        // Returns without a callback once the task was cancelled or already delivered.
        synchronized (this) {
            if (mFinished) {
                return;
            }
        }
        // cancel marks the task finished before the callback runs, so the other pending path,
        // timeout or result, finds mFinished set.
        cancel();
        if (null == error) {
            // The status is always 0 on success; the unchecked cast relies on the entity's
            // operation returning a T.
            onSuccess(0, (T) result);
        } else {
            // Example: a GatewayOfflineError gives onError(204101, error), and a timeout gives
            // onError(6, error).
            onError(error.getErrorCode(), error);
        }
    }
}
