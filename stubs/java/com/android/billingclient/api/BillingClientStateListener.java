// Stand-in for the Play Billing library's BillingClientStateListener: told when the client is connected.
package com.android.billingclient.api;

public interface BillingClientStateListener {
    void onBillingSetupFinished(int responseCode);
}
