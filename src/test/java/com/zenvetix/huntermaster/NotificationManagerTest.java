/*
 * Checks the Unity push plug-in's NotificationManager under Robolectric. After init it must give a
 * token that is not "null" and is the same on a second call. removeLocalNotifications must clear a
 * notification already posted through the system service, and isNotificationEnabled must follow
 * the system switch.
 */
package com.zenvetix.huntermaster;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.content.Context;

import com.unity3d.player.UnityPlayer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class NotificationManagerTest {
    @Test
    public void pushPlugInGivesTokenClearsNotificationsAndFollowsTheSwitch() throws Exception {
        // The activity is set before init, as the Unity host would set it before the plug-in runs.
        UnityPlayer.currentActivity = Robolectric.buildActivity(Activity.class).setup().get();
        android.app.NotificationManager system = (android.app.NotificationManager) UnityPlayer.currentActivity.getSystemService(Context.NOTIFICATION_SERVICE);

        NotificationManager.init();
        String token = NotificationManager.getToken();
        assertNotEquals("null", token);
        assertEquals(token, NotificationManager.getToken());

        // Posting through the system service lets Robolectric's shadow count it, so the next
        // assert can see the count drop to zero.
        system.notify(1, new Notification.Builder(UnityPlayer.currentActivity, "push").setContentTitle("Hunt").build());
        NotificationManager.removeLocalNotifications();
        assertEquals(0, shadowOf(system).size());

        assertTrue(NotificationManager.isNotificationEnabled());
        // Turning off the shadow's switch must flip the plug-in's answer from true to false.
        shadowOf(system).setNotificationsEnabled(false);
        assertFalse(NotificationManager.isNotificationEnabled());
    }
}
