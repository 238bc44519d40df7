package com.huawei.smarthome.service.base.utils.FileDownloader;

/**
 * Progress of a FileDownloader; the callbacks come on its threads.
 */
public interface DownloadProgressListener {
    void onDownloadStart(int fileSize);

    /**
     * The running total of all parts, not the bytes of one read.
     */
    void onDownloadSize(int downloadedSize);

    void onDownloadSuccess();

    void onDownloadError();
}
