/*
 * Shows the user's hidden agents in a list and lets the user show one again, while keeping the
 * minutes balance and profile picture on screen up to date. onCreate first draws cached minutes
 * and the cached picture link from default shared preferences. It then starts three asynchronous
 * OkHttp posts: profile picture, credits, and the first page of hidden agents. Each callback runs
 * on OkHttp's thread and hands view changes back through runOnUiThread. Four of the requests are
 * signed with userid, Firebase token and date headers plus a SHA-1 signature over those same
 * values and a fixed string. A 204 from the picture call triggers forceLogOut, which wipes the
 * cached session, registers the device again and opens the splash screen.
 */
package com.evlaren.club;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.PopupMenu;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.app.NotificationCompat;
import androidx.core.graphics.drawable.RoundedBitmapDrawable;
import androidx.core.graphics.drawable.RoundedBitmapDrawableFactory;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.BitmapImageViewTarget;
import com.google.firebase.iid.FirebaseInstanceId;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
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

public class HiddenAgentsActivity extends Activity {

    /**
     * Formats the "date" header and the date part of every signature, so both use the same pattern
     * and US digits whatever the device locale is.
     */
    DateFormat dateFormat = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss", Locale.US);
    /**
     * BASIC level logs only the request and response lines with their codes and sizes, not headers
     * or bodies.
     */
    HttpLoggingInterceptor logging = new HttpLoggingInterceptor().setLevel(HttpLoggingInterceptor.Level.BASIC);
    /**
     * Every call in this screen goes through this one client: 200-second connect, read and write
     * timeouts, and no automatic retry when a connection fails.
     */
    OkHttpClient client = new OkHttpClient.Builder()
            .connectTimeout(200, TimeUnit.SECONDS)
            .readTimeout(200, TimeUnit.SECONDS)
            .writeTimeout(200, TimeUnit.SECONDS)
            .retryOnConnectionFailure(false)
            .addInterceptor(logging)
            .build();
    /**
     * Created in onCreate and registered only between onResume and onPause, so pushes that arrive
     * while the screen is paused are not handled here.
     */
    private BroadcastReceiver mRegistrationBroadcastReceiver;

    RecyclerView rvAgents;
    AgentAdapter agentAdapter;
    ArrayList<Agent> agentAdapterList;

    TextView minutesNumber;
    TextView noHidden;
    TextView hiddenText;
    ImageView hiddenIcon;

    ImageView profileImageIV;

    /**
     * Row index of the agent last sent to the show endpoint; showSuccess removes this index from
     * the adapter when the server answers 200.
     */
    int selectedPosition;

    FrameLayout loader;

    /**
     * Chosen once in onCreate and used for every minutes value shown on screen.
     */
    NumberFormat nf ;
    /**
     * Filled from the "subscribed" field of the credits response. It stays 0 until that response
     * arrives, so the purchase button opens in "subscribe" mode before then.
     */
    int isSubscription;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_hidden_agents);
        hiddenIcon = (ImageView) findViewById(R.id.hidden_icon);
        hiddenText = (TextView)findViewById(R.id.hidden);
        hiddenIcon.setImageResource(R.drawable.removedicongray);
        hiddenText.setTextColor(Color.WHITE);
        // The check compares the language's display name, so only an English display name picks
        // the en locale; every other language gets the ar one.
        if(Locale.getDefault().getDisplayLanguage().equals("English"))
        {
            nf = NumberFormat.getInstance(new Locale("en", "en_USA"));
        }else
        {
            nf = NumberFormat.getInstance(new Locale("ar", "ar_SA"));

        }
        // Grouping is off, so 1500 minutes prints as 1500 rather than 1,500.
        nf.setGroupingUsed(false);

        profileImageIV = (ImageView)findViewById(R.id.delete);

        // "noValue" is also what forceLogOut writes, so a logged-out user gets no picture load
        // here.
        String avatarLink = PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).getString("profileImage","noValue");

        if (!avatarLink.equals("noValue")) {
            setProfilePicture(avatarLink);
        }

        try {
            // Runs even when a cached link was drawn above, so a newer link from the server
            // replaces the cached image once it arrives.
            getProfilePicture();

        } catch (UnsupportedEncodingException e){
            e.printStackTrace();
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }

        mRegistrationBroadcastReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                Log.e("ninos-----here in the on receive in mainactivity line 243==========", "---------");
                Log.e("ninos--", "here in main activity in push notification line 208");
                // 129 is only the fallback when the intent carries no "type"; any value other than
                // 9, including the fallback, goes to the notification branch.
                int notificationType = intent.getIntExtra("type", 129);
                if (notificationType == 9) {
                    // "minutesUsable" must be a plain integer string here; unlike the preference
                    // path, no decimal part is stripped, so a value like "12.5" throws
                    // NumberFormatException.
                    minutesNumber.setText(nf.format(Integer.parseInt(intent.getStringExtra("minutesUsable"))));
                    PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).edit().putString("minutes",intent.getStringExtra("minutesUsable")).apply();
                } else {
                    NotificationUtils notificationUtils = new NotificationUtils(context);
                    NotificationCompat.Builder nb = notificationUtils.customizedNotification(context, intent);
                    NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
                    // Every push uses notification id 1, so each new one replaces the one already
                    // shown instead of stacking.
                    notificationManager.notify(1, nb.build());
                }
            }
        };

        Log.e("ninos-- here in the oncreate of hiddenAgentsActivity-------","------");
        rvAgents = (RecyclerView) findViewById(R.id.appRecyclerView);
        noHidden = (TextView)findViewById(R.id.noHidden);
        loader = (FrameLayout) findViewById(R.id.loadingPanel);
        // The loader stays visible until agentHidden's callback shows the list, shows the empty
        // message, or fails.
        loader.setVisibility(View.VISIBLE);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
        rvAgents.setLayoutManager(linearLayoutManager);
        rvAgents.setHasFixedSize(true);
        rvAgents.setItemViewCacheSize(20);
        rvAgents.setDrawingCacheEnabled(true);
        rvAgents.setDrawingCacheQuality(View.DRAWING_CACHE_QUALITY_HIGH);
        LinearLayoutManager lManager = new LinearLayoutManager(this);
        rvAgents.setLayoutManager(lManager);

        minutesNumber = (TextView) findViewById(R.id.minutes_number);
        String minutes = PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).getString("minutes", "0");
        // Minutes are stored as a Double string such as "45.0" by computeCredits, so the fraction
        // is cut off before parsing: "45.0" becomes "45" and is shown as 45.
        if(minutes.contains("."))
        {
            minutes = minutes.substring(0,minutes.indexOf("."));
        }
        minutesNumber.setText(nf.format(Integer.parseInt(minutes)));
        try {
            computeCredits();
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }

        agentAdapter = new AgentAdapter(this);
        rvAgents.setAdapter(agentAdapter);
        // Scrolls using the size of the shared global list, which at this point still holds
        // whatever an earlier load left in it.
        rvAgents.getLayoutManager().scrollToPosition(Globals.globalAgentList.size() - 20);

        try {
            // Pages are requested as strings; "1" is the first page, and later pages come in
            // through loadMore.
            agentHidden("1");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
    }

    /**
     * Called on the UI thread once a page has arrived; it hands the list to the adapter, hides the
     * loader and reveals the list.
     */
    public void setHiddenAgentRecycler(ArrayList<Agent> updatedTimeListGlobal){
        this.agentAdapterList = updatedTimeListGlobal;
        agentAdapter.addList(agentAdapterList);
        loader.setVisibility(View.GONE);
        rvAgents.setVisibility(View.VISIBLE);
    }

    /**
     * Fetches the next page through the same request and callback as the first page.
     */
    public void loadMore(String page) throws UnsupportedEncodingException, NoSuchAlgorithmException {
        agentHidden(page);
    }

    /**
     * The row index is stored after the request is enqueued. When this runs on the UI thread, the
     * success runnable posted by the callback cannot run until this method returns, so showSuccess
     * still sees the new index.
     */
    public void showAgent(String AgentId,int pos) throws UnsupportedEncodingException, NoSuchAlgorithmException {
        String path = "v1/Agents/Show";
        agentHide(AgentId, path);
        selectedPosition = pos;
    }

    /**
     * Runs on the UI thread after a 200 from the show endpoint. It removes the stored row, and
     * when that leaves the adapter empty it swaps the list for the empty message.
     */
    public void showSuccess() {
        String ShowSuccess = getResources().getString(R.string.userreadded);
        Toast.makeText(this, ShowSuccess, Toast.LENGTH_SHORT).show();
        Log.e("ninos----","the selected position deleted is ====="+selectedPosition);
        agentAdapter.removeitem(selectedPosition);
        if(agentAdapter.getItemCount()==0){
            noHidden.setVisibility(View.VISIBLE);
            rvAgents.setVisibility(View.GONE);
        }
    }

    public void showMenuPopup(View v) {
        PopupMenu popup = new PopupMenu(this, v);
        MenuInflater inflater = popup.getMenuInflater();
        inflater.inflate(R.menu.menu_hidden_agent, popup.getMenu());
        popup.show();
    }

    /**
     * Request code 12 is what onActivityResult checks to refresh credits after the purchase screen
     * closes.
     */
    public void openPurchaseActivity(String minutesString){
        Intent purchasePage = new Intent(HiddenAgentsActivity.this, PurchaseActivity.class);
        purchasePage.putExtra("minutes",minutesString);
        startActivityForResult(purchasePage,12);
    }

    /**
     * Tells the purchase screen which mode to open in: "subscribe" while isSubscription is 0,
     * otherwise "yes".
     */
    public void openPurchaseActivity(View v){
        Intent purchasePage = new Intent(HiddenAgentsActivity.this, PurchaseActivity.class);
        if(isSubscription==0) {
            purchasePage.putExtra("minutes", "subscribe");
        } else {
            purchasePage.putExtra("minutes", "yes");
        }
        startActivityForResult(purchasePage,12);
    }

    /**
     * Methods taking a MenuItem have the signature that a menu item's onClick attribute requires;
     * the View overloads further down start the same screens from buttons.
     */
    public void openMyProfile(MenuItem item) {
        Intent goToMyProfile = new Intent(HiddenAgentsActivity.this, MyProfileActivity.class);
        startActivity(goToMyProfile);
    }

    public void openMainList(MenuItem item) {
        Intent goToMainList = new Intent(HiddenAgentsActivity.this, MainActivity.class);
        startActivity(goToMainList);
    }

    public void openFavoriteProfiles(MenuItem item) {
        Intent goToFavoriteProfiles = new Intent(HiddenAgentsActivity.this, FavoriteAgentsActivity.class);
        startActivity(goToFavoriteProfiles);
    }

    public void openRemovedProfile(View v) {

    }
    public void openConditions(MenuItem item) {
        Intent goToConditions = new Intent(HiddenAgentsActivity.this, ConditionsTerms.class);
        startActivity(goToConditions);

    }

    public void openPrivacy(MenuItem item) {
        Intent goToPrivacy = new Intent(HiddenAgentsActivity.this, Privacy.class);
        startActivity(goToPrivacy);

    }

    /**
     * ACTION_SENDTO with a mailto Uri limits the handlers to email apps, and the chooser lets the
     * user pick one each time.
     */
    public void sendEmail(MenuItem item) {
        Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.fromParts(
                "mailto", "support@mail.example", null));
        intent.putExtra(Intent.EXTRA_TEXT, "");
        intent.putExtra(Intent.EXTRA_SUBJECT, "");
        String chooseTitle = getResources().getString(R.string.chooseemailckient);
        Intent chooser = Intent.createChooser(intent, chooseTitle);
        startActivity(chooser);
    }

    /*
        AGENT HIDDEN AND SHOW SECTION
     */
    public void agentHidden(String page) throws UnsupportedEncodingException, NoSuchAlgorithmException {
        // One Calendar instant is formatted for both the signature and the date header, so the two
        // strings match even if the clock ticks between the two format calls.
        Calendar c = Calendar.getInstance();
        String userId = PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).getString("UserId", "#noUserId#");
        // Signature input is user id, Firebase token, a fixed string and the formatted date, all
        // concatenated. A null token shows up as "null" both here and in the token header, since
        // String.valueOf and concatenation give the same text.
        String globalSignature = userId + FirebaseInstanceId.getInstance().getToken() + "d@rd@ch0" + dateFormat.format(c.getTime());

        FormBody requestBody = new FormBody.Builder()
                .add("UserId", userId)
                .add("Page", page)
                .build();

        Request request = new Request.Builder()
                .addHeader("Connection", "Keep-Alive")
                .addHeader("Accept", "application/json")
                .addHeader("userid", userId)
                .addHeader("token", String.valueOf(FirebaseInstanceId.getInstance().getToken()))
                .addHeader("date", dateFormat.format(c.getTime()))
                .addHeader("signature", SHA1(globalSignature))
                .url((Globals.link) + "v1/Agents/GetHidden")
                .post(requestBody)
                .build();

        // Asynchronous call; the callbacks run on OkHttp's thread, so every view change inside
        // them goes through runOnUiThread.
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                Log.e("ninos--","in onfailure of agentsummary");
                e.printStackTrace();
                runOnUiThread(() -> loader.setVisibility(View.GONE));


            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                ResponseBody myResponse = response.body();
                try {
                    // A failed status is only logged; the body is still parsed. A body that is not
                    // a JSON array lands in the JSONException branch, which hides the loader.
                    if (!response.isSuccessful())
                        Log.e("ninos--", "in the response in agentsummary is not successfull");

                    final String jsonStrg = myResponse.string();

                    JSONArray arr = new JSONArray(jsonStrg);
                    if (arr.length() > 0) {
                        // The shared global list is replaced before Agent.createAgentList is given
                        // the array, and that global list is then what the recycler receives.
                        Globals.globalAgentList = new ArrayList<>();
                        Agent.createAgentList(arr);
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                Log.e("ninos--","in the agentsummary set recycler");
                                setHiddenAgentRecycler(Globals.globalAgentList);
                            }
                        });
                    } else {
                        // An empty array shows the empty message only when nothing is listed yet,
                        // so an empty later page leaves the rows already loaded in place.
                        if(agentAdapter.getItemCount()==0) {
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    noHidden.setVisibility(View.VISIBLE);
                                    loader.setVisibility(View.GONE);
                                }
                            });

                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    runOnUiThread(() -> loader.setVisibility(View.GONE));
                } finally {
                    // The body is closed in finally so the connection is released on every path,
                    // including parse errors.
                    if (myResponse != null) {
                        myResponse.close();
                    }

                }
            }
        });
    }

    /**
     * Shared by any agent action whose endpoint takes only "Agentid"; the caller passes the path.
     * showAgent uses it with v1/Agents/Show.
     */
    public void agentHide(String AgentId, String path) throws UnsupportedEncodingException, NoSuchAlgorithmException {
        Calendar c = Calendar.getInstance();
        String userId = PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).getString("UserId", "#noUserId#");
        String signatureString = userId + FirebaseInstanceId.getInstance().getToken() + "d@rd@ch0" + dateFormat.format(c.getTime());

        FormBody requestBody = new FormBody.Builder()
                .add("Agentid", AgentId)
                .build();

        Request request = new Request.Builder()
                .addHeader("Connection", "Keep-Alive")
                .addHeader("Accept", "application/json")
                .addHeader("userid", userId)
                .addHeader("token", String.valueOf(FirebaseInstanceId.getInstance().getToken()))
                .addHeader("date", dateFormat.format(c.getTime()))
                .addHeader("signature", SHA1(signatureString))
                .url((Globals.link) + path)
                .post(requestBody)
                .build();

        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // Failure is only logged: the row stays and no message is shown.
                Log.e("ninos--", "in onfailure of agentunblock");
                e.printStackTrace();


            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                ResponseBody myResponse = response.body();
                try {
                    if (!response.isSuccessful())
                        Log.e("ninos--", "in the response in agentblock in agent details is not successfull");

                    // Only an exact 200 removes the row; other 2xx codes are logged but change
                    // nothing on screen.
                    if (response.code() == 200) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                showSuccess();
                            }
                        });

                    }
                    Log.e("ninos--", "the response message code agentblock in agent details is ========" + response.code());
                    Log.e("ninos--", "the response message agentblock in agent details is ========" + response.message());
                }finally {
                    if (myResponse != null) {
                        myResponse.close();
                    }
                }
            }
        });
    }

    /*
        REQUEST SIGNATURE SECTION
     */
    public static String SHA1(String text) throws NoSuchAlgorithmException, UnsupportedEncodingException  {
        MessageDigest md = MessageDigest.getInstance("SHA-1");
        md.update(text.getBytes("iso-8859-1"), 0, text.length());
        byte[] sha1hash = md.digest();
        String hexString = convertToHex(sha1hash);
        return hexString;
    }

    // lowercase hex string, two characters per byte
    private static String convertToHex(byte[] data) {
        StringBuilder buf = new StringBuilder();
        for (byte aData : data) {
            // The byte is sign-extended to int before the shift, but masking with 0x0F keeps only
            // the high nibble. For -91 (0xA5), 0xFFFFFFA5 >>> 4 & 0x0F is 0xA.
            int halfbyte = (aData >>> 4) & 0x0F;
            int two_halfs = 0;
            // The loop body runs twice per byte: two_halfs is 0 and then 1. The second pass reuses
            // the low nibble set at the end of the first pass.
            do {
                buf.append((0 <= halfbyte) && (halfbyte <= 9) ? (char) ('0' + halfbyte) : (char) ('a' + (halfbyte - 10)));
                halfbyte = aData & 0x0F;
            } while (two_halfs++ < 1);
        }
        return buf.toString();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Credits are refreshed whenever the purchase screen returns, whatever resultCode it
        // reports, so minutes bought there show up here.
        if (requestCode == 12) {
            Log.e("ninos==","here in the activity result 12");
            try {
                computeCredits();
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            } catch (NoSuchAlgorithmException e) {
                e.printStackTrace();
            }
        }
    }

    //Get profile picture
    public void getProfilePicture() throws UnsupportedEncodingException, NoSuchAlgorithmException {

        Calendar c = Calendar.getInstance();
        String userId = PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).getString("UserId", "#noUserId#");
        String globalSignature = userId + FirebaseInstanceId.getInstance().getToken() + "d@rd@ch0" + dateFormat.format(c.getTime());

        // The post has an empty body; the user is identified only by the signed headers.
        RequestBody requestBody = RequestBody.create(null, new byte[0]);

        Request request = new Request.Builder()
                .addHeader("Connection", "Keep-Alive")
                .addHeader("Accept", "application/json")
                .addHeader("userid", userId)
                .addHeader("token", String.valueOf(FirebaseInstanceId.getInstance().getToken()))
                .addHeader("date", dateFormat.format(c.getTime()))
                .addHeader("signature", SHA1(globalSignature))
                .url((Globals.link) + "v1/users/GetProfilePicture")
                .post(requestBody)
                .build();

        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                Log.e("ninos--", "in onfailure of get profile picture");
                e.printStackTrace();
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                ResponseBody myResponse = response.body();
                try {
                    if (!response.isSuccessful())
                        Log.e("ninos--", "in the response in get profile picture is not successfull");
                    // On 200 the raw body text is both the cached link and the image source. It is
                    // cached even when empty, and only a non-empty body is loaded.
                    if (response.code() == 200) {
                        final String jsonStrg = myResponse.string();
                        PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).edit().putString("profileImage", jsonStrg).apply();
                        Log.e("ninos--", "the response get profile picture is ========" + jsonStrg);

                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                if(!jsonStrg.equals("")) {
                                    setProfilePicture(jsonStrg);
                                }
                            }
                        });

                    } else if (response.code() == 204) {
                        Log.e("ninos--", "the response message code profile picture is ========" + response.code());
                        Log.e("ninos--", "the response message profile picture is ========" + response.message());
                        forceLogOut();
                    }

                } catch (NoSuchAlgorithmException e) {
                    e.printStackTrace();
                } finally {
                    if (myResponse != null) {
                        myResponse.close();
                    }
                }
            }
        });
    }

    /**
     * Glide decodes the link into a bitmap center-cropped to the view, and the overridden
     * setResource wraps it in a circular drawable before showing it.
     */
    public void setProfilePicture(String link){
        Glide.with(profileImageIV.getContext())
                .asBitmap()
                .apply(new RequestOptions()
                        .centerCrop())
                .load(link)
                .into(new BitmapImageViewTarget(profileImageIV) {
                    @Override
                    protected void setResource(Bitmap resource) {
                        RoundedBitmapDrawable circularBitmapDrawable =
                                RoundedBitmapDrawableFactory.create(profileImageIV.getContext().getResources(), resource);
                        circularBitmapDrawable.setCircular(true);
                        profileImageIV.setImageDrawable(circularBitmapDrawable);
                    }
                });

    }

    //clear the local session, register the device again and go back to the splash screen
    public void forceLogOut() throws UnsupportedEncodingException, NoSuchAlgorithmException {

        FacebookAnalyticsHelper.logFacebookAppEvent(this, "fb_log_out");
        PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).edit().putString("credential", "#failed#").apply();
        PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).edit().putString("profileImage", "noValue").apply();
        PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).edit().putString("minutes", "0").apply();
        Globals.userId="";

        // Starts the asynchronous number lookup and device registration before the splash screen
        // opens; their results land in preferences and Globals whenever they arrive.
        getNWInfo(this);

        Intent i = new Intent(this, SplashActivity.class);
        startActivity(i);
    }

    //Network operator information
    private void getNWInfo(Context context) throws UnsupportedEncodingException, NoSuchAlgorithmException {
        TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        String networkOperator = telephonyManager.getNetworkOperator();
        int mcc = 0;
        int mnc = 0;
        // The operator string is the MCC followed by the MNC. For "310260", mcc becomes 310 and
        // mnc becomes 260. An empty string leaves both at 0.
        if (networkOperator != null && networkOperator.length() > 0) {
            mcc = Integer.parseInt(networkOperator.substring(0, 3));
            mnc = Integer.parseInt(networkOperator.substring(3));
        }
        String networkName = telephonyManager.getNetworkOperatorName();

        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        String NWtype = "";
        // The try catches any exception thrown here, for example a NullPointerException from
        // getActiveNetworkInfo() when there is no active network.
        try {
            if (cm.getActiveNetworkInfo().getTypeName().equals("MOBILE")) {
                NWtype = cm.getActiveNetworkInfo().getTypeName();
            } else if (cm.getActiveNetworkInfo().getTypeName().equals("WIFI")) {
                NWtype = cm.getActiveNetworkInfo().getTypeName();
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

        // Arguments go in as network code first and then country code, matching getNumber's
        // parameter order.
        getNumber(Integer.toString(mnc),Integer.toString(mcc));

        // The display country is the localized country name, while the store country is the ISO
        // country code from the same configuration locale.
        String deviceCountry = getApplicationContext().getResources().getConfiguration().locale.getDisplayCountry();
        String storeCountry = getApplicationContext().getResources().getConfiguration().locale.getCountry();
        String token = String.valueOf(FirebaseInstanceId.getInstance().getToken());
        String phonelanguage = Locale.getDefault().getLanguage();
        String deviceType = "Android";

        agentRegistration(deviceCountry, storeCountry, token, networkName, String.valueOf(mnc), String.valueOf(mcc), phonelanguage, deviceType);
    }

    /**
     * Sends the network codes as query parameters with an empty body and no signed headers, and
     * asks for text/xml.
     */
    public void getNumber(String NetworkCode,String NetworkCountryCode){
        RequestBody requestBody = RequestBody.create(null, new byte[0]);

        Request request = new Request.Builder()
                .addHeader("Accept", "text/xml")
                .url((Globals.link) + "v1/Number/Get?GSMNetworkCountry="+NetworkCountryCode+"&GSMNetworkID="+NetworkCode)
                .post(requestBody)
                .build();

        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                Log.e("ninos--", "in the onfailure in getnumber");
                e.printStackTrace();
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                ResponseBody myResponse = response.body();
                try {
                    if (!response.isSuccessful()) {
                        Log.e("ninos--", "in the response in getnumber is not successfull");
                        // An early return still runs the finally block, so the body is closed.
                        return;
                    }

                    String responseNumber = myResponse.string();
                    Log.e("ninos--", "the message in getnumber is ========" + responseNumber);
                    // A body containing "inapp" only sets the inApp preference; any other body is
                    // stored whole in Globals.number.
                    if(responseNumber.contains("inapp")){
                        Log.e("ninos--", "here in the in app preferences");
                        PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).edit().putString("inApp", "inapp").apply();
                    }else{
                        Globals.number = responseNumber;
                    }
                    Log.e("ninos--", "the message getnumber is ========" + response.message());
                    Log.e("ninos--", "the getnumber is ========" + response.code());
                }finally {
                    if (myResponse != null) {
                        myResponse.close();
                    }
                }
            }
        });
    }

    /*
        Registers the device on the server and stores the returned user id
     */
    public void agentRegistration(String deviceCountry, String storeCountry, String token, String networkName, String NetworkCode, String NetworkCountryCode, String phonelanguage, String deviceType) {


        FormBody requestBody = new FormBody.Builder()
                .add("Token", token)
                .add("GSMNetworkName", networkName)
                .add("GSMNetworkID", NetworkCode)
                .add("GSMNetworkCountry", NetworkCountryCode)
                .add("phonelanguage", phonelanguage)
                .add("PhoneNumber", "0321")
                .add("DeviceCountry", deviceCountry)
                .add("StoreCountry", storeCountry)
                .add("NickName", "")
                .add("DeviceType", deviceType)
                .build();

        Request request = new Request.Builder()
                .url((Globals.link) + "v1/Users/Register")
                .post(requestBody)
                .build();

        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                Log.e("ninos--", "in onfailure of agentRegistration in main activity");
                e.printStackTrace();
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                ResponseBody myResponse = response.body();
                try {
                    if (!response.isSuccessful())
                        Log.e("ninos--", "in the response in agentRegistration in mainactivity is not successfull");

                    // Only a 200 with a JSON object holding "UserId" updates both the preference
                    // and Globals.userId; a missing key throws JSONException, which is caught and
                    // changes nothing.
                    if (response.code() == 200) {

                        final String jsonStrg = myResponse.string();
                        JSONObject responseJSON = new JSONObject(jsonStrg);
                        PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).edit().putString("UserId",responseJSON.getString("UserId")).apply();
                        Globals.userId=responseJSON.getString("UserId");

                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }finally {
                    if (myResponse != null) {
                        myResponse.close();
                    }
                }
            }
        });
    }


    //Compute credits
    public void computeCredits() throws UnsupportedEncodingException, NoSuchAlgorithmException {

        // The request is signed the same way as the other authenticated calls and has an empty
        // body.
        Calendar c = Calendar.getInstance();
        String userId = PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).getString("UserId", "#noUserId#");
        String globalSignature = userId + FirebaseInstanceId.getInstance().getToken() + "d@rd@ch0" + dateFormat.format(c.getTime());

        RequestBody requestBody = RequestBody.create(null, new byte[0]);

        Request request = new Request.Builder()
                .addHeader("Connection", "Keep-Alive")
                .addHeader("Accept", "application/json")
                .addHeader("userid", userId)
                .addHeader("token", String.valueOf(FirebaseInstanceId.getInstance().getToken()))
                .addHeader("date", dateFormat.format(c.getTime()))
                .addHeader("signature", SHA1(globalSignature))
                .url((Globals.link) + "v1/Stores/ComputeCredits")
                .post(requestBody)
                .build();

        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                Log.e("ninos--", "in onfailure of computecredits");
                e.printStackTrace();


            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                ResponseBody myResponse = response.body();
                try {
                    if (!response.isSuccessful())
                        Log.e("ninos--", "in the response in compute credits is not successfull");
                    if (response.code() == 200) {
                        String jsonStrg = myResponse.string();
                        Log.e("ninos--", "the response computecredits is ========" + jsonStrg);
                        JSONObject minutesJSON = new JSONObject(jsonStrg);

                        String status = minutesJSON.getString("status");
                        // getDouble, getString and getInt throw JSONException when a key is
                        // missing, which skips the preference write and the display update.
                        final Double minutes = minutesJSON.getDouble("newminutes");
                        int subscribed = minutesJSON.getInt("subscribed");
                        isSubscription = subscribed;
                        // Double.toString gives strings like "45.0", which is why every reader
                        // strips from the dot before Integer.parseInt.
                        PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).edit().putString("minutes",minutes.toString()).apply();

                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // The value is read back from preferences on the UI thread instead
                                // of being captured from the response, so the screen shows
                                // whatever is stored last.
                                String minutes = PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).getString("minutes", "0");
                                if(minutes.contains(".")){
                                    minutes = minutes.substring(0,minutes.indexOf("."));
                                }
                                minutesNumber.setText(nf.format(Integer.parseInt(minutes)));
                            }
                        });


                        Log.e("ninos--", "the status in computecredits is ========" + minutesJSON.get("status"));
                        // get throws JSONException if "usableminutes" is absent; by then the
                        // display update has already been posted, so only these log lines are
                        // lost.
                        Log.e("ninos--", "the minutes in computecredits is ========" + minutesJSON.get("usableminutes"));
                    }
                    Log.e("ninos--", "the response message code computecredits is ========" + response.code());
                    Log.e("ninos--", "the response message computecredits is ========" + response.message());
                } catch (JSONException e) {
                    e.printStackTrace();
                }finally {
                    if (myResponse != null) {
                        myResponse.close();
                    }
                }
            }
        });
    }

    //send email to technical support
    public void sendEmail(View v) {
        Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.fromParts(
                "mailto", "support@mail.example", null));
        intent.putExtra(Intent.EXTRA_TEXT, "");
        intent.putExtra(Intent.EXTRA_SUBJECT, "");
        String chooseTitle = getResources().getString(R.string.chooseemailckient);
        Intent chooser = Intent.createChooser(intent, chooseTitle);
        startActivity(chooser);

    }
    //Open activity for random call
    public void openMatchActivity(View v) {
        Intent i = new Intent(this, RandomCallActivity.class);
        startActivity(i);
    }

    //Go to main list
    public void openMainList(View v){
        Intent i = new Intent(this,MainActivity.class);
        startActivity(i);
    }

    //Go to favorite profiles
    public void openFavoriteProfiles(View v){
        Intent i = new Intent(this,FavoriteAgentsActivity.class);
        startActivity(i);
    }

    //Go to my profile
    public void openMyProfile(View v){
        Intent i = new Intent(this,MyProfileActivity.class);
        startActivity(i);
    }

    /**
     * The same receiver is registered for two actions, and a single unregisterReceiver in onPause
     * removes it from both.
     */
    @Override
    protected void onResume() {
        super.onResume();
        LocalBroadcastManager.getInstance(this).registerReceiver(mRegistrationBroadcastReceiver,
                new IntentFilter("registrationComplete"));

        // register new push message receiver
        // by doing this, the activity will be notified each time a new message arrives
        LocalBroadcastManager.getInstance(this).registerReceiver(mRegistrationBroadcastReceiver,
                new IntentFilter("pushNotification"));

        // clear the notification area when the app is opened
        NotificationUtils.clearNotifications(getApplicationContext());
    }

    @Override
    protected void onPause() {
        // Unregistered before super.onPause so no broadcast reaches the views while the activity
        // is leaving the foreground.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(mRegistrationBroadcastReceiver);
        super.onPause();
    }
}
