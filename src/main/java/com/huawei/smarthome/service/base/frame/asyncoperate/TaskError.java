package com.huawei.smarthome.service.base.frame.asyncoperate;

/**
 * Why a task failed, with the error code it gives to Task.onError: a cloud error code unchanged,
 * or 6 (operation failed) when the task itself could not run.
 */
public class TaskError extends Exception {
    /**
     * Package-private. Task also uses it for a null entity or an unchecked exception.
     */
    static final int ERROR_OPERATION_FAILED = 6;

    private final int mErrorCode;

    public TaskError() {
        this(ERROR_OPERATION_FAILED, null);
    }

    public TaskError(int errorCode, String message) {
        super(message);
        mErrorCode = errorCode;
    }

    public int getErrorCode() {
        return mErrorCode;
    }

    @Override
    public String toString() {
        // For example, TaskTimeoutError(6, null) for a timeout with no message.
        return getClass().getSimpleName() + "(" + mErrorCode + ", " + getMessage() + ")";
    }
}
