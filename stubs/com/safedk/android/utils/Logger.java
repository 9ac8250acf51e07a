/*
 * Stand-in for SafeDK's logger: logs the line.
 */
package com.safedk.android.utils;

import android.util.Log;

public final class Logger {
    private Logger() {}

    public static void d(String line) {
        Log.d("SafeDK", line);
    }
}
