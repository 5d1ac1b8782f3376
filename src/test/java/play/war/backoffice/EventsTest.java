/*
 * Checks through BackendServer what the SDK sends. An event made before a game user id is held
 * until one is set, and a new id ends the session and opens another. A long pause ends a session
 * with its length, settings are resent only when they change, and events made while the server is
 * down arrive after it returns.
 */
package play.war.backoffice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import org.junit.Test;

import java.time.Duration;
import java.util.Map;

import standin.BackendServer;

public class EventsTest extends BackOfficeHarness {
    @Test
    public void customAndPurchaseEventsReachTheServerOnceTheGameUserIdIsSet() throws Exception {
        BackOffice.appOpen(activity, appId);
        BackOffice.sendEvent("beforeId");
        await(BackOffice::isInitialized);
        // The half-second gives a send time to happen, so the empty list shows the event was held
        // rather than merely slow.
        Thread.sleep(500);
        assertTrue(events("beforeId").isEmpty());

        BackOffice.setGameUserId("p1");
        // The quoted value checks escaping on the way to the server; numbers come back as text
        // because BackendServer stores String.valueOf.
        BackOffice.sendEvent("levelUp", new CustomParams().addParam("zone", "swamp \"north\"").addParam("level", 7).addParam("score", 12.5));
        BackOffice.purchase(4.99, "USD", "gems_100", "GPA.1", "shop", "menu");

        // The held event is stamped with p1, the id set after it was made.
        assertEquals("p1", awaitEvent("beforeId", 1).get("bo_GameUserId"));
        Map<String, String> levelUp = awaitEvent("levelUp", 1);
        assertEquals("swamp \"north\"", levelUp.get("zone"));
        assertEquals("7", levelUp.get("level"));
        assertEquals("12.5", levelUp.get("score"));
        assertEquals("p1", levelUp.get("bo_GameUserId"));
        assertTrue(levelUp.containsKey("bo_ClientTime"));
        Map<String, String> purchase = awaitEvent("purchase", 1);
        assertEquals("4.99", purchase.get("bo_Price"));
        assertEquals("GPA.1", purchase.get("bo_TransactionId"));
        assertEquals("menu", purchase.get("bo_TriggerSourceId"));
    }

    @Test
    public void aNewGameUserIdEndsTheSessionAndOpensAnother() throws Exception {
        BackOffice.appOpen(activity, appId, "p1");
        awaitEvent("appOpen", 1);
        // P1 differs from p1 only in case; just one sessionEnd is expected, so only p2 counts as a
        // new user.
        BackOffice.setGameUserId("P1");
        BackOffice.setGameUserId("p2");

        assertEquals("p1", awaitEvent("sessionEnd", 1).get("bo_GameUserId"));
        assertEquals("p2", awaitEvent("appOpen", 2).get("bo_GameUserId"));
        assertEquals(1, events("sessionEnd").size());
    }

    @Test
    public void theSessionIsKeptInFrontAndEndedAfterAPause() throws Exception {
        BackOffice.appOpen(activity, appId, "p1");
        awaitEvent("appOpen", 1);

        // idleFor moves Robolectric's main-looper clock 20 s ahead without real waiting, which
        // stays short of Constants.TIME_SWITCH_PAUSE.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(20));
        BackOffice.sendEvent("short");
        awaitEvent("short", 1);
        assertTrue(events("sessionEnd").isEmpty());

        // Passing Constants.TIME_SWITCH_PAUSE makes the next event end the session. Its length is
        // expected as 20, the time up to the last event, not counting the pause.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(Constants.TIME_SWITCH_PAUSE + 1));
        BackOffice.sendEvent("back");
        assertEquals("20", awaitEvent("sessionEnd", 1).get("bo_SessionLength"));
        awaitEvent("appOpen", 2);
        awaitEvent("back", 1);
    }

    @Test
    public void changedSettingsAreSentAgainAndUnchangedOnesNot() throws Exception {
        // Set before appOpen; the 5 must still appear in the settings as bo_AbNumber.
        BackOffice.setAbInfo(2, 5);
        BackOffice.appOpen(activity, appId, "p1");
        BackOffice.setLanguageInGame("de");
        BackOffice.setFacebookId("fb-1");
        BackOffice.setTrackerId("tracker-1");
        BackOffice.setReferrer("utm_source=ad");
        BackOffice.setPushToken("token-1");

        // The third updateSettings is awaited because by then all six values above must be in it.
        Map<String, String> settings = awaitEvent("updateSettings", 3);
        assertEquals("tracker-1", settings.get("bo_TrackerId"));
        assertEquals("utm_source=ad", settings.get("bo_Referrer"));
        assertEquals("token-1", settings.get("bo_PushToken"));
        assertEquals("de", settings.get("bo_LanguageInGame"));
        assertEquals("fb-1", settings.get("bo_FacebookId"));
        assertEquals("5", settings.get("bo_AbNumber"));

        // The same tracker id again; after 3 s there must still be only three updateSettings.
        BackOffice.setTrackerId("tracker-1");
        Thread.sleep(3000);
        assertEquals(3, events("updateSettings").size());
    }

    @Test
    public void eventsMadeWhileTheServerIsDownArriveOnceItIsBack() throws Exception {
        BackOffice.appOpen(activity, appId, "p1");
        awaitEvent("appOpen", 1);
        BackendServer.stop();
        try {
            BackOffice.sendEvent("offline");
            Thread.sleep(500);
        } finally {
            BackendServer.start();
        }
        awaitEvent("offline", 1);
    }
}
