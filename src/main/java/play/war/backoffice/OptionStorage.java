/*
 * Wraps a private SharedPreferences file of the SDK's string options, whose keys double as the
 * parameter names in the settings update event. set writes only when the value differs, so callers
 * can use its result to tell whether anything changed.
 */
package play.war.backoffice;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

/**
 * The SDK's own stored options, under the names the settings update event sends them with.
 */
public class OptionStorage {
    public static final String PREFERENCES = "bo_options";
    public static final String REFERRER = "bo_Referrer";
    public static final String TRACKER_ID = "bo_TrackerId";
    public static final String PUSH_TOKEN = "bo_PushToken";
    public static final String INSTALL_UID = "bo_InstallUID";

    private final SharedPreferences preferences;

    public OptionStorage(Context context) {
        preferences = context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
    }

    public boolean setTrackerId(String trackerId) {
        return set(TRACKER_ID, trackerId);
    }

    public boolean setPushToken(String pushToken) {
        return set(PUSH_TOKEN, pushToken);
    }

    public String get(String key) {
        // A key that was never set gives null, which the callers treat as absent.
        return preferences.getString(key, null);
    }

    /**
     * True only when the stored value changed.
     */
    public synchronized boolean set(String key, String value) {
        // TextUtils.equals treats two nulls as equal, so setting null on an unset key returns
        // false.
        if (TextUtils.equals(get(key), value))
            return false;
        preferences.edit().putString(key, value).apply();
        return true;
    }
}
