/*
 * Shows a store screen for buying minute packages or a subscription, and reports each step to a
 * backend over signed HTTP calls. onCreate reads the "minutes" extra to decide whether to fetch
 * the five in-app packages or the single subscription package. The asynchronous OkHttp callbacks
 * store the returned Play Store product IDs in fields and reveal the offer images on the UI
 * thread. The tap handlers then start the Play purchase flow through BillingManager with those
 * stored IDs, so a fetch has to complete before a button works as intended. When purchases come
 * back through onPurchasesUpdated, each one is consumed and their SKUs and tokens are posted
 * together to the backend. The backend's reply may show a message and close the screen.
 */
package com.evlaren.club;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.Purchase;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.BitmapImageViewTarget;
import com.google.firebase.iid.FirebaseInstanceId;
import com.evlaren.club.billing.BillingManager;

import io.branch.referral.util.BRANCH_STANDARD_EVENT;
import io.branch.referral.util.BranchEvent;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;
import okhttp3.logging.HttpLoggingInterceptor;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PurchaseActivity extends Activity implements BillingManager.BillingUpdatesListener {
    /**
     * Spinner shown while a purchase flow is open; it is hidden again in onResume and by
     * hideLoader.
     */
    public ProgressBar purchaseloader;
    /**
     * Read in onCreate from the "UserId" preference, falling back to "#noUserId#". It is sent as
     * the userid header and starts every signed string.
     */
    String userID;
    /**
     * Built in onCreate with this activity as both context and listener, so billing results arrive
     * in the BillingUpdatesListener methods below.
     */
    BillingManager billingManager;
    ImageView firstOfferImage, secondOfferImage, thirdOfferImage, fourthOfferImage, fifthOfferImage, subscribeimage;
    /**
     * Filled from entries 0 to 4 of the packages response, so they stay null until
     * getPurchasePackages' callback runs. The fifth can hold the marker "noWebLink" instead of a
     * product ID.
     */
    String firstPackageID, secondPackageID, thirdPackageID, fourthPackageID, fifthPackageID;
    Button subscribetrial;
    TextView subscribtiontext, subscribtiontitle;
    FrameLayout loader;
    /**
     * The sentinel "#noPackage#" stays until getSubscriptionPackages sets a real ID, and
     * purchaseSubscription does nothing while the sentinel is present.
     */
    String subscriptionPackage = "#noPackage#";
    /**
     * The same pattern formats both the signed text and the date header, so the server can rebuild
     * the signed text from the headers. Locale.US keeps the digits ASCII whatever the device
     * locale is.
     */
    DateFormat dateFormat = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss", Locale.US);
    /**
     * BASIC level logs request and response lines without headers or bodies.
     */
    HttpLoggingInterceptor logging = new HttpLoggingInterceptor().setLevel(HttpLoggingInterceptor.Level.BASIC);
    /**
     * A single client shared by every request. Connect, read and write each time out after 200
     * seconds. With connection retry off, OkHttp does not silently resend after a connection
     * problem, and the error goes straight to onFailure.
     */
    OkHttpClient client = new OkHttpClient.Builder()
            .connectTimeout(200, TimeUnit.SECONDS)
            .readTimeout(200, TimeUnit.SECONDS)
            .writeTimeout(200, TimeUnit.SECONDS)
            .retryOnConnectionFailure(false)
            .addInterceptor(logging)
            .build();
    /**
     * Holds the "minutes" extra. "yes" and "subscribe" choose the first two layouts, and any other
     * value chooses the third.
     */
    String isminutes;
    /**
     * Texts made visible only in certain modes: refill texts for "yes", call and refill-account
     * texts for the default mode.
     */
    TextView makecall, enough, refill, refillaccount, refillaccount2;
    /**
     * Hides the purchase spinner. Like any view change, it has to run on the UI thread.
     */
    public void hideLoader() {
        purchaseloader.setVisibility(View.GONE);
    }
    /**
     * The Toast must be shown from the UI thread, which is why playStore's callback wraps this
     * call in runOnUiThread.
     */
    public void displayMessage(String message) {
        Toast.makeText(this, message, Toast.LENGTH_LONG).show();
    }

    /**
     * Binds the views, loads the user id, creates the billing manager, then starts the fetch that
     * matches the launch mode. The views are hidden until that fetch's callback reveals them.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_purchase);
        loader = (FrameLayout) findViewById(R.id.loadingPanel);
        purchaseloader = findViewById(R.id.purchaseloader);
        Log.e(Globals.logTag, "here in the oncreate in purchaseactivity");
        // Uses the application context so the same default preference file is read as elsewhere in
        // the app.
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(this.getApplicationContext());
        userID = sharedPreferences.getString("UserId", "#noUserId#");
        // A new activity instance starts with this field null, so a BillingManager is created on
        // each onCreate.
        if (billingManager == null) {
            Log.e(Globals.logTag, "here in the oncreate in purchaseactivity111111");
            billingManager = new BillingManager(this, this);
        }
        subscribetrial = findViewById(R.id.subscriptiontrial);
        subscribeimage = findViewById(R.id.subscribtionimage);
        firstOfferImage = findViewById(R.id.firstoffer);
        secondOfferImage = findViewById(R.id.secondoffer);
        thirdOfferImage = findViewById(R.id.thirdoffer);
        fourthOfferImage = findViewById(R.id.fourthoffer);
        fifthOfferImage = findViewById(R.id.fifthoffer);
        subscribtiontext = findViewById(R.id.subscribtiontext);
        subscribtiontitle = findViewById(R.id.subscribtiontitle);
        makecall = findViewById(R.id.makecall);
        enough = findViewById(R.id.enough);
        refillaccount = findViewById(R.id.refillaccount);
        refill = findViewById(R.id.refill);
        refillaccount2 = findViewById(R.id.refillaccount2);
        // The launching Intent must carry a "minutes" string extra. With no extras, or no such
        // key, isminutes is null and the equals checks below throw.
        Bundle extras = getIntent().getExtras();
        isminutes = extras.getString("minutes");
        // Minute-refill mode: show the full-screen loader, fetch the five packages, and show the
        // refill texts.
        if (isminutes.equals("yes")) {
            loader.setVisibility(View.VISIBLE);
            try {
                getPurchasePackages();
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            } catch (NoSuchAlgorithmException e) {
                e.printStackTrace();
            }

            refill.setVisibility(View.VISIBLE);
            refillaccount2.setVisibility(View.VISIBLE);

        } else if (isminutes.equals("subscribe")) {
            try {
                getSubscriptionPackages();
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            } catch (NoSuchAlgorithmException e) {
                e.printStackTrace();
            }
        } else {

            // Default mode fetches the same five packages as "yes" but shows the call-prompt texts
            // instead of the refill ones.
            loader.setVisibility(View.VISIBLE);
            try {
                getPurchasePackages();
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            } catch (NoSuchAlgorithmException e) {
                e.printStackTrace();
            }

            makecall.setVisibility(View.VISIBLE);
            enough.setVisibility(View.VISIBLE);
            refillaccount.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Buys the package from response entry 0 and logs the action "package-1". The purchase flow
     * starts first, and actionUser only enqueues a request, so its outcome never blocks or changes
     * the flow.
     */
    public void purchase10(View view) {
        purchaseloader.setVisibility(View.VISIBLE);
        new BranchEvent(BRANCH_STANDARD_EVENT.INITIATE_PURCHASE)
                .logEvent(this);
        billingManager.initiatePurchaseFlow(firstPackageID, null, BillingClient.SkuType.INAPP);
        try {
            actionUser("package-1");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
    }

    /**
     * Same steps as purchase10, but for response entry 1, logged as "package-2".
     */
    public void purchase25(View view) {
        purchaseloader.setVisibility(View.VISIBLE);
        new BranchEvent(BRANCH_STANDARD_EVENT.INITIATE_PURCHASE)
                .logEvent(this);
        billingManager.initiatePurchaseFlow(secondPackageID, null, BillingClient.SkuType.INAPP);
        try {
            actionUser("package-2");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
    }

    /**
     * Same steps as purchase10, but for response entry 2, logged as "package-3".
     */
    public void purchase60(View view) {
        purchaseloader.setVisibility(View.VISIBLE);
        new BranchEvent(BRANCH_STANDARD_EVENT.INITIATE_PURCHASE)
                .logEvent(this);
        billingManager.initiatePurchaseFlow(thirdPackageID, null, BillingClient.SkuType.INAPP);
        try {
            actionUser("package-3");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
    }

    /**
     * Same steps as purchase10, but for response entry 3, logged as "package-4". The fifth entry
     * has no purchase handler and is opened by openWebView instead.
     */
    public void purchase180(View view) {
        purchaseloader.setVisibility(View.VISIBLE);
        new BranchEvent(BRANCH_STANDARD_EVENT.INITIATE_PURCHASE)
                .logEvent(this);
        billingManager.initiatePurchaseFlow(fourthPackageID, null, BillingClient.SkuType.INAPP);
        try {
            actionUser("package-4");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
    }

    /**
     * Starts a SUBS-type flow only once getSubscriptionPackages has replaced the sentinel. A tap
     * before that shows no spinner and sends nothing.
     */
    public void purchaseSubscription(View view) {
        if (!subscriptionPackage.equals("#noPackage#")) {
            purchaseloader.setVisibility(View.VISIBLE);
            billingManager.initiatePurchaseFlow(subscriptionPackage, null, BillingClient.SkuType.SUBS);
            try {
                actionUser("subscribe");
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            } catch (NoSuchAlgorithmException e) {
                e.printStackTrace();
            }
            // The Facebook subscribe event is logged when the flow starts, not when the purchase
            // completes.
            FacebookAnalyticsHelper.logSubscribeEvent(this);
        }
    }

    /**
     * Only logs; the package fetches in onCreate do not wait for billing setup.
     */
    @Override
    public void onBillingClientSetupFinished() {
        Log.e(Globals.logTag, "here in the on billing client setup finished in purchase activity");
    }

    /**
     * Only logs, so playStore runs whether or not a consume succeeds.
     */
    @Override
    public void onConsumeFinished(String token, int result) {
        Log.e(Globals.logTag, "here in the on consume finished in the purchase activity");
    }

    /**
     * Joins all returned SKUs and tokens with an apostrophe and posts them in one playStore call.
     * For purchases with SKUs A and B the loop builds "A'B'", and the trim gives "A'B". An empty
     * list does nothing, and that guard is what keeps the trim away from an empty string.
     */
    @Override
    public void onPurchasesUpdated(List<Purchase> purchases) {
        Log.e(Globals.logTag, "the close is here========");
        Log.e(Globals.logTag, "here in the onpurchasesupdated");
        if (!purchases.isEmpty()) {
            new BranchEvent(BRANCH_STANDARD_EVENT.PURCHASE)
                    .logEvent(this);
            String skus = "";
            String token = "";
            Log.e(Globals.logTag, "here in the purchases not empty");
            for (Purchase purchase : purchases) {
                skus += purchase.getSku() + "'";
                token += purchase.getPurchaseToken() + "'";
                // Each purchase token is consumed as soon as it is seen. The result goes to
                // onConsumeFinished, not back into this loop.
                billingManager.consumeAsync(purchase.getPurchaseToken());
            }
            skus = skus.substring(0, skus.length() - 1);
            token = token.substring(0, token.length() - 1);
            Log.e(Globals.logTag, "in the onpurchase updated the skus is ===" + skus);
            Log.e(Globals.logTag, "in the onpurchase updated the token was received");
            try {
                playStore(skus, token);
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            } catch (NoSuchAlgorithmException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Posts the purchased SKUs and tokens to the backend. The Calendar is read once and formatted
     * twice, so the date header and the signed text always hold the same second. For user u with
     * instance token t, the signature is the SHA-1 hex of u + t + salt + formatted time.
     */
    public void playStore(String skus, String tokens) throws UnsupportedEncodingException, NoSuchAlgorithmException {
        final Calendar cal = Calendar.getInstance();
        String rawString = userID + FirebaseInstanceId.getInstance().getToken() + "YOUR_SIGNATURE_SALT" + dateFormat.format(cal.getTime());

        // token and productID carry the apostrophe-joined lists built in onPurchasesUpdated. lang
        // is the device language code, for example "en".
        RequestBody formBody = new FormBody.Builder()
                .add("token", tokens)
                .add("productID", skus)
                .add("lang", PurchaseActivity.this.getResources().getConfiguration().locale.getLanguage())
                .build();
        Request request = new Request.Builder()
                .addHeader("Connection", "Keep-Alive")
                .addHeader("Accept", "application/json")
                .addHeader("userid", userID)
                .addHeader("token", FirebaseInstanceId.getInstance().getToken())
                .addHeader("date", dateFormat.format(cal.getTime()))
                .addHeader("signature", SHA1(rawString))
                .url(Globals.link + "v1/Stores/PlayStore")
                .post(formBody)
                .build();
        // enqueue returns at once, and both callbacks run on an OkHttp background thread, not the
        // UI thread.
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                Log.e(Globals.logTag, "in onfailure of playStore");
                e.printStackTrace();
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                try {
                    ResponseBody responseBody = response.body();
                    try {
                        if (!response.isSuccessful()) {
                            Log.e(Globals.logTag, "in the response in playStore is not successfull");
                        }
                        // Only code 200 is parsed. Any other code skips straight to the two log
                        // lines and the body close.
                        if (response.code() == 200) {
                            String sResponse = responseBody.string();
                            Log.e(Globals.logTag, "the string message code playStore is ========" + sResponse);
                            JSONObject jo = new JSONObject(sResponse);
                            // getInt, getDouble and getString throw JSONException if a key is
                            // missing. The outer catch then ends the callback, so the popup and
                            // finish steps are skipped.
                            int status = jo.getInt("status");
                            Double usableminutes = jo.getDouble("usableminutes");
                            Double newminutes = jo.getDouble("newminutes");
                            String popUp = jo.getString("popup");
                            String firsTime = jo.getString("firstTime");
                            // A "firstTime" of "yes" logs a Branch SUBSCRIBE event on top of the
                            // PURCHASE event already logged.
                            if (firsTime.equals("yes")) {
                                branchSubscription();
                            }
                            // A message is shown only when the text is non-empty and is not the
                            // literal "null".
                            if (!popUp.equals("") && popUp != null && !popUp.equals("null")) {
                                PurchaseActivity.this.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        displayMessage(popUp);
                                    }
                                });

                            }
                            // Status 1 closes the purchase screen. Any other status leaves it
                            // open.
                            if (status == 1) {
                                finish();
                            } else {
                                PurchaseActivity.this.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                    }
                                });

                            }
                            // The "order" object is required by getJSONObject, but its fields are
                            // only logged.
                            JSONObject order = jo.getJSONObject("order");
                            Log.e(Globals.logTag, "the oldminutes message code playStore is ========" + order.getString("productId"));
                            Log.e(Globals.logTag, "the oldminutes message code playStore is ========" + order.getString("validIn"));
                        }
                        Log.e(Globals.logTag, "the response message code playStore is ========" + response.code());
                        Log.e(Globals.logTag, "the response message playStore is ========" + response.message());
                    } finally {
                        if (responseBody != null) {
                            responseBody.close();
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Logs a Branch SUBSCRIBE event. When called from playStore, this runs on the OkHttp thread.
     */
    public void branchSubscription() {
        Log.e("ninos--", "here in the branch subscription");
        new BranchEvent(BRANCH_STANDARD_EVENT.SUBSCRIBE)
                .logEvent(this);
    }

    /**
     * Records one user action with the shared signed headers. The values sent here are "package-1"
     * to "package-4", "subscribe" and "free". Nothing waits on the reply, which is only logged.
     */
    public void actionUser(String action) throws UnsupportedEncodingException, NoSuchAlgorithmException {
        final Calendar cal = Calendar.getInstance();
        String rawString = userID + FirebaseInstanceId.getInstance().getToken() + "YOUR_SIGNATURE_SALT" + dateFormat.format(cal.getTime());

        RequestBody formBody = new FormBody.Builder()
                .add("action", action)
                .build();
        Request request = new Request.Builder()
                .addHeader("Connection", "Keep-Alive")
                .addHeader("Accept", "application/json")
                .addHeader("userid", userID)
                .addHeader("token", FirebaseInstanceId.getInstance().getToken())
                .addHeader("date", dateFormat.format(cal.getTime()))
                .addHeader("signature", SHA1(rawString))
                .url(Globals.link + "v1/Users/UserAction")
                .post(formBody)
                .build();
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                Log.e(Globals.logTag, "in onfailure of action user");
                e.printStackTrace();
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                ResponseBody responseBody = response.body();
                try {
                    if (!response.isSuccessful()) {
                        Log.e(Globals.logTag, "in the response in action user is not successfull");
                    }
                    if (response.code() == 200) {
                        String sResponse = responseBody.string();
                        Log.e(Globals.logTag, "the string message code action user is ========" + "okkk");
                    }
                    Log.e(Globals.logTag, "the response message code action user is ========" + response.code());
                    Log.e(Globals.logTag, "the response message action user is ========" + response.message());
                } finally {
                    if (responseBody != null) {
                        responseBody.close();
                    }
                }
            }
        });
    }

    /**
     * Hashes the text with SHA-1 after encoding it one byte per character as ISO-8859-1, then
     * returns the 20-byte digest as 40 lowercase hex characters.
     */
    public static String SHA1(String text)
            throws NoSuchAlgorithmException, UnsupportedEncodingException {

        MessageDigest md;
        md = MessageDigest.getInstance("SHA-1");
        byte[] sha1hash;
        byte[] textBytes = text.getBytes("iso-8859-1");
        md.update(textBytes, 0, textBytes.length);
        sha1hash = md.digest();

        return convertToHex(sha1hash);
    }

    /**
     * Writes two hex characters per byte, high nibble first, so leading zeros are kept: byte 0x05
     * gives "05".
     */
    private static String convertToHex(byte[] data) {

        StringBuilder buf = new StringBuilder();
        for (byte b : data) {
            // The byte is widened with its sign before the shift, so masking with 0x0F is what
            // isolates the nibble. For byte 0xA7 (-89), the int is 0xFFFFFFA7, the shift gives
            // 0x0FFFFFFA, and the mask gives 0xA, which becomes 'a'. The low nibble 7 then becomes
            // '7'.
            int halfbyte = (b >>> 4) & 0x0F;
            // The do-while runs with the counter at 0 and then at 1, so exactly two characters are
            // written: first the high nibble, then the low one, which the body loads before the
            // second pass.
            int two_halfs = 0;
            do {
                buf.append((0 <= halfbyte) && (halfbyte <= 9) ? (char) ('0' + halfbyte) : (char) ('a' + (halfbyte - 10)));
                halfbyte = b & 0x0F;
            } while (two_halfs++ < 1);
        }
        return buf.toString();
    }

    /**
     * Fetches the five minute packages. OkHttp requires a body for POST, so an empty one is sent,
     * and the language travels in the query string instead.
     */
    public void getPurchasePackages() throws UnsupportedEncodingException, NoSuchAlgorithmException {
        final Calendar cal = Calendar.getInstance();
        String rawString = userID + FirebaseInstanceId.getInstance().getToken() + "YOUR_SIGNATURE_SALT" + dateFormat.format(cal.getTime());

        RequestBody formBody = RequestBody.create(null, new byte[0]);
        Request request = new Request.Builder()
                .addHeader("Connection", "Keep-Alive")
                .addHeader("Accept", "application/json")
                .addHeader("userid", userID)
                .addHeader("token", FirebaseInstanceId.getInstance().getToken())
                .addHeader("date", dateFormat.format(cal.getTime()))
                .addHeader("signature", SHA1(rawString))
                .url(Globals.link + "v1/stores/packages?lang=" + PurchaseActivity.this.getResources().getConfiguration().locale.getLanguage())
                .post(formBody)
                .build();
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                Log.e(Globals.logTag, "in onfailure of get purchase packages");
                e.printStackTrace();
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                try {
                    ResponseBody responseBody = response.body();
                    try {
                        if (!response.isSuccessful()) {
                            Log.e(Globals.logTag, "in the response in get purchase packages is not successfull");
                        }
                        if (response.code() == 200) {
                            String sResponse = responseBody.string();
                            Log.e(Globals.logTag, "the response in twilio token is ========" + sResponse);
                            JSONObject jo = new JSONObject(sResponse);
                            // At least five entries are expected. With fewer, getJSONObject
                            // throws, the outer catch ends the callback, and the full-screen
                            // loader stays visible.
                            final JSONArray packages = jo.getJSONArray("packages");
                            firstPackageID = packages.getJSONObject(0).getString("PlaystroreID");
                            secondPackageID = packages.getJSONObject(1).getString("PlaystroreID");
                            thirdPackageID = packages.getJSONObject(2).getString("PlaystroreID");
                            fourthPackageID = packages.getJSONObject(3).getString("PlaystroreID");
                            // A fifth entry with 0 minutes gets the marker "noWebLink" instead of
                            // a product ID, and its image is disabled. openWebView passes whatever
                            // this field holds as the web link.
                            if (packages.getJSONObject(4).getInt("minutes") == 0) {
                                fifthPackageID = "noWebLink";
                                fifthOfferImage.setEnabled(false);
                            } else {
                                fifthPackageID = packages.getJSONObject(4).getString("PlaystroreID");
                            }
                            // Glide loads and visibility changes touch views, so they are posted
                            // to the UI thread. The final packages array is captured for that.
                            PurchaseActivity.this.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {

                                    // One try covers all five loads, so a bad entry stops the
                                    // loads after it. The reveal below still runs, because it sits
                                    // outside the try.
                                    try {
                                        Glide.with(firstOfferImage.getContext())
                                                .asBitmap()
                                                .apply(new RequestOptions().centerCrop())
                                                .load(packages.getJSONObject(0).getString("image"))
                                                .into(new BitmapImageViewTarget(firstOfferImage));
                                        Glide.with(secondOfferImage.getContext())
                                                .asBitmap()
                                                .apply(new RequestOptions().centerCrop())
                                                .load(packages.getJSONObject(1).getString("image"))
                                                .into(new BitmapImageViewTarget(secondOfferImage));
                                        Glide.with(thirdOfferImage.getContext())
                                                .asBitmap()
                                                .apply(new RequestOptions().centerCrop())
                                                .load(packages.getJSONObject(2).getString("image"))
                                                .into(new BitmapImageViewTarget(thirdOfferImage));
                                        Glide.with(fourthOfferImage.getContext())
                                                .asBitmap()
                                                .apply(new RequestOptions().centerCrop())
                                                .load(packages.getJSONObject(3).getString("image"))
                                                .into(new BitmapImageViewTarget(fourthOfferImage));
                                        Glide.with(fifthOfferImage.getContext())
                                                .asBitmap()
                                                .apply(new RequestOptions().centerCrop())
                                                .load(packages.getJSONObject(4).getString("image"))
                                                .into(new BitmapImageViewTarget(fifthOfferImage));
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }

                                    // Hides the loader and shows the images once the loads are
                                    // started, not when they finish, so images can appear blank
                                    // for a moment.
                                    loader.setVisibility(View.GONE);
                                    firstOfferImage.setVisibility(View.VISIBLE);
                                    secondOfferImage.setVisibility(View.VISIBLE);
                                    thirdOfferImage.setVisibility(View.VISIBLE);
                                    fourthOfferImage.setVisibility(View.VISIBLE);
                                    fifthOfferImage.setVisibility(View.VISIBLE);
                                }
                            });

                        }
                        Log.e(Globals.logTag, "the response message code twiliotoken is ========" + response.code());
                        Log.e(Globals.logTag, "the response message twilio token is ========" + response.message());
                    } finally {
                        if (responseBody != null) {
                            responseBody.close();
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Fetches the subscription offer with an empty POST body, and only the first returned entry is
     * used.
     */
    public void getSubscriptionPackages() throws UnsupportedEncodingException, NoSuchAlgorithmException {
        final Calendar cal = Calendar.getInstance();
        String rawString = userID + FirebaseInstanceId.getInstance().getToken() + "YOUR_SIGNATURE_SALT" + dateFormat.format(cal.getTime());

        RequestBody formBody = RequestBody.create(null, new byte[0]);
        Request request = new Request.Builder()
                .addHeader("Connection", "Keep-Alive")
                .addHeader("Accept", "application/json")
                .addHeader("userid", userID)
                .addHeader("token", FirebaseInstanceId.getInstance().getToken())
                .addHeader("date", dateFormat.format(cal.getTime()))
                .addHeader("signature", SHA1(rawString))
                .url(Globals.link + "v1/stores/SubscriptionPackages?lang=" + PurchaseActivity.this.getResources().getConfiguration().locale.getLanguage())
                .post(formBody)
                .build();
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                Log.e(Globals.logTag, "in onfailure of get subscriptionpackages packages");
                e.printStackTrace();
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                try {
                    ResponseBody responseBody = response.body();
                    try {
                        if (!response.isSuccessful()) {
                            Log.e(Globals.logTag, "in the response in get subscriptionpackages packages is not successfull");
                        }
                        if (response.code() == 200) {
                            String sResponse = responseBody.string();
                            Log.e(Globals.logTag, "the response in subcsription packages token is ========" + sResponse);
                            JSONObject jo = new JSONObject(sResponse);
                            final JSONArray packages = jo.getJSONArray("packages");
                            Log.e(Globals.logTag, "the response in subcsription packages packages is ========" + packages.toString());
                            PurchaseActivity.this.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    try {
                                        // Set on the UI thread, which is also where
                                        // purchaseSubscription reads it, so a tap after this line
                                        // sees the real ID.
                                        subscriptionPackage = packages.getJSONObject(0).getString("PlaystroreID");
                                        Log.e(Globals.logTag, "the subscription package is =======" + subscriptionPackage);
                                        subscribtiontitle.setText(packages.getJSONObject(0).getString("text1"));
                                        subscribtiontext.setText(packages.getJSONObject(0).getString("text2"));
                                        // The reply can arrive after the user has left the screen,
                                        // and Glide rejects a destroyed activity, so the image
                                        // load is skipped in that case.
                                        if (isValidContextForGlide(subscribeimage.getContext())) {
                                            Log.e("ninos--", "here inside glide ");
                                            Glide.with(subscribeimage.getContext())
                                                    .asBitmap()
                                                    .apply(new RequestOptions().centerCrop())
                                                    .load(packages.getJSONObject(0).getString("image"))
                                                    .into(new BitmapImageViewTarget(subscribeimage));
                                        }
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }

                                    // These views are shown even when parsing above failed, in
                                    // which case they keep their layout text.
                                    subscribtiontitle.setVisibility(View.VISIBLE);
                                    subscribtiontext.setVisibility(View.VISIBLE);
                                    subscribeimage.setVisibility(View.VISIBLE);
                                    subscribetrial.setVisibility(View.VISIBLE);

                                }
                            });

                        }
                        Log.e(Globals.logTag, "the response message code subscriptionpakages is ========" + response.code());
                        Log.e(Globals.logTag, "the response message subscriptionpakages token is ========" + response.message());
                    } finally {
                        if (responseBody != null) {
                            responseBody.close();
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Logs the "free" action and a Facebook event, then opens WebViewActivity with fifthPackageID
     * as the "webLink" extra. That extra is null before the packages load, "noWebLink" for a
     * zero-minute fifth entry, and otherwise the entry's ID.
     */
    public void openWebView(View view) {
        Intent intent = new Intent(this, WebViewActivity.class);
        try {
            actionUser("free");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
        FacebookAnalyticsHelper.logFacebookAppEvent(this, "request_free_minutes");
        intent.putExtra("webLink", fifthPackageID);
        startActivity(intent);
    }

    /**
     * The purchase dialog covers this screen, so when the screen returns to the foreground the
     * spinner is cleared, whether or not a purchase result has arrived.
     */
    @Override
    protected void onResume() {
        super.onResume();
        purchaseloader.setVisibility(View.GONE);
    }

    /**
     * Returns false for a null context, or for an activity that is finishing or destroyed. Any
     * other context, including one that is not an activity, passes.
     */
    public static boolean isValidContextForGlide(final Context context) {
        if (context == null) {
            return false;
        }
        if (context instanceof Activity) {
            final Activity activity = (Activity) context;
            if (activity.isDestroyed() || activity.isFinishing()) {
                return false;
            }
        }
        return true;
    }

    /**
     * Posts to the Google Play Developer API subscription-token URL built from the package name,
     * product ID and purchase token. It sends the same signed headers and an empty body.
     */
    public void getPurchaseSubscription(String productID, String packageName, String token) throws UnsupportedEncodingException, NoSuchAlgorithmException {
        final Calendar cal = Calendar.getInstance();
        String rawString = userID + FirebaseInstanceId.getInstance().getToken() + "YOUR_SIGNATURE_SALT" + dateFormat.format(cal.getTime());

        RequestBody formBody = RequestBody.create(null, new byte[0]);
        // The logged URL leaves out the purchase token that the real URL ends with.
        Log.e("ninos--", "the url is ==" + "https://androidpublisher.googleapis.com/androidpublisher/v3/applications/" + packageName
                + "/purchases/subscriptions/" + productID + "/tokens/");
        Request request = new Request.Builder()
                .addHeader("Connection", "Keep-Alive")
                .addHeader("Accept", "application/json")
                .addHeader("userid", userID)
                .addHeader("token", FirebaseInstanceId.getInstance().getToken())
                .addHeader("date", dateFormat.format(cal.getTime()))
                .addHeader("signature", SHA1(rawString))
                .url("https://androidpublisher.googleapis.com/androidpublisher/v3/applications/" + packageName
                        + "/purchases/subscriptions/" + productID + "/tokens/" + token)
                .post(formBody)
                .build();
        // Both callbacks only log: the reply body is read just for logging, and no field or view
        // changes.
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                Log.e(Globals.logTag, "in onfailure of get purchase packages");
                e.printStackTrace();
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                ResponseBody responseBody = response.body();
                try {
                    if (!response.isSuccessful()) {
                        Log.e(Globals.logTag, "in the response in get purchase subscription is not successfull");
                    }
                    if (response.code() == 200) {
                        String sResponse = responseBody.string();
                        Log.e(Globals.logTag, "the response in purchase subscription token is ========" + sResponse);
                    }
                    Log.e(Globals.logTag, "the response message code twiliotoken is ========" + response.code());
                    Log.e(Globals.logTag, "the response message twilio token is ========" + response.message());
                } finally {
                    if (responseBody != null) {
                        responseBody.close();
                    }
                }
            }
        });
    }
}
