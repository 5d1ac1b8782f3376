/*
 * Builds each event as a CustomParams that starts with the same header fields: app id, event name,
 * game user id, the device ids, platform, SDK version and a fresh order number. It then appends
 * the event-specific parameters and hands the saved string to EventController. Every send both
 * stores the event and immediately tries to flush the queue, so delivery follows file order.
 */
package play.war.backoffice;

import java.util.Map;

import play.war.backoffice.net.requests.OrderId;
import play.war.backoffice.utilities.Configuration;

/**
 * Builds the SDK's events and hands them to the EventController.
 */
public class EventSender {
    private final DeviceInfoHelper deviceInfoHelper;
    private final EventController eventController;

    public EventSender(DeviceInfoHelper deviceInfoHelper, EventController eventController) {
        this.deviceInfoHelper = deviceInfoHelper;
        this.eventController = eventController;
    }

    public void sendAppOpen() {
        send(event("appOpen"));
    }

    public void sendEvent(String eventName, CustomParams params) {
        CustomParams event = event(eventName);
        // A null params object sends the header alone; the caller's triples come after the header,
        // so their numbers continue from it.
        if (params != null)
            event.params.addAll(params.params);
        send(event);
    }

    public void purchase(double price, String currency, String productId, String transactionId, String triggerId, String triggerSourceId) {
        // add drops null strings, so an absent trigger id simply does not appear, while the boxed
        // price is always present.
        send(event("purchase")
                .add("bo_Price", Constants.PARAMETER_TYPE_DOUBLE, price)
                .add("bo_Currency", Constants.PARAMETER_TYPE_STRING, currency)
                .add("bo_ProductId", Constants.PARAMETER_TYPE_STRING, productId)
                .add("bo_TransactionId", Constants.PARAMETER_TYPE_STRING, transactionId)
                .add("bo_TriggerId", Constants.PARAMETER_TYPE_STRING, triggerId)
                .add("bo_TriggerSourceId", Constants.PARAMETER_TYPE_STRING, triggerSourceId));
    }

    /**
     * The referrer, tracker id and push token, and the game's settings, those that are set.
     */
    public void sendUpdateSettings() {
        CustomParams event = event("updateSettings");
        // Options never stored come back null and are left out.
        for (String key : new String[]{OptionStorage.REFERRER, OptionStorage.TRACKER_ID, OptionStorage.PUSH_TOKEN})
            event.add(key, Constants.PARAMETER_TYPE_STRING, deviceInfoHelper.optionStorage().get(key));
        // The non-String settings, the Long ones, are tagged as integer.
        for (Map.Entry<String, ?> setting : Configuration.getInstance().getAll().entrySet())
            event.add(setting.getKey(), setting.getValue() instanceof String ? Constants.PARAMETER_TYPE_STRING : Constants.PARAMETER_TYPE_INTEGER, setting.getValue());
        send(event);
    }

    private CustomParams event(String eventName) {
        // Each call advances OrderId, so an event later dropped because the file is full still
        // uses up a number. bo_Platform dereferences BackOffice.store, so that must be set before
        // any event is built.
        return new CustomParams()
                .add("bo_AppId", Constants.PARAMETER_TYPE_STRING, deviceInfoHelper.getAppId())
                .add("bo_EventName", Constants.PARAMETER_TYPE_STRING, eventName)
                .add("bo_GameUserId", Constants.PARAMETER_TYPE_STRING, deviceInfoHelper.getGameUserId())
                .add("bo_InstallUID", Constants.PARAMETER_TYPE_STRING, deviceInfoHelper.installUID())
                .add("bo_DeviceId", Constants.PARAMETER_TYPE_STRING, deviceInfoHelper.deviceId())
                .add("bo_AdvertisingId", Constants.PARAMETER_TYPE_STRING, deviceInfoHelper.advertisingId())
                .add("bo_Platform", Constants.PARAMETER_TYPE_INTEGER, BackOffice.store.platformId)
                .add("bo_SdkVersion", Constants.PARAMETER_TYPE_STRING, Constants.SDK_VERSION)
                .add("bo_OrderId", Constants.PARAMETER_TYPE_INTEGER, OrderId.next());
    }

    private void send(CustomParams event) {
        // Adding before trying to send means a failed send leaves this event in the file for the
        // next retry.
        eventController.addEvent(event.toSavedString());
        eventController.trySendEvent();
    }
}
