/*
 * Holds shared SDK values as static fields with no behaviour: endpoint addresses, delay values,
 * saved-state keys, parameter field names and a size limit. Most are final constants.
 * CurrentVersion, OrientationKey, SDK_VERSION and CacheDirectory are plain statics.
 */
package play.war.backoffice;

public class Constants {

    /**
     * Not final, so any code can reassign it at run time, and readers see the last value assigned.
     */
    public static int CurrentVersion = 10400;
    public static final int DELAY_CHECK_SESSION_FOREGROUND = 2;
    public static String OrientationKey = "orientationKey";

    public static final int PLATFORM_ID_GOOGLE_PLAY = 1;
    public static final int PLATFORM_ID_AMAZON = 4;

    public static String SDK_VERSION = "2.3.0";

    public static final String TAG = "backOffice";

    public static final String HOST_NAME = "https://events.example/HandleEvent.php";
    public static final String HOST_NAME_VALIDATE_PURCHASE = "https://receipts.example/validateandroid.php";
    public static final String HOST_NAME_POST = "https://events.example/Event.php";
    public static final String NEW_HOST_NAME_POST = "https://events.example/Entry.php";
    public static final String INTERNAL_TAG = "backOfficeDebug";
    public static final int DELAY_RESEND_EVENT = 1000;
    /**
     * This is 100 times DELAY_RESEND_EVENT.
     */
    public static final int MAX_DELAY_RESEND_EVENT = 100000;
    public static final String SAVED_KEY_LAST_RUNNING_TIME = "lastRunningTime";
    public static final String SESSION_ID_SAVED = "sessionId";
    public static final String SAVED_KEY_START_SYSTEM_TIME = "startSystemTime";
    public static final String SAVED_KEY_START_TIME = "startTime";
    public static final String PARAMETER_TYPE = "type";
    public static final String PARAMETER_TYPE_STRING = "String";
    public static final String PARAMETER_TYPE_DOUBLE = "Double";
    public static final String PARAMETER_TYPE_INTEGER = "Integer";
    public static final String PARAMETER_NAME = "name";
    public static final String PARAMETER_VALUE = "value";
    public static final char PARAMETER_PREFIX = 'p';
    public static String CacheDirectory = "bo-files";

    public static final String SUPPORT_URL = "https://support.example/api/v2";

    public static final int TIME_SWITCH_PAUSE = 30;
    /**
     * Evaluates to 10 × 1024 × 1024 = 10,485,760.
     */
    public static final int MAX_EVENT_FILE_SIZE = 1024 * 1024 * 10;
}
