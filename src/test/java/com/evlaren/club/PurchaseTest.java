/*
 * Drives the purchase screen for each "minutes" extra ("no", "subscribe" and "yes") against the
 * test backend. Purchases are injected by calling the billing manager's update callback directly.
 * settle then waits until the screen's HTTP client has no running or queued calls and idles the
 * main looper, so the answers have been handled before backend minutes or screen state are
 * checked.
 */
package com.evlaren.club;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import backend.BackendServer;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.Purchase;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

public class PurchaseTest extends AppTestBase {

    private PurchaseActivity open(String minutes) {
        return start(PurchaseActivity.class, new Intent(app(), PurchaseActivity.class).putExtra("minutes", minutes));
    }

    /**
     * Returns true only if every given view is visible. With no IDs it returns true.
     */
    private boolean shown(PurchaseActivity screen, int... ids) {
        for (int id : ids) {
            if (screen.findViewById(id).getVisibility() != View.VISIBLE) return false;
        }
        return true;
    }

    private void handIn(PurchaseActivity screen, String sku, String token) throws InterruptedException {
        // Reports one purchase with this product and token as a successful billing update, as if
        // the store had returned it.
        screen.billingManager.onPurchasesUpdated(BillingClient.BillingResponse.OK, List.of(new Purchase(sku, token)));
        settle(screen);
    }

    /** Waits until every request the screen sent has been answered and handled. */
    private void settle(PurchaseActivity screen) throws InterruptedException {
        // Running and queued calls are summed, because a request still queued would not show up in
        // the running count alone.
        waitFor("answers", () -> screen.client.dispatcher().runningCallsCount() + screen.client.dispatcher().queuedCallsCount() == 0);
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static final int[] OFFERS = {R.id.firstoffer, R.id.secondoffer, R.id.thirdoffer, R.id.fourthoffer, R.id.fifthoffer};

    @Test
    public void packagesShownUnpaidFlowSendsNothingAndAPurchaseIsCredited() throws Exception {
        PurchaseActivity screen = open("no");
        waitFor("five offers", () -> shown(screen, OFFERS) && screen.findViewById(R.id.loadingPanel).getVisibility() == View.GONE);
        assertEquals(View.VISIBLE, screen.findViewById(R.id.makecall).getVisibility());

        // Clicking an offer alone must neither show the purchase loader nor credit any minutes.
        screen.findViewById(R.id.secondoffer).performClick();
        assertEquals(View.GONE, screen.findViewById(R.id.purchaseloader).getVisibility());
        settle(screen);
        assertEquals(0, backend.minutes(userId));

        // Product index 1 credits 25 minutes, and a successful credit finishes the screen.
        handIn(screen, BackendServer.MINUTES_PRODUCTS[1], "token-" + userId);
        assertEquals(25, backend.minutes(userId));
        waitFor("screen finished", screen::isFinishing);
    }

    @Test
    public void subscriptionPackageShownAndUnpaidFlowHidesLoader() throws Exception {
        PurchaseActivity screen = open("subscribe");
        waitFor("subscription package", () -> shown(screen, R.id.subscribtiontitle, R.id.subscribtiontext,
                R.id.subscribtionimage, R.id.subscriptiontrial));
        assertEquals("Weekly subscription", ((TextView) screen.findViewById(R.id.subscribtiontitle)).getText().toString());
        assertFalse(shown(screen, R.id.firstoffer));

        screen.findViewById(R.id.subscriptiontrial).performClick();
        assertEquals(View.GONE, screen.findViewById(R.id.purchaseloader).getVisibility());
        assertFalse(backend.subscribed(userId));
    }

    @Test
    public void reusedPurchaseCreditsNothing() throws Exception {
        PurchaseActivity first = open("no");
        // The first hand-in of this token credits product 0, which leaves the user with 10
        // minutes.
        handIn(first, BackendServer.MINUTES_PRODUCTS[0], "used-" + userId);
        waitFor("first purchase", first::isFinishing);

        ShadowToast.reset();
        PurchaseActivity screen = open("no");
        // The same token with a different product is refused. Minutes stay at 10, the screen stays
        // open and a toast shows the backend's reason.
        handIn(screen, BackendServer.MINUTES_PRODUCTS[2], "used-" + userId);
        assertEquals(10, backend.minutes(userId));
        assertFalse(screen.isFinishing());
        assertFalse(TextUtils.isEmpty(ShadowToast.getTextOfLatestToast())); // the backend's reason
    }

    @Test
    public void freeMinutesLinkOpensTheWebPage() throws Exception {
        // With "yes" the refill views appear next to the five offers.
        PurchaseActivity screen = open("yes");
        waitFor("offers", () -> shown(screen, OFFERS) && shown(screen, R.id.refill, R.id.refillaccount2));
        // The fifth offer opens WebViewActivity at the backend link followed by "freeminutes", and
        // that page loads the same address.
        screen.findViewById(R.id.fifthoffer).performClick();
        Intent web = waitForStarted(screen, WebViewActivity.class);
        assertEquals(backend.link() + "freeminutes", web.getStringExtra("webLink"));
        WebViewActivity page = start(WebViewActivity.class, web);
        assertEquals(backend.link() + "freeminutes", shadowOf((WebView) page.findViewById(R.id.webview)).getLastLoadedUrl());
    }
}
