package logging;

import android.util.Log;

/**
 * The app's debug log: writes to logcat under one tag.
 */
public class DebugLog {

    private static final String TAG = "UNIWeather";

    /** Logs a message; with arguments, the message is a String.format pattern. */
    public static void log(String message, Object... args) {
        Log.d(TAG, args.length == 0 ? message : String.format(message, args));
    }

    public static void logError(Throwable e) {
        Log.e(TAG, String.valueOf(e.getMessage()), e);
    }
}
