/*
 * Checks that appOpen initializes the SDK, reports true to the listener and sends its install UID,
 * and that the UID is kept across a reset to a fresh process. It also covers the device and
 * advertising ids, the lookup and launch of an installed app, and the log switch.
 */
package play.war.backoffice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.ResolveInfo;
import android.provider.Settings;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;

import org.junit.Test;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.List;

import play.war.backoffice.utilities.Log;

public class OpenSdkTest extends BackOfficeHarness {
    @Test
    public void appOpenInitializesAndKeepsTheInstallUid() throws Exception {
        assertFalse(BackOffice.isInitialized());
        // Before appOpen, getInstallUID gives this fixed text instead of an id.
        assertEquals("sdk_is_not_initialized", BackOffice.getInstallUID());
        List<Boolean> reported = new ArrayList<>();
        BackOffice.setListener(reported::add);

        BackOffice.appOpen(activity, appId, "p1");
        await(() -> !reported.isEmpty());
        assertEquals(true, reported.get(0));
        assertTrue(BackOffice.isInitialized());
        String uid = BackOffice.getInstallUID();
        assertEquals(uid, awaitEvent("appOpen", 1).get("bo_InstallUID"));

        // openGame clears the SDK's static state, but the test keeps the same Robolectric
        // application, so stored data stays and the same UID must come back.
        openGame();
        BackOffice.appOpen(activity, appId);
        await(BackOffice::isInitialized);
        assertEquals(uid, BackOffice.getInstallUID());
    }

    @Test
    public void deviceInfoAndInstalledApps() throws Exception {
        // Written before appOpen so getDeviceId can read it.
        Settings.Secure.putString(activity.getContentResolver(), Settings.Secure.ANDROID_ID, "android-1");
        PackageInfo game = new PackageInfo();
        game.packageName = "com.other.game";
        shadowOf(activity.getPackageManager()).installPackage(game);
        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage("com.other.game");
        ResolveInfo entry = new ResolveInfo();
        entry.activityInfo = new android.content.pm.ActivityInfo();
        entry.activityInfo.packageName = "com.other.game";
        entry.activityInfo.name = "com.other.game.Main";
        // The package and a launcher activity for it are both registered, so the launch below
        // resolves to a component in that package.
        shadowOf(activity.getPackageManager()).addResolveInfoForIntent(launch, entry);

        BackOffice.appOpen(activity, appId, "p1");
        await(BackOffice::isInitialized);
        assertEquals("android-1", BackOffice.getDeviceId());
        // The advertising id client used here gives one id for the whole process, so asking it
        // again gives the value the SDK read.
        assertEquals(AdvertisingIdClient.getAdvertisingIdInfo(activity).getId(), BackOffice.getAdvertiseId());
        assertEquals(appId, BackOffice.getDeviceInfoHelper().getAppId());
        assertTrue(BackOffice.isAppInstalled("com.other.game"));
        assertFalse(BackOffice.isAppInstalled("com.missing.game"));

        BackOffice.openInstalledApp("com.other.game");
        assertEquals("com.other.game", shadowOf(activity).getNextStartedActivity().getComponent().getPackageName());
    }

    @Test
    public void setLogEnableTurnsTheLogLinesOnAndOff() {
        try {
            BackOffice.setLogEnable(false);
            BackOffice.setGameUserId("quiet");
            assertTrue(ShadowLog.getLogsForTag(Constants.INTERNAL_TAG).isEmpty());
            BackOffice.setLogEnable(true);
            BackOffice.setGameUserId("loud");
            // get(0) works only because the "quiet" call logged nothing while logs were off.
            assertEquals("setGameUserId = loud", ShadowLog.getLogsForTag(Constants.INTERNAL_TAG).get(0).msg);
        } finally {
            // Log.enableLogs is static, so it is reset for the tests that follow.
            Log.enableLogs = false;
        }
    }
}
