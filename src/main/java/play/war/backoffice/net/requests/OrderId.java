package play.war.backoffice.net.requests;

import android.content.Context;
import android.content.SharedPreferences;

import play.war.backoffice.OptionStorage;

/**
 * The stored request counter: each event takes the next number, so the server can order events
 * that arrive late after a resend.
 */
public class OrderId {
    private static final String KEY = "bo_OrderId";

    private static SharedPreferences preferences;
    private static long orderId;

    public static synchronized void initialize(Context context) {
        preferences = context.getSharedPreferences(OptionStorage.PREFERENCES, Context.MODE_PRIVATE);
        orderId = preferences.getLong(KEY, 0);
    }

    public static synchronized long next() {
        orderId++;
        if (preferences != null)
            preferences.edit().putLong(KEY, orderId).apply();
        return orderId;
    }
}
