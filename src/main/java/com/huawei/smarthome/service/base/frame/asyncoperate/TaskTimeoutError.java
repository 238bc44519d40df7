package com.huawei.smarthome.service.base.frame.asyncoperate;

/**
 * No answer came within the task's timeout.
 */
public class TaskTimeoutError extends TaskError {
    public TaskTimeoutError() {
        this(null);
    }

    public TaskTimeoutError(String message) {
        // Shares code 6 with a plain operation-failed TaskError; callers tell the two apart by
        // class.
        super(6, message);
    }
}
