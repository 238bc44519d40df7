/*
 * initFileInfo must run before download: it learns the size with a HEAD request, makes the folder
 * and sets the download record of the path to 0. download then splits the byte range into equal
 * parts, fetches each on its own thread with a Range request straight into its place in the file,
 * and waits for them all. Every part adds to one shared count, which is saved as the record and
 * reported to the listener after each write. The record is deleted only when no part failed and
 * stop was not called.
 */
package com.huawei.smarthome.service.base.utils.FileDownloader;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;

import com.huawei.smarthome.service.base.ServiceManager;
import com.huawei.smarthome.service.base.itf.BaseService;
import com.huawei.smarthome.service.base.utils.LogUtil;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Downloads a URL into a folder in parts, one thread a part. While it runs, the base service keeps
 * a download record of its path; the record goes when the file is complete. A refused request
 * throws an IOException whose message holds "response code: N".
 */
public class FileDownloader {
    private static final String TAG = "FileDownloader";

    /**
     * Reads the code back out of the message that open builds.
     */
    private static final Pattern RESPONSE_CODE = Pattern.compile("response code: (\\d+)");

    private static final AtomicInteger NEXT_TASK_ID = new AtomicInteger();

    private static final int TIMEOUT_MS = 15000;

    /**
     * Ids come from a counter shared by all instances; the first downloader gets 1.
     */
    private final int mTaskId = NEXT_TASK_ID.incrementAndGet();

    private final String mUrl;

    /**
     * Only the URL's path, so the record key ignores host and query; two URLs with the same path
     * share one record.
     */
    private final String mDownpath;

    private final File mFile;

    private final int mThreadCount;

    /**
     * Checked by every part before each read, so after stop each part ends its loop and download
     * reports an error.
     */
    private final AtomicBoolean mStop = new AtomicBoolean();

    /**
     * The bytes written by all parts of this downloader together, starting from 0.
     */
    private final AtomicInteger mDownloadedSize = new AtomicInteger();

    /**
     * Set by initFileInfo; 0 until then.
     */
    private int mFileSize;

    /**
     * Must be set before download, which calls it without a null check.
     */
    private DownloadProgressListener mListener;

    /**
     * @param fileName the name to save as; empty takes the last part of the URL's path
     * @param type what is downloaded, for the log
     */
    public FileDownloader(Context context, String fileName, String url, String type, File dir, int threadCount) {
        mUrl = url;
        mDownpath = Uri.parse(url).getPath();
        // Example: a URL ending in /files/app.apk with an empty fileName saves as app.apk in dir.
        mFile = new File(dir, TextUtils.isEmpty(fileName) ? getFileNameByDownpath(mDownpath) : fileName);
        mThreadCount = threadCount;
        LogUtil.d(TAG, "download " + type + " task " + mTaskId);
    }

    public static String getFileNameByDownpath(String downpath) {
        // Takes the text after the last slash; a path with no slash comes back whole, since
        // lastIndexOf gives -1 and substring then starts at 0.
        return null == downpath ? null : downpath.substring(downpath.lastIndexOf('/') + 1);
    }

    /**
     * The HTTP status in the message of a failed download, or -1.
     */
    public static int parseResponseCode(String exceptionMessage) {
        // String.valueOf turns a null message into the text "null", which does not match and gives
        // -1; "download failed, response code: 416" gives 416.
        Matcher matcher = RESPONSE_CODE.matcher(String.valueOf(exceptionMessage));
        return matcher.find() ? Integer.parseInt(matcher.group(1)) : -1;
    }

    public int getTaskId() {
        return mTaskId;
    }

    public int getFileSize() {
        return mFileSize;
    }

    public String getDownpath() {
        return mDownpath;
    }

    public boolean isStop() {
        return mStop.get();
    }

    public void stop() {
        mStop.set(true);
    }

    public void setDownloadProgresslistener(DownloadProgressListener listener) {
        mListener = listener;
    }

    /**
     * Learns the file's size and records the download.
     */
    public void initFileInfo() throws IOException {
        // A from of -1 leaves out the Range header; a status of 400 or more throws before the size
        // is read.
        HttpURLConnection connection = open("HEAD", -1, -1);
        try {
            mFileSize = connection.getContentLength();
        } finally {
            connection.disconnect();
        }
        File dir = mFile.getParentFile();
        // An existing folder is fine; a missing one that cannot be made stops here, before the
        // record is written.
        if (null != dir && !dir.isDirectory() && !dir.mkdirs()) {
            throw new IOException("can not create " + dir);
        }
        // Sets the record of this path to 0 through saveFDRTask.
        getBaseService().saveFDRTask(mDownpath, 0);
    }

    /**
     * Downloads the parts and returns when all have ended.
     */
    public void download() throws IOException, InterruptedException {
        try (RandomAccessFile file = new RandomAccessFile(mFile, "rw")) {
            // Sizing the file first lets each part seek to its own offset and write there,
            // whatever order the parts finish in.
            file.setLength(mFileSize);
        }
        mListener.onDownloadStart(mFileSize);
        // Ceiling division: 1000 bytes on 3 threads gives parts of 334, so the ranges are 0-333,
        // 334-667 and 668-999; Math.max keeps the divisor at least 1.
        int partSize = (mFileSize + mThreadCount - 1) / Math.max(1, mThreadCount);
        List<Thread> threads = new ArrayList<>();
        final AtomicBoolean failed = new AtomicBoolean();
        // A size of 0 starts no parts, so download goes straight to deleting the record and
        // reporting success.
        for (int start = 0; start < mFileSize; start += partSize) {
            final int from = start;
            final int to = Math.min(mFileSize, start + partSize) - 1;
            Thread thread = new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        downloadPart(from, to);
                    } catch (IOException e) {
                        LogUtil.e(TAG, "part failed: " + e);
                        // One failed part marks the whole download failed, while the other parts
                        // keep running to their end.
                        failed.set(true);
                    }
                }
            });
            thread.start();
            threads.add(thread);
        }
        for (Thread thread : threads) {
            // The outcome is decided only after every part has stopped writing.
            thread.join();
        }
        // On failure or stop the record stays, holding the bytes counted so far.
        if (failed.get() || mStop.get()) {
            mListener.onDownloadError();
            return;
        }
        // The record is removed before the listener hears of success.
        getBaseService().deleteFDRTask(mDownpath);
        mListener.onDownloadSuccess();
    }

    private void downloadPart(int from, int to) throws IOException {
        HttpURLConnection connection = open("GET", from, to);
        // Each part opens its own RandomAccessFile, so parts do not share a file pointer.
        try (InputStream input = connection.getInputStream(); RandomAccessFile file = new RandomAccessFile(mFile, "rw")) {
            file.seek(from);
            byte[] buffer = new byte[8192];
            int count;
            // The loop ends on stop, at the end of the stream (-1) or on a read of 0 bytes.
            while (!mStop.get() && (count = input.read(buffer)) > 0) {
                file.write(buffer, 0, count);
                int downloaded = mDownloadedSize.addAndGet(count);
                // The record holds the total of all parts, not how far one unbroken run from the
                // start reaches, and it is written after every buffer of every part.
                getBaseService().saveFDRTask(mDownpath, downloaded);
                // Called on this part's thread, so the listener can be called from several threads
                // at once.
                mListener.onDownloadSize(downloaded);
            }
        } finally {
            connection.disconnect();
        }
    }

    private HttpURLConnection open(String method, int from, int to) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(mUrl).openConnection();
        connection.setRequestMethod(method);
        connection.setConnectTimeout(TIMEOUT_MS);
        connection.setReadTimeout(TIMEOUT_MS);
        if (from >= 0) {
            connection.setRequestProperty("Range", "bytes=" + from + "-" + to);
        }
        // getResponseCode sends the request, so a refused one fails here, before anything is read.
        int code = connection.getResponseCode();
        if (code >= HttpURLConnection.HTTP_BAD_REQUEST) {
            connection.disconnect();
            // The message ends with the code so that parseResponseCode can read it back.
            throw new IOException("download failed, response code: " + code);
        }
        return connection;
    }

    private static BaseService getBaseService() {
        // Looked up through ServiceManager on every call rather than kept.
        return (BaseService) ServiceManager.getInstance().getService("Base");
    }
}
