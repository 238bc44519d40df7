package com.huawei.smarthome.service.base.frame.asyncoperate;

import com.huawei.smarthome.service.base.utils.LogUtil;

import java.util.concurrent.atomic.AtomicInteger;

/**
 * One asynchronous service operation: the cloud request, how its answer becomes the result and
 * any local effect, all in the operation it is made with. A Task runs it and reports the result.
 */
public class TaskInfoEntity {
    private static final String TAG = "TaskInfoEntity";

    /**
     * The work of the entity; it returns the task's result or throws the TaskError to report.
     */
    public interface Operation {
        Object run() throws TaskError;
    }

    private static final AtomicInteger NEXT_ID = new AtomicInteger();

    private final Operation mOperation;

    /**
     * Starts at 1 and is unique within the process across all entities.
     */
    private final int mId = NEXT_ID.incrementAndGet();

    /**
     * Null for entities made without a request id.
     */
    private final String mRequestId;

    public TaskInfoEntity(Operation operation) {
        this(null, operation);
    }

    /**
     * An operation whose request carries this id, as the answers to it do.
     */
    public TaskInfoEntity(String requestId, Operation operation) {
        mRequestId = requestId;
        mOperation = operation;
    }

    public int getId() {
        return mId;
    }

    public String getRequestId() {
        return mRequestId;
    }

    /**
     * Task calls this and turns what it throws into onError.
     */
    Object run() throws TaskError {
        return mOperation.run();
    }

    /**
     * Runs the operation on the calling thread without any callback.
     */
    public void execute() {
        // Failures are only logged and the result is discarded; run the entity through a Task to
        // learn either.
        try {
            mOperation.run();
        } catch (TaskError | RuntimeException e) {
            LogUtil.e(TAG, "execute failed: " + e);
        }
    }
}
