/*
 * Posts the purchase fields as a form to the validation host and maps the reply's JSON status onto
 * ValidationStatus. The listener is called on the calling thread once the request returns or
 * fails.
 */
package play.war.backoffice.utilities;

import org.json.JSONObject;

import play.war.backoffice.Constants;
import play.war.backoffice.DeviceInfoHelper;
import play.war.backoffice.ValidatePurchaseListener;
import play.war.backoffice.ValidationStatus;
import play.war.backoffice.net.HttpClient;

/**
 * Asks the receipts server whether a purchase is valid. The listener always hears back; a failed
 * request gives NotValid.
 */
public class ValidatePurchase {
    public void validatePurchase(DeviceInfoHelper deviceInfoHelper, String orderId, String originJson, String signature, ValidatePurchaseListener listener) {
        // Starting at NotValid means a thrown exception, a reply without a status field, or any
        // status text other than exactly "Valid" all end as NotValid.
        ValidationStatus status = ValidationStatus.NotValid;
        try {
            String answer = HttpClient.request(Constants.HOST_NAME_VALIDATE_PURCHASE, HttpClient.form(
                    "app_id", deviceInfoHelper.getAppId(),
                    "game_user_id", deviceInfoHelper.getGameUserId(),
                    "order_id", orderId,
                    "receipt", originJson,
                    "signature", signature));
            if (ValidationStatus.Valid.name().equals(new JSONObject(answer).optString("status")))
                status = ValidationStatus.Valid;
        } catch (Exception e) {
            Log.warning("[ValidatePurchase] Error = " + e.getMessage());
        }
        // This sits outside the try, so an exception thrown by the listener itself reaches the
        // caller instead of being logged.
        listener.onValidatePurchase(orderId, status);
    }
}
