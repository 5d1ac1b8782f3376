package play.war.backoffice.utilities;

import play.war.backoffice.Constants;

/**
 * The SDK's log: log lines only while enableLogs is on, warnings always.
 */
public class Log {
    public static boolean enableLogs;

    public static void log(String message) {
        if (enableLogs)
            android.util.Log.d(Constants.INTERNAL_TAG, message);
    }

    public static void warning(String message) {
        android.util.Log.w(Constants.TAG, message);
    }
}
