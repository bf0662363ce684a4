/*
 * Wraps one BillingClient for a screen. The constructor starts the connection and tells the
 * listener only when setup answers OK. Purchase flows are launched through the client, and its
 * purchase updates and consume answers go to the same listener. A flow that ends with another code
 * or with no purchases hides the screen's loader instead.
 */
package com.evlaren.club.billing;

import android.app.Activity;
import android.util.Log;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClient.BillingResponse;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.ConsumeResponseListener;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.evlaren.club.Globals;
import com.evlaren.club.PurchaseActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * Connects the screens to the Play Billing client: starts purchase flows, hands the bought
 * purchases to the screen and consumes them.
 */
public class BillingManager implements PurchasesUpdatedListener {
    private final Activity activity;
    private final BillingUpdatesListener billingUpdatesListener;
    /**
     * Built with this object as its purchases listener, so every flow's outcome comes back through
     * onPurchasesUpdated.
     */
    private final BillingClient billingClient;

    public interface BillingUpdatesListener {
        void onBillingClientSetupFinished();

        void onConsumeFinished(String token, int result);

        void onPurchasesUpdated(List<Purchase> purchases);
    }

    public BillingManager(Activity activity, BillingUpdatesListener listener) {
        this.activity = activity;
        this.billingUpdatesListener = listener;
        billingClient = new BillingClient(activity, this);
        billingClient.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(int responseCode) {
                // A failed setup is only logged and the listener is never told, so a caller
                // waiting for onBillingClientSetupFinished keeps waiting.
                if (responseCode == BillingResponse.OK) {
                    billingUpdatesListener.onBillingClientSetupFinished();
                } else {
                    Log.e(Globals.logTag, "billing client setup failed with code " + responseCode);
                }
            }
        });
    }

    public void initiatePurchaseFlow(String skuId, ArrayList<String> oldSkus, String billingType) {
        Log.e(Globals.logTag, "launching the purchase flow for " + skuId);
        billingClient.launchBillingFlow(activity, skuId, oldSkus, billingType);
    }

    @Override
    public void onPurchasesUpdated(int responseCode, List<Purchase> purchases) {
        // Both an OK code and a non-null list are needed. OK with null purchases also takes the
        // hide-loader path.
        if (responseCode == BillingResponse.OK && purchases != null) {
            billingUpdatesListener.onPurchasesUpdated(purchases);
            return;
        }
        // The cast below requires the activity given to the constructor to be a PurchaseActivity.
        Log.e(Globals.logTag, "the purchase flow ended without a purchase, code " + responseCode);
        ((PurchaseActivity) activity).hideLoader();
    }

    public void consumeAsync(String purchaseToken) {
        billingClient.consumeAsync(purchaseToken, new ConsumeResponseListener() {
            @Override
            public void onConsumeResponse(int responseCode, String token) {
                // The listener receives the token first and the code second, the reverse of this
                // callback's order.
                billingUpdatesListener.onConsumeFinished(token, responseCode);
            }
        });
    }
}
