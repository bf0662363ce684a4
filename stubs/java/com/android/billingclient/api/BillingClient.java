// Stand-in for the Google Play Billing client (com.android.billingclient.api.BillingClient):
// the served library lacks Purchase.getSku. No Play Store here: connecting succeeds at once and
// every purchase flow ends unpaid (USER_CANCELED, no purchases). Answers come on the caller's thread.
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;

import java.util.ArrayList;

public class BillingClient {
    public static final class SkuType {
        public static final String INAPP = "inapp";
        public static final String SUBS = "subs";
    }

    public static final class BillingResponse {
        public static final int OK = 0;
        public static final int USER_CANCELED = 1;
    }

    private final PurchasesUpdatedListener listener;

    public BillingClient(Context context, PurchasesUpdatedListener listener) {
        this.listener = listener;
    }

    public void startConnection(BillingClientStateListener stateListener) {
        stateListener.onBillingSetupFinished(BillingResponse.OK);
    }

    public void launchBillingFlow(Activity activity, String sku, ArrayList<String> oldSkus, String skuType) {
        listener.onPurchasesUpdated(BillingResponse.USER_CANCELED, new ArrayList<Purchase>());
    }

    /**
     * Any token, even one never bought, is reported consumed (OK).
     */
    public void consumeAsync(String purchaseToken, ConsumeResponseListener consumeListener) {
        consumeListener.onConsumeResponse(BillingResponse.OK, purchaseToken);
    }
}
