/*
 * Passes each debug message straight to Android's Log.d under the caller's tag.
 */
package com.zalrirel.android.util;

import android.util.Log;

public class LogExt {
    public static void d(String tag, String msg) {
        Log.d(tag, msg);
    }
}
