package play.war.backoffice;

import android.app.ActivityManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.SystemClock;

import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.UUID;

import play.war.backoffice.utilities.Log;

/**
 * Keeps the game's session while it is in front, ends it after more than
 * Constants.TIME_SWITCH_PAUSE seconds away and reports it with a sessionEnd event.
 */
public class SessionManager {
    private static final SessionManager instance = new SessionManager();

    private EventSender eventSender;
    private SharedPreferences preferences;
    private ActivityManager activityManager;
    private String packageName;
    private Timer foregroundTimer;

    public static SessionManager getInstance() {
        return instance;
    }

    public synchronized void setEventSender(EventSender eventSender) {
        this.eventSender = eventSender;
    }

    /**
     * Ends a stored session that was left too long ago and starts a new one, then checks every
     * Constants.DELAY_CHECK_SESSION_FOREGROUND seconds whether the game is in front.
     */
    public synchronized void appOpen(Context context, String packageName) {
        this.packageName = packageName;
        activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        preferences = context.getSharedPreferences("bo_session", Context.MODE_PRIVATE);
        if (wasAway())
            stop();
        if (!preferences.contains(Constants.SESSION_ID_SAVED))
            restart();

        if (foregroundTimer != null)
            return;
        long period = Constants.DELAY_CHECK_SESSION_FOREGROUND * 1000L;
        foregroundTimer = new Timer(true);
        foregroundTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                try {
                    if (isInForeground())
                        externalValidate();
                } catch (RuntimeException e) {
                    Log.warning("[SessionManager] Error = " + e.getMessage());
                }
            }
        }, period, period);
    }

    /**
     * The game is in front: a return after more than Constants.TIME_SWITCH_PAUSE seconds away ends
     * the old session and opens a new one.
     */
    public synchronized void externalValidate() {
        if (preferences == null)
            return;
        if (wasAway()) {
            stop();
            eventSender.sendAppOpen();
            restart();
        } else {
            preferences.edit().putLong(Constants.SAVED_KEY_LAST_RUNNING_TIME, SystemClock.elapsedRealtime()).apply();
        }
    }

    /**
     * Sends sessionEnd with the session's length in seconds and forgets the session.
     */
    public synchronized void stop() {
        if (preferences == null || !preferences.contains(Constants.SESSION_ID_SAVED))
            return;
        long length = preferences.getLong(Constants.SAVED_KEY_LAST_RUNNING_TIME, 0) - preferences.getLong(Constants.SAVED_KEY_START_SYSTEM_TIME, 0);
        eventSender.sendEvent("sessionEnd", new CustomParams()
                .addParam("bo_SessionId", preferences.getString(Constants.SESSION_ID_SAVED, null))
                .addParam("bo_SessionStart", (int) (preferences.getLong(Constants.SAVED_KEY_START_TIME, 0) / 1000))
                .addParam("bo_SessionLength", (int) (length / 1000)));
        preferences.edit().remove(Constants.SESSION_ID_SAVED).remove(Constants.SAVED_KEY_START_TIME)
                .remove(Constants.SAVED_KEY_START_SYSTEM_TIME).remove(Constants.SAVED_KEY_LAST_RUNNING_TIME).apply();
    }

    public synchronized void restart() {
        if (preferences == null)
            return;
        long now = SystemClock.elapsedRealtime();
        preferences.edit().putString(Constants.SESSION_ID_SAVED, UUID.randomUUID().toString())
                .putLong(Constants.SAVED_KEY_START_TIME, System.currentTimeMillis())
                .putLong(Constants.SAVED_KEY_START_SYSTEM_TIME, now)
                .putLong(Constants.SAVED_KEY_LAST_RUNNING_TIME, now).apply();
    }

    /**
     * Away for longer than the pause, or since before a reboot.
     */
    private boolean wasAway() {
        long now = SystemClock.elapsedRealtime();
        long away = now - preferences.getLong(Constants.SAVED_KEY_LAST_RUNNING_TIME, now);
        return away > Constants.TIME_SWITCH_PAUSE * 1000L || away < 0;
    }

    private boolean isInForeground() {
        List<ActivityManager.RunningAppProcessInfo> processes = activityManager.getRunningAppProcesses();
        if (processes != null)
            for (ActivityManager.RunningAppProcessInfo process : processes)
                if (process.processName.equals(packageName) && process.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND)
                    return true;
        return false;
    }
}
