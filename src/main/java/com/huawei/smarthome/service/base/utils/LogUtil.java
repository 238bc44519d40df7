/*
 * Writes each message, after masking, to logcat, and appends it with a timestamp and priority
 * letter to logs/sdk.log. The file writer is opened lazily on the first write after init has given
 * a context, and it is flushed after every line. close drops the writer when the context changes
 * or a write fails, so the next write reopens it. The filter keys, writer and context are static
 * state guarded by the LogUtil.class lock, which both the synchronized static methods and the
 * explicit blocks take. f copies the log folder to external storage.
 */
package com.huawei.smarthome.service.base.utils;

import android.content.Context;
import android.util.Log;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.Writer;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * Logs to android.util.Log and to the file logs/sdk.log under the SDK's work folder. After each
 * filter key the next characters of the value are masked: the first keepLength stay, and at most
 * maskLength more become '*', up to the end of the value.
 */
public class LogUtil {
    private static final String TAG = "LogUtil";

    private static final String LOG_FOLDER = "logs";

    private static final String LOG_FILE = "sdk.log";

    /**
     * The characters that end a value for masking: quote, backslash, comma, semicolon, ampersand,
     * closing brace and bracket, space, tab, CR and LF.
     */
    private static final String VALUE_END = "\"\\,;&}] \t\r\n";

    private static final List<FilterKey> FILTER_KEYS = new ArrayList<>();

    private static Context sContext;

    private static Writer sWriter;

    private static class FilterKey {
        final String key;
        final int keepLength;
        final int maskLength;

        FilterKey(String key, int keepLength, int maskLength) {
            this.key = key;
            this.keepLength = keepLength;
            this.maskLength = maskLength;
        }
    }

    public static synchronized void init(Context context) {
        // Comparing application contexts keeps the open writer when init is called again from
        // another component of the same app.
        if (sContext != context.getApplicationContext()) {
            sContext = context.getApplicationContext();
            close();
        }
    }

    /**
     * Keys are never removed; every later call to mask applies each key in the order it was added.
     */
    public static synchronized void addFilterKey(String key, int keepLength, int maskLength) {
        FILTER_KEYS.add(new FilterKey(key, keepLength, maskLength));
    }

    public static void d(String tag, String msg) {
        write(Log.DEBUG, tag, msg);
    }

    public static void i(String tag, String msg) {
        write(Log.INFO, tag, msg);
    }

    public static void w(String tag, String msg) {
        write(Log.WARN, tag, msg);
    }

    public static void e(String tag, String msg) {
        write(Log.ERROR, tag, msg);
    }

    public static void d(String tag, String subTag, String msg) {
        write(Log.DEBUG, tag, "[" + subTag + "] " + msg);
    }

    public static void i(String tag, String subTag, String msg) {
        write(Log.INFO, tag, "[" + subTag + "] " + msg);
    }

    public static void w(String tag, String subTag, String msg) {
        write(Log.WARN, tag, "[" + subTag + "] " + msg);
    }

    public static void e(String tag, String subTag, String msg) {
        write(Log.ERROR, tag, "[" + subTag + "] " + msg);
    }

    public static void e(String tag, Throwable tr) {
        write(Log.ERROR, tag, Log.getStackTraceString(tr));
    }

    public static void e(String tag, String msg, Throwable tr) {
        write(Log.ERROR, tag, msg + "\n" + Log.getStackTraceString(tr));
    }

    public static void e(String tag, String subTag, String msg, Throwable tr) {
        write(Log.ERROR, tag, "[" + subTag + "] " + msg + "\n" + Log.getStackTraceString(tr));
    }

    /**
     * Flushes the log file and copies the log folder to the external work folder.
     */
    public static synchronized void f() {
        // Does nothing when there's no context yet or when either folder can't be made.
        File logDir = getLogDir();
        File externalDir = FileUtil.getExternalWorkDir();
        if (null == logDir || null == externalDir) {
            return;
        }
        try {
            if (null != sWriter) {
                sWriter.flush();
            }
            File[] files = logDir.listFiles();
            File target = new File(externalDir, LOG_FOLDER);
            if (null == files || (!target.isDirectory() && !target.mkdirs())) {
                return;
            }
            for (File file : files) {
                // Files with the same name in the target are overwritten. Holding the class lock
                // keeps writes out until the copy is done.
                FileUtil.copyFile(file, new File(target, file.getName()));
            }
        } catch (IOException e) {
            Log.e(TAG, "copy log failed", e);
        }
    }

    /**
     * Example with key "token=", keepLength 2 and maskLength 4: "token=abcdefgh&x" becomes
     * "token=ab****gh&x", and "token=abc&" becomes "token=ab*&" because '&' ends the value. The
     * search resumes after the masked part, so every occurrence of a key is masked.
     */
    static String mask(String msg) {
        if (null == msg) {
            return null;
        }
        StringBuilder builder = new StringBuilder(msg);
        synchronized (LogUtil.class) {
            for (FilterKey filterKey : FILTER_KEYS) {
                int index = builder.indexOf(filterKey.key);
                while (index >= 0) {
                    int position = index + filterKey.key.length();
                    for (int i = 0; i < filterKey.keepLength && position < builder.length()
                            && VALUE_END.indexOf(builder.charAt(position)) < 0; i++) {
                        position++;
                    }
                    for (int i = 0; i < filterKey.maskLength && position < builder.length()
                            && VALUE_END.indexOf(builder.charAt(position)) < 0; i++) {
                        builder.setCharAt(position++, '*');
                    }
                    index = builder.indexOf(filterKey.key, position);
                }
            }
        }
        return builder.toString();
    }

    private static void write(int priority, String tag, String msg) {
        String masked = mask(msg);
        // Logcat gets the line before the lock is taken; String.valueOf prints a null message as
        // "null".
        Log.println(priority, tag, String.valueOf(masked));
        synchronized (LogUtil.class) {
            try {
                // Without a context, getLogDir gives null and the message goes to logcat only.
                if (null == sWriter) {
                    File logDir = getLogDir();
                    if (null == logDir) {
                        return;
                    }
                    // Opened in append mode, so each new writer adds to the same file.
                    sWriter = new FileWriter(new File(logDir, LOG_FILE), true);
                }
                String time = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.US).format(new Date());
                // Log.VERBOSE is 2, so DEBUG (3) maps to 'D', INFO to 'I', WARN to 'W' and ERROR
                // to 'E'.
                sWriter.write(time + " " + "VDIWE".charAt(priority - Log.VERBOSE) + "/" + tag + ": " + masked + "\n");
                sWriter.flush();
            } catch (IOException e) {
                Log.e(TAG, "write log failed", e);
                // Dropping the writer makes the next write try to reopen the file.
                close();
            }
        }
    }

    /**
     * Not synchronized itself: every caller already holds the class lock.
     */
    private static void close() {
        try {
            if (null != sWriter) {
                sWriter.close();
            }
        } catch (IOException e) {
            Log.e(TAG, "close log failed", e);
        }
        sWriter = null;
    }

    private static File getLogDir() {
        if (null == sContext) {
            return null;
        }
        File logDir = new File(FileUtil.getWorkDir(sContext), LOG_FOLDER);
        return logDir.isDirectory() || logDir.mkdirs() ? logDir : null;
    }
}
