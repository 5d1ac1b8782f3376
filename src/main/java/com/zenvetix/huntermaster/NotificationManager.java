/*
 * Static helpers on Unity's current activity that start Firebase, fetch a messaging token, clear
 * the app's posted notifications and report whether notifications are enabled. Each method reads
 * UnityPlayer.currentActivity, so it needs that activity to be set first.
 */
package com.zenvetix.huntermaster;

import android.content.Context;

import androidx.core.app.NotificationManagerCompat;

import com.google.firebase.FirebaseApp;
import com.google.firebase.iid.FirebaseInstanceId;
import com.unity3d.player.UnityPlayer;

import java.io.IOException;

@SuppressWarnings({"unused", "WeakerAccess"})
public class NotificationManager {
    public static void init() {
        FirebaseApp.initializeApp(UnityPlayer.currentActivity.getApplicationContext());
    }

    public static String getToken() {
        String token;
        try {
            // On an IOException this returns the four-letter string "null", not a null reference,
            // so callers must compare against that text.
            token = FirebaseInstanceId.getInstance().getToken("YOUR_FCM_SENDER_ID", "FCM");
        } catch (IOException e) {
            token = "null";
            e.printStackTrace();
        }

        return token;
    }

    public static void removeLocalNotifications() {
        // The class name shadows Android's NotificationManager, so the system service type has to
        // be written out in full.
        android.app.NotificationManager notificationManager = (android.app.NotificationManager) UnityPlayer.currentActivity.getSystemService(Context.NOTIFICATION_SERVICE);
        notificationManager.cancelAll();
    }

    public static boolean isNotificationEnabled() {
        return NotificationManagerCompat.from(UnityPlayer.currentActivity.getApplicationContext()).areNotificationsEnabled();
    }
}
