/*
 * Callback that receives a purchase's order id together with its validation result.
 */
package play.war.backoffice;

public interface ValidatePurchaseListener {
    void onValidatePurchase(String orderId, ValidationStatus status);
}
