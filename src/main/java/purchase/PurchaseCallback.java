/*
 * Declares the two outcomes a purchase flow reports: success with the product id, or failure.
 */
package purchase;

/**
 * Told how a purchase started through BillingManager ended: the product id on success, nothing on
 * failure or cancel.
 */
public interface PurchaseCallback {
    void onPurchaseSuccess(String productId);

    void onPurchaseFailed();
}
