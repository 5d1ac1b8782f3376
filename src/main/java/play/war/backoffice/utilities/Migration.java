/*
 * Stamps the preferences file shared with OptionStorage with the current data version. It writes
 * only when the stored number differs, so a repeat call with an unchanged version changes nothing.
 */
package play.war.backoffice.utilities;

import android.content.Context;
import android.content.SharedPreferences;

import play.war.backoffice.Constants;
import play.war.backoffice.OptionStorage;

/**
 * Brings the SDK's stored data to Constants.CurrentVersion. No older format needs converting yet.
 */
public class Migration {
    private static final String DATA_VERSION = "bo_DataVersion";

    public void migrate(Context context) {
        SharedPreferences preferences = context.getSharedPreferences(OptionStorage.PREFERENCES, Context.MODE_PRIVATE);
        // A missing key reads as 0, so a first run writes the version unless
        // Constants.CurrentVersion is itself 0; apply() saves in the background.
        if (preferences.getInt(DATA_VERSION, 0) != Constants.CurrentVersion)
            preferences.edit().putInt(DATA_VERSION, Constants.CurrentVersion).apply();
    }
}
