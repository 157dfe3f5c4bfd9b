/*
 * Stand-in for the in-app billing library's purchase record (see BillingProcessor), holding only
 * the order id and purchase time. The stand-in never makes one; a test may, for the paid path.
 */
package com.anjlab.android.iab.v3;

import java.util.Date;

public class TransactionDetails {

    public final PurchaseInfo purchaseInfo;

    public TransactionDetails(String orderId, Date purchaseTime) {
        purchaseInfo = new PurchaseInfo(new PurchaseData(orderId, purchaseTime));
    }

    public static class PurchaseInfo {

        public final PurchaseData purchaseData;

        PurchaseInfo(PurchaseData purchaseData) {
            this.purchaseData = purchaseData;
        }
    }

    public static class PurchaseData {

        public final String orderId;
        public final Date purchaseTime;

        PurchaseData(String orderId, Date purchaseTime) {
            this.orderId = orderId;
            this.purchaseTime = purchaseTime;
        }
    }
}
