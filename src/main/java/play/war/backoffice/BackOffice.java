/*
 * Exposes a static API backed by one lazily created instance. The first appOpen builds it: the
 * constructor wires the helpers on the caller's thread, then internalInit queues device, event and
 * order-id setup on a single-thread executor. Most calls return with a warning when no instance
 * exists; otherwise they submit work to that executor, so effects run one at a time in submission
 * order and after the queued setup. The static listener hears of initialization on the main
 * thread. Referrer, tracker and push-token changes trigger a settings send after a two-second
 * Timer delay, routed back through the same executor.
 */
package play.war.backoffice;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;

import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONObject;

import play.war.backoffice.net.requests.OrderId;
import play.war.backoffice.support.SupportManager;
import play.war.backoffice.utilities.ActivityFactory;
import play.war.backoffice.utilities.Configuration;
import play.war.backoffice.utilities.Log;
import play.war.backoffice.utilities.Migration;
import play.war.backoffice.utilities.ReferrerReceiver;
import play.war.backoffice.utilities.ValidatePurchase;

public final class BackOffice {
    /**
     * Stays null until the first appOpen with a non-null context. Nearly every static method reads
     * it, either checking for null or catching the exception a null reference causes.
     */
    private static BackOffice instance;
    /**
     * This is read when the queued sendInitialize task runs, not when appOpen is called. A
     * listener set after that task has run is not notified for that appOpen.
     */
    private static BackOfficeListener listener;

    /**
     * Defaults to GooglePlay. Because it is public and not final, any caller can reassign it.
     */
    public static AndroidStore store = AndroidStore.GooglePlay;

    private Context context;
    private ExecutorService service;
    private EventController eventController;
    private OptionStorage optionStorage;
    private DeviceInfoHelper deviceInfoHelper;
    private EventSender eventSender;
    private ValidatePurchase validationPurchase;
    private SupportManager supportManager;
    /**
     * Written on the executor thread at the end of internalInit's task and read from any thread by
     * isInitialized. Volatile makes the write visible to those readers.
     */
    private volatile boolean initialized;

    /**
     * Created lazily on the executor thread, the only thread that touches it, and bound to the
     * main looper.
     */
    private Handler mainHandler;

    /**
     * Each call builds a whole new instance with its own executor and helpers, then replaces the
     * static reference. appOpen calls this only while the instance is null.
     */
    public static void initSDK(final Context context, final String appId, final String gameUserId) {
        instance = new BackOffice(context, appId, gameUserId);
        // Setup is queued before anything else on the new executor, so every task submitted
        // afterwards runs after it.
        instance.internalInit();
    }

    public static void appOpen(Context context, String appId) {
        Log.log("appOpen(Context context, String appId) = " + appId);
        // Passes a null game user id. On an instance that already exists, this means
        // deviceInfoHelper.setGameUserId receives null.
        appOpen(context, appId, null);
    }

    /**
     * Being static synchronized, two concurrent first calls cannot both see a null instance and
     * build two of them.
     */
    public static synchronized void appOpen(final Context context, final String appId, final String gameUserId) {
        Log.log("[BackOfficeUnity][appOpen] : appID= " + appId + " gameUserId : " + gameUserId);
        // A null context returns without a log and without creating anything.
        if (context == null) return;

        if (instance == null) {
            initSDK(context, appId, gameUserId);
        } else {
            // When the instance already exists, the ids are updated directly on the caller's
            // thread rather than through the executor.
            instance.deviceInfoHelper.setAppId(appId);
            instance.deviceInfoHelper.setGameUserId(gameUserId);
        }

        // Runs on every appOpen, not only the first, so each call queues another session start,
        // app-open event and listener callback.
        instance.sendInitialize();
    }

    public static void setListener(BackOfficeListener value) {
        BackOffice.listener = value;
    }

    public static void purchase(final double price, final String currency, final String productId, final String transactionId, final String triggerId, final String triggerSourceId) {
        if (instance == null) {
            Log.warning("[BackOffice][purchase] Error: before sending an event, you need to call the method \"appOpen\"");
            return;
        }

        instance.service.submit(new Runnable() {
            @Override
            public void run() {
                // Runs in the same task just before the purchase event, so the session check and
                // the send happen in that order, with no other queued work in between.
                SessionManager.getInstance().externalValidate();
                instance.eventSender.purchase(price, currency, productId, transactionId, triggerId, triggerSourceId);
            }
        });
    }

    /**
     * Outcomes: a null listener means nothing is reported; a null originJson or a missing orderId
     * gives NotValid with a null orderId; a null signature gives NotValid with the orderId. Any
     * exception, such as malformed JSON, is only logged and the listener is never called.
     * Callbacks made here run on the executor thread.
     */
    public static void validatePurchase(final String originJson, final String signature, final ValidatePurchaseListener listener) {
        try {
            if (instance == null) {
                Log.warning("[BackOffice][validatePurchase] Error: before validation, you need to call the method \"appOpen\"");
                return;
            }

            instance.service.submit(new Runnable() {
                @Override
                public void run() {
                    try {
                        if (listener == null) {
                            Log.warning("[BackOffice][validatePurchase] Error, listener is null!");
                            return;
                        }

                        if (originJson == null) {
                            Log.warning("[BackOffice][validatePurchase] Error, originJson is null!");
                            listener.onValidatePurchase(null, ValidationStatus.NotValid);
                            return;
                        }

                        // Malformed JSON throws here. The exception is caught below, so the
                        // listener hears nothing.
                        JSONObject orderJson = new JSONObject(originJson);

                        if (!orderJson.has("orderId")) {
                            Log.warning("[BackOffice][validatePurchase] Error, originJson hasn't orderId key!");
                            listener.onValidatePurchase(null, ValidationStatus.NotValid);
                            return;
                        }

                        String orderId = orderJson.getString("orderId");

                        if (signature == null) {
                            Log.warning("[BackOffice][validatePurchase] Error, signature is null!");
                            listener.onValidatePurchase(orderId, ValidationStatus.NotValid);
                            return;
                        }

                        // Reaching this line means originJson parsed and contains orderId, and
                        // signature is non-null. The callee parses the JSON again to read the
                        // orderId.
                        instance.internalValidatePurchase(originJson, signature, listener);
                    } catch (Exception e) {
                        e.printStackTrace();
                        Log.warning("[BackOffice][validatePurchase] Exception!");
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
            Log.warning("[BackOffice][validatePurchase] Exception!");
        }
    }

    public static void setGameUserId(final String gameUserId) {
        Log.log("setGameUserId = " + gameUserId);
        if (instance == null) {
            Log.warning("[BackOffice][setGameUserId] Error: you need to call the method \"appOpen\"");
            return;
        }

        instance.service.submit(new Runnable() {
            @Override
            public void run() {
                // A null id is ignored, leaving the stored id unchanged.
                if (gameUserId == null)
                    return;

                // When no id is stored yet (null or empty), the new id is simply adopted, and the
                // event controller is asked to try sending. The session is not restarted in this
                // case.
                if (instance.deviceInfoHelper.getGameUserId() == null || instance.deviceInfoHelper.getGameUserId().isEmpty()) {
                    instance.deviceInfoHelper.setGameUserId(gameUserId);

                    instance.eventController.trySendEvent();
                    return;
                }

                // The comparison ignores case: with "Player1" stored, passing "player1" changes
                // nothing, and the stored spelling is kept.
                if (!instance.deviceInfoHelper.getGameUserId().equalsIgnoreCase(gameUserId)) {
                    // For a different id, the session stops, the new id is stored, an app-open
                    // event is sent and the session restarts. The id is therefore in place before
                    // both the event and the new session.
                    SessionManager.getInstance().stop();
                    instance.deviceInfoHelper.setGameUserId(gameUserId);
                    instance.eventSender.sendAppOpen();
                    SessionManager.getInstance().restart();
                }
            }
        });
    }

    public static void setLanguageInGame(final String language) {
        if (instance == null) {
            Log.warning("[BackOffice][setLanguageInGame] Error: you need to call the method \"appOpen\"");
            return;
        }
        // Null input is skipped, and any exception, whether from submit or from the Configuration
        // call, is only printed. setFacebookId and setFacebookToken below follow the same pattern.
        try {
            instance.service.submit(new Runnable() {
                @Override
                public void run() {
                    try {
                        if (language != null)
                            Configuration.getInstance().setLanguageInGame(language);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void setFacebookId(final String facebookId) {
        if (instance == null) {
            Log.warning("[BackOffice][setFacebookId] Error: you need to call the method \"appOpen\"");
            return;
        }
        try {
            instance.service.submit(new Runnable() {
                @Override
                public void run() {
                    try {
                        if (facebookId != null)
                            Configuration.getInstance().setFacebookId(facebookId);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void setFacebookToken(final String facebookToken) {
        if (instance == null) {
            Log.warning("[BackOffice][setFacebookToken] Error: you need to call the method \"appOpen\"");
            return;
        }
        try {
            instance.service.submit(new Runnable() {
                @Override
                public void run() {
                    try {
                        if (facebookToken != null)
                            Configuration.getInstance().setFacebookToken(facebookToken);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void setReferrer(final String referrer) {
        if (instance == null) {
            Log.warning("[BackOffice][setReferrer] Error: you need to call the method \"appOpen\"");
            return;
        }

        instance.service.submit(new Runnable() {
            @Override
            public void run() {
                // A settings update is scheduled only when ReferrerReceiver.setReferrer returns
                // true.
                if (ReferrerReceiver.setReferrer(instance.context, referrer))
                    instance.sendUpdateSettings();
            }
        });
    }

    public static void setTrackerId(final String trackerId) {
        if (instance == null) {
            Log.warning("[BackOffice][setTrackerId] Error: you need to call the method \"appOpen\"");
            return;
        }

        instance.service.submit(new Runnable() {
            @Override
            public void run() {
                // As with the referrer, a send is scheduled only when optionStorage reports true
                // for the new tracker id.
                if (instance.optionStorage.setTrackerId(trackerId))
                    instance.sendUpdateSettings();
            }
        });
    }

    public static void setPushToken(final String token) {
        if (instance == null) {
            Log.warning("[BackOffice][setPushToken] Error: you need to call the method \"appOpen\"");
            return;
        }

        instance.service.submit(new Runnable() {
            @Override
            public void run() {
                // Same rule for the push token: only a true result from optionStorage leads to a
                // delayed settings send.
                if (instance.optionStorage.setPushToken(token))
                    instance.sendUpdateSettings();
            }
        });
    }

    public static void sendEvent(final String eventName) {
        // Delegates with null params.
        sendEvent(eventName, null);
    }

    public static void sendEvent(final String eventName, final CustomParams params) {
        if (instance == null) {
            Log.warning("[BackOffice][sendEvent] Error: before sending an event, you need to call the method \"appOpen\"");
            return;
        }

        Log.log("send custom event = " + eventName);
        instance.service.submit(new Runnable() {
            @Override
            public void run() {
                // As with purchase, the session check runs first in the same task, then the event
                // is sent.
                SessionManager.getInstance().externalValidate();
                instance.eventSender.sendEvent(eventName, params);
            }
        });
    }

    public static void setLogEnable(boolean value) {
        // There is no instance check, so logging can be switched before appOpen.
        Log.enableLogs = value;
    }

    /**
     * Returns one of three marker strings instead of an id. For example, a call just after
     * appOpen, before the executor has finished the setup task, gets "sdk_is_not_ready".
     */
    public static String getInstallUID() {
        try {
            if (instance == null) {
                Log.warning("[BackOffice][getInstallUID] Error: you need to call the method \"appOpen\"");
                return "sdk_is_not_initialized";
            }

            if (!isInitialized())
                return "sdk_is_not_ready";

            return instance.deviceInfoHelper.installUID();
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Reached only when an exception was thrown above.
        return "error_in_sdk";
    }

    public static boolean isInitialized() {
        try {
            if (instance == null)
                return false;

            // Stays false if any setup step in internalInit's task throws, because the flag is set
            // only after all three steps.
            return instance.initialized;
        } catch (Exception e) {
            e.printStackTrace();
        }

        return false;
    }

    public static void initSupport() {
        if (instance == null) {
            Log.warning("[BackOffice][initSupport] Error: you need to call the method \"appOpen\"");
            return;
        }

        instance.service.submit(new Runnable() {
            @Override
            public void run() {
                instance.supportManager.initSupport();
            }
        });
    }

    public static void showFAQ() {
        if (instance == null) {
            Log.warning("[BackOffice][showFAQ] Error: you need to call the method \"appOpen\"");
            return;
        }

        instance.service.submit(new Runnable() {
            @Override
            public void run() {
                instance.supportManager.showSupport();
            }
        });
    }

    /**
     * Unlike showFAQ, this runs synchronously on the caller's thread. Any exception from
     * supportManager gives false.
     */
    public static boolean isReadyFAQ() {
        try {
            if (instance == null) {
                Log.warning("[BackOffice][isReadyFAQ] Error: you need to call the method \"appOpen\"");
                return false;
            }

            return instance.supportManager.isReady();
        } catch (Exception e) {
            e.printStackTrace();
        }

        return false;
    }

    /**
     * Runs on the caller's thread. ActivityFactory and Configuration are initialized, and the
     * migration is run, before OptionStorage and the other helpers are built.
     */
    private BackOffice(Context mainContext, String appId, String gameUserId) {
        context = mainContext;
        // One worker thread runs tasks one at a time in submission order. The ordering described
        // throughout this class depends on that.
        service = Executors.newSingleThreadExecutor();

        ActivityFactory.getInstance().initialize(mainContext);
        Configuration.getInstance().initialize(mainContext);

        Migration migration = new Migration();
        migration.migrate(context);

        eventController = new EventController();
        optionStorage = new OptionStorage(context);
        deviceInfoHelper = new DeviceInfoHelper(context, optionStorage, appId, gameUserId);
        eventSender = new EventSender(deviceInfoHelper, eventController);
        validationPurchase = new ValidatePurchase();
        supportManager = new SupportManager(mainContext, deviceInfoHelper);

        // Every instance passes its eventSender to the SessionManager singleton, so a newer
        // instance replaces the older one's sender.
        SessionManager.getInstance().setEventSender(eventSender);
    }

    private void internalInit() {
        service.submit(new Runnable() {
            @Override
            public void run() {
                // An exception in this task is held in the discarded Future, so nothing is printed
                // and initialized stays false.
                deviceInfoHelper.initialize();
                eventController.initialize(context, deviceInfoHelper);
                OrderId.initialize(context);
                initialized = true;
            }
        });
    }

    /**
     * Runs on the executor thread when called from validatePurchase. Any exception, including a
     * missing orderId, is only printed, and the listener is not called.
     */
    public void internalValidatePurchase(final String originJson, final String signature, final ValidatePurchaseListener listener) {
        try {
            JSONObject orderJson = new JSONObject(originJson);
            String orderId = orderJson.getString("orderId");

            // Both checks report NotValid with the already-parsed orderId before the real
            // validation is attempted.
            if (context == null) {
                Log.warning("[BackOffice][validatePurchase] Error, context is null!");
                listener.onValidatePurchase(orderId, ValidationStatus.NotValid);
                return;
            }

            if (deviceInfoHelper == null) {
                listener.onValidatePurchase(orderId, ValidationStatus.NotValid);
                Log.warning("[BackOffice][validatePurchase] Error, deviceInfoHelper is null!");
                return;
            }

            validationPurchase.validatePurchase(deviceInfoHelper, orderId, originJson, signature, listener);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void sendInitialize() {
        service.submit(new Runnable() {
            @Override
            public void run() {
                // The session is started before the app-open event is sent, both within one task.
                SessionManager.getInstance().appOpen(context, deviceInfoHelper.clientPackageName());
                eventSender.sendAppOpen();
                try {
                    if (listener != null) {
                        // The handler is created on first use, on the executor thread, the only
                        // thread that touches it.
                        if (mainHandler == null)
                            mainHandler = new Handler(context.getMainLooper());

                        Runnable notifyListener = new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    // The value passed here is always true, because this callback
                                    // is posted only after the session start and app-open send
                                    // return without throwing.
                                    listener.onInitialize(true);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        };

                        // Posting to the main looper makes onInitialize run on the UI thread, not
                        // the executor thread.
                        mainHandler.post(notifyListener);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    private void sendUpdateSettings() {
        try {
            // Each call creates its own Timer. Three settings changes within two seconds therefore
            // produce three separate sends, each 2000 ms after its trigger.
            final Timer updateTimer = new Timer();
            updateTimer.schedule(new TimerTask() {
                @Override
                public void run() {
                    // The timer's thread ends once this, its only task, has run.
                    updateTimer.cancel();
                    // The send is handed back to the executor so that it is ordered with other SDK
                    // work, instead of running on the timer's thread.
                    service.submit(new Runnable() {
                        @Override
                        public void run() {
                            SessionManager.getInstance().externalValidate();
                            eventSender.sendUpdateSettings();
                        }
                    });
                }
            }, 2000);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void showCreateTicket() {
        if (instance == null) {
            Log.warning("[BackOffice][showCreateTicket] Error: you need to call the method \"appOpen\"");
            return;
        }

        instance.service.submit(new Runnable() {
            @Override
            public void run() {
                instance.supportManager.showCreateTicket();
            }
        });
    }

    /**
     * Returns null before appOpen.
     */
    public static DeviceInfoHelper getDeviceInfoHelper(){
        if(BackOffice.instance != null){
            return instance.deviceInfoHelper;
        }
        return null;
    }

    public static String getDeviceId(){
        try{
            // Before appOpen the null instance throws here, and the catch turns that into an empty
            // string. Any other exception from the helper gives the same result and the same
            // warning.
            return BackOffice.instance.deviceInfoHelper.deviceId();
        }catch(Exception e){
            Log.warning("[BackOffice][getDeviceId] Error: you need to call the method \"appOpen\"");
            return "";
        }
    }

    public static String getAdvertiseId(){
        try{
            return BackOffice.instance.deviceInfoHelper.advertisingId();
        }catch(Exception e){
            Log.warning("[BackOffice][getAdvertiseId] Error: you need to call the method \"appOpen\"");
            return "";
        }
    }

    public static boolean isAppInstalled(String packageName){
        try{
            // As above, a null instance or any helper failure yields false.
            return BackOffice.instance.deviceInfoHelper.isAppInstalled(packageName);
        }catch(Exception exception){
            Log.warning("[BackOffice][isAppInstalled] Error: you need to call the method \"appOpen\"");
            return false;
        }
    }

    public static void openInstalledApp(String packageName){
        try{
            // Any failure, such as a null instance or a failed launch, only logs the warning
            // below.
            Intent launchIntent = BackOffice.instance.context.getPackageManager().getLaunchIntentForPackage(packageName);
            BackOffice.instance.context.startActivity(launchIntent);
        }catch(Exception e){
            Log.warning("[BackOffice][openInstalledApp] Error: you need to call the method \"appOpen\"");
        }
    }

    public static void setAbInfo(int group, int number){
        try {
            // There is no instance check: this and setZenvetixId write to the Configuration
            // singleton directly on the caller's thread. The warning text mentions appOpen
            // whatever the cause.
            Configuration.getInstance().setAbInfo(group, number);
        } catch (Exception e){
            Log.warning("[BackOffice][setAbInfo] Error: you need to call the method \"appOpen\"");
        }
    }

    public static void setZenvetixId(long id){
        try{
            Configuration.getInstance().setZenvetixId(id);
        }catch(Exception e){
            Log.warning("[BackOffice][setZenvetixId] Error: you need to call the method \"appOpen\"");
        }
    }
}
