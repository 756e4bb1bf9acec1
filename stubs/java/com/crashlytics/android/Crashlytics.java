// Stand-in for the Crashlytics crash reporter: logs the exception locally, sends nothing.
package com.crashlytics.android;

import android.util.Log;

public class Crashlytics {

    public static void logException(Throwable throwable) {
        // The real Crashlytics records this as a non-fatal report for upload; here it only goes to
        // logcat at warning level.
        Log.w("Crashlytics", throwable);
    }
}
