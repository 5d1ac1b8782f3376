/*
 * The two outcomes that ValidatePurchaseListener reports for a checked purchase.
 */
package play.war.backoffice;

public enum ValidationStatus {
    Valid,
    NotValid
}
