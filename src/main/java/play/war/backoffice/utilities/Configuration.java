/*
 * Singleton store for the game's own settings, each a String or a Long. Setters called before
 * initialize go into an in-memory map. initialize opens the preferences file and replays that map
 * into it. getAll returns either a copy of that map or the stored values, which EventSender turns
 * into parameters of the settings update event.
 */
package play.war.backoffice.utilities;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.HashMap;
import java.util.Map;

/**
 * The game's settings, sent with the settings update event under these names. Kept in memory
 * until initialize gives the SDK's SharedPreferences, then there.
 */
public class Configuration {
    private static final Configuration instance = new Configuration();

    private final Map<String, Object> pending = new HashMap<String, Object>();
    private SharedPreferences preferences;

    public static Configuration getInstance() {
        return instance;
    }

    public synchronized void initialize(Context context) {
        preferences = context.getSharedPreferences("bo_configuration", Context.MODE_PRIVATE);
        // Replaying through put works because preferences is already set, so each entry is written
        // rather than queued again.
        for (Map.Entry<String, Object> entry : pending.entrySet())
            put(entry.getKey(), entry.getValue());
        pending.clear();
    }

    public void setLanguageInGame(String language) {
        put("bo_LanguageInGame", language);
    }

    public void setFacebookId(String facebookId) {
        put("bo_FacebookId", facebookId);
    }

    public void setFacebookToken(String facebookToken) {
        put("bo_FacebookToken", facebookToken);
    }

    public void setAbInfo(int group, int number) {
        // The ints are widened to Long so that put stores them with putLong instead of casting
        // them to String.
        put("bo_AbGroup", (long) group);
        put("bo_AbNumber", (long) number);
    }

    public void setZenvetixId(long id) {
        put("bo_ZenvetixId", id);
    }

    /**
     * The settings that are set: String or Long values.
     */
    public synchronized Map<String, ?> getAll() {
        // Before initialize a copy is returned, so callers cannot change the pending map.
        return preferences == null ? new HashMap<String, Object>(pending) : preferences.getAll();
    }

    private synchronized void put(String key, Object value) {
        // The shown setters pass only String or Long, and any value that is not a Long is stored
        // as a String.
        if (preferences == null)
            pending.put(key, value);
        else if (value instanceof Long)
            preferences.edit().putLong(key, (Long) value).apply();
        else
            preferences.edit().putString(key, (String) value).apply();
    }
}
