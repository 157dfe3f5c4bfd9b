/*
 * Stand-in for the in-app billing library (com.anjlab.android.iab.v3, not served to this build).
 * There is no billing service here, so it answers unpaid: initialize reports that billing is set up,
 * every purchase is refused through onBillingError and buys nothing, and nothing is ever owned, so
 * there is nothing to consume and no activity result of its own to handle. The licence key is not read.
 */
package com.anjlab.android.iab.v3;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

public class BillingProcessor {

    // Play Billing's response code for "billing is not available".
    private static final int BILLING_UNAVAILABLE = 3;

    public interface IBillingHandler {
        void onProductPurchased(String productId, TransactionDetails details);

        void onPurchaseHistoryRestored();

        void onBillingError(int errorCode, Throwable error);

        void onBillingInitialized();
    }

    private IBillingHandler handler;

    public BillingProcessor(Context context, String licenseKey, IBillingHandler handler) {
        this.handler = handler;
    }

    public void initialize() {
        if (handler != null) {
            handler.onBillingInitialized();
        }
    }

    public void release() {
        handler = null;
    }

    public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
        return false;
    }

    public boolean consumePurchase(String productId) {
        return false;
    }

    public void purchase(Activity activity, String productId, String developerPayload, Bundle extraParams) {
        if (handler != null) {
            handler.onBillingError(BILLING_UNAVAILABLE,
                    new Exception("Billing is not available: " + productId + " was not bought."));
        }
    }
}
