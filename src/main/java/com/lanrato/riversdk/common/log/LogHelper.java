/*
 * Sends every log line to logcat, and appends it with a timestamp and level to a file while debug
 * logging is on and a file has been set. The file and the debug flag are static and shared by all
 * callers, and the caller sets them. Until both are set, write returns at once and only logcat
 * gets the line.
 */
package com.lanrato.riversdk.common.log;

import android.util.Log;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * The SDK's logging. Every line goes to android.util.Log; while debuggable it is also appended to
 * the log file that the salvage upload sends.
 */
public class LogHelper {
    public static final String TAG = "LogHelper";

    /**
     * Off by default, so lines logged before setDebugable(true) never reach the file.
     */
    private static boolean debugable = false;
    private static File logFile;

    public static void setDebugable(boolean debugable) {
        LogHelper.debugable = debugable;
    }

    public static void setLogFile(File file) {
        logFile = file;
    }

    public static File getLogFile() {
        return logFile;
    }

    public static void d(String tag, Object msg) {
        Log.d(tag, String.valueOf(msg));
        write("D", tag, msg);
    }

    public static void i(String tag, Object msg) {
        Log.i(tag, String.valueOf(msg));
        write("I", tag, msg);
    }

    public static void w(String tag, Object msg) {
        Log.w(tag, String.valueOf(msg));
        write("W", tag, msg);
    }

    public static void e(String tag, Object msg) {
        Log.e(tag, String.valueOf(msg));
        write("E", tag, msg);
    }

    private static synchronized void write(String level, String tag, Object msg) {
        // The file is written only when both debug logging and a file are set; otherwise logcat
        // alone gets the line.
        if (!debugable || logFile == null) {
            return;
        }
        String time = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.US).format(new Date());
        // The file is opened in append mode for each line and closed again. The synchronized
        // method keeps lines from different threads from mixing.
        try (FileWriter writer = new FileWriter(logFile, true)) {
            writer.write(time + " " + level + "/" + tag + ": " + msg + "\n");
        } catch (IOException e) {
            // This goes to android.util.Log directly because LogHelper.w would call write again
            // and could fail the same way.
            Log.w(TAG, "can't write the log file: " + e);
        }
    }
}
