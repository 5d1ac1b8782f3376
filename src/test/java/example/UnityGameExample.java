/*
 * Makes the SDK's public calls in the order a game would: push setup, app open, user id, events,
 * purchase, validation and support. It then prints the ids, the FAQ state, the started screen and
 * the events BackendServer received.
 */
package example;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import com.unity3d.player.UnityPlayer;
import com.zenvetix.huntermaster.NotificationManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import play.war.backoffice.BackOffice;
import play.war.backoffice.CustomParams;
import play.war.backoffice.ValidatePurchaseListener;
import play.war.backoffice.ValidationStatus;
import standin.BackendServer;

/**
 * Plays the Unity game's part: the activity it runs in and the calls its scripts make. Robolectric
 * is the Android host; the SDK's servers are the stand-in in stubs/standin. Not a test: start it
 * with mvn -B test -Dtest=UnityGameExample
 */
@RunWith(RobolectricTestRunner.class)
public class UnityGameExample {
    @Test
    public void play() throws Exception {
        // BackendServer must run before appOpen, because its start() installs the https handler
        // the SDK's requests go through.
        BackendServer.start();
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // Set before NotificationManager.init and the BackOffice calls so both see the activity
        // the game runs in.
        UnityPlayer.currentActivity = activity;

        NotificationManager.init();
        System.out.println("push token: " + NotificationManager.getToken());
        System.out.println("notifications enabled: " + NotificationManager.isNotificationEnabled());

        BackOffice.setLogEnable(true);
        // The listener is registered before appOpen so the initialization result reaches it.
        BackOffice.setListener(success -> System.out.println("onInitialize(" + success + ")"));
        BackOffice.appOpen(activity, "hunter-master");
        BackOffice.setGameUserId("player-1");
        BackOffice.sendEvent("levelUp", new CustomParams().addParam("level", 7).addParam("zone", "swamp").addParam("score", 12.5));
        BackOffice.purchase(4.99, "USD", "gems_100", "GPA.0001", "shop", "menu");
        BackOffice.setTrackerId("tracker-1");
        BackOffice.validatePurchase("{\"orderId\":\"GPA.0001\"}", "signature", new ValidatePurchaseListener() {
            @Override
            public void onValidatePurchase(String orderId, ValidationStatus status) {
                System.out.println("validatePurchase: " + orderId + " " + status);
            }
        });
        BackOffice.setLanguageInGame("en");
        BackOffice.initSupport();
        BackOffice.showFAQ();
        // A second game user id closes the running session and opens another, as EventsTest
        // checks, so the server sees extra events.
        BackOffice.setGameUserId("player-2");

        // Polls at most 40 times 100 ms (about 4 s) and stops early once BackendServer holds seven
        // events. Idling the main looper each round runs tasks the SDK posted there.
        for (int i = 0; i < 40 && BackendServer.events.size() < 7; i++) {
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idle();
        }
        System.out.println("install UID: " + BackOffice.getInstallUID() + ", device id: " + BackOffice.getDeviceId()
                + ", advertising id: " + BackOffice.getAdvertiseId() + ", installed: " + BackOffice.isAppInstalled(activity.getPackageName()));
        // getNextStartedActivity gives the intent showFAQ started from the game activity, or null
        // if none was started.
        System.out.println("FAQ ready: " + BackOffice.isReadyFAQ() + ", screen started: " + shadowOf(activity).getNextStartedActivity());
        for (Object event : BackendServer.events)
            System.out.println("the events server took: " + event);
    }
}
