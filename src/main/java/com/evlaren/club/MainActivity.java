/*
 * Runs the app's home screen: it shows the user's minute balance and profile picture, fills a list
 * of agents page by page from a web API, and starts calls, purchases and agent detail screens.
 * Most server requests are built the same way: OkHttp posts to a path under Globals.link with
 * userid, token, date and a SHA-1 signature header. Each reply is handled on an OkHttp worker
 * thread, which hops to the UI thread with runOnUiThread before touching views. State is shared
 * through the default SharedPreferences (minutes, UserId, profileImage, inApp, credential) and
 * static Globals fields (link, number, userId, agent lists). Calls take one of two paths, chosen
 * by the stored inApp flag: the phone dialer for Globals.number, or twilioCall, which checks
 * subscription and minutes before opening VoiceActivity. Child screens report back through
 * onActivityResult, where request codes 12 and 13 refresh credits and code 0 updates the tapped
 * agent row.
 */
package com.evlaren.club;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.net.sip.SipAudioCall;
import android.net.sip.SipException;
import android.net.sip.SipManager;
import android.net.sip.SipProfile;
import android.net.sip.SipRegistrationListener;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.PopupMenu;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;
import androidx.core.app.NotificationCompat;
import androidx.core.content.ContextCompat;
import androidx.core.graphics.drawable.RoundedBitmapDrawable;
import androidx.core.graphics.drawable.RoundedBitmapDrawableFactory;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.billingclient.api.Purchase;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.BitmapImageViewTarget;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.messaging.FirebaseMessaging;
import com.evlaren.club.billing.BillingManager;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URISyntaxException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.DateFormat;
import java.text.NumberFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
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

public class MainActivity extends Activity implements BillingManager.BillingUpdatesListener {

    ImageView homeIcon;
    TextView minutesNumber;
    TextView homeText;
    AgentAdapter agentAdapter;
    RecyclerView rvAgents;
    /**
     * Formatter for the minute balance, chosen in onCreate by display language and set to drop
     * grouping, so 1234 shows as 1234 rather than 1,234.
     */
    NumberFormat nf;

    /**
     * Receives local broadcasts for the registrationComplete and pushNotification actions; it is
     * registered in onResume and removed in onPause, so it only runs while this screen is in the
     * foreground.
     */
    private BroadcastReceiver mRegistrationBroadcastReceiver;
    ArrayList<Agent> agentAdapterList;
    Boolean isLaunched;
    FrameLayout loader;
    /**
     * currentVersion is this package's versionName, compared numerically with the server minimum
     * in updateVersion; userID is the stored UserId and is the first part of every request
     * signature.
     */
    String currentVersion, userID;
    ImageView profileImageIV;

    /**
     * Download link for the update dialog, kept in a field so the confirm button's click handler
     * can read it after AskOption returns.
     */
    String url;

    /**
     * Agent whose details are being opened; set by OpenAgentProfile or
     * OpenNotificationAgentProfile and read by openAgentDetails.
     */
    String agentID = "noId";
    /**
     * Push message passed to the next AgentDetails screen; it is reset to this sentinel right
     * after each hand-off, so a message is passed on only once.
     */
    String messageNotification = "#noMessage#";
    /**
     * Action reported to the Activity endpoint: Push while an agent opened from a notification is
     * pending, otherwise Profile. openAgentDetails sends it and then resets it to Profile.
     */
    String fromProfile = "Profile";
    /**
     * List position of the agent last opened from the list, kept as a string. It stays null until
     * OpenAgentProfile runs, and onActivityResult uses that null to ignore detail results that did
     * not come from a list tap.
     */
    String selectedPosition;
    /**
     * Subscription flag from the ComputeCredits reply. It starts at 0 and in this class is
     * assigned only in computeCredits, so until that reply arrives, twilioCall and
     * openPurchaseActivity(View) treat the user as unsubscribed.
     */
    int isSubscription;

    /**
     * SIP state shared by initializeSip and startSipCall: the manager is created once and reused,
     * the profile is rebuilt on each initializeSip, and sipcall holds the latest outgoing call.
     */
    public SipManager sipManager = null;
    public SipProfile sipProfile = null;
    public SipAudioCall sipcall = null;

    SipAudioCall.Listener listener;
    /**
     * Agent id kept here between startTwilioCall and the RECORD_AUDIO permission result, because
     * the grant arrives later in onRequestPermissionsResult, which has no other way to get the id.
     */
    String agentTwilioID;

    /**
     * Timestamp format used both inside the signature string and in the date header; each request
     * formats the same Calendar instant for both, so the two values match character for character.
     */
    DateFormat dateFormat = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss", Locale.US);
    /**
     * BASIC level logs only the request and response lines, without headers or bodies.
     */
    HttpLoggingInterceptor logging = new HttpLoggingInterceptor().setLevel(HttpLoggingInterceptor.Level.BASIC);
    /**
     * One client shared by every request here; with retry on connection failure turned off, a
     * failed connection goes straight to onFailure instead of being tried again, and each phase
     * may wait up to 200 seconds.
     */
    OkHttpClient client = new OkHttpClient.Builder()
            .connectTimeout(200, TimeUnit.SECONDS)
            .readTimeout(200, TimeUnit.SECONDS)
            .writeTimeout(200, TimeUnit.SECONDS)
            .retryOnConnectionFailure(false)
            .addInterceptor(logging)
            .build();

    /**
     * Sets up the screen and fires the start-up requests; those calls are asynchronous, so their
     * replies arrive later on OkHttp threads, and any view updates they make go through
     * runOnUiThread.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        homeIcon = findViewById(R.id.home_icon);
        homeText = findViewById(R.id.home);
        homeIcon.setImageResource(R.drawable.homeicon);
        homeText.setTextColor(Color.WHITE);
        minutesNumber = findViewById(R.id.minutes_number);

        // True only when the default locale's language is English, whose name is then reported as
        // English; any other language falls to the Arabic-locale formatter.
        if (Locale.getDefault().getDisplayLanguage().equals("English")) {
            nf = NumberFormat.getInstance(new Locale("en", "en_USA"));
        } else {
            nf = NumberFormat.getInstance(new Locale("ar", "ar_SA"));
        }

        nf.setGroupingUsed(false);

        // Minutes are stored as a string; the default of 0 covers a first launch before any
        // credits reply has been saved.
        String credit =
                PreferenceManager.getDefaultSharedPreferences(getApplicationContext())
                        .getString("minutes", "0");

        // Stored values may carry a decimal part because computeCredits saves Double.toString
        // output; cutting at the dot turns 12.0 into 12, so Integer.parseInt accepts it.
        if (credit.contains(".")) {
            credit = credit.substring(0, credit.indexOf("."));
        }

        minutesNumber.setText(nf.format(Integer.parseInt(credit)));
        // Subscribes this install to the android messaging topic; the outcome is only logged, and
        // the screen carries on either way.
        FirebaseMessaging.getInstance().subscribeToTopic("android").addOnCompleteListener(
                new OnCompleteListener<Void>() {

                    @Override
                    public void onComplete(@NonNull Task<Void> task) {

                        String msg = "all good";
                        if (!task.isSuccessful()) {
                            msg = "failed";
                        }
                        Log.e(Globals.logTag, "trace-- here after the subcribtion----"+msg);

                    }
                }
        );

        userID = PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).getString("UserId", "#noUserId#");

        // Profile image view; setProfilePicture draws into it and getProfilePicture's reply leads
        // there, so it must be assigned before either runs.
        profileImageIV = findViewById(R.id.delete);
        String pImage = PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).getString("profileImage", "noValue");

        // noValue is the sentinel for no cached picture, and forceLogOut writes it back; a cached
        // URL is shown at once while getProfilePicture asks the server for the current one.
        if (!pImage.equals("noValue")) {
            setProfilePicture(pImage);
        }

        try {
            getProfilePicture();
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }

        userID = PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).getString("UserId", "#noUserId#");

        // Host override kept in a separate ah_firebase preferences file; a hosturl carried by a
        // push intent is saved here so later launches keep using it.
        SharedPreferences sharedPreferences =

                getApplicationContext().getSharedPreferences("ah_firebase", Context.MODE_PRIVATE);

        String url = sharedPreferences.getString("hosturl", "no#url##");

        // Requests built after this point use the stored host; with no stored value, Globals.link
        // keeps whatever value it already has.
        if (!url.equals("no#url##")) {
            Globals.link = url;
        }


        // Extras mean the screen was opened from a notification: messagel picks the action and
        // agentidl carries its argument, a URL for updateApp and a minute count for addMinutes.
        Bundle extras = getIntent().getExtras();

        if (extras != null) {

            String message;
            if (extras.getString("messagel") != null) {
                message = extras.getString("messagel");
            }else{
                message = "#noMessage#";
            }

            // A missing messagel becomes #noMessage#, which matches no case, so only the shared
            // handling after the switch runs.
            switch(message){
                case "updateApp":
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(extras.getString("agentidl"))));
                    break;

                case "purchase":
                    Intent purchase = new Intent(this, PurchaseActivity.class);

                    // The subscribed extra decides whether the purchase screen gets subscribe or
                    // yes in its minutes extra; a purchase push must carry this extra.
                    if (extras.getString("subscribed").equals("subscribed")) {
                        purchase.putExtra("minutes", "subscribe");
                    } else {
                        purchase.putExtra("minutes", "yes");
                    }
                    startActivityForResult(purchase, 12);

                    break;
                case "profileAgent":
                    // Opens the first agent in Globals.notificationAgentList with request code 0.
                    // selectedPosition is still null during onCreate, so onActivityResult drops
                    // the result of this screen instead of updating a row.
                    isLaunched = true;
                    Intent intent = new Intent(this, AgentDetails.class);
                    intent.putExtra("id", Globals.notificationAgentList.get(0).getId());
                    intent.putExtra("message", messageNotification);
                    intent.putExtra("notificationAgent", "1");
                    intent.putExtra("UserId", Globals.notificationAgentList.get(0).getId());
                    intent.putExtra("favorite", Globals.notificationAgentList.get(0).getFavorite());
                    messageNotification = "#noMessage#";
                    startActivityForResult(intent, 0);
                    break;

                case "addMinutes":
                    // The push carries the new balance directly. agentidl must be a whole-number
                    // string here, since Integer.parseInt rejects a value such as 5.0; the value
                    // is also saved, so the next launch shows it.
                    minutesNumber.setText(nf.format(Integer.parseInt(extras.getString("agentidl"))));
                    PreferenceManager.getDefaultSharedPreferences(getApplicationContext())
                            .edit().putString("minutes", extras.getString("agentidl")).apply();
                    break;
            }

            // Every notification launch empties the shared agent list and tags the next profile
            // open as Push, whatever the message was.
            Globals.globalAgentList = new ArrayList<>();
            fromProfile = "Push";
            // Stored after the switch, so the profileAgent launch above still passed the earlier
            // value, and the next AgentDetails launch receives this one.
            messageNotification = message;

            // A hosturl push only switches the server host; otherwise the agentid extra is
            // recorded as a pending profile open tagged Push.
            if(extras.getString("hosturl")!=null){
                Globals.link = extras.getString("hosturl");

                sharedPreferences.edit().putString("hosturl", extras.getString("hosturl")).apply();
            }
            else{
                OpenNotificationAgentProfile( extras.getString("agentid"));
            }

        }


        // type defaults to 129 when the extra is absent, which falls into the notification branch;
        // type 9 carries a new balance in minutesUsable, which must be a whole number for
        // Integer.parseInt.
        mRegistrationBroadcastReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                int type = intent.getIntExtra("type", 129);

                if (type == 9) {
                    minutesNumber.setText(nf.format(
                            Integer.parseInt(
                                    intent.getStringExtra("minutesUsable"))));
                    PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).edit().putString("minutes", intent.getStringExtra("minutesUsable")).apply();
                } else {

                    // Any other broadcast is turned into a system notification by
                    // NotificationUtils; because the id is always 1, each new one replaces the
                    // previous one instead of stacking.
                    NotificationUtils notificationUtils = new NotificationUtils(context);

                    NotificationCompat.Builder notifBuilder= notificationUtils.customizedNotification(context, intent);

                    NotificationManager mNotificationManager =
                            (NotificationManager) MainActivity.this.getSystemService(Context.NOTIFICATION_SERVICE);
                    mNotificationManager.notify(1, notifBuilder.build());
                }
            }
        };


        isLaunched = true;

        PackageInfo pinfo = null;
        try {
            pinfo = getPackageManager().getPackageInfo(MainActivity.this.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        // versionName feeds updateVersion, which parses it as a double, so it must look like 2.3
        // rather than 2.3.1.
        currentVersion = pinfo.versionName;
        // Start-up requests run in parallel: getNumber fetches the dial-in number or the inapp
        // flag, minimumVersion may show the update dialog, and computeCredits refreshes the
        // balance and subscription flag. Their replies can arrive in any order.
        getNumber(MainActivity.this);
        minimumVersion();


        try {
            computeCredits();
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }



        // The loading panel stays visible until setAgentRecycler shows the first agent page or the
        // page request fails in onFailure.
        loader = findViewById(R.id.loadingPanel);
        loader.setVisibility(View.VISIBLE);

        rvAgents = findViewById(R.id.appRecyclerView);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(MainActivity.this);
        rvAgents.setLayoutManager(linearLayoutManager);

        rvAgents.setHasFixedSize(true);
        // Keeps up to 200 off-screen row views ready, so scrolling back to them does not rebind
        // them.
        rvAgents.setItemViewCacheSize(200);
        rvAgents.setDrawingCacheEnabled(true);
        rvAgents.setDrawingCacheQuality(View.DRAWING_CACHE_QUALITY_HIGH);


        rvAgents.setLayoutManager(new LinearLayoutManager(MainActivity.this));
        agentAdapter = new AgentAdapter(this);
        rvAgents.setAdapter(agentAdapter);
        final LinearLayoutManager layoutManager = (LinearLayoutManager) rvAgents.getLayoutManager();
        layoutManager.scrollToPosition(Globals.globalAgentList.size() - 20);


        rvAgents.addOnScrollListener(new RecyclerView.OnScrollListener() {

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            }
        });

        // Status 0 is reported first, then page 1 of the agent list is requested; later pages come
        // through loadMore.
        try {
            agentStatus();
            agentSummary("1");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
    }

    /**
     * Posts status=0 with an empty body and the signed headers; the reply is closed and otherwise
     * ignored, and a network failure only prints a stack trace.
     */
    public void agentStatus() throws UnsupportedEncodingException, NoSuchAlgorithmException {
        Calendar cal = Calendar.getInstance();
        // The signature is the SHA1 hex of user id, messaging token, a constant string and the
        // formatted time, in that order; the date header below formats the same cal, so it matches
        // the time inside the signature.
        String sig = userID + FirebaseInstanceId.getInstance().getToken() + "<SIGNATURE_SALT>" + dateFormat.format(cal.getTime());
        // OkHttp requires a body for a POST, so an empty one is sent.
        final RequestBody emptyBody = RequestBody.create(null, new byte[0]);
        Request request = new Request.Builder()
                .addHeader("Connection", "Keep-Alive")
                .addHeader("Accept", "application/json")
                .addHeader("userid", userID)
                .addHeader("token", String.valueOf(FirebaseInstanceId.getInstance().getToken()))
                .addHeader("date", dateFormat.format(cal.getTime()))
                .addHeader("signature", SHA1(sig))
                .url(Globals.link + "v1/Users/SetStatus?status=0")
                .post(emptyBody)
                .build();
        client.newCall(request).enqueue(new Callback() {

            @Override
            public void onFailure(@NonNull Call call, @NonNull IOException e) {
                e.printStackTrace();
            }

            @Override
            public void onResponse(@NonNull Call call, @NonNull Response response)
                    throws IOException {
                // try-with-resources closes the response body even though it is never read, which
                // releases the connection.
                try (ResponseBody responseBody = response.body()) {
                    if (!response.isSuccessful()) {

                    }
                }
            }
        });
    }

    /**
     * Asks for the dial-in number for the given mobile country and network codes. A reply
     * containing inapp sets the inApp preference, which callAgentOutside checks to choose
     * twilioCall; any other reply becomes Globals.number for dialNumber.
     */
    public void getNumber(String countryCode, String operator) {
        final RequestBody emptyBody = RequestBody.create(null, new byte[0]);
        Request request = new Request.Builder()
                .addHeader("Accept", "text/xml")
                .url(Globals.link + "v1/Number/Get?GSMNetworkCountry="
                        + countryCode + "&GSMNetworkID=" + operator)
                .post(emptyBody)
                .build();
        client.newCall(request).enqueue(new Callback() {

            @Override
            public void onFailure(@NonNull Call call, @NonNull IOException e) {
                e.printStackTrace();
            }

            @Override
            public void onResponse(@NonNull Call call, @NonNull Response response)
                    throws IOException {
                try (ResponseBody responseBody = response.body()) {
                    // An unsuccessful reply changes nothing, so Globals.number keeps its previous
                    // value.
                    if (!response.isSuccessful()) {
                        return;
                    }
                    final String res = responseBody.string();
                    if (res.contains("inapp")) {
                        PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).edit()
                                .putString("inApp", "inapp").apply();
                    } else {
                        Globals.number = res;
                    }
                }
            }
        });
    }

    /**
     * Fetches version info with a plain GET, with no body and no signature. A non-empty JSON
     * object must hold Version.IOSURL and Version.MinVersion; a missing key or a body that is not
     * JSON raises JSONException, which is only logged.
     */
    public void minimumVersion() {
        Request request = new Request.Builder()
                .url(Globals.link + "v1/Version/Get")
                .build();
        client.newCall(request).enqueue(new Callback() {

            @Override
            public void onFailure(@NonNull Call call, @NonNull IOException e) {
                e.printStackTrace();
            }

            @Override
            public void onResponse(@NonNull Call call, @NonNull Response response)
                    throws IOException {
                try {
                    try (ResponseBody responseBody = response.body()) {
                        if (!response.isSuccessful()) {

                        }
                        final String res = responseBody.string();

                        JSONObject jsonObject = new JSONObject(res);
                        if (jsonObject.length() > 0) {
                            JSONObject version = jsonObject.getJSONObject("Version");
                            final String iosUrl = version.getString("IOSURL");
                            final String minVersion = version.getString("MinVersion");
                            // the update dialog has to be built on the UI thread
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    updateVersion(iosUrl, minVersion);
                                }
                            });

                        }

                    }
                } catch (JSONException e) {
                    // If the response is not JSON or if we failed
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Requests one page of agents, numbered from 1, with UserId and Page as form fields and the
     * same signed headers as agentStatus. A non-empty JSON array becomes Agent objects through
     * Agent.createAgentList and goes to setAgentRecycler on the UI thread; an empty array leaves
     * the list and loading panel unchanged.
     */
    public void agentSummary(String pageNumber) throws UnsupportedEncodingException, NoSuchAlgorithmException {
        Calendar cal = Calendar.getInstance();
        String sig = userID + FirebaseInstanceId.getInstance().getToken() + "<SIGNATURE_SALT>" + dateFormat.format(cal.getTime());

        RequestBody formBody = new FormBody.Builder()
                .add("UserId", userID)
                .add("Page", pageNumber)
                .build();

        Request request = new Request.Builder()
                .addHeader("Connection", "Keep-Alive")
                .addHeader("Accept", "application/json")
                .addHeader("userid", userID)
                .addHeader("token", String.valueOf(FirebaseInstanceId.getInstance().getToken()))
                .addHeader("date", dateFormat.format(cal.getTime()))
                .addHeader("signature", SHA1(sig))
                .url(Globals.link + "v1/Agents/GetAgents")
                .post(formBody)
                .build();

        client.newCall(request).enqueue(new Callback() {

            @Override
            public void onFailure(@NonNull Call call, @NonNull IOException e) {
                e.printStackTrace();
                // On a network failure the loading panel is hidden, so it does not stay up after a
                // failed load; the list stays as it was.
                runOnUiThread(() -> loader.setVisibility(View.GONE));
            }

            @Override
            public void onResponse(@NonNull Call call, @NonNull Response response)
                    throws IOException {
                try {
                    try (ResponseBody responseBody = response.body()) {
                        // Parsing goes ahead whatever the status code; a body that is not a JSON
                        // array ends in the JSONException handler.
                        if (!response.isSuccessful()) {

                        }
                        final String res = responseBody.string();
                        JSONArray jsonArray = new JSONArray(res);
                        if (jsonArray.length() > 0) {

                            final ArrayList<Agent> agentList = Agent.createAgentList(jsonArray);

                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    setAgentRecycler(agentList);
                                }
                            });

                        }

                    }
                } catch (JSONException e) {
                    // If the response is not JSON or if we failed
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Reports a call to the given agent just before the dialer path places it; it is signed like
     * agentStatus, and the reply is ignored.
     */
    public void agentCall(String agentId) throws UnsupportedEncodingException, NoSuchAlgorithmException {
        Calendar cal = Calendar.getInstance();
        String sig = userID + FirebaseInstanceId.getInstance().getToken() + "<SIGNATURE_SALT>" + dateFormat.format(cal.getTime());
        RequestBody formBody = new FormBody.Builder()
                .add("Agentid", agentId)
                .build();

        Request request = new Request.Builder()
                .addHeader("Connection", "Keep-Alive")
                .addHeader("Accept", "application/json")
                .addHeader("userid", userID)
                .addHeader("token", String.valueOf(FirebaseInstanceId.getInstance().getToken()))
                .addHeader("date", dateFormat.format(cal.getTime()))
                .addHeader("signature", SHA1(sig))
                .url(Globals.link + "v1/Agents/Call")
                .post(formBody)
                .build();

        client.newCall(request).enqueue(new Callback() {

            @Override
            public void onFailure(@NonNull Call call, @NonNull IOException e) {
                e.printStackTrace();
            }

            @Override
            public void onResponse(@NonNull Call call, @NonNull Response response)
                    throws IOException {
                try (ResponseBody responseBody = response.body()) {
                    if (!response.isSuccessful()) {

                    }
                }
            }
        });
    }


    /**
     * Checks with the server whether an in-app call may start, sending the agent id and the UI
     * language code. On a 200 reply it shows any popup text, then routes: no subscription opens
     * the subscription page, zero usable minutes opens the minutes page, and otherwise
     * startTwilioCall asks for the microphone and opens VoiceActivity.
     */
    public void twilioCall(String agentId) throws UnsupportedEncodingException, NoSuchAlgorithmException {
        Calendar cal = Calendar.getInstance();
        String sig = userID + FirebaseInstanceId.getInstance().getToken() + "<SIGNATURE_SALT>" + dateFormat.format(cal.getTime());

        RequestBody formBody = new FormBody.Builder()
                .add("Agentid", agentId)
                .add("lang", getResources().getConfiguration().locale.getLanguage())
                .build();

        Request request = new Request.Builder()
                .addHeader("Connection", "Keep-Alive")
                .addHeader("Accept", "application/json")
                .addHeader("userid", userID)
                .addHeader("token", String.valueOf(FirebaseInstanceId.getInstance().getToken()))
                .addHeader("date", dateFormat.format(cal.getTime()))
                .addHeader("signature", SHA1(sig))
                .url(Globals.link + "v1/Twilio/Call")
                .post(formBody)
                .build();

        client.newCall(request).enqueue(new Callback() {

            @Override
            public void onFailure(@NonNull Call call, @NonNull IOException e) {
                // Network failures go to Globals.Handle204Error, with this activity as context,
                // before being logged.
                Globals.Handle204Error(e, MainActivity.this);
                Log.e(Globals.logTag, "in onfailure of twiliocall");
                e.printStackTrace();
            }

            @Override
            public void onResponse(@NonNull Call call, @NonNull Response response)
                    throws IOException {

                try {
                    try (ResponseBody responseBody = response.body()) {
                        if (!response.isSuccessful()) {
                            Log.e(Globals.logTag, "in the response in twilio call is not successfull");
                        }
                        // Only a 200 reply is parsed; any other code ends the handler with nothing
                        // shown to the user.
                        if (response.code() == 200) {
                            final String res = responseBody.string();
                            Log.e("trace--", "the response in sip call is =====" + res);
                            JSONObject jsonObject = new JSONObject(res);

                            // usableminutes and popup are both required; if either is missing,
                            // JSONException is raised and no routing happens.
                            Double usableMinutes = jsonObject.getDouble("usableminutes");
                            final String popup = jsonObject.getString("popup");


                            if (!popup.equals("") && popup!=null) {

                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        displayMessage(popup);
                                    }
                                });
                            }


                            // isSubscription comes from the latest computeCredits reply, not from
                            // this response, and a value of 0 opens the subscription page whatever
                            // the minute balance.
                            if (isSubscription == 0) {

                                // move to page for subscription
                                openPurchaseActivity("subscribe");
                            } else {

                                // A boxed Double is compared with 0: a balance of 0.0 opens the
                                // purchase page, while any positive fraction, such as 0.5, lets
                                // the call go ahead.
                                if (usableMinutes == 0) {
                                    // open purchase minutes
                                    openPurchaseActivity("no");

                                } else {

                                    startTwilioCall(agentId);

                                }
                            }

                        }
                    }

                } catch (JSONException e) {
                    // If the response is not JSON or if we failed
                    e.printStackTrace();
                } catch (URISyntaxException e) {
                    e.printStackTrace();
                }
            }
        });
    }


    /**
     * Registers a local SIP profile with the given credentials on a fixed domain and, once
     * registration succeeds, dials destinationNumber through startSipCall. The manager is created
     * on first use and reused, while the profile is rebuilt on every call.
     */
    public void initializeSip(String sipPassword, String sipUsername, String destinationNumber) {
        if (sipManager == null) {
            sipManager = SipManager.newInstance(this);
        }

        String domain = "s.unisip.com";

        SipProfile.Builder builder = null;
        try {
            builder = new SipProfile.Builder(sipUsername, domain);
        } catch (ParseException e) {
            Log.e(Globals.logTag, "here in the exception of sipprofile builder");
            e.printStackTrace();
        }
        builder.setPassword(sipPassword);

        sipProfile = builder.build();

        Log.e(Globals.logTag, "here the uri in sipprofile is =========" + sipProfile.getUriString());


        Intent i = new Intent();
        i.setAction("android.SipDemo.INCOMING_CALL");
        PendingIntent pi = PendingIntent.getBroadcast(this, 0, i, Intent.FILL_IN_DATA);

        // "Open" the local SIP profile; incoming calls are broadcast with the intent above.
        try {
            sipManager.open(sipProfile, pi, null);
        } catch (SipException e1) {
            Log.e(Globals.logTag, "here in the exception of sip intent open");
            e1.printStackTrace();
        }

        // Once registration is done, place the outgoing call.
        try {
            Log.e("trace--", "set registration here");
            // The listener is keyed by the profile URI, so it is set after open() has taken that
            // profile; a registration failure is only logged and no call is placed.
            sipManager.setRegistrationListener(sipProfile.getUriString(), new SipRegistrationListener() {
                public void onRegistering(String localProfileUri) {
                    Log.e(Globals.logTag, "inside listener registring 11" + sipProfile.getUriString());
                }

                public void onRegistrationDone(String localProfileUri, long expiryTime) {
                    Log.e(Globals.logTag, "inside listener registration done 22");
                    startSipCall(destinationNumber);
                }

                public void onRegistrationFailed(String localProfileUri, int errorCode,
                                                 String errorMessage) {
                    Log.e(Globals.logTag, "inside listener registration failed 33====" + errorMessage + "----" + localProfileUri);
                }
            });
        } catch (SipException e1) {
            Log.e(Globals.logTag, "here in the exception of sip registration listener");
            e1.printStackTrace();
        }

    }


    /**
     * Places an outgoing SIP audio call from the opened profile with a 30-second timeout. The
     * listener starts audio on the speaker when the call connects and shows a Call ended toast
     * when it ends; any exception while making the call closes the local profile, and the stored
     * call if there is one.
     */
    public void startSipCall(String destinationNumber) {

        Log.e("trace--", "here in the initiate call");
        SipAudioCall.Listener listener = new SipAudioCall.Listener() {
            public void onCallEstablished(SipAudioCall call) {
                Log.e("trace--", "here in the listener call established");
                call.startAudio();
                call.setSpeakerMode(true);
                // toggleMute flips the current mute state instead of setting a fixed value.
                call.toggleMute();

            }

            public void onCallEnded(SipAudioCall call) {

                updateStatus("Call ended.");
            }
        };

        try {

            // Stored in the sipcall field so the error path can close it; if makeAudioCall itself
            // throws, sipcall still holds any earlier call.
            sipcall = sipManager.makeAudioCall(sipProfile.getUriString(), destinationNumber, listener, 30);
        } catch (final Exception e) {
            Log.e("trace--WalkieTalkieAct=", "initiatecall----Error when trying to close manager.--", e);

            if (sipProfile != null) {
                try {
                    sipManager.close(sipProfile.getUriString());
                } catch (Exception ee) {
                    ee.printStackTrace();
                }
            }
            if (sipcall != null) {
                sipcall.close();
            }
        }

    }

    /**
     * Posts the unblock for one agent, signed like agentStatus; the reply is ignored, so
     * unblockAgent updates the row without waiting for it.
     */
    public void agentUnblock(String agentId) throws UnsupportedEncodingException, NoSuchAlgorithmException {
        Calendar cal = Calendar.getInstance();
        String sig = userID + FirebaseInstanceId.getInstance().getToken() + "<SIGNATURE_SALT>" + dateFormat.format(cal.getTime());
        RequestBody formBody = new FormBody.Builder()
                .add("Agentid", agentId)
                .build();

        Request request = new Request.Builder()
                .addHeader("Connection", "Keep-Alive")
                .addHeader("Accept", "application/json")
                .addHeader("userid", userID)
                .addHeader("token", String.valueOf(FirebaseInstanceId.getInstance().getToken()))
                .addHeader("date", dateFormat.format(cal.getTime()))
                .addHeader("signature", SHA1(sig))
                .url(Globals.link + "v1/Agents/UnBlock")
                .post(formBody)
                .build();

        client.newCall(request).enqueue(new Callback() {

            @Override
            public void onFailure(@NonNull Call call, @NonNull IOException e) {
                e.printStackTrace();
            }

            @Override
            public void onResponse(@NonNull Call call, @NonNull Response response)
                    throws IOException {
                try (ResponseBody responseBody = response.body()) {
                    if (!response.isSuccessful()) {

                    }
                }
            }
        });
    }

    /**
     * Reports a profile view to the Activity endpoint with the agent id, messaging token and
     * action (Profile or Push, taken from fromProfile). Unlike the signed calls here, it sends no
     * userid, date or signature headers, and the reply is ignored.
     */
    public void agentProfileActivity(String agentId, String action) {
        RequestBody formBody = new FormBody.Builder()
                .add("Agentid", agentId)
                .add("Token", String.valueOf(FirebaseInstanceId.getInstance().getToken()))
                .add("Action", action)
                .build();

        Request request = new Request.Builder()
                .addHeader("Connection", "Keep-Alive")
                .addHeader("Accept", "application/json")
                .url(Globals.link + "Activity")
                .post(formBody)
                .build();

        client.newCall(request).enqueue(new Callback() {

            @Override
            public void onFailure(@NonNull Call call, @NonNull IOException e) {
                e.printStackTrace();
            }

            @Override
            public void onResponse(@NonNull Call call, @NonNull Response response)
                    throws IOException {
                try (ResponseBody responseBody = response.body()) {
                    if (!response.isSuccessful()) {

                    }
                }
            }
        });
    }

    /**
     * Refreshes the balance and the subscription flag. A 200 reply must hold status, newminutes
     * and subscribed: subscribed goes into isSubscription, and newminutes is saved as a string
     * such as 12.0, then shown on the UI thread with the fraction cut off. A 204 reply signs the
     * user out through forceLogOut.
     */
    public void computeCredits() throws UnsupportedEncodingException, NoSuchAlgorithmException {
        Calendar cal = Calendar.getInstance();
        String sig = userID + FirebaseInstanceId.getInstance().getToken() + "<SIGNATURE_SALT>" + dateFormat.format(cal.getTime());
        final RequestBody emptyBody = RequestBody.create(null, new byte[0]);
        Request request = new Request.Builder()
                .addHeader("Connection", "Keep-Alive")
                .addHeader("Accept", "application/json")
                .addHeader("userid", userID)
                .addHeader("token", String.valueOf(FirebaseInstanceId.getInstance().getToken()))
                .addHeader("date", dateFormat.format(cal.getTime()))
                .addHeader("signature", SHA1(sig))
                .url(Globals.link + "v1/Stores/ComputeCredits")
                .post(emptyBody)
                .build();

        client.newCall(request).enqueue(new Callback() {

            @Override
            public void onFailure(@NonNull Call call, @NonNull IOException e) {
                e.printStackTrace();
            }

            @Override
            public void onResponse(@NonNull Call call, @NonNull Response response)
                    throws IOException {
                try {
                    try (ResponseBody responseBody = response.body()) {
                        if (!response.isSuccessful()) {
                        }
                        if (response.code() == 200) {
                            final String res = responseBody.string();

                            JSONObject jsonObject = new JSONObject(res);

                            String status = jsonObject.getString("status");

                            Double newMinutes = jsonObject.getDouble("newminutes");
                            int subscribed = jsonObject.getInt("subscribed");
                            // Assigned on the OkHttp thread and read later by twilioCall and
                            // openPurchaseActivity(View).
                            isSubscription = subscribed;

                            // Saved before the UI step reads it back; for example, newminutes 37.5
                            // is stored as 37.5 and displayed as 37.
                            PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).edit()
                                    .putString("minutes", newMinutes.toString()).apply();
                            runOnUiThread(new Runnable() {

                                @Override
                                public void run() {
                                    String credit =
                                            PreferenceManager.getDefaultSharedPreferences(getApplicationContext())
                                                    .getString("minutes", "0");

                                    if (credit.contains(".")) {
                                        credit = credit.substring(0, credit.indexOf("."));
                                    }
                                    minutesNumber.setText(nf.format(Integer.parseInt(credit)));
                                }
                            });


                        } else if(response.code() == 204){
                            // forceLogOut declares NoSuchAlgorithmException, hence the extra catch
                            // below; UnsupportedEncodingException is an IOException, which
                            // onResponse already declares.
                            forceLogOut();
                        }
                    }
                } catch (JSONException e) {
                    // If the response is not JSON or if we failed
                    e.printStackTrace();
                } catch (NoSuchAlgorithmException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Drops the local session: it marks the credential #failed#, resets the cached picture to the
     * noValue sentinel and the balance to 0, clears Globals.userId, registers again with fresh
     * network details and returns to SplashActivity. In this class it is reached from a
     * computeCredits reply, so it runs on an OkHttp thread.
     */
    public void forceLogOut() throws UnsupportedEncodingException, NoSuchAlgorithmException{
        FacebookAnalyticsHelper.logFacebookAppEvent(MainActivity.this, "fb_log_out");

        PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).edit()
                .putString("credential", "#failed#").apply();

        PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).edit()
                .putString("profileImage", "noValue").apply();

        PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).edit()
                .putString("minutes", "0").apply();

       Globals.userId = "";

        // getNWInfo starts getNumber and a fresh Users/Register request, whose reply stores a new
        // UserId.
        getNWInfo(MainActivity.this);
        startActivity(new Intent(MainActivity.this, SplashActivity.class));
    }

    /**
     * Collects carrier and locale details and uses them for two requests: getNumber with the
     * mobile country and network codes, and agentRegistration.
     */
    private void getNWInfo(Context context) throws UnsupportedEncodingException, NoSuchAlgorithmException {
        TelephonyManager mTelephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        //Returns the network operator in MCC/MNC format.
        String networkOperator = mTelephonyManager.getNetworkOperator();

        int mcc = 0;
        int mnc = 0;

        // The operator string is MCC followed by MNC, so 310260 splits into 310 and 260. Parsing
        // as an int drops leading zeros, so 42402 gives an mnc of 2, which is sent as 2; an empty
        // string leaves both at 0.
        if (networkOperator != null && networkOperator.length() > 0) {

            mcc = Integer.parseInt(networkOperator.substring(0, 3));
            mnc = Integer.parseInt(networkOperator.substring(3));

        }

        String nwName = mTelephonyManager.getNetworkOperatorName();
        ConnectivityManager connManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network, getActiveNetworkInfo returns null; the catch-all keeps the
        // resulting NullPointerException from stopping the requests below.
        try {
            if (!connManager.getActiveNetworkInfo().getTypeName().equals("MOBILE")) {
                connManager.getActiveNetworkInfo().getTypeName().equals("WIFI");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        getNumber(Integer.toString(mcc), Integer.toString(mnc));
        // Device country comes from the app's resource locale, as both display name and code,
        // while the language comes from the default locale.
        agentRegistration(getApplicationContext().getResources().getConfiguration().locale.getDisplayCountry(),
                getApplicationContext().getResources().getConfiguration().locale.getCountry(),
                String.valueOf(FirebaseInstanceId.getInstance().getToken()), nwName,
                String.valueOf(mnc), String.valueOf(mcc), Locale.getDefault().getLanguage(), "Android");
    }

    /**
     * Same MCC/MNC split as getNWInfo, followed by getNumber; used at start-up without registering
     * again.
     */
    private void getNumber(Context context) {
        TelephonyManager mTelephonyManager =
                (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        //Returns the network operator in MCC/MNC format.
        String networkOperator = mTelephonyManager.getNetworkOperator();
        int mcc = 0, mnc = 0;
        if (networkOperator != null && networkOperator.length() > 0) {
            mcc = Integer.parseInt(networkOperator.substring(0, 3));
            mnc = Integer.parseInt(networkOperator.substring(3));
        }
        getNumber(Integer.toString(mcc), Integer.toString(mnc));
    }

    /**
     * Registers this device with the server without signature headers; PhoneNumber and NickName
     * are sent as fixed values. On a 200 reply the returned UserId is saved to preferences and
     * Globals.userId, while this activity's userID field keeps its old value until the next
     * onCreate reads preferences.
     */
    public void agentRegistration(String deviceCountry, String storeCountry, String token, String nwName, String mnc, String mcc, String phoneLanguage, String deviceType) {
        RequestBody formBody = new FormBody.Builder()
                .add("Token", token)
                .add("GSMNetworkName", nwName)
                .add("GSMNetworkID", mnc)
                .add("GSMNetworkCountry", mcc)
                .add("phonelanguage", phoneLanguage)
                .add("PhoneNumber", "0321")
                .add("DeviceCountry", deviceCountry)
                .add("StoreCountry", storeCountry)
                .add("NickName", "")
                .add("DeviceType", deviceType)
                .build();

        Request request = new Request.Builder()
                .url(Globals.link + "v1/Users/Register")
                .post(formBody)
                .build();

        client.newCall(request).enqueue(new Callback() {

            @Override
            public void onFailure(@NonNull Call call, @NonNull IOException e) {
                e.printStackTrace();
            }

            @Override
            public void onResponse(@NonNull Call call, @NonNull Response response)
                    throws IOException {
                try {
                    try (ResponseBody responseBody = response.body()) {
                        if (!response.isSuccessful()) {

                        }
                        if (response.code() == 200) {
                            final String res = responseBody.string();
                            JSONObject jsonObject = new JSONObject(res);

                            PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).edit()
                                    .putString("UserId", jsonObject.getString("UserId")).apply();
                            Globals.userId = jsonObject.getString("UserId");
                        }
                    }
                } catch (JSONException e) {
                    // If the response is not JSON or if we failed
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Fetches the profile picture URL, signed like agentStatus. A 200 body is saved as
     * profileImage whether or not it is empty, but only a non-empty body is drawn; other codes
     * leave the cached value alone.
     */
    public void getProfilePicture() throws UnsupportedEncodingException, NoSuchAlgorithmException {
        Calendar cal = Calendar.getInstance();
        String sig = userID + FirebaseInstanceId.getInstance().getToken() + "<SIGNATURE_SALT>" + dateFormat.format(cal.getTime());
        final RequestBody emptyBody = RequestBody.create(null, new byte[0]);
        Request request = new Request.Builder()
                .addHeader("Connection", "Keep-Alive")
                .addHeader("Accept", "application/json")
                .addHeader("userid", userID)
                .addHeader("token", String.valueOf(FirebaseInstanceId.getInstance().getToken()))
                .addHeader("date", dateFormat.format(cal.getTime()))
                .addHeader("signature", SHA1(sig))
                .url(Globals.link + "v1/users/GetProfilePicture")
                .post(emptyBody)
                .build();

        client.newCall(request).enqueue(new Callback() {

            @Override
            public void onFailure(@NonNull Call call, @NonNull IOException e) {
                e.printStackTrace();

            }

            @Override
            public void onResponse(@NonNull Call call, @NonNull Response response)
                    throws IOException {

                try (ResponseBody responseBody = response.body()) {
                    if (!response.isSuccessful()) {

                    }
                    if (response.code() == 200) {
                        final String res = responseBody.string();

                        PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).edit()
                                .putString("profileImage", res).apply();
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                if (!res.equals("")) {
                                    setProfilePicture(res);
                                }
                            }
                        });


                    }
                }
            }
        });
    }

    /**
     * Loads the image as a centre-cropped bitmap with Glide and overrides the target's
     * setResource, so the bitmap is wrapped in a circular RoundedBitmapDrawable before it is
     * shown.
     */
    public void setProfilePicture(String url) {
        // rounding image.

        Glide.with(profileImageIV.getContext()).asBitmap().apply(new RequestOptions().centerCrop())
                .load(url).into(new BitmapImageViewTarget(profileImageIV) {
            @Override
            protected void setResource(Bitmap resource) {
                RoundedBitmapDrawable circularBitmapDrawable =
                        RoundedBitmapDrawableFactory.create(profileImageIV.getContext().getResources(), resource);
                circularBitmapDrawable.setCircular(true);
                profileImageIV.setImageDrawable(circularBitmapDrawable);
            }
        });
    }


    /**
     * Posts to Stores/Packages with signed headers and an empty body; the handler reads a 200 body
     * into res and goes no further.
     */
    public void storePackages() throws UnsupportedEncodingException, NoSuchAlgorithmException {
        Calendar cal = Calendar.getInstance();
        String sig = userID + FirebaseInstanceId.getInstance().getToken() + "<SIGNATURE_SALT>" + dateFormat.format(cal.getTime());
        final RequestBody emptyBody = RequestBody.create(null, new byte[0]);
        Request request = new Request.Builder()
                .addHeader("Connection", "Keep-Alive")
                .addHeader("Accept", "application/json")
                .addHeader("userid", userID)
                .addHeader("token", String.valueOf(FirebaseInstanceId.getInstance().getToken()))
                .addHeader("date", dateFormat.format(cal.getTime()))
                .addHeader("signature", SHA1(sig))
                .url(Globals.link + "v1/Stores/Packages")
                .post(emptyBody)
                .build();

        client.newCall(request).enqueue(new Callback() {

            @Override
            public void onFailure(@NonNull Call call, @NonNull IOException e) {
                e.printStackTrace();
            }

            @Override
            public void onResponse(@NonNull Call call, @NonNull Response response)
                    throws IOException {
                try (ResponseBody responseBody = response.body()) {
                    if (!response.isSuccessful()) {

                    }
                    if (response.code() == 200) {
                        final String res = responseBody.string();

                    }
                }
            }
        });
    }

    /**
     * Posts a Play Store order with fixed token and productID query values and the UI language.
     * The reply must hold status and an order object; any status other than 1 is shown through
     * displayMessage(int) on the UI thread, and status 1 does nothing further here.
     */
    public void playStore() throws UnsupportedEncodingException, NoSuchAlgorithmException {
        Calendar cal = Calendar.getInstance();
        String sig = userID + FirebaseInstanceId.getInstance().getToken() + "<SIGNATURE_SALT>" + dateFormat.format(cal.getTime());
        RequestBody formBody = new FormBody.Builder()
                .add("lang", getResources().getConfiguration().locale.getLanguage())
                .build();

        Request request = new Request.Builder()
                .addHeader("Connection", "Keep-Alive")
                .addHeader("Accept", "application/json")
                .addHeader("userid", userID)
                .addHeader("token", String.valueOf(FirebaseInstanceId.getInstance().getToken()))
                .addHeader("date", dateFormat.format(cal.getTime()))
                .addHeader("signature", SHA1(sig))
                .url(Globals.link + "v1/Stores/PlayStore?token=fdd&productID=20dollarspack")
                .post(formBody)
                .build();

        client.newCall(request).enqueue(new Callback() {

            @Override
            public void onFailure(@NonNull Call call, @NonNull IOException e) {
                e.printStackTrace();
            }

            @Override
            public void onResponse(@NonNull Call call, @NonNull Response response)
                    throws IOException {
                try {
                    try (ResponseBody responseBody = response.body()) {
                        if (!response.isSuccessful()) {
                        }
                        if (response.code() == 200) {
                            final String res = responseBody.string();
                            JSONObject jsonObject = new JSONObject(res);

                            int status = jsonObject.getInt("status");

                            JSONObject order = jsonObject.getJSONObject("order");

                            // Both balances are read before status is checked, so a reply without
                            // them ends in the JSONException handler even for a failed status, and
                            // no message appears.
                            Double oldMinutes = order.getDouble("oldminutes");
                            Double newMinutes = order.getDouble("newminutes");
                            if (status == 1) {
                                // success
                            } else {
                                // failure
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        displayMessage(status);
                                    }
                                });

                            }
                        }
                    }
                } catch (JSONException e) {
                    // If the response is not JSON or if we failed
                    e.printStackTrace();
                }
            }
        });
    }


    /**
     * Shows server-supplied text as a long toast; twilioCall's popup arrives here on the UI
     * thread.
     */
    public void displayMessage(String message) {

        Toast.makeText(MainActivity.this, message, Toast.LENGTH_LONG).show();

    }

    // to change the string depending on error code
    public void displayMessage(int message) {
        // Only -1, -2, -4 and -5 have texts; any other code, including -3, shows nothing.
        switch (message) {
            case -1:
                Toast.makeText(MainActivity.this, "invalid", Toast.LENGTH_LONG).show();
                break;
            case -2:
                Toast.makeText(MainActivity.this, "duplicated", Toast.LENGTH_LONG).show();

                break;
            case -4:
                Toast.makeText(MainActivity.this, "not found", Toast.LENGTH_LONG).show();
                break;
            case -5:
                Toast.makeText(MainActivity.this, "not implemented", Toast.LENGTH_LONG).show();
                break;
        }
    }

    /**
     * Posts a restore request with empty cTokens and cSkus fields; it is signed like agentStatus,
     * and the reply is ignored.
     */
    public void storeRestore() throws UnsupportedEncodingException, NoSuchAlgorithmException {
        Calendar cal = Calendar.getInstance();
        String sig = userID + FirebaseInstanceId.getInstance().getToken() + "<SIGNATURE_SALT>" + dateFormat.format(cal.getTime());
        RequestBody formBody = new FormBody.Builder()
                .add("cTokens", "")
                .add("cSkus", "")
                .build();
        Request request = new Request.Builder()
                .addHeader("Connection", "Keep-Alive")
                .addHeader("Accept", "application/json")
                .addHeader("userid", userID)
                .addHeader("token", String.valueOf(FirebaseInstanceId.getInstance().getToken()))
                .addHeader("date", dateFormat.format(cal.getTime()))
                .addHeader("signature", SHA1(sig))
                .url(Globals.link + "v1/Stores/PlayStoreRestore")
                .post(formBody)
                .build();

        client.newCall(request).enqueue(new Callback() {

            @Override
            public void onFailure(@NonNull Call call, @NonNull IOException e) {
                e.printStackTrace();
            }

            @Override
            public void onResponse(@NonNull Call call, @NonNull Response response)
                    throws IOException {
                try (ResponseBody responseBody = response.body()) {
                    if (!response.isSuccessful()) {

                    }
                }
            }
        });
    }

    /**
     * Anchors a popup menu built from menu_main to the tapped view; the MenuItem methods below
     * share names with View overloads further down, so the same screen can be opened from a menu
     * item or a button.
     */
    public void showMenuPopup(View v) {

        PopupMenu popup = new PopupMenu(this, v);
        MenuInflater inflater = popup.getMenuInflater();
        inflater.inflate(R.menu.menu_main, popup.getMenu());
        popup.show();
    }

    /**
     * Sends the unblock and, without waiting for the reply, marks the row unblocked with 0 and
     * redraws only that position; a failed request still leaves the row showing as unblocked.
     */
    public void unblockAgent(String agentId, int position) throws UnsupportedEncodingException, NoSuchAlgorithmException {

        agentUnblock(agentId);
        agentAdapter.getAgentAtIndex(position).setBlocked("0");
        agentAdapter.notifyItemChanged(position);

    }

    public void registerProfile(final MenuItem item) {
        Intent intent = new Intent(MainActivity.this, CreateProfile.class);
        startActivity(intent);
    }

    public void openRemovedProfile(MenuItem item) {
        Intent intent = new Intent(MainActivity.this, HiddenAgentsActivity.class);
        startActivity(intent);
    }

    public void openFavoriteProfiles(MenuItem item) {
        Intent intent = new Intent(MainActivity.this, FavoriteAgentsActivity.class);
        startActivity(intent);
    }

    public void messageAgentOutside(String agentID) {
        Intent intent = new Intent(MainActivity.this, MessageAgentActivity.class);
        intent.putExtra("agentID", agentID);
        startActivity(intent);
    }

    public void openMyProfile(MenuItem item) {
        Intent intent = new Intent(MainActivity.this, MyProfileActivity.class);
        startActivity(intent);
    }

    public void openConditions(MenuItem item) {
        Intent intent = new Intent(MainActivity.this, ConditionsTerms.class);
        startActivity(intent);
    }

    public void openPrivacy(MenuItem item) {
        Intent intent = new Intent(MainActivity.this, Privacy.class);
        startActivity(intent);
    }

    /**
     * Uses a chooser limited to apps that handle mailto; the subject and text start empty.
     */
    public void sendEmail(MenuItem item) {

        // need to choose an intent to mail.
        Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.fromParts(
                "mailto", "contact@mail.example", null));
        intent.putExtra(Intent.EXTRA_TEXT, "");
        intent.putExtra(Intent.EXTRA_SUBJECT, "");
        startActivity(Intent.createChooser(intent,
                getResources().getString(R.string.chooseemailckient)));
    }

    /**
     * Passes the page to agentAdapter.addList and swaps the loading panel for the list; it touches
     * views, so it must run on the UI thread, as agentSummary's reply does.
     */
    public void setAgentRecycler(ArrayList<Agent> agentList) {


        agentAdapter.addList(agentList);

        loader.setVisibility(View.GONE);
        rvAgents.setVisibility(View.VISIBLE);
    }

    /**
     * Requests another page; the argument is sent as agentSummary's Page field.
     */
    public void loadMore(String agentId) throws UnsupportedEncodingException, NoSuchAlgorithmException {
        agentSummary(agentId);
    }



    /**
     * Picks the call path from the inApp preference set by getNumber. Without it, the dialer path
     * runs: the permission dialog appears only if CALL_PHONE is missing, the call is reported with
     * agentCall, and dialNumber dials at once if allowed; otherwise dialing waits for the
     * permission result with request code 1.
     */
    public void callAgentOutside(String agentId) throws UnsupportedEncodingException, NoSuchAlgorithmException {

        String isInApp = PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).getString("inApp", "#noInApp#");


        Log.e(Globals.logTag, "the in app value is ===========" + isInApp);
        if (isInApp.equals("#noInApp#")) {

            askForPermission(Manifest.permission.CALL_PHONE, 1);
            agentCall(agentId);
            dialNumber();
            FacebookAnalyticsHelper.logCallEvent(MainActivity.this);

        } else {
            // place the call through Twilio
            twilioCall(agentId);
        }
    }


    /**
     * Keeps the agent id for the permission callback, then either opens VoiceActivity at once, if
     * RECORD_AUDIO is already granted, or requests it with code 2, in which case
     * onRequestPermissionsResult opens VoiceActivity.
     */
    public void startTwilioCall(String agentID) throws URISyntaxException {

        agentTwilioID = agentID;

        askForRecordPermission(Manifest.permission.RECORD_AUDIO, 2);

    }


    /**
     * Request code 12 makes onActivityResult refresh credits when the purchase screen closes; the
     * string goes in the minutes extra, and the callers here pass subscribe, no or yes.
     */
    public void openPurchaseActivity(String minutes) {
        Intent purchase = new Intent(MainActivity.this, PurchaseActivity.class);
        purchase.putExtra("minutes", minutes);
        startActivityForResult(purchase, 12);
    }

    /**
     * Button variant: it sends subscribe while isSubscription is 0, otherwise yes, and uses the
     * same request code 12.
     */
    public void openPurchaseActivity(View v) {

        Intent purchase = new Intent(MainActivity.this, PurchaseActivity.class);

        if (isSubscription == 0) {
            purchase.putExtra("minutes", "subscribe");
        } else {
            purchase.putExtra("minutes", "yes");
        }
        startActivityForResult(purchase, 12);
    }


    /**
     * Shows the explanation dialog only when the permission is missing; the system request itself
     * happens when the dialog's confirm button calls askCallPermission.
     */
    private void askForPermission(String permission, Integer requestCode) {
        if (ContextCompat.checkSelfPermission(MainActivity.this, permission) != PackageManager.PERMISSION_GRANTED) {


            Dialog myQuittingDialogBox = askCallAlert();
            myQuittingDialogBox.show();


        }
    }


    /**
     * Requests RECORD_AUDIO with code 2 when the permission is missing; when it is already
     * granted, opens VoiceActivity for agentTwilioID with request code 13, so credits refresh when
     * the call screen closes.
     */
    private void askForRecordPermission(String permission, Integer requestCode) {
        if (ContextCompat.checkSelfPermission(
                this, permission) != PackageManager.PERMISSION_GRANTED) {

            if (ActivityCompat.shouldShowRequestPermissionRationale(this,
                    Manifest.permission.RECORD_AUDIO)) {

                ActivityCompat.requestPermissions(this,
                        new String[]{Manifest.permission.RECORD_AUDIO},
                        2);

            } else {

                ActivityCompat.requestPermissions(this,
                        new String[]{Manifest.permission.RECORD_AUDIO},
                        2);

            }
        } else {

            Intent intent = new Intent(MainActivity.this,
                    VoiceActivity.class);
            intent.putExtra("agentID", agentTwilioID);

            startActivityForResult(intent, 13);
        }
    }


    /**
     * Requests CALL_PHONE with code 1, which onRequestPermissionsResult answers by dialing
     * Globals.number.
     */
    private void askCallPermission() {
        if (ActivityCompat.shouldShowRequestPermissionRationale(this,
                Manifest.permission.CALL_PHONE)) {
            ActivityCompat.requestPermissions(this,
                    new String[]{Manifest.permission.CALL_PHONE},
                    1);

        } else {
            ActivityCompat.requestPermissions(this,
                    new String[]{Manifest.permission.CALL_PHONE},
                    1);
        }
    }


    /**
     * Builds the untitled call-permission dialog. The description is set from
     * Globals.translationEnglish or Globals.translationArabic for en or ar, and any other language
     * keeps the layout's own text; confirming starts the system request and closes the dialog.
     */
    private Dialog askCallAlert() {
        final Dialog myQuittingDialogBox = new Dialog(MainActivity.this);
        //No title for dialog
        myQuittingDialogBox.requestWindowFeature(Window.FEATURE_NO_TITLE);
        myQuittingDialogBox.setContentView(R.layout.call_alert_dialog);
        //Action for the confirm button
        Button confirmButton = (Button) myQuittingDialogBox.findViewById(R.id.confirm);
        TextView descriptionText = (TextView) myQuittingDialogBox.findViewById(R.id.description);


        if (getResources().getConfiguration().locale
                .getLanguage().equals("en")) {

            descriptionText.setText(Globals.translationEnglish);
        } else if (getResources().getConfiguration().locale
                .getLanguage().equals("ar")) {

            descriptionText.setText(Globals.translationArabic);
        }


        confirmButton.setOnClickListener(new View.OnClickListener() {


            @Override
            public void onClick(View view) {
                askCallPermission();
                myQuittingDialogBox.dismiss();
            }

        });


        // create() builds the dialog now, so it is ready before the caller shows it.
        myQuittingDialogBox.create();

        return myQuittingDialogBox;

    }

    /**
     * Starts a direct call to Globals.number, whatever the last getNumber reply stored; without
     * CALL_PHONE it returns silently, leaving the dialing to the permission result handler.
     */
    public void dialNumber() {

        Intent callIntent = new Intent(Intent.ACTION_CALL);
        callIntent.setData(Uri.parse("tel:" + Globals.number));

        if (callIntent.getData() != null) {
            callIntent.putExtra("urlHost", "http://" + Globals.number);
        } else {

            callIntent.putExtra("message", rvAgents.toString());

        }


        if (ActivityCompat.checkSelfPermission(MainActivity.this,
                Manifest.permission.CALL_PHONE) != PackageManager.PERMISSION_GRANTED) {
            return;
        }
        startActivity(callIntent);

    }


    /**
     * Opens an agent's details with request code 0 and remembers the tapped position, so
     * onActivityResult can update that row. The adapter's list is copied to
     * Globals.globalAgentList first, and any pending push message is passed along and then
     * cleared.
     */
    public void OpenAgentProfile(String agentID, int position) {

        selectedPosition = Integer.toString(position);
        // A new ArrayList, so later adds or removals in the adapter do not change the list handed
        // over.
        Globals.globalAgentList = new ArrayList<>(agentAdapter.getAgentList());

        isLaunched = true;

        this.agentID = agentID;
        Intent intent = new Intent(MainActivity.this, AgentDetails.class);
        intent.putExtra("id", this.agentID);
        intent.putExtra("message", messageNotification);
        intent.putExtra("UserId", agentID);
        intent.putExtra("favorite", agentAdapter.getAgentAtIndex(Integer.parseInt(selectedPosition)).getFavorite());

        messageNotification = "#noMessage#";
        startActivityForResult(intent, 0);


    }

    /**
     * Records an agent opened from a notification; openAgentDetails later reports it with action
     * Push and opens its details.
     */
    public void OpenNotificationAgentProfile(String agentID) {

        this.agentID = agentID;
        fromProfile = "Push";

    }


    /**
     * Reports the view using fromProfile, then resets it to Profile, so only the first open after
     * a push counts as Push. The response must hold Name, Code, an int Age and Photo1, or
     * JSONException reaches the caller after the report has been sent but before the screen
     * starts.
     */
    public void openAgentDetails(JSONObject response) throws JSONException {

        agentProfileActivity(this.agentID, fromProfile);

        fromProfile = "Profile";
        Intent intent = new Intent(MainActivity.this, AgentDetails.class);
        intent.putExtra("id", this.agentID);
        intent.putExtra("message", messageNotification);
        // Cleared as soon as it is copied, so a notification message reaches only one details
        // screen.
        messageNotification = "#noMessage#";

        intent.putExtra("name", response.getString("Name"));
        intent.putExtra("code", response.getString("Code"));
        intent.putExtra("age", Integer.toString(response.getInt("Age")));
        intent.putExtra("photo1", response.getString("Photo1"));

        startActivityForResult(intent, 0);

    }

    /**
     * Compares versions as decimal numbers: a current 2.3 against a minimum of 2.4 shows the
     * dialog, while an equal or higher version shows nothing. Both strings must parse as doubles,
     * or NumberFormatException is thrown on the UI thread.
     */
    public void updateVersion(String iosUrl, String minVersion) {
        if ((Double.parseDouble(currentVersion) < Double.parseDouble(minVersion))) {
            AskOption(iosUrl).show();
        }
    }

    /**
     * Builds the untitled update dialog; the url is kept in the field so the confirm button can
     * open it with ACTION_VIEW before dismissing the dialog.
     */
    private Dialog AskOption(String url) {
        this.url = url;
        final Dialog myQuittingDialogBox = new Dialog(MainActivity.this);
        //No title for dialog
        myQuittingDialogBox.requestWindowFeature(Window.FEATURE_NO_TITLE);
        myQuittingDialogBox.setContentView(R.layout.update_dialog);
        //Action for the confirm button
        Button confirmButton = (Button) myQuittingDialogBox.findViewById(R.id.delete);
        confirmButton.setOnClickListener(new View.OnClickListener() {


            @Override
            public void onClick(View view) {
                Intent playStore = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                startActivity(playStore);
                myQuittingDialogBox.dismiss();
            }

        });


        myQuittingDialogBox.create();

        return myQuittingDialogBox;

    }


    /**
     * Registers the same receiver for both local actions each time the screen resumes and clears
     * notifications already shown; onPause unregisters it, keeping the pair balanced.
     */
    @Override
    protected void onResume() {
        super.onResume();
        LocalBroadcastManager.getInstance(this).registerReceiver(mRegistrationBroadcastReceiver,
                new IntentFilter("registrationComplete"));
        LocalBroadcastManager.getInstance(this).registerReceiver(mRegistrationBroadcastReceiver,
                new IntentFilter("pushNotification"));

        // clear notifications
        NotificationUtils.clearNotifications(getApplicationContext());


    }

    /**
     * Code 1 is the CALL_PHONE request from askCallPermission and dials Globals.number when
     * granted; code 2 is the RECORD_AUDIO request from startTwilioCall and opens VoiceActivity for
     * agentTwilioID with request code 13. A denied or cancelled request shows the callpermission
     * text.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String permissions[], int[] grantResults) {
        switch (requestCode) {
            case 1: {
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {


                    Intent callIntent = new Intent(Intent.ACTION_CALL);
                    callIntent.setData(Uri.parse("tel:" + Globals.number));
                    if (ActivityCompat.checkSelfPermission(MainActivity.this,
                            Manifest.permission.CALL_PHONE) != PackageManager.PERMISSION_GRANTED) {
                        return;
                    }
                    startActivity(callIntent);

                } else {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(getApplicationContext(), R.string.callpermission, Toast.LENGTH_LONG).show();
                        }
                    });

                }
                break;
            }
            case 2: {
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {


                    if (ActivityCompat.checkSelfPermission(this, Manifest.permission.RECORD_AUDIO) != PackageManager.PERMISSION_GRANTED) {
                        return;
                    }

                    Intent intent = new Intent(MainActivity.this,
                            VoiceActivity.class);
                    intent.putExtra("agentID", agentTwilioID);

                    startActivityForResult(intent, 13);

                } else {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(getApplicationContext(), R.string.callpermission, Toast.LENGTH_LONG).show();
                        }
                    });

                }
                break;
            }
        }


    }


    /**
     * Request codes 12 (purchase) and 13 (VoiceActivity) refresh credits. Code 0 comes from
     * AgentDetails: RESULT_OK marks the row blocked, 8 and 7 set and clear its favorite flag, and
     * 5 removes the row.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        if (requestCode == 12 || requestCode == 13) {

            try {
                computeCredits();
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            } catch (NoSuchAlgorithmException e) {
                e.printStackTrace();
            }
        }

        // A details screen opened from a notification in onCreate never sets selectedPosition, so
        // its result is dropped here before Integer.parseInt would receive null.
        if (requestCode == 0 && selectedPosition == null) {
            return;
        }

        if (requestCode == 0 && resultCode == RESULT_OK) {

            agentAdapter.getAgentAtIndex(Integer.parseInt(selectedPosition)).setBlocked("1");
            agentAdapter.notifyItemChanged(Integer.parseInt(selectedPosition));

        }

        // add favorite


        if (requestCode == 0 && resultCode == 8){
            agentAdapter.getAgentAtIndex(Integer.parseInt(selectedPosition)).setFavorite("1");
            agentAdapter.notifyItemChanged(Integer.parseInt(selectedPosition));
        }

        if (requestCode == 0 && resultCode == 7){
            agentAdapter.getAgentAtIndex(Integer.parseInt(selectedPosition)).setFavorite("0");
            agentAdapter.notifyItemChanged(Integer.parseInt(selectedPosition));
        }

        if (requestCode == 0 && resultCode  == 5){
            Log.e(Globals.logTag,"here in the on activity result the result code is 2");

            agentAdapter.removeitem(Integer.parseInt(selectedPosition));
        }

    }


    /**
     * Lighter sign-out than forceLogOut: only the credential and Globals.userId are cleared,
     * leaving the cached picture and minutes, before registering again and returning to
     * SplashActivity.
     */
    public void clearPref() throws UnsupportedEncodingException, NoSuchAlgorithmException {


        PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).edit()
                .putString("credential", "#failed#").apply();

        Globals.userId = "";

        getNWInfo(MainActivity.this);
        Intent intent = new Intent(MainActivity.this, SplashActivity.class);
        startActivity(intent);
    }


    /**
     * Hashes the text's ISO-8859-1 bytes with SHA-1 and returns 40 lowercase hex characters; each
     * request signature is this digest, and the two declared exceptions come from the algorithm
     * lookup and the charset name.
     */
    public static String SHA1(String text) throws NoSuchAlgorithmException, UnsupportedEncodingException {
        MessageDigest md = MessageDigest.getInstance("SHA-1");
        byte[] textBytes = text.getBytes("iso-8859-1");
        md.update(textBytes, 0, textBytes.length);
        byte[] sha1hash = md.digest();
        return convertToHex(sha1hash);
    }

    /**
     * Writes each byte as two hex digits, high nibble first; the do-while runs exactly twice per
     * byte. The mask after the unsigned shift removes sign extension, so byte 0xF0 (-16) gives f
     * then 0, and 0x3A gives 3 then a.
     */
    private static String convertToHex(byte[] data) {
        StringBuilder buf = new StringBuilder();
        for (byte aData : data) {
            int halfbyte = (aData >>> 4) & 0x0F;
            int two_halfs = 0;
            do {
                buf.append((0 <= halfbyte) && (halfbyte <= 9) ? (char) ('0' + halfbyte) : (char) ('a' + (halfbyte - 10)));
                halfbyte = aData & 0x0F;
            } while (two_halfs++ < 1);
        }
        return buf.toString();
    }

    @Override
    public void onBillingClientSetupFinished() {

    }

    @Override
    public void onPurchasesUpdated(List<Purchase> purchases) {
        for (Purchase purchase : purchases) {
        }
    }

    @Override
    public void onConsumeFinished(String token, int result) {

    }


    /**
     * When a rationale is due, it only shows a toast and does not request; otherwise it asks the
     * system for the single permission with the given code. Nothing happens if the permission is
     * already granted.
     */
    private void requestPermissions(String permission, int code) {
        if (ContextCompat.checkSelfPermission(
                this, permission) != PackageManager.PERMISSION_GRANTED) {
            if (ActivityCompat.shouldShowRequestPermissionRationale(this, permission)) {
                Toast.makeText(this, "Granting permission is necessary!", Toast.LENGTH_LONG).show();
            } else {
                ActivityCompat.requestPermissions(this, new String[]{permission}, code);
            }
        }
    }

    /**
     * Button variant of sendEmail(MenuItem), building the same chooser.
     */
    public void sendEmail(View v) {

        // need to choose an intent to mail.
        Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.fromParts(
                "mailto", "contact@mail.example", null));
        intent.putExtra(Intent.EXTRA_TEXT, "");
        intent.putExtra(Intent.EXTRA_SUBJECT, "");
        startActivity(Intent.createChooser(intent,
                getResources().getString(R.string.chooseemailckient)));
    }

    public void openMatchActivity(View v) {

        Intent intent = new Intent(MainActivity.this, RandomCallActivity.class);
        startActivity(intent);
    }

    /**
     * Long toast with the given text; startSipCall's listener uses it when a call ends.
     */
    public void updateStatus(String status) {
        Toast.makeText(MainActivity.this, status, Toast.LENGTH_LONG).show();
    }

    public void openMainList(View v) {

    }

    public void openRemovedProfile(View view) {
        Intent intent = new Intent(MainActivity.this, HiddenAgentsActivity.class);
        startActivity(intent);
    }

    public void openFavoriteProfiles(View view) {
        Intent intent = new Intent(MainActivity.this, FavoriteAgentsActivity.class);
        startActivity(intent);
    }


    public void openMyProfile(View view) {
        Intent intent = new Intent(MainActivity.this, MyProfileActivity.class);
        startActivity(intent);
    }

    @Override
    protected void onDestroy() {
        Log.e(Globals.logTag, "inside the ondestroy");
        super.onDestroy();
    }

    /**
     * The body is empty and super is not called, so the back button does not close this screen.
     */
    @Override
    public void onBackPressed() {


    }


    @Override
    protected void onStop() {
        closeLocalProfile();
        Log.e(Globals.logTag, "inside the stop");
        super.onStop();
    }


    public void closeLocalProfile() {


    }

    /**
     * Unregisters the receiver added in onResume, so balance and notification broadcasts are not
     * handled while another screen is in front.
     */
    @Override
    protected void onPause() {
        isLaunched = true;
        closeLocalProfile();

        LocalBroadcastManager.getInstance(this).unregisterReceiver(mRegistrationBroadcastReceiver);
        super.onPause();

    }
}
