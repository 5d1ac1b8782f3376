/*
 * Holds the identifiers attached to every event: the app id and game user id supplied by the game
 * and changeable later, a per-install UUID persisted in OptionStorage, the ANDROID_ID and the
 * advertising id. The constructor only records the passed values, so installUID, deviceId and
 * advertisingId stay null until initialize has run. The fields are volatile because initialize
 * fills them on one thread while other threads read them.
 */
package play.war.backoffice;

import android.content.Context;
import android.content.pm.PackageManager;
import android.provider.Settings;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;

import java.util.UUID;

import play.war.backoffice.utilities.Log;

/**
 * The ids that each event carries.
 */
public class DeviceInfoHelper {
    private final Context context;
    private final OptionStorage optionStorage;
    private volatile String appId;
    private volatile String gameUserId;
    private volatile String installUID;
    private volatile String deviceId;
    private volatile String advertisingId;

    public DeviceInfoHelper(Context context, OptionStorage optionStorage, String appId, String gameUserId) {
        this.context = context;
        this.optionStorage = optionStorage;
        this.appId = appId;
        this.gameUserId = gameUserId;
    }

    /**
     * Makes and stores the install UID on the first run, and reads the device's ids. Blocking: it
     * runs on the SDK's executor.
     */
    public void initialize() {
        String uid = optionStorage.get(OptionStorage.INSTALL_UID);
        // Reusing the stored UUID keeps the install UID stable across launches, and only a missing
        // value creates and stores a new one.
        if (uid == null) {
            uid = UUID.randomUUID().toString();
            optionStorage.set(OptionStorage.INSTALL_UID, uid);
        }
        installUID = uid;
        deviceId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        // Any exception leaves advertisingId null, and EventSender then omits bo_AdvertisingId
        // because CustomParams.add skips null values.
        try {
            advertisingId = AdvertisingIdClient.getAdvertisingIdInfo(context).getId();
        } catch (Exception e) {
            Log.warning("[DeviceInfoHelper] No advertising id: " + e.getMessage());
        }
    }

    public String getAppId() {
        return appId;
    }

    public void setAppId(String appId) {
        this.appId = appId;
    }

    public String getGameUserId() {
        return gameUserId;
    }

    public void setGameUserId(String gameUserId) {
        this.gameUserId = gameUserId;
    }

    public OptionStorage optionStorage() {
        return optionStorage;
    }

    public String clientPackageName() {
        return context.getPackageName();
    }

    public String installUID() {
        return installUID;
    }

    public String deviceId() {
        return deviceId;
    }

    public String advertisingId() {
        return advertisingId;
    }

    public boolean isAppInstalled(String packageName) {
        try {
            // getPackageInfo throws NameNotFoundException for a package that is not installed,
            // which is the false case.
            context.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }
}
