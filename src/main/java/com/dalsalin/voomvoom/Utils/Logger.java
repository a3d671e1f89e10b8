/*
 * Each method writes a message to the Android log under the given tag and also adds the same
 * message, without the tag, to the Firebase Crashlytics log. DEBUG_MODE is a constant true, so
 * both outputs always happen. All methods are static synchronized, so calls from different threads
 * run one at a time.
 */
package com.dalsalin.voomvoom.Utils;

import android.util.Log;

import com.google.firebase.crashlytics.FirebaseCrashlytics;

public class Logger {

    private static final boolean DEBUG_MODE = true;

    public static synchronized void logDebug(String className, String errorMsg) {
        if (Logger.DEBUG_MODE) {
            Log.d(className, errorMsg);
            FirebaseCrashlytics.getInstance().log(errorMsg);
        }
    }

    public static synchronized void logInfo(String className, String errorMsg) {
        if (Logger.DEBUG_MODE) {
            Log.i(className, errorMsg);
            FirebaseCrashlytics.getInstance().log(errorMsg);
        }
    }

    public static synchronized void logVebose(String className, String errorMsg) {
        if (Logger.DEBUG_MODE) {
            Log.v(className, errorMsg);
            FirebaseCrashlytics.getInstance().log(errorMsg);
        }
    }

    public static synchronized void logWarn(String className, String errorMsg) {
        if (Logger.DEBUG_MODE) {
            Log.w(className, errorMsg);
            FirebaseCrashlytics.getInstance().log(errorMsg);
        }
    }

    /**
     * The Throwable is not passed to Log.e, so the Android log gets no stack trace. Crashlytics
     * records the exception only when the throwable and its message are both non-null; otherwise
     * only the text is logged.
     */
    public static synchronized void logError(String className, String errorMsg, Throwable th) {
        if (Logger.DEBUG_MODE) {
            Log.e(className, errorMsg);

            if (th != null && th.getMessage() != null) {
                FirebaseCrashlytics.getInstance().log(errorMsg + " " + th.getMessage());
                FirebaseCrashlytics.getInstance().recordException(th);
            } else {
                FirebaseCrashlytics.getInstance().log(errorMsg);
            }
        }

    }
}
