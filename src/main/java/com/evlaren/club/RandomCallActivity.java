/*
 * Drives a swipe-to-call screen: a right or left swipe on the main layout asks the server to start
 * a call with one of two fixed agent ids, and the reply decides between a purchase screen and a
 * voice call. On creation it shows the minute balance cached in shared preferences, then refreshes
 * it from the server and downloads random profile pictures into shared Globals lists. Signed
 * requests carry the user id, the Firebase token, a timestamp and a SHA-1 signature built from
 * those same values. The isSubscription, swipeDirection and agentTwilioID fields carry state from
 * the server replies to the purchase and permission steps. Returning from the purchase (12) or
 * voice (13) screen triggers a fresh credit check, and a 204 reply to a signed request logs the
 * user out and registers the device again.
 */
package com.evlaren.club;

import android.Manifest;
import android.app.Activity;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.core.app.NotificationCompat;
import androidx.core.content.ContextCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.google.firebase.iid.FirebaseInstanceId;

import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.URISyntaxException;
import java.net.URL;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.DateFormat;
import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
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

public class RandomCallActivity extends Activity {

    ImageView swipeImage ,handImage;
    LinearLayout mainLinear ,girlLinear ,guyLinear;
    ArrayList<Bitmap> bitmapArray = new ArrayList<Bitmap>();
    int position=0;
    /**
     * Reused as scratch by getRandomProfiles for each picture address, so it only ever holds the
     * last address built.
     */
    URL url = null;
    /**
     * Read once in onCreate, with "#noUserId#" when no id is stored; agentRegistration updates the
     * preference but not this field, so computeCredits keeps signing with the value read here
     * while twilioCall rereads the preference.
     */
    String  userID;
    /**
     * Locale.US keeps the digits ASCII whatever the device language, which matters because the
     * same formatted string goes both into the date header and into the signed concatenation.
     */
    DateFormat dateFormat = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss", Locale.US);
    /**
     * BASIC level logs only the request and response lines with sizes, not headers or bodies.
     */
    HttpLoggingInterceptor logging = new HttpLoggingInterceptor().setLevel
            (HttpLoggingInterceptor.Level.BASIC);
    /**
     * Every request in this class goes through this one client, with 200-second connect, read and
     * write limits and no automatic retry on connection failure; its callbacks run on OkHttp
     * worker threads, not the UI thread.
     */
    OkHttpClient client = new OkHttpClient.Builder().connectTimeout(200, TimeUnit.SECONDS)
            .readTimeout(200, TimeUnit.SECONDS).writeTimeout(200, TimeUnit.SECONDS).
                    retryOnConnectionFailure(false).addInterceptor(logging).build();
    // push notification receiver
    private BroadcastReceiver mRegistrationBroadcastReceiver;
    TextView minutesNumber;
    NumberFormat nf;
    /**
     * Set from the "subscribed" field of the credit reply and read by twilioCall and
     * openPurchaseActivity(View); it stays 0 until computeCredits has answered, so a swipe before
     * then is routed to the subscribe purchase screen.
     */
    int isSubscription;
    /**
     * Set by the swipe handlers, copied into the VoiceActivity intent, then reset to an empty
     * string once that screen is launched.
     */
    String swipeDirection;
    /**
     * Keeps the agent id across the asynchronous permission request so onRequestPermissionsResult
     * can still launch the call with it.
     */
    String agentTwilioID;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_random_call);
        minutesNumber = (TextView) findViewById(R.id.minutes_number);
        userID= PreferenceManager.getDefaultSharedPreferences(getApplicationContext())
                .getString("UserId","#noUserId#");
        mainLinear = (LinearLayout) findViewById(R.id.mainLinear);
        girlLinear = (LinearLayout) findViewById(R.id.girlLinear);
        guyLinear = (LinearLayout) findViewById(R.id.guyLinear);
        swipeImage = (ImageView) findViewById(R.id.swipeImage);
        handImage = (ImageView) findViewById(R.id.handSwipe);
        // getDisplayLanguage() names the language in the device's own display locale, so only an
        // English-speaking default matches; every other language formats numbers with the Arabic
        // locale.
        if(Locale.getDefault().getDisplayLanguage().equals("English")) {
            nf = NumberFormat.getInstance(new Locale("en", "en_USA"));
        }else {
            nf = NumberFormat.getInstance(new Locale("ar", "ar_SA"));
        }
        // Without grouping, a balance of 1500 shows as 1500 instead of with a thousands separator.
        nf.setGroupingUsed(false);
        String minutes=PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).getString("minutes","0");
        // computeCredits stores the balance as a Double string, e.g. "12.75"; cutting at the dot
        // leaves "12" for Integer.parseInt, which throws on the decimal form.
        if(minutes.contains(".")){
            minutes = minutes.substring(0,minutes.indexOf("."));
        }
        minutesNumber.setText(nf.format(Integer.parseInt( minutes)));
        // Starts the asynchronous balance refresh; the cached value shown above stays until the
        // reply arrives.
        try {
            computeCredits();
        }catch (UnsupportedEncodingException e){
            e.printStackTrace();
        }catch (NoSuchAlgorithmException e){
            e.printStackTrace();
        }
        // Fills the shared picture lists in the background and reveals the two picture rows and
        // the hand hint when done.
        getRandomProfiles();
        //handle the push notification
        mRegistrationBroadcastReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                Log.e("ninos-----here in the on receive in mainactivity line 243==========", "---------");
                Log.e("ninos--", "here in main activity in push notification line 208");
                // A missing type extra defaults to 129, so only an explicit type 9 counts as a
                // balance update; anything else is turned into a notification.
                if (intent.getIntExtra("type", 129) == 9) {
                    minutesNumber.setText(nf.format(Integer.parseInt(intent.getStringExtra("minutesUsable"))));
                    // Caching the pushed balance means the next onCreate starts from this value
                    // instead of the older one.
                    PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).edit()
                            .putString("minutes", intent.getStringExtra("minutesUsable")).apply();
                } else {
                    NotificationCompat.Builder builder = new NotificationUtils(context)
                            .customizedNotification(context, intent);
                    NotificationManager mNotificationManager =
                            (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
                    // The fixed notification id 1 makes each new push replace the previous
                    // notification instead of stacking.
                    mNotificationManager.notify(1, builder.build());
                }
            }
        };
        // Only horizontal swipes act: right requests agent "2000" and left agent "1000", and the
        // direction is recorded first so it reaches VoiceActivity.
        mainLinear.setOnTouchListener(new OnSwipeTouchListener(RandomCallActivity.this) {
            public void onSwipeRight() {
                swipeDirection="right";
                try {
                    twilioCall("2000");
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                } catch (NoSuchAlgorithmException e) {
                    e.printStackTrace();
                }
            }
            public void onSwipeLeft() {
                swipeDirection = "left";
                try {
                    twilioCall("1000");
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                } catch (NoSuchAlgorithmException e) {
                    e.printStackTrace();
                }
            }
            // vertical swipes are not used
            public void onSwipeBottom() {
            }
            public void onSwipeTop() {
            }
        });
    }

    //open email client
    public void sendEmail(View v){
        Intent Email = new Intent(Intent.ACTION_SENDTO, Uri.fromParts(
                "mailto","support@mail.example", null));
        Email.putExtra(Intent.EXTRA_TEXT, "");
        Email.putExtra(Intent.EXTRA_SUBJECT, "");
        startActivity(Intent.createChooser(Email, getResources().getString(R.string.chooseemailckient)));
    }

    //move to mainact list profiles
    public void openMainList(View v){
        startActivity(new Intent(RandomCallActivity.this,MainActivity.class));
    }
    //move to hidden profiles
    public void openRemovedProfile(View v){
        startActivity(new Intent(RandomCallActivity.this,HiddenAgentsActivity.class));
    }
    //move to fav profiles
    public void openFavoriteProfiles(View v){
        startActivity(new Intent(RandomCallActivity.this,FavoriteAgentsActivity.class));
    }

    /**
     * Fetches two arrays of picture URLs, downloads every picture on the OkHttp worker thread and
     * stores URLs and bitmaps in the shared Globals lists before showing the picture rows.
     */
    public void getRandomProfiles(){
        // Unsigned GET; the reply is expected to hold "females" and "males" arrays of URL strings.
        Request request = new Request.Builder().url(Globals.link+"v1/Agents/GetRandomPictures").build();
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                Log.e("ninos--","in onailureof minimumversion");
                e.printStackTrace();
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                try {
                    ResponseBody responseBody = response.body();
                    try {
                        // A failed status is only logged; the body is still parsed, and a non-JSON
                        // body or a missing array throws JSONException before the clearing below.
                        if (!response.isSuccessful()) {
                            Log.e("ninos--","in the response in minimumversion is not successfull");
                        }
                        String responseString = responseBody.string();
                        JSONObject jsonObject = new JSONObject(responseString);
                        JSONArray jsonFemaleArray = jsonObject.getJSONArray("females");
                        JSONArray jsonMaleArray = jsonObject.getJSONArray("males");
                        // Clearing happens only after both arrays parsed, so a malformed reply
                        // leaves the previous lists untouched.
                        Globals.bitmapMaleArray.clear();
                        Globals.bitmapFemaleArray.clear();
                        Globals.globalFemaleAgentList.clear();
                        Globals.globalMaleAgentList.clear();
                        for (int index = 0; index < jsonFemaleArray.length(); index++) {
                            Globals.globalFemaleAgentList.add(jsonFemaleArray.getString(index));
                        }
                        for (int index = 0; index < jsonMaleArray.length(); index++) {
                            Globals.globalMaleAgentList.add(jsonMaleArray.getString(index));
                        }
                        // These downloads block, which works here only because onResponse runs off
                        // the UI thread. A picture whose download throws adds nothing, so a
                        // bitmap's index can differ from its URL's index, and a stream
                        // BitmapFactory cannot decode adds null.
                        for (int index = 0; index < Globals.globalMaleAgentList.size(); index++) {
                            try {
                                url = new URL(Globals.globalMaleAgentList.get(index));
                                try (InputStream in = url.openConnection().getInputStream()) {
                                    Globals.bitmapMaleArray.add(BitmapFactory.decodeStream(in));
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                        }
                        for (int index = 0; index < Globals.globalFemaleAgentList.size(); index++) {
                            try {
                                url = new URL(Globals.globalFemaleAgentList.get(index));
                                try (InputStream in = url.openConnection().getInputStream()) {
                                    Globals.bitmapFemaleArray.add(BitmapFactory.decodeStream(in));
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                        }
                        // View changes must run on the UI thread, hence the hop after the
                        // background downloads.
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                girlLinear.setVisibility(View.VISIBLE);
                                guyLinear.setVisibility(View.VISIBLE);
                                handImage.setVisibility(View.VISIBLE);
                            }
                        });
                        Log.e("ninos--femaleagents==",Integer.toString(Globals.globalFemaleAgentList.size()));
                        Log.e("ninos--maleagents==",Integer.toString(Globals.globalMaleAgentList.size()));
                    } finally {
                        if (responseBody != null) {
                            responseBody.close();
                        }
                    }
                }catch (JSONException e){
                    e.printStackTrace();
                }
            }
        });
    }
    /**
     * Posts an empty body to ComputeCredits with signed headers. The signature is the SHA-1 hex of
     * userID, the Firebase token, a fixed literal and the formatted time, joined in that order,
     * and the date header reuses the same instant so it matches the signed text. A 200 reply
     * updates isSubscription and the cached balance, a 204 forces logout, and any other code is
     * only logged.
     */
    public void computeCredits() throws UnsupportedEncodingException, NoSuchAlgorithmException {
        Calendar now = Calendar.getInstance();
        String concatenation = userID + FirebaseInstanceId.getInstance().getToken() + "d@rd@ch0" +
                dateFormat.format(now.getTime());
        // A null media type with zero bytes gives an empty POST body.
        RequestBody emptyRequest = RequestBody.create(null, new byte[0]);
        Request request = new Request.Builder().addHeader("Connection", "Keep-Alive")
                .addHeader("Accept", "application/json").addHeader("userid", userID)
                .addHeader("token", String.valueOf(FirebaseInstanceId.getInstance().getToken()))
                .addHeader("date", dateFormat.format(now.getTime()))
                .addHeader("signature", SHA1(concatenation))
                .url(Globals.link + "v1/Stores/ComputeCredits").post(emptyRequest).build();
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                Log.e("ninos--","in onfailure of computecredits");
                e.printStackTrace();
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                try {
                    ResponseBody responseBody = response.body();
                    try {
                        if (!response.isSuccessful()) {
                            Log.e("ninos--","in the response in compute credits is not successfull");
                        }
                        // Only 200 and 204 are handled; any other code falls through with nothing
                        // changed.
                        if (response.code() == 200){
                            String responseString = responseBody.string();
                            Log.e("ninos--","the response computecredits is ========"+responseString);
                            JSONObject jsonObject = new JSONObject(responseString);
                            // The value is discarded, but a missing "status" key throws
                            // JSONException and skips every update below.
                            jsonObject.getString("status");
                            // newminutes is stored with Double.toString, e.g. 45.0 becomes "45.0",
                            // which is why every reader cuts at the dot.
                            Double newMinutes= jsonObject.getDouble("newminutes");
                            int subscription = jsonObject.getInt("subscribed");
                            // Written on the OkHttp thread and read later on the UI thread by
                            // twilioCall's routing and the purchase button.
                            isSubscription = subscription;
                            PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).edit().putString("minutes", newMinutes.toString()).apply();
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    // Rereads the just-stored preference instead of newMinutes, so
                                    // it goes through the same cut-at-dot parsing as onCreate:
                                    // "45.0" shows as 45.
                                    String minutes=PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).getString("minutes","0");
                                    if(minutes.contains(".")){
                                        minutes = minutes.substring(0,minutes.indexOf("."));
                                    }
                                    minutesNumber.setText(nf.format(Integer.parseInt( minutes)));
                                }
                            });
                            Log.e("ninos--","the status in computecredits is ========"+jsonObject.get("status"));
                            Log.e("ninos--","the minutes in computecredits is ========"+jsonObject.get("usableminutes"));
                        }else if (response.code() == 204) {
                            Log.e("ninos--","the response message code computecredits is ========"+response.code());
                            Log.e("ninos--","the response message computecredits is ========"+response.message());
                            // forceLogOut runs here on the OkHttp worker thread, not on the UI
                            // thread.
                            forceLogOut();
                        }
                } finally {
                    if (responseBody != null) {
                       responseBody.close();
                    }
                }
            }catch (JSONException e){
                e.printStackTrace();
            }catch (NoSuchAlgorithmException e){
                e.printStackTrace();
            }
          }
        });
    }

    /**
     * Resets the stored credential, profile image and balance to placeholder values, clears
     * Globals.userId, starts a new registration through getNWInfo and opens SplashActivity. The
     * registration requests are asynchronous, so SplashActivity starts before the new UserId has
     * been saved.
     */
    public void forceLogOut() throws UnsupportedEncodingException, NoSuchAlgorithmException {
        FacebookAnalyticsHelper.logFacebookAppEvent(RandomCallActivity.this,"fb_log_out");
        PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).edit().putString("credential","#failed#").apply();
        PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).edit().putString("profileImage","noValue").apply();
        PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).edit().putString("minutes","0").apply();
        Globals.userId = "";
        getNWInfo(this);
        startActivity(new Intent(RandomCallActivity.this,SplashActivity.class));
    }
    /**
     * Splits the carrier code from getNetworkOperator into its first three digits and the rest,
     * e.g. "310260" gives mcc 310 and mnc 260; with an empty operator both stay 0. It then
     * requests a number and registers with these values, the locale's country and display country,
     * the token, the carrier name and the language.
     */
    private void getNWInfo(Context context){
        TelephonyManager tel = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        String networkOperator = tel.getNetworkOperator();
        int mcc=0;
        int mnc=0;
        if(networkOperator != null && networkOperator.length() > 0) {
            // A non-numeric operator string makes parseInt throw NumberFormatException, which
            // nothing in this method catches.
            mcc = Integer.parseInt(networkOperator.substring(0, 3));
            mnc = Integer.parseInt(networkOperator.substring(3));
        }
        //Localized name of the Service Provider.
        String nwOperator = tel.getNetworkOperatorName();
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        try{
            if(cm.getActiveNetworkInfo().getTypeName().equals("MOBILE")){
            }else if(cm.getActiveNetworkInfo().getTypeName().equals("WIFI")){
            }
        } catch (Exception e){
           e.printStackTrace();
        }
        // getNumber takes the network id first, so mnc goes in as GSMNetworkID and mcc as
        // GSMNetworkCountry.
        getNumber(Integer.toString(mnc),Integer.toString(mcc));
        agentRegistration(getApplicationContext().getResources().getConfiguration().locale.getDisplayCountry(),
                getApplicationContext().getResources().getConfiguration().locale.getCountry(),
                String.valueOf(FirebaseInstanceId.getInstance().getToken()),nwOperator, String.valueOf(mnc),
                String.valueOf(mcc),
                Locale.getDefault()
                        .getLanguage(),"Android");
    }
    /**
     * Posts a form to Users/Register with the given device and network details plus a fixed
     * PhoneNumber and an empty NickName. On 200 the returned UserId is saved both to preferences
     * and to Globals.userId; other codes and failures change nothing. The activity's userID field
     * is not refreshed here.
     */
    public void agentRegistration(String deviceCountry ,String storeCountry ,String token
            ,String GSMNetworkName ,String GSMNetworkID ,String GSMNetworkCountry ,String
                                          language ,String deviceType){
        FormBody formBody = new FormBody.Builder().add("Token",token).add("GSMNetworkName",
                GSMNetworkName).add("GSMNetworkID",GSMNetworkID).add("GSMNetworkCountry",
                GSMNetworkCountry).add("phonelanguage",language).add("PhoneNumber","0321").add
                ("DeviceCountry",deviceCountry).add("StoreCountry",storeCountry).add("NickName","")
                .add("DeviceType",deviceType).build();
        Request request = new Request.Builder().url(Globals.link+"v1/Users/Register").post
                (formBody).build();
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                Log.e("ninos--","in onfailure of agentRegistration in main activity");
                e.printStackTrace();
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                try {
                    ResponseBody responseBody = response.body();
                    try {
                        if (!response.isSuccessful()) {
                            Log.e("ninos--","in the response in agentRegistration in mainactivity is not successfull");
                        }
                        if (response.code() == 200){
                            String responseString = responseBody.string();
                             JSONObject jsonObject = new JSONObject(responseString);
                            PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).edit().putString("UserId",jsonObject.getString("UserId")).apply();
                            Globals.userId = jsonObject.getString("UserId");
                        }
                    }finally {
                        if (responseBody != null) {
                            responseBody.close();
                        }
                    }
                }catch (JSONException e){
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Posts an empty body with the two network values in the query string; they are plain integers
     * from getNWInfo, so no URL encoding is applied. The reply is read as text: if it contains
     * "inapp" the inApp preference is set, otherwise the whole body becomes Globals.number, which
     * the code-1 permission branch dials.
     */
    public void getNumber(String GSMNetworkID ,String GSMNetworkCountry){
        Log.e("ninos--netID==",GSMNetworkID);
        Log.e("ninos--netcountry==",GSMNetworkCountry);
        RequestBody emptyRequest = RequestBody.create(null, new byte[0]);
        Request request = new Request.Builder().addHeader("Accept","text/xml").
                url(Globals.link + "v1/Number/Get?GSMNetworkCountry=" + GSMNetworkCountry +"&GSMNetworkID="+GSMNetworkID).
                post(emptyRequest).build();
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                Log.e("ninos--","in the onfailure in getnumber");
                e.printStackTrace();
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                ResponseBody body = response.body();
                try {
                    if (!response.isSuccessful()) {
                        Log.e("ninos--","in the response in getnumber is not successfull");
                        // Returning inside the try still runs the finally block, so the body is
                        // closed on this path too.
                        return;
                    }
                    // string() consumes the body, so it can be read only once per response.
                    String chatNumber = body.string();
                    Log.e("ninos--","the message in getnumber is ========"+chatNumber);
                    if(chatNumber.contains("inapp")){
                        Log.e("ninos--","here in the in app preferences");
                        PreferenceManager.getDefaultSharedPreferences(RandomCallActivity.this.getApplicationContext()).edit().putString("inApp", "inapp").apply();
                    }
                    else{
                        Globals.number = chatNumber;
                    }
                    Log.e("ninos--","the message getnumber is ========"+response.message());
                    Log.e("ninos--","the getnumber is ========"+response.code());
                }finally {
                    if (body != null) {
                        body.close();
                    }
                }
            }
        });
    }

    /**
     * Sends a signed call request for agentId with the app's language. Unlike computeCredits it
     * rereads UserId from preferences, so an id saved by a recent registration is used. On 200 it
     * shows any popup text as a toast, then routes: no subscription opens the purchase screen with
     * "subscribe", zero usable minutes opens it with "no", otherwise startTwilioCall begins the
     * permission and voice-call step. A 204 forces logout.
     */
    public void twilioCall(final String agentId) throws UnsupportedEncodingException, NoSuchAlgorithmException {
        Calendar now = Calendar.getInstance();
        String userID = PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).getString("UserId","#noUserId#");
        // Same signature recipe as computeCredits: user id, token, fixed literal, then the same
        // time string that is sent in the date header.
        String concatenation = userID + FirebaseInstanceId.getInstance().getToken() + "d@rd@ch0" +dateFormat.format(now.getTime());
        FormBody formBody = new FormBody.Builder().add("Agentid", agentId).add("lang",
                RandomCallActivity.this.getResources().getConfiguration().locale.getLanguage()).
                build();
        Request request = new Request.Builder().addHeader("Connection", "Keep-Alive")
                .addHeader("Accept", "application/json").addHeader("userid", userID)
                .addHeader("token", String.valueOf(FirebaseInstanceId.getInstance().getToken())).addHeader("date",
                        dateFormat.format(now.getTime())).addHeader("signature", SHA1(concatenation))
                .url(Globals.link + "v1/Twilio/Call").post(formBody).build();
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                Log.e("ninos--","in onfailure of twiliocall");
                e.printStackTrace();
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                try {
                    ResponseBody responseBody = response.body();
                    try {
                        if (!response.isSuccessful()) {
                            Log.e("ninos--","in the response in twilio call is not successfull");
                        }
                        if (response.code() == 200){
                            String responseString = responseBody.string();
                            JSONObject jsonObject = new JSONObject(responseString);
                            // getDouble throws when usableminutes is missing, which skips all
                            // routing below, including the popup.
                            Double usableMinutes = jsonObject.getDouble("usableminutes");
                            final String popup = jsonObject.getString("popup");
                            if(!popup.equals("") && popup!=null){
                                RandomCallActivity.this.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        displayMessage(popup);
                                    }
                                });
                            }
                            // Subscription is checked before the balance, so a user with no
                            // subscription is sent to subscribe even with minutes left.
                            if (isSubscription == 0){
                                RandomCallActivity.this.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        openPurchaseActivity("subscribe");
                                    }
                                });
                            }else {
                                // Exact comparison with 0.0: a balance of 0.5 still counts as
                                // usable and goes on to the call.
                                if (usableMinutes == 0.0){
                                    RandomCallActivity.this.runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            openPurchaseActivity("no");
                                        }
                                    });
                                }else{
                                    // Called directly on the OkHttp thread; from there it may
                                    // start VoiceActivity or request the record permission.
                                    startTwilioCall(agentId);
                                }
                            }
                            Log.e("ninos--","the response in twilio call is ========"+responseString);
                            Log.e("ninos--","the response in twilio call is ========"+jsonObject.getDouble("usableminutes"));
                        }else if (response.code() == 204) {
                            Log.e("ninos--","the response message code computecredits is ========"+response.code());
                            Log.e("ninos--","the response message computecredits is ========"+response.message());
                            forceLogOut();
                        }
                        Log.e("ninos--","the response message code twiliocall is ========"+response.code());
                        Log.e("ninos--","the response message twilio call is ========"+response.message());
                    }finally {
                        if (responseBody != null) {
                            responseBody.close();
                        }
                    }
                }catch (JSONException e){
                    e.printStackTrace();
                }catch (URISyntaxException e){
                    e.printStackTrace();
                }catch (NoSuchAlgorithmException e){
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Encodes the text as ISO-8859-1 before hashing, so each character maps to one byte and
     * characters outside that set are replaced by '?'; the 20-byte digest becomes 40 lowercase hex
     * characters.
     */
    public static String SHA1(String str) throws NoSuchAlgorithmException, UnsupportedEncodingException {
        MessageDigest md = MessageDigest.getInstance("SHA-1");
        byte[] bytes = str.getBytes("iso-8859-1");
        md.update(bytes, 0, bytes.length);
        byte[] sha1hash = md.digest();
        return convertToHex(sha1hash);
    }
    /**
     * Emits two hex digits per byte, high nibble first; the loop body runs twice because
     * two_halfs++ < 1 is true only once. For byte 0xA3 (-93), b >>> 4 on the sign-extended int
     * gives 0x0FFFFFFA, masked to 10 for 'a', then b & 0x0F gives 3 for '3', producing "a3".
     * Leading zeros are kept, so 0x05 gives "05".
     */
    private static String convertToHex(byte[] data) {
        StringBuilder buf = new StringBuilder();
        for (byte b : data) {
            int halfbyte = (b >>> 4) & 0x0F;
            int two_halfs = 0;
            do {
                buf.append((0 <= halfbyte) && (halfbyte <= 9) ? (char) ('0' + halfbyte) :
                        (char) ('a' + (halfbyte - 10)));
                halfbyte = b & 0x0F;
            } while (two_halfs++ < 1);
        }
        return buf.toString();
    }
    public void displayMessage(String message){
        Toast.makeText(this,message,Toast.LENGTH_LONG).show();
    }

    /**
     * The minutes extra carries the reason from twilioCall, "subscribe" or "no"; request code 12
     * makes onActivityResult refresh credits when the purchase screen returns.
     */
    public void openPurchaseActivity(String minutes){
        Intent intent = new Intent(this,PurchaseActivity.class);
        intent.putExtra("minutes",minutes);
        startActivityForResult(intent, 12);
    }

    /**
     * Stores the agent id in a field before the permission check, because when permission is
     * missing the launch only continues later in onRequestPermissionsResult.
     */
    public void startTwilioCall(String agentID) throws URISyntaxException {
        agentTwilioID = agentID;
        askForRecordPermission(Manifest.permission.RECORD_AUDIO, 2);
    }

    /**
     * Both rationale branches request RECORD_AUDIO with code 2 and no rationale is shown. If the
     * permission is already held, VoiceActivity starts at once with request code 13.
     */
    private void askForRecordPermission(String permission, Integer requestCode) {
        if (ContextCompat.checkSelfPermission(this, permission) != PackageManager.PERMISSION_GRANTED) {
            if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.RECORD_AUDIO)) {
                ActivityCompat.requestPermissions(RandomCallActivity.this, new String[]{Manifest.permission.RECORD_AUDIO}, 2);
            } else {
                // request the permission; the result arrives in onRequestPermissionsResult
                ActivityCompat.requestPermissions(RandomCallActivity.this, new String[]{Manifest.permission.RECORD_AUDIO}, 2);
            }
        } else {
            // Permission previously granted
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                }
            });
            Log.e("ninos--- here in the else of ask for record permission","-----");
            // The intent copies swipeDirection before it is cleared, so clearing it afterwards
            // does not change what the voice screen receives.
            Intent intent = new Intent(RandomCallActivity.this,VoiceActivity.class);
            intent.putExtra("agentID",agentTwilioID);
            intent.putExtra("swipeDirection",swipeDirection);
            startActivityForResult(intent, 13);
            swipeDirection ="";
        }
    }

    /**
     * Code 1 dials Globals.number when the call permission is granted. Code 2 repeats the
     * VoiceActivity launch from askForRecordPermission, so the two launches must stay in step. A
     * denied or cancelled request shows the callpermission toast.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults)  {
        switch (requestCode) {
            case 1: {
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    // call permission granted, dial the number
                    Intent callIntent = new Intent(Intent.ACTION_CALL);
                    callIntent.setData(Uri.parse("tel:" + Globals.number));
                    // ACTION_CALL needs CALL_PHONE, so it is checked again right before dialing,
                    // and without it the method returns silently.
                    if (ActivityCompat.checkSelfPermission(this, Manifest.permission.CALL_PHONE) != PackageManager.PERMISSION_GRANTED) {
                        return;
                    }
                    startActivity(callIntent);
                } else {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(getApplicationContext(),R.string.callpermission,Toast.LENGTH_LONG).show();
                        }
                    });
                }
                return;
            }
            case 2:{
                // grantResults is empty when the request was cancelled, so the length check must
                // come before indexing.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    // record permission granted, start the voice call with the noted agent
                    if (ActivityCompat.checkSelfPermission(this, Manifest.permission.RECORD_AUDIO) != PackageManager.PERMISSION_GRANTED) {
                        return;
                    }
                    Intent intent = new Intent(RandomCallActivity.this,VoiceActivity.class);
                    intent.putExtra("agentID",agentTwilioID);
                    intent.putExtra("swipeDirection",swipeDirection);
                    startActivityForResult(intent, 13);
                    swipeDirection="";

                } else {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(getApplicationContext(),R.string.callpermission,Toast.LENGTH_LONG).show();
                        }
                    });
                }
            }
            break;
        }
    }

    public void openMatchActivity(View v){

    }

    /**
     * Button entry to the purchase screen: "subscribe" when no subscription is known, otherwise
     * "yes", unlike the "no" that twilioCall sends for an empty balance.
     */
    public void openPurchaseActivity(View v){
        Intent intent = new Intent(this,PurchaseActivity.class);
        if (isSubscription == 0){
            intent.putExtra("minutes","subscribe");

        }else{
            intent.putExtra("minutes","yes");
        }
        startActivityForResult(intent,12);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Both the purchase (12) and voice (13) screens can change the balance, so either return
        // fetches credits again; the result code and data are ignored.
        if (requestCode == 12 || requestCode == 13){
            Log.e("ninos--","here in the activity result 12 or 13");
            try {
                computeCredits();
            }catch (UnsupportedEncodingException e){
                e.printStackTrace();
            }catch (NoSuchAlgorithmException e){
                e.printStackTrace();
            }
        }

    }

    @Override
    protected void onResume() {
        super.onResume();
        // The receiver is registered under two filters here;
        // LocalBroadcastManager.unregisterReceiver in onPause removes every filter of this
        // receiver at once.
        LocalBroadcastManager.getInstance(this).registerReceiver(mRegistrationBroadcastReceiver,
                new IntentFilter("registrationComplete"));
        LocalBroadcastManager.getInstance(this).registerReceiver(mRegistrationBroadcastReceiver,
                new IntentFilter("pushNotification"));
        // Clears shown notifications each time the screen comes back to the front.
        NotificationUtils.clearNotifications(getApplicationContext());
        Log.e("ninos--","--here in the on resume in main activity");

    }

    @Override
    protected void onPause() {
        LocalBroadcastManager.getInstance(this).unregisterReceiver(mRegistrationBroadcastReceiver);
        super.onPause();
    }

    /**
     * Not calling super means the back key does nothing on this screen.
     */
    @Override
    public void onBackPressed() {

    }
}
