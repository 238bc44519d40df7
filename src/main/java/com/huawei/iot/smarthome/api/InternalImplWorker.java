/*
 * Tracks one asynchronous API call from start to completion. start puts the worker into a
 * caller-supplied map keyed by its token, and notifyDone takes it out, so the map holds the
 * workers that have started and not yet finished. notifySuccess and notifyError pass results to
 * the listener when one is set, and notifyError first converts its code through
 * SysApi.getErrorCode. logd and loge prefix each message with the parent method name and the
 * token.
 */
package com.huawei.iot.smarthome.api;

import com.huawei.smarthome.service.base.IUnconfusable;
import com.huawei.smarthome.service.base.frame.asyncoperate.TaskError;
import com.huawei.smarthome.service.base.frame.asyncoperate.TaskTimeoutError;
import com.huawei.smarthome.service.base.utils.LogUtil;

import java.util.Locale;
import java.util.concurrent.ConcurrentHashMap;

class InternalImplWorker<T> implements IUnconfusable {

    /**
     * When true, start refuses to run if no listener was given; the four-argument constructor sets
     * it to true.
     */
    private final boolean mAssertListener;
    /**
     * Map shared with other workers and supplied by the caller; this worker adds and removes only
     * its own token entry.
     */
    private ConcurrentHashMap<Integer, InternalImplWorker> mRefMap;

    private ResultsListener<T> mListener;

    private int mToken;
    private String mParentMethodName;
    private String mApiTag;

    /**
     * Each flag flips at most once; start and notifyDone are synchronized so the check and the set
     * happen together.
     */
    private boolean mStarted = false;
    private boolean mStopped = false;

    public InternalImplWorker(String apiTag, String parentMethodName, ConcurrentHashMap<Integer,
            InternalImplWorker> refMap, ResultsListener<T> listener) {
        this(apiTag, parentMethodName, refMap, listener, true);
    }

    public InternalImplWorker(String apiTag, String parentMethodName, ConcurrentHashMap<Integer,
            InternalImplWorker> refMap, ResultsListener<T> listener, boolean assertListenerNotNULL) {
        // The token is the object's hash code, used both as the map key and in the log prefix.
        mToken = hashCode();
        mApiTag = apiTag;
        mParentMethodName = parentMethodName;
        mRefMap = refMap;
        mListener = listener;
        mAssertListener = assertListenerNotNULL;
    }

    /**
     * Returns true only on the first accepted call; a call refused for a missing listener returns
     * false and does not set mStarted.
     */
    public synchronized boolean start() {
        if (!mStarted) {
            if (mListener == null && mAssertListener) {
                loge("listener is NULL, exit");
                return false;
            }
            mStarted = true;
            mRefMap.put(mToken, this);

            logd("InternalImplWorker start");
            return true;
        } else {
            logd("started, ignore");
            return false;
        }
    }

    /**
     * Does not check mStarted, so calling it before start removes nothing but still marks the
     * worker stopped.
     */
    synchronized boolean notifyDone() {
        if (!mStopped) {
            mStopped = true;
            mRefMap.remove(mToken);

            logd("InternalImplWorker notifyDone");
            return true;
        } else {
            logd("stopped, ignore");
            return false;
        }
    }

    void notifySuccess(String msg, T response) {
        loge(String.format(Locale.US, "%s onSuccess", msg));
        if (mListener != null) {
            mListener.onSuccess(response);
        }
        notifyDone();
    }

    synchronized void notifyError(String msg, int errorCode, TaskError error) {
        // The code passed to the log and to onError is the one SysApi.getErrorCode derives from
        // the raw code and the TaskError.
        final int handleErrorCode = SysApi.getErrorCode(errorCode, error);

        loge(String.format(Locale.US, "%s onError errorCode: %d, TaskError: %s",
                msg, handleErrorCode, error == null ? "NULL" : error.toString()));

        if (mListener != null) {
            if (error instanceof TaskTimeoutError) {
                mListener.onTimeout();
                return;
            }
            mListener.onError(handleErrorCode);
        }
        notifyDone();
    }

    void logd(String msg) {
        // With parent method "query" and token 42, the text "stopped, ignore" is logged as
        // "[query(token:42)] stopped, ignore".
        LogUtil.d(mApiTag,
                String.format(Locale.US, "[%s(token:%d)] %s", mParentMethodName, mToken, msg));
    }

    void loge(String msg) {
        LogUtil.e(mApiTag,
                String.format(Locale.US, "[%s(token:%d)] %s", mParentMethodName, mToken, msg));
    }
}
