/*
 * Shows the signed-in user's favorite agents in a paged list and lets the user open an agent's
 * profile, message the agent, or call the agent by phone or in-app voice. Each server request is a
 * signed OkHttp POST: the user id, the Firebase token and the request time are combined, hashed
 * with SHA1 and sent as headers. Responses arrive on OkHttp background threads, so view changes
 * are posted back with runOnUiThread. The fields selectedPosition, isSubscription and the agent id
 * field carry state from one request or screen result to the next. SharedPreferences keys such as
 * "UserId", "minutes" and "profileImage" cache server data so the screen can show values before
 * fresh responses arrive.
 */
package com.evlaren.club;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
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
import android.view.Window;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.PopupMenu;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.core.app.NotificationCompat;
import androidx.core.content.ContextCompat;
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
import java.net.URISyntaxException;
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

public class FavoriteAgentsActivity extends Activity {

    RecyclerView rvAgents;
    FrameLayout loader;
    /**
     * Formats whole minute counts for minutesNumber. It is set in onCreate before any update runs,
     * because both the broadcast receiver and the credit refresh use it.
     */
    NumberFormat nf;
    TextView minutesNumber,noFavorite;
    ArrayList<Agent> agentAdapterList;
    /**
     * Fixed to Locale.US so the date header and the date inside the signature use Western digits
     * and the same pattern whatever the device language is.
     */
    DateFormat dateFormat = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss", Locale.US);
    ImageView profileImageIV;
    ImageView favIcon;
    TextView favText;
    /**
     * Adapter position of the profile last opened with request code 0. onActivityResult removes
     * the row at this position.
     */
    int selectedPosition;
    /**
     * Starts at 0 and is overwritten by the "subscribed" value from every successful credit
     * refresh. 0 sends the user to the purchase screen in subscribe mode instead of starting a
     * call.
     */
    int isSubscription;
    AgentAdapter agentAdapter;
    /**
     * Agent id kept while the record-audio permission is pending, so the voice screen can still be
     * opened from onRequestPermissionsResult after the asynchronous grant.
     */
    String agentTwilioID;
    private BroadcastReceiver mRegistrationBroadcastReceiver;

    HttpLoggingInterceptor logging = new HttpLoggingInterceptor().setLevel(HttpLoggingInterceptor.Level.BASIC);
    /**
     * One client is shared by every request on this screen. Timeouts are 200 seconds, connection
     * failures are not retried, and the BASIC interceptor logs the request line and the response
     * status.
     */
    OkHttpClient client = new OkHttpClient.Builder()
            .connectTimeout(200, TimeUnit.SECONDS)
            .readTimeout(200, TimeUnit.SECONDS)
            .writeTimeout(200, TimeUnit.SECONDS)
            .retryOnConnectionFailure(false)
            .addInterceptor(logging)
            .build();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_favorite_agents);

        favIcon = (ImageView) findViewById(R.id.fav_icon);
        favText = (TextView) findViewById(R.id.fav);

        favIcon.setImageResource(R.drawable.favoriteicongray);
        favText.setTextColor(Color.WHITE);

        // getDisplayLanguage returns the language name in the default locale, so this matches only
        // when the device language is English shown in English. Every other language falls through
        // to the Arabic number format.
        if (Locale.getDefault().getDisplayLanguage().equals("English")){
            nf = NumberFormat.getInstance(new Locale("en", "en_USA"));//locale english

        }else{
            nf = NumberFormat.getInstance(new Locale("ar", "ar_SA"));
        }

        // Grouping is turned off so a count such as 1500 shows as "1500", not "1,500".
        nf.setGroupingUsed(false);

        profileImageIV = (ImageView) findViewById(R.id.delete);

        // "noValue" is the sentinel that forceLogOut writes back. Any other cached value is drawn
        // at once, before the network refresh below replaces it.
        String profileImage= PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).getString("profileImage","noValue");
        if (!profileImage.equals("noValue")) {
            setProfilePicture(profileImage);
        }


        // Asynchronous. Its response either redraws the picture or, on status 204, logs the user
        // out.
        try {
            getProfilePicture();
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }




        // Handles local broadcasts registered in onResume. Because registration happens after
        // onCreate, minutesNumber and nf are already set when this runs.
        mRegistrationBroadcastReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                Log.e("dbg-----here in the on receive in mainactivity line 243==========", "---------");
                Log.e("dbg--", "here in main activity in push notification line 208");
                // Without a "type" extra the default 129 is used, which takes the notification
                // branch.
                int type= intent.getIntExtra("type",129);
                if(type==9){
                    // "minutesUsable" must be an integer string here; a decimal such as "12.5"
                    // makes parseInt throw. The same raw string is also stored as the cached
                    // minutes.
                    minutesNumber.setText(nf.format(Integer.parseInt(intent.getStringExtra("minutesUsable"))));
                    PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).edit().putString("minutes",intent.getStringExtra("minutesUsable")).apply();
                }else{
                    NotificationUtils notificationUtils = new NotificationUtils(context);
                    NotificationCompat.Builder builder=notificationUtils.customizedNotification(context,intent);
                    NotificationManager notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
                    // Notification id 1 is reused for every push, so each new notification
                    // replaces the previous one in the tray.
                    notificationManager.notify(1, builder.build());
                }
            }
        };
        rvAgents = (RecyclerView) findViewById(R.id.appRecyclerView);
        noFavorite = (TextView) findViewById(R.id.noFavorite);
        loader = (FrameLayout) findViewById(R.id.loadingPanel);

        // The loader stays up until agentFavorites either fills the list or hides it on an empty,
        // failed or unreadable response.
        loader.setVisibility(View.VISIBLE);
        LinearLayoutManager manager = new LinearLayoutManager(this);
        rvAgents.setLayoutManager(manager);
        rvAgents.setItemViewCacheSize(20);
        rvAgents.setDrawingCacheEnabled(true);
        rvAgents.setDrawingCacheQuality(View.DRAWING_CACHE_QUALITY_HIGH);
        rvAgents.setHasFixedSize(true);
        rvAgents.setLayoutManager(new LinearLayoutManager(this));
        minutesNumber = (TextView) findViewById(R.id.minutes_number);

        // The cached minutes may be a Double's text, such as "30.0" written by computeCredits. The
        // fraction is cut at the dot before parseInt, so "30.0" becomes "30" and "7" stays "7".
        // With nothing stored, "0" is shown.
        String minutesString = PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).getString("minutes","0");
        String minutes="";
        if(minutesString.contains(".")){
            minutes = minutesString.substring(0, minutesString.indexOf("."));

        }else{
            minutes=minutesString;
        }
        minutesNumber.setText(nf.format(Integer.parseInt(minutes)));

        try {
            // Refreshes minutes and isSubscription from the server. Until this returns,
            // isSubscription keeps its default of 0.
            computeCredits();
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
        agentAdapter = new AgentAdapter(this);
        rvAgents.setAdapter(agentAdapter);
        // Scrolls using the size of the shared global list, which still holds whatever another
        // screen last stored there. The adapter has just been created and attached on the line
        // above.
        rvAgents.getLayoutManager().scrollToPosition(Globals.globalAgentList.size()-20);

        try {
            // Loads the first page. Further pages come through loadMore with the page number as
            // text.
            agentFavorites("1");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }


    }

    /**
     * Called on the UI thread with each page received. It keeps a reference to the list, passes it
     * to the adapter, and swaps the loader for the list.
     */
    public void setFavoriteAgentRecycler(ArrayList<Agent> agentList){
        this.agentAdapterList=agentList;
        agentAdapter.addList(agentList);
        loader.setVisibility(View.GONE);
        rvAgents.setVisibility(View.VISIBLE);

    }

    /**
     * Requests another page through the same signed call, so its rows arrive through
     * setFavoriteAgentRecycler like the first page.
     */
    public void loadMore(String page) throws UnsupportedEncodingException, NoSuchAlgorithmException {
        Log.e("dbg--", "here in the load more call");
        agentFavorites(page);
    }

    /**
     * The position is saved before the details screen opens because onActivityResult needs it to
     * drop the row when that screen returns a result code of RESULT_OK, 5 or 7.
     */
    public void OpenAgentProfile(final String agentID,int position) {
        selectedPosition=position;
        // Copies the adapter's current rows into the shared global list, so later changes to one
        // list do not change the other.
        Globals.globalAgentList = new ArrayList<>(agentAdapter.getAgentList());
        Log.e("dbg------the selected position is =========", Integer.toString(position));
        Intent previewIntent;
        previewIntent = new Intent(FavoriteAgentsActivity.this, AgentDetails.class);
        previewIntent.putExtra("id", agentID);
        previewIntent.putExtra("message", "#noMessage#");
        previewIntent.putExtra("UserId", agentID);
        previewIntent.putExtra("favorite", "1");
        // Request code 0 marks results from the agent details screen in onActivityResult.
        startActivityForResult(previewIntent, 0);
    }

    public void messageAgentOutside(String agentID){
        Intent previewIntent;
        previewIntent = new Intent(FavoriteAgentsActivity.this, MessageAgentActivity.class);
        previewIntent.putExtra("agentID",agentID);
        startActivity(previewIntent);
    }

    /**
     * The "inApp" preference chooses the path. With no value stored, the phone path runs:
     * agentCall reports the call to the server and dialNumber dials Globals.number. Any stored
     * value uses the in-app voice request instead.
     */
    public void callAgentOutside(String agentID) throws UnsupportedEncodingException, NoSuchAlgorithmException {

        String inApp= PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).getString("inApp","#noInApp#");
        Log.e("dbg--","the in app value is ==========="+inApp);
        // If CALL_PHONE is missing, askForPermission only shows the explanation dialog and
        // dialNumber returns without dialing. The call then starts from onRequestPermissionsResult
        // once the user grants the permission.
        if (inApp.equals("#noInApp#")) {
            askForPermission(Manifest.permission.CALL_PHONE, 1);

            agentCall(agentID);
            dialNumber( );
            FacebookAnalyticsHelper.logCallEvent(this);
        }else{
            twilioCall(agentID);
        }

    }

    /**
     * Does not request the permission itself. It shows the explanation dialog, and the request is
     * made when the dialog's confirm button is pressed.
     */
    private void askForPermission(String permission, Integer requestCode) {
        if (ContextCompat.checkSelfPermission(FavoriteAgentsActivity.this, permission) != PackageManager.PERMISSION_GRANTED) {
            askCallAlert().show();
        }
    }

    /**
     * Both branches request CALL_PHONE with request code 1. The user's answer arrives in
     * onRequestPermissionsResult under case 1.
     */
    private void askCallPermission() {
        if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.CALL_PHONE)) {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CALL_PHONE}, 1);
        } else {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CALL_PHONE}, 1);
        }
    }

    /**
     * If RECORD_AUDIO is already granted, the voice screen opens at once with request code 13.
     * Otherwise request code 2 is used and case 2 of onRequestPermissionsResult opens the screen
     * after the grant.
     */
    private void askForRecordPermission(String permission, Integer requestCode) {
        if (ContextCompat.checkSelfPermission(FavoriteAgentsActivity.this, permission) != PackageManager.PERMISSION_GRANTED) {
            if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.RECORD_AUDIO)) {
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.RECORD_AUDIO}, 2);
            } else {
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.RECORD_AUDIO}, 2);
            }
        } else {
            Log.e("dbg--- here in the else of ask for record permission", "-----");
            Intent previewIntent;
            previewIntent = new Intent(FavoriteAgentsActivity.this, VoiceActivity.class);
            previewIntent.putExtra("agentID", agentTwilioID);
            startActivityForResult(previewIntent,13);
        }
    }

    /**
     * The dialog cannot be cancelled, so the confirm button is the only way to close it, and
     * pressing it always triggers the permission request before dismissing.
     */
    private Dialog askCallAlert() {
        final Dialog dialog = new Dialog(FavoriteAgentsActivity.this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.call_alert_dialog);
        dialog.setCancelable(false);

        Button confirmButton = (Button) dialog.findViewById(R.id.confirm);
        final TextView description = (TextView) dialog.findViewById(R.id.description);


        // Only English and Arabic replace the description text. For any other language the dialog
        // keeps the text from its layout.
        if (this.getResources().getConfiguration().locale.getLanguage().equals("en")){
            description.setText(Globals.translationEnglish);
        }else if (this.getResources().getConfiguration().locale.getLanguage().equals("ar")){
            description.setText(Globals.translationArabic);
        }

        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                askCallPermission();
                dialog.dismiss();
            }
        });
        dialog.create();
        // Create the dialog object and return it
        return dialog;
    }

    /**
     * Runs after the system permission prompt. Code 1 dials Globals.number and code 2 opens the
     * voice screen. A denial in either case shows the same toast.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        Intent previewIntent;
        switch (requestCode) {
            case 1: {
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    Intent callIntent = new Intent(Intent.ACTION_CALL);
                    callIntent.setData(Uri.parse("tel:" + Globals.number));
                    // The permission is checked again right before the ACTION_CALL start, because
                    // startActivity with ACTION_CALL needs CALL_PHONE to be granted.
                    if (ActivityCompat.checkSelfPermission(this, android.Manifest.permission.CALL_PHONE) != PackageManager.PERMISSION_GRANTED) {
                        return;
                    }
                    startActivity(callIntent);

                } else {
                    runOnUiThread(new Runnable() {
                        public void run() {
                            Toast.makeText(getApplicationContext(), R.string.callpermission, Toast.LENGTH_LONG).show();
                        }
                    });

                }
                return;
            }
            // Opens the voice screen with the agent id saved by startTwilioCall. It uses request
            // code 13, so the credit refresh runs when the call screen closes.
            case 2: {
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    if (ActivityCompat.checkSelfPermission(this, Manifest.permission.RECORD_AUDIO) != PackageManager.PERMISSION_GRANTED) {
                        return;
                    }
                    previewIntent = new Intent(FavoriteAgentsActivity.this, VoiceActivity.class);
                    previewIntent.putExtra("agentID", agentTwilioID);
                    startActivityForResult(previewIntent, 13);

                } else {
                    runOnUiThread(new Runnable() {
                        public void run() {
                            Toast.makeText(getApplicationContext(), R.string.callpermission, Toast.LENGTH_LONG).show();
                        }
                    });
                }
            }
        }
    }
    /**
     * Dials the number most recently fetched by getNumber. If CALL_PHONE is not granted it returns
     * without doing anything, which leaves the call to the permission callback.
     */
    public void dialNumber( ) {

        Intent callIntent = new Intent(Intent.ACTION_CALL);
        callIntent.setData(Uri.parse("tel:" + Globals.number));
        if (callIntent.getData() != null) {
            callIntent.putExtra("urlHost", "http://" + Globals.number);
        } else
            callIntent.putExtra("message", rvAgents.toString());
        if (ActivityCompat.checkSelfPermission(this, android.Manifest.permission.CALL_PHONE) != PackageManager.PERMISSION_GRANTED) {
            return;
        }
        startActivity(callIntent);

    }

    public void showMenuPopup(View v) {
        PopupMenu popup = new PopupMenu(this, v);
        MenuInflater inflater = popup.getMenuInflater();
        inflater.inflate(R.menu.menu_favorite_agent, popup.getMenu());
        popup.show();
    }

    /**
     * Purchase mode follows isSubscription: 0 opens the screen with "subscribe", any other value
     * opens it with "yes". Request code 12 makes onActivityResult refresh credits when the user
     * returns.
     */
    public void openPurchaseActivity(View v){
        Intent previewIntent;
        previewIntent = new Intent(FavoriteAgentsActivity.this,PurchaseActivity.class);
        if(isSubscription==0) {
            previewIntent.putExtra("minutes","subscribe");
        }else{
            previewIntent.putExtra("minutes","yes");
        }
        startActivityForResult(previewIntent, 12);
    }

    public void openMyProfile(MenuItem item){
        Intent previewIntent;
        previewIntent=new Intent(FavoriteAgentsActivity.this,MyProfileActivity.class);
        startActivity(previewIntent);
    }
    public void openRemovedProfile(MenuItem item){
        Intent previewIntent;
        previewIntent=new Intent(FavoriteAgentsActivity.this,HiddenAgentsActivity.class);
        startActivity(previewIntent);

    }
    public void openMainList(MenuItem item){
        Intent previewIntent;
        previewIntent = new Intent(FavoriteAgentsActivity.this, MainActivity.class);

        startActivity(previewIntent);

    }

    public void openConditions(MenuItem item) {
        Intent previewIntent;
        previewIntent = new Intent(FavoriteAgentsActivity.this,ConditionsTerms.class);
        startActivity(previewIntent);
    }

    public void openPrivacy(MenuItem item) {
        Intent previewIntent;
        previewIntent = new Intent(FavoriteAgentsActivity.this,Privacy.class);
        startActivity(previewIntent);
    }

    public void sendEmail(MenuItem item) {
        Intent Email = new Intent(Intent.ACTION_SENDTO, Uri.fromParts(
                "mailto","info@contact.example", null));
        Email.putExtra(Intent.EXTRA_TEXT, "");
        Email.putExtra(Intent.EXTRA_SUBJECT, "");
        startActivity(Intent.createChooser(Email, getResources().getString(R.string.chooseemailckient)));
    }

    /**
     * Request codes 12 (purchase) and 13 (voice call) can both change the user's minutes, so both
     * trigger a credit refresh, whatever result code comes back.
     */
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        if(requestCode ==12||requestCode==13){
            Log.e("dbg--","here in the activity result 12 or 13");
            try {
                computeCredits();
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            } catch (NoSuchAlgorithmException e) {
                e.printStackTrace();
            }
        }


        // RESULT_OK from the details screen removes the saved row and animates its removal. Result
        // codes 7 and 5 below remove the same row but redraw the whole list.
        if(requestCode ==0&&resultCode==RESULT_OK){
            Log.e("dbg-- in the favorites agents activity in on activity results =============okkkkkkkkkkkkkkkk=======", "----------");
            agentAdapter.removeitem(selectedPosition);
            agentAdapter.notifyItemRemoved(selectedPosition);
        }

        if(requestCode ==0&&resultCode==7){
            Log.e("dbg-- in the favorites agents activity in on activity results =7=", "----------");
            agentAdapter.removeitem(selectedPosition);
            agentAdapter.notifyDataSetChanged();
        }
        if(requestCode ==0&&resultCode==5){
            Log.e("dbg-- in the favorites agents activity in on activity results =============5=======", "----------");
            agentAdapter.removeitem(selectedPosition);
            agentAdapter.notifyDataSetChanged();
        }

        // Runs after any result. Once the last favorite has been removed, the empty-state text
        // replaces the list.
        if(agentAdapter.getItemCount()==0){
            noFavorite.setVisibility(View.VISIBLE);
            rvAgents.setVisibility(View.GONE);
        }

    }

    /**
     * Reports a phone call to the given agent. The response is only logged, so the call started by
     * dialNumber does not depend on this request.
     */
    public void agentCall(final String agentID) throws UnsupportedEncodingException, NoSuchAlgorithmException {


        Calendar c = Calendar.getInstance();

        String userID = PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).getString("UserId", "#noUserId#");
        // The single Calendar instance formats the same time for the signature and for the date
        // header. Because the format has whole-second precision, both strings match, and the
        // header carries the exact value that was hashed.
        String signature = userID + FirebaseInstanceId.getInstance().getToken() + "SIGNATURE_SALT_PLACEHOLDER" + dateFormat.format(c.getTime());

        RequestBody formBody = new FormBody.Builder()
                .add("Agentid", agentID)
                .build();
        Request request = new Request.Builder()
                .addHeader("Connection", "Keep-Alive")
                .addHeader("Accept", "application/json")
                .addHeader("userid", userID)
                .addHeader("token", String.valueOf(FirebaseInstanceId.getInstance().getToken()))
                .addHeader("date", dateFormat.format(c.getTime()))
                .addHeader("signature", SHA1(signature))
                .url(Globals.link + "v1/Agents/Call")
                .post(formBody)
                .build();
        // enqueue runs the request on OkHttp's worker threads. This callback touches no views, so
        // it needs no runOnUiThread.
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {

                Log.e("dbg--", "in onfailure of agentcall");
                e.printStackTrace();
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {

                try (ResponseBody responseBody = response.body()) {
                    if (!response.isSuccessful()) {

                        Log.e("dbg--", "in the response in agentcall is not successfull");

                    }

                    Log.e("dbg--", "the response message code agentstatus is ========" + response.code());
                    Log.e("dbg--", "the response message agentstatus is ========" + response.message());

                }


            }
        });
    }

    /**
     * Asks the server whether an in-app voice call may start. The response decides between showing
     * the purchase screen and moving to the record-audio permission flow.
     */
    public void twilioCall(final String agentID) throws UnsupportedEncodingException, NoSuchAlgorithmException {


        Calendar c = Calendar.getInstance();

        String userID = PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).getString("UserId", "#noUserId#");
        String signature = userID + FirebaseInstanceId.getInstance().getToken() + "SIGNATURE_SALT_PLACEHOLDER" + dateFormat.format(c.getTime());

        // Sends the device language code, for example "en" or "ar", along with the agent id.
        RequestBody formBody = new FormBody.Builder()
                .add("Agentid", agentID)
                .add("lang", getResources().getConfiguration().locale.getLanguage())
                .build();
        Request request = new Request.Builder()
                .addHeader("Connection","Keep-Alive")
                .addHeader("Accept","application/json")
                .addHeader("userid", userID)
                .addHeader("token", String.valueOf(FirebaseInstanceId.getInstance().getToken()))
                .addHeader("date", dateFormat.format(c.getTime()))
                .addHeader("signature",SHA1(signature))
                .url(Globals.link + "v1/Twilio/Call")
                .post(formBody)
                .build();
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {

                Log.e("dbg--","in onfailure of twiliocall");
                e.printStackTrace();
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {

                try ( ResponseBody responseBody = response.body()) {
                    if(!response.isSuccessful()){

                        Log.e("dbg--", "in the response in twilio call is not successfull");

                    }

                    // Only status 200 is parsed. Any other status is logged below and no call or
                    // purchase screen starts.
                    if (response.code()==200){
                        JSONObject jTwilioObject ;
                        String mBody = responseBody.string();
                        jTwilioObject = new JSONObject(mBody);
                        // getDouble and getString throw JSONException when the key is missing. The
                        // catch below only logs it, and no call or purchase step follows.
                        Double minutes = jTwilioObject.getDouble("usableminutes");
                        String popup=jTwilioObject.getString("popup");
                        // A non-empty popup is shown as a toast on the UI thread. It is
                        // independent of the call decision that follows.
                        if(!popup.equals("")&&popup!=null){
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    displayMessage(popup);
                                }
                            });
                        }
                        // Subscription is checked before minutes. An unsubscribed user goes to the
                        // purchase screen with "subscribe", a subscribed user with exactly 0.0
                        // minutes goes to it with "no", and only a subscribed user with minutes
                        // left moves on to the record-audio step.
                        if (isSubscription==0){
                            openPurchaseActivity("subscribe");
                        }else{
                            if(minutes==0.0){
                                openPurchaseActivity("no");
                            }else{
                                startTwilioCall(agentID);
                            }
                        }
                        Log.e("dbg--","the response in twilio call is ========"+mBody);
                        Log.e("dbg--","the response in twilio call is ========"+jTwilioObject.getDouble("usableminutes "));
                    }
                    Log.e("dbg--","the response message code twiliocall is ========" + response.code());
                    Log.e("dbg--","the response message twilio call is ========"+ response.message());

                } catch (JSONException e) {
                    e.printStackTrace();
                } catch (URISyntaxException e) {
                    e.printStackTrace();
                }


            }
        });
    }
    public void displayMessage(String message){
        Toast.makeText(this, message,
                Toast.LENGTH_LONG).show();
    }
    /**
     * Fetches the user's current minutes and subscription flag. It runs in onCreate and after the
     * purchase and voice screens return, and it is the only place in this class that sets
     * isSubscription.
     */
    public void computeCredits() throws UnsupportedEncodingException, NoSuchAlgorithmException {


        Calendar c = Calendar.getInstance();

        String userID = PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).getString("UserId", "#noUserId#");
        String signature = userID + FirebaseInstanceId.getInstance().getToken() + "SIGNATURE_SALT_PLACEHOLDER" + dateFormat.format(c.getTime());

        // A zero-length body with no media type, because the request carries everything it needs
        // in its headers.
        RequestBody formBody = RequestBody.create(null, new byte[0]);
        Request request = new Request.Builder()
                .addHeader("Connection","Keep-Alive")
                .addHeader("Accept","application/json")
                .addHeader("userid", userID)
                .addHeader("token", String.valueOf(FirebaseInstanceId.getInstance().getToken()))
                .addHeader("date",dateFormat.format(c.getTime()))
                .addHeader("signature",SHA1(signature))
                .url(Globals.link + "v1/Stores/ComputeCredits")
                .post(formBody)
                .build();
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {

                Log.e("dbg--","in onfailure of computecredits");
                e.printStackTrace();
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {

                try ( ResponseBody responseBody = response.body()) {
                    if(!response.isSuccessful()){

                        Log.e("dbg--", "in the response in compute credits is not successfull");

                    }

                    if (response.code()==200){
                        JSONObject jComputeObject ;
                        String mBody = responseBody.string();
                        Log.e("dbg--","the response computecredits is ========"+ mBody);
                        jComputeObject = new JSONObject(mBody);
                        // The returned value is not used, but the call throws JSONException when
                        // "status" is missing, and that stops the response before minutes or
                        // subscription are updated.
                        jComputeObject.getString("status");
                        Double minutes=jComputeObject.getDouble("newminutes");
                        int subscribed=jComputeObject.getInt("subscribed");
                        // The field is written on the OkHttp thread and read on the UI thread by
                        // openPurchaseActivity and on later callbacks.
                        isSubscription=subscribed;
                        // Double.toString always produces a dotted form, such as 45.0 giving
                        // "45.0". The UI step below therefore trims at the dot before parsing.
                        PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).edit().putString("minutes", minutes.toString()).apply();
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {

                                // Reads back the value just saved instead of the local Double.
                                // This makes the display go through the same trimming as onCreate,
                                // so "45.0" shows as 45.
                                String minutesString = PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).getString("minutes","0");
                                String minutes="";
                                if(minutesString.contains(".")){
                                    minutes = minutesString.substring(0, minutesString.indexOf("."));

                                }else{
                                    minutes=minutesString;
                                }
                                minutesNumber.setText(nf.format(Integer.parseInt(minutes)));
                            }
                        });
                        Log.e("dbg--","the status in computecredits is ========"+ jComputeObject.get("status"));
                        Log.e("dbg--","the minutes in computecredits is ========"+ jComputeObject.get("usableminutes"));

                    }
                    Log.e("dbg--", "the response message code computecredits is ========" + response.code());
                    Log.e("dbg--", "the response message computecredits is ========" + response.message());

                } catch (JSONException e) {
                    e.printStackTrace();
                }


            }
        });
    }

    /**
     * Opens the purchase screen with the given mode string. Request code 12 makes onActivityResult
     * refresh credits afterwards.
     */
    public void openPurchaseActivity(String minutesPurchase){
        Intent previewIntent;
        previewIntent = new Intent(FavoriteAgentsActivity.this,PurchaseActivity.class);
        previewIntent.putExtra("minutes", minutesPurchase);
        startActivityForResult(previewIntent,12);

    }
    /**
     * Opens the voice screen directly with a call token and no permission check. Since it uses
     * startActivity, no result comes back and no credit refresh follows.
     */
    public void startTwilioCall(final String token, String agentID) throws URISyntaxException {
        Intent previewIntent;
        previewIntent = new Intent(FavoriteAgentsActivity.this,VoiceActivity.class);
        previewIntent.putExtra("twilioToken",token);
        previewIntent.putExtra("agentID",agentID);
        startActivity(previewIntent);
    }
    /**
     * Saves the agent id before the permission check, because a grant arrives later in
     * onRequestPermissionsResult, which reads it from the field.
     */
    public void startTwilioCall(String agentID)throws URISyntaxException{
        agentTwilioID=agentID;
        askForRecordPermission(Manifest.permission.RECORD_AUDIO, 2);

    }

    /**
     * Fetches one page of favorites. A non-empty page goes to the adapter, an empty first page
     * shows the empty state, and errors only hide the loader.
     */
    public void agentFavorites(final String page) throws UnsupportedEncodingException, NoSuchAlgorithmException {


        Calendar c = Calendar.getInstance();

        String userID = PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).getString("UserId","#noUserId#");
        String signature= userID+ FirebaseInstanceId.getInstance().getToken()+"SIGNATURE_SALT_PLACEHOLDER"+dateFormat.format(c.getTime());

        // The page is sent as text, "1" for the first page.
        RequestBody formBody = new FormBody.Builder()
                .add("UserId",userID)
                .add("Page",page)
                .build();
        final Request request = new Request.Builder()
                .addHeader("Connection","Keep-Alive")
                .addHeader("Accept","application/json")
                .addHeader("userid", userID)
                .addHeader("token", String.valueOf(FirebaseInstanceId.getInstance().getToken()))
                .addHeader("date", dateFormat.format(c.getTime()))
                .addHeader("signature",SHA1(signature))
                .url(Globals.link + "v1/Agents/GetFavorite")
                .post(formBody)
                .build();
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {

                Log.e("dbg--","in onfailure of agentsummary");
                e.printStackTrace();
                runOnUiThread(() -> loader.setVisibility(View.GONE));
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {

                try ( ResponseBody responseBody = response.body()) {
                    if(!response.isSuccessful()){

                        Log.e("dbg--", "in the response in agentsummary is not successfull");

                    }

                    if (response.code()==200){
                        String mBody = responseBody.string();
                        Log.e("dbg--", "the string of favorites agents is ===" + mBody);
                        JSONArray jarray = new JSONArray(mBody);
                        // An empty array is treated as "no more rows", not as an error.
                        if(jarray.length()>0) {
                            // The shared global list is replaced before parsing. The fresh list is
                            // then handed to the recycler, so rows appear only if
                            // Agent.createAgentList populates Globals.globalAgentList.
                            Globals.globalAgentList = new ArrayList<Agent>();
                            Agent.createAgentList(jarray);

                            runOnUiThread(new Runnable() {
                                public void run() {
                                    Log.e("dbg--", "in the agentsummary set recycler");
                                    setFavoriteAgentRecycler(Globals.globalAgentList);

                                }
                            });
                        }else{
                            // The empty-state view appears only when the adapter holds no rows. An
                            // empty later page leaves the rows from earlier pages on screen.
                            if(agentAdapter.getItemCount()==0){
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        noFavorite.setVisibility(View.VISIBLE);
                                        rvAgents.setVisibility(View.GONE);
                                        loader.setVisibility(View.GONE);

                                    }
                                });

                            }
                        }
                    } else {
                        // Any status other than 200 hides the loader and changes nothing else, so
                        // the list stays as it was.
                        runOnUiThread(() -> loader.setVisibility(View.GONE));
                    }


                } catch (JSONException e) {
                    e.printStackTrace();
                    runOnUiThread(() -> loader.setVisibility(View.GONE));
                }


            }
        });
    }

    /**
     * Produces the lowercase hex SHA-1 digest used in the signature header: 40 characters for the
     * 20-byte digest.
     */
    public static String SHA1(String text)throws NoSuchAlgorithmException, UnsupportedEncodingException  {
        MessageDigest md;
        md = MessageDigest.getInstance("SHA-1");
        byte[] sha1hash ;
        // ISO-8859-1 encodes every character as exactly one byte, with unmappable characters
        // replaced by a single byte, so text.length() equals the number of bytes being hashed.
        md.update(text.getBytes("iso-8859-1"), 0, text.length());
        sha1hash = md.digest();
        return convertToHex(sha1hash);
    }
    /**
     * Writes each byte as two lowercase hex digits, high nibble first. For example, the byte 0xA3
     * becomes "a3" and 0x05 becomes "05".
     */
    private static String convertToHex(byte[] data) {
        StringBuilder buf = new StringBuilder();
        for (byte aData : data) {
            // The byte is sign-extended to an int before the shift, but masking with 0x0F keeps
            // only the high nibble. For example, 0xA3 is -93, and (-93 >>> 4) & 0x0F gives 0xA.
            int halfByte = (aData >>> 4) & 0x0F;
            int two_halfs = 0;
            do {
                buf.append((0 <= halfByte) && (halfByte <= 9) ? (char) ('0' + halfByte) : (char) ('a' + (halfByte - 10)));
                halfByte = aData & 0x0F;
            } while (two_halfs++ < 1);
        }
        return buf.toString();
    }

    /**
     * The same receiver is registered for both actions. Each resume registers it again, which is
     * balanced by the unregister in onPause.
     */
    @Override
    protected void onResume() {
        super.onResume();

        // register registration complete receiver
        LocalBroadcastManager.getInstance(this).registerReceiver(mRegistrationBroadcastReceiver,
                new IntentFilter("registrationComplete"));

        // register new push message receiver
        // by doing this, the activity will be notified each time a new message arrives
        LocalBroadcastManager.getInstance(this).registerReceiver(mRegistrationBroadcastReceiver,
                new IntentFilter("pushNotification"));

        // clear the notification area when the app is opened
        NotificationUtils.clearNotifications(getApplicationContext());
    }

    /**
     * LocalBroadcastManager.unregisterReceiver removes the receiver from every filter it was
     * registered with, so this single call undoes both registrations from onResume.
     */
    @Override
    protected void onPause() {
        LocalBroadcastManager.getInstance(this).unregisterReceiver(mRegistrationBroadcastReceiver);
        super.onPause();
    }
    /**
     * Marks the stored credential as failed, clears the global user id, registers the device again
     * for a new user id, and returns to the splash screen.
     */
    public void clearPref() throws UnsupportedEncodingException, NoSuchAlgorithmException {
        PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).edit().putString("credential", "#failed#").apply();
        Globals.userId="";
        getNWInfo(this);
        startActivity(new Intent(FavoriteAgentsActivity.this,SplashActivity.class));

    }

    /**
     * The body of a 200 response is stored as the profile image string and passed to Glide. Status
     * 204 logs the user out.
     */
    public void getProfilePicture() throws UnsupportedEncodingException, NoSuchAlgorithmException {


        Calendar c = Calendar.getInstance();

        String userID = PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).getString("UserId","#noUserId#");
        String signature= userID+ FirebaseInstanceId.getInstance().getToken()+"SIGNATURE_SALT_PLACEHOLDER"+dateFormat.format(c.getTime());

        RequestBody formBody = RequestBody.create(null, new byte[0]);
        Request request = new Request.Builder().addHeader("Connection","Keep-Alive")
                .addHeader("Accept","application/json")
                .addHeader("userid", userID)
                .addHeader("token", String.valueOf(FirebaseInstanceId.getInstance().getToken()))
                .addHeader("date", dateFormat.format(c.getTime()))
                .addHeader("signature",SHA1(signature))
                .url(Globals.link + "v1/users/GetProfilePicture")
                .post(formBody)
                .build();
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                Log.e("dbg--","in onfailure of get profile picture");
                e.printStackTrace();
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // forceLogOut declares NoSuchAlgorithmException, so it must be caught here.
                // UnsupportedEncodingException is a subclass of IOException, so onResponse's own
                // throws clause covers it.
                try (final ResponseBody responseBody = response.body()) {
                    if(!response.isSuccessful()){

                        Log.e("dbg--", "in the response in get profile picture is not successfull");
                    }


                    // The body is cached even when empty, but only a non-empty value is drawn. An
                    // empty cached string is not the "noValue" sentinel, so onCreate will pass it
                    // to setProfilePicture next time.
                    if (response.code()==200){
                        final String imageData = responseBody.string();
                        PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).edit().putString("profileImage", imageData).apply();

                        Log.e("dbg--", "the response get profile picture is ========" + imageData);

                        runOnUiThread(new Runnable() {
                            public void run() {
                                if (!imageData.equals("")) {
                                    Log.e("dbg--", "here in the set profile picturw --------");
                                    setProfilePicture(imageData);
                                }
                            }
                        });




                    }else if (response.code()==204){
                        Log.e("dbg--", "the response message code computecredits is ========" + response.code());
                        Log.e("dbg--", "the response message computecredits is ========" + response.message());
                        // Runs on the OkHttp thread. It resets the cached values and starts the
                        // splash screen without switching threads.
                        forceLogOut();

                    }
                } catch (NoSuchAlgorithmException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Loads the image as a bitmap, center-crops it to the view, and wraps it in a circular
     * drawable before it is shown.
     */
    public void setProfilePicture(String profilePicture){

        Glide.with(profileImageIV.getContext())
                .asBitmap()
                .apply(new RequestOptions().centerCrop())
                .load(profilePicture)
                .into(new BitmapImageViewTarget(profileImageIV) {
                    @Override
                    protected void setResource(Bitmap resource) {
                        RoundedBitmapDrawable circularBitmapDrawable = RoundedBitmapDrawableFactory.create(profileImageIV.getContext().getResources(), resource);
                        circularBitmapDrawable.setCircular(true);
                        profileImageIV.setImageDrawable(circularBitmapDrawable);
                    }
                });

    }
    /**
     * Resets the cached login state to the same values that first use expects: credential
     * "#failed#", profileImage "noValue" and minutes "0". It then registers the device again and
     * returns to the splash screen.
     */
    public void forceLogOut() throws UnsupportedEncodingException, NoSuchAlgorithmException {
        FacebookAnalyticsHelper.logFacebookAppEvent(this,"fb_log_out");
        PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).edit().putString("credential", "#failed#").apply();
        PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).edit().putString("profileImage", "noValue").apply();
        PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).edit().putString("minutes", "0").apply();
        Globals.userId = "";
        getNWInfo(this);
        startActivity(new Intent(FavoriteAgentsActivity.this, SplashActivity.class));
    }

    /**
     * Collects carrier and locale details, then starts two independent requests: one for the dial
     * number and one for a new user registration. Neither waits for the other.
     */
    private void getNWInfo(Context context) throws UnsupportedEncodingException, NoSuchAlgorithmException {



        // Get the operator code of the active SIM (MCC + MNC)
        TelephonyManager tme = (TelephonyManager) context
                .getSystemService(Context.TELEPHONY_SERVICE);
        // The operator code is the MCC (first three digits) followed by the MNC. For example,
        // "12345" gives mcc 123 and mnc 45, and an MNC of "05" parses to 5.
        String networkOperator = tme.getNetworkOperator();
        int mcc = 0;
        int mnc = 0;
        // With no operator code, for example without a SIM, both codes stay 0 and are sent as "0".
        if (networkOperator != null && networkOperator.length() > 0) {
            mcc = Integer.parseInt(networkOperator.substring(0, 3));
            mnc = Integer.parseInt(networkOperator.substring(3));
        }

        // Get the name of the active SIM operator
        String GSMNetworkName = tme.getNetworkOperatorName();
        ConnectivityManager connManager = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // Get the type of active network
        try {
            // getActiveNetworkInfo returns null when there is no active network. The resulting
            // NullPointerException is caught and logged, and registration still goes ahead.
            if (!connManager.getActiveNetworkInfo().getTypeName()
                    .equals("MOBILE")) {
                connManager.getActiveNetworkInfo().getTypeName()
                        .equals("WIFI");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Arguments follow the method's own order: network id first, then country code.
        getNumber(Integer.toString(mnc), Integer.toString(mcc));
        agentRegistration(getApplicationContext().getResources().getConfiguration().locale.getDisplayCountry(),getApplicationContext().getResources().getConfiguration().locale.getCountry(), String.valueOf(FirebaseInstanceId.getInstance().getToken()),GSMNetworkName,String.valueOf(mnc),String.valueOf(mcc),Locale.getDefault().getLanguage(),"Android");

    }
    /**
     * Fetches the phone number that dialNumber and the permission callback dial. The country and
     * network codes travel as query parameters on an empty POST.
     */
    public void getNumber(String  mnc,String mcc) {

        RequestBody formBody = RequestBody.create(null, new byte[0]);
        Request request = new Request.Builder().addHeader("Accept","text/xml")
                .url(Globals.link + "v1/Number/Get?GSMNetworkCountry="+mcc+"&GSMNetworkID="+mnc)
                .post(formBody)
                .build();
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                Log.e("dbg--", "in the onfailure in getnumber");
                e.printStackTrace();
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                try (ResponseBody responseBody = response.body()) {
                    if (!response.isSuccessful()) {

                        Log.e("dbg--", "in the response in getnumber is not successfull");
                        // On failure Globals.number keeps its previous value, so a later dial uses
                        // the old number.
                        return;
                    }
                    // The raw response text is stored without parsing and is later placed directly
                    // after "tel:".
                    Globals.number = responseBody.string();

                    Log.e("dbg--", "the jaray size body message getnumber is ========" + response.message());
                    Log.e("dbg--", "the jaray size body code getnumber is ========" + response.code());


                }
            }

        });
    }


    /**
     * Registers the device and stores the returned user id. This request carries no signature
     * headers, since it is what provides the user id that signed requests need.
     */
    public void agentRegistration(String devicecountry, String storecountry,String token,String gsmNetworkName,String gsmNetworkID,String gsmNetworkCountry,String phonelanguage,String devicetype){


        RequestBody formBody = new FormBody.Builder()
                .add("Token",token)
                .add("GSMNetworkName",gsmNetworkName)
                .add("GSMNetworkID",gsmNetworkID)
                .add("GSMNetworkCountry",gsmNetworkCountry)
                .add("phonelanguage",phonelanguage)
                .add("PhoneNumber","0321")
                .add("DeviceCountry",devicecountry)
                .add("StoreCountry", storecountry)
                .add("NickName", "")
                .add("DeviceType", devicetype)
                .build();
        Request request = new Request.Builder()
                .url(Globals.link + "v1/Users/Register")
                .post(formBody)
                .build();
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {

                Log.e("dbg--","in onfailure of agentRegistration in main activity");
                e.printStackTrace();
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {

                try ( ResponseBody responseBody = response.body()) {
                    if(!response.isSuccessful()){

                        Log.e("dbg--", "in the response in agentRegistration in mainactivity is not successfull");

                    }

                    // The new id goes into both the "UserId" preference, which every signed
                    // request reads with "#noUserId#" as its fallback, and Globals.userId.
                    if (response.code()==200){
                        JSONObject jObject ;
                        String mBody = responseBody.string();
                        jObject = new JSONObject(mBody);
                        PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).edit().putString("UserId", jObject.getString("UserId")).apply();
                        Globals.userId=jObject.getString("UserId");

                    }


                } catch (JSONException e) {
                    e.printStackTrace();
                }


            }
        });

    }

    /**
     * Same email chooser as the menu variant, triggered from a view click instead of a menu item.
     */
    public void sendEmail(View v) {
        Intent Email = new Intent(Intent.ACTION_SENDTO, Uri.fromParts(
                "mailto","info@contact.example", null));
        Email.putExtra(Intent.EXTRA_TEXT, "");
        Email.putExtra(Intent.EXTRA_SUBJECT, "");
        startActivity(Intent.createChooser(Email, getResources().getString(R.string.chooseemailckient)));
    }

    public void openFavoriteProfiles(View v){

    }

    public void openMatchActivity(View v){
        Intent previewIntent;
        previewIntent = new Intent(FavoriteAgentsActivity.this, RandomCallActivity.class);
        startActivity(previewIntent);
    }

    public void openMainList(View v){
        Intent previewIntent;
        previewIntent = new Intent(FavoriteAgentsActivity.this, MainActivity.class);
        startActivity(previewIntent);
    }

    public void openRemovedProfile(View v){
        Intent previewIntent;
        previewIntent=new Intent(FavoriteAgentsActivity.this,HiddenAgentsActivity.class);
        startActivity(previewIntent);

    }
    public void openMyProfile(View v){
        Intent previewIntent;
        previewIntent=new Intent(FavoriteAgentsActivity.this,MyProfileActivity.class);
        startActivity(previewIntent);
    }
}
