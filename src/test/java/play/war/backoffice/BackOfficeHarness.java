/*
 * Before each test, resets the SDK's static state by reflection so the test starts as in a new
 * process. It also gives the test a fresh app id and activity. Its helpers filter BackendServer's
 * shared event list down to this test's app id and poll until a condition holds.
 */
package play.war.backoffice;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import com.unity3d.player.UnityPlayer;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;

import play.war.backoffice.utilities.Configuration;
import standin.BackendServer;

/**
 * The game's side for the tests: a new activity, the SDK's state as in a new process, and the servers' stand-in,
 * which keeps the events of this test's app id apart from those of earlier tests.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class BackOfficeHarness {
    protected Activity activity;
    protected String appId;

    @Before
    public void openGame() throws Exception {
        BackendServer.start();
        // Receipts answer NotValid unless a test sets paid again.
        BackendServer.paid = false;
        Field instance = BackOffice.class.getDeclaredField("instance");
        instance.setAccessible(true);
        Object previous = instance.get(null);
        // The previous instance's executor is stopped before the instance is dropped, so work
        // queued in an earlier test can't send events into this one; shutdownNow also interrupts a
        // running task.
        if (previous != null) {
            Field service = BackOffice.class.getDeclaredField("service");
            service.setAccessible(true);
            ((ExecutorService) service.get(previous)).shutdownNow();
        }
        instance.set(null, null);
        // Clears the preferences cached by Configuration and SessionManager so neither keeps one
        // from an earlier test's context.
        for (Object singleton : new Object[]{Configuration.getInstance(), SessionManager.getInstance()}) {
            Field preferences = singleton.getClass().getDeclaredField("preferences");
            preferences.setAccessible(true);
            preferences.set(singleton, null);
        }
        BackOffice.setListener(null);
        // A random app id per test keeps its events apart, since BackendServer.events is static
        // and is not cleared here.
        appId = UUID.randomUUID().toString();
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        UnityPlayer.currentActivity = activity;
    }

    protected List<Map<String, String>> events(String eventName) {
        List<Map<String, String>> found = new ArrayList<>();
        for (Map<String, String> event : BackendServer.events)
            if (appId.equals(event.get("AppId")) && eventName.equals(event.get("bo_EventName")))
                found.add(event);
        return found;
    }

    /**
     * Returns the count-th matching event in arrival order; for example, count 2 waits for two
     * events and returns index 1.
     */
    protected Map<String, String> awaitEvent(String eventName, int count) throws Exception {
        await(() -> events(eventName).size() >= count);
        return events(eventName).get(count - 1);
    }

    /** Waits up to 10 s, running the main looper's tasks meanwhile. */
    protected static void await(Callable<Boolean> condition) throws Exception {
        // 200 rounds of 50 ms give the 10 s limit, and idling the main looper lets posted SDK
        // tasks run meanwhile.
        for (int i = 0; i < 200 && !condition.call(); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // Checked once more after the loop, so a condition that became true on the last round
        // still passes.
        if (!condition.call())
            throw new AssertionError("timed out");
    }
}
