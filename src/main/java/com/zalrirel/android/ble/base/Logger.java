/*
 * Android logging helper that writes every message under one fixed tag, prefixed with "[subTag]".
 * Debug and info calls print only after enableLog, while warn and error calls always print. The
 * flag is volatile, so enabling it from one thread takes effect in others, and nothing turns it
 * off again.
 */
package com.zalrirel.android.ble.base;

import android.util.Log;

public class Logger {
    private volatile boolean logEnabled=false;
    private String tag;

    public Logger(String tag) {
        this.tag = tag;
    }

    /**
     * Enable debug and info logs. By default, they are disabled.
     */
    public void enableLog() {
        this.logEnabled = true;
    }

    public void d(String subTag, String message) {
        if (logEnabled) {
            // There is no space after the prefix, so subTag "Scan" with message "start" is logged
            // as "[Scan]start".
            Log.d(tag, "[" + subTag + "]" + message);
        }
    }

    public void i(String subTag, String message) {
        if (logEnabled) {
            Log.i(tag, "[" + subTag + "]" + message);
        }
    }
    public void w(String subTag, String message) {
        Log.w(tag, "[" + subTag + "]"+message);
    }

    public void e(String subTag, String message) {
        Log.e(tag, "[" + subTag + "]"+message);
    }

    public void d(String subTag, String message, Throwable throwable) {
        if (logEnabled) {
            Log.d(tag, "[" + subTag + "]" + message, throwable);
        }
    }

    public void i(String subTag, String message, Throwable throwable) {
        if (logEnabled) {
            Log.i(tag, "[" + subTag + "]"+message, throwable);
        }
    }

    public void w(String subTag, String message, Throwable throwable) {
        Log.w(tag, "[" + subTag + "]"+message, throwable);
    }

    public void e(String subTag, String message, Throwable throwable) {
        Log.e(tag, "[" + subTag + "]"+message, throwable);
    }
}
