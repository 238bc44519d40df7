package com.huawei.iot.smarthome.api;

import com.huawei.smarthome.service.base.IUnconfusable;

/**
 * Callbacks that report the progress and result of a file download.
 */
public interface FileDownloadListener extends IUnconfusable {
    /**
     * file download completed
     */
    void onComplete();

    /**
     * file download failed
     * @param errorCode : the error Code.
     */
    void onError(int errorCode);

    /**
     * file download progress
     * @param progress : file download process.
     * @param rate : file download rate.
     */
    void onProgress(int progress, int rate);
}
