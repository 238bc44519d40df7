package com.huawei.smarthome.service.base.frame.asyncoperate;

import com.huawei.smarthome.service.base.utils.LogUtil;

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

    private final Operation mOperation;

    public TaskInfoEntity(Operation operation) {
        mOperation = operation;
    }

    Object run() throws TaskError {
        return mOperation.run();
    }

    /**
     * Runs the operation on the calling thread without any callback.
     */
    public void execute() {
        try {
            mOperation.run();
        } catch (TaskError | RuntimeException e) {
            LogUtil.e(TAG, "execute failed: " + e);
        }
    }
}
