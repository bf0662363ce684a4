/*
 * Shows one agent's profile screen and sends signed server requests about that agent. The profile
 * comes either from the first entry of a notification list, which is then cleared, or from the
 * global-list entry whose id matches the "UserId" extra, and its photos feed a swipe pager. Each
 * action (call, favorite, unfavorite, block, hide) posts the agent id to a server path with
 * headers carrying a SHA-1 signature. Success handlers then set an activity result code, and some
 * close the screen. Calls take one of two paths chosen by the "inApp" preference: a phone dial
 * that needs CALL_PHONE, or a server minutes check and then a voice screen that needs
 * RECORD_AUDIO. A credit request started in onCreate stores the subscription flag that the voice
 * path reads later.
 */
package com.evlaren.club;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupMenu;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.viewpager.widget.ViewPager;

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
import java.util.LinkedHashMap;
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

import org.json.JSONException;
import org.json.JSONObject;

public class AgentDetails extends Activity
{
    ProgressBar loader,favoriteBar;
    TextView nameTV, ageTV, descriptionTV, codeTV, imageNumber;
    ImageView imageSwipe, onlineIcon;
    LinearLayout  cameraLinear;
    /**
     * Id of the profile on display, read from the "UserId" intent extra and posted as "Agentid" by
     * every action request.
     */
    String agentID ;
    /**
     * Agent id saved by startTwilioCall so the RECORD_AUDIO permission result can still launch the
     * voice screen after the request returns asynchronously.
     */
    String agentTwilioID;
    /**
     * Holds the sentinel "#noFavorite#" until an intent extra or a favorite or unfavorite success
     * replaces it with "1" or "0"; both popup menus branch on it.
     */
    String favoriteAgentStatus = "#noFavorite#";
    /**
     * Subscription flag written by the computeCredits callback and read by the twilioCall
     * callback. It stays 0 until that response arrives, so an earlier call check takes the
     * "subscribe" purchase path.
     */
    int isSubscription;

    /**
     * Uses a fixed US locale so the timestamp sent in the "date" header and mixed into the
     * signature always has ASCII digits in this exact pattern, whatever the device language.
     */
    DateFormat dateFormat = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss", Locale.US);
    HttpLoggingInterceptor logging = new HttpLoggingInterceptor().setLevel(HttpLoggingInterceptor.Level.BASIC);
    /**
     * Shared by every request in this screen: 200-second connect, read and write timeouts, no
     * automatic retry after a connection failure, and BASIC request logging.
     */
    OkHttpClient client = new OkHttpClient.Builder().connectTimeout(200, TimeUnit.SECONDS).readTimeout(200, TimeUnit.SECONDS).writeTimeout(200, TimeUnit.SECONDS).retryOnConnectionFailure(false)
            .addInterceptor(logging)
            .build();

    /**
     * Photo strings for the pager in display order: the main photo first, then photo1 to photo4,
     * with empty entries skipped.
     */
    ArrayList picArray = new ArrayList();
    LinkedHashMap<String, String> file_maps = new LinkedHashMap<String, String>();


    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        // The no-title feature must be requested before setContentView, or the framework rejects
        // the request.
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_agent_details);

        onlineIcon = (ImageView)findViewById(R.id.online_icon);

        // Starts the credit request first so isSubscription can be filled in before the user taps
        // call; the response arrives later on a background thread.
        try {
            computeCredits();
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }

        // Builds a formatter without grouping separators, so an age of 1234 shows as "1234", not
        // "1,234". Digit shapes follow an English or Arabic locale based on the device display
        // language.
        NumberFormat numberFormat;
        if(Locale.getDefault().getDisplayLanguage().equals("English")){
            numberFormat = NumberFormat.getInstance(new Locale("en", "en_USA"));
        }else {
            numberFormat = NumberFormat.getInstance(new Locale("ar", "ar_SA"));
        }
        numberFormat.setGroupingUsed(false);

        nameTV = (TextView)findViewById(R.id.name);
        ageTV = (TextView)findViewById(R.id.age);
        codeTV = (TextView)findViewById(R.id.code);
        // getExtras() must not be null here, so any launcher of this screen has to pass at least
        // one extra.
        agentID = getIntent().getExtras().getString("UserId");

        // The extra only replaces the sentinel when present; otherwise favoriteAgentStatus stays
        // "#noFavorite#".
        if(getIntent().getExtras().getString("favorite") != null){
            favoriteAgentStatus = getIntent().getExtras().getString("favorite");
            Log.e("trace--", "here in the favorite param is =====-==" + favoriteAgentStatus);
        }


        loader = (ProgressBar)findViewById(R.id.loadingPanel);
        favoriteBar = (ProgressBar)findViewById(R.id.favoriteBar);

        loader.setVisibility(View.VISIBLE);

        descriptionTV = (TextView)findViewById(R.id.description);
        imageNumber = (TextView)findViewById(R.id.image_number);
        imageSwipe = (ImageView)findViewById(R.id.image_swipe);
        cameraLinear = (LinearLayout)findViewById(R.id.swipe_cam);

        // A notification launch uses the first entry of the notification list instead of searching
        // by id, so that list must hold at least one agent before this screen opens.
        if(getIntent().getExtras().containsKey("notificationAgent")){
            Agent agent =  Globals.notificationAgentList.get(0);

            // Adds the main photo first so it becomes page 0 of the pager, where the camera strip
            // and swipe hint are shown.
            if((!agent.getPhoto().isEmpty()) && (agent.getPhoto() != null))
            {picArray.add(agent.getPhoto());
            }
            nameTV.setText(agent.getName());
            // Integer.parseInt throws NumberFormatException if age or code is not a plain integer,
            // so the server must send numeric strings.
            ageTV.setText(numberFormat.format(Integer.parseInt(agent.getAge())));
            codeTV.setText("الرمز: " + numberFormat.format(Integer.parseInt(agent.getCode())));
            // A description holding the text "null" is shown blank rather than as the word.
            if(agent.getDescription().equals("null")){
                descriptionTV.setText("");
            }else {
                descriptionTV.setText(agent.getDescription());
            }
            descriptionTV.setVisibility(View.VISIBLE);

            // Any status other than "1" or "0" leaves the icon at its layout default visibility.
            if(agent.getOnlineStatus().equals("1")){
                onlineIcon.setVisibility(View.VISIBLE);
            }else if(agent.getOnlineStatus().equals("0")){
                onlineIcon.setVisibility(View.GONE);
            }
            setSlider(agent);
            loader.setVisibility(View.GONE);

            // Clearing the list after use means the next notification launch sees only its own
            // agent.
            Globals.notificationAgentList.clear();

        }else{

            // If no entry matches agentID, no field is filled and the loading spinner stays
            // visible.
            for(int x = 0; x < Globals.globalAgentList.size(); x++){
                Agent agent = Globals.globalAgentList.get(x);

                if(agent.getId().equals(agentID)){
                    Log.e("trace--is favorites-", Integer.toString(Globals.globalAgentList.size()));
                    if((!agent.getPhoto().isEmpty()) && (agent.getPhoto() != null)){
                        picArray.add(agent.getPhoto());
                    }

                    nameTV.setText(agent.getName());
                    ageTV.setText(numberFormat.format(Integer.parseInt(agent.getAge())));
                    codeTV.setText("الرمز: " + numberFormat.format(Integer.parseInt(agent.getCode())));
                    if(agent.getDescription().equals("null")){
                        descriptionTV.setText("");
                    }else {
                        descriptionTV.setText(agent.getDescription());
                    }
                    descriptionTV.setVisibility(View.VISIBLE);

                    if(agent.getOnlineStatus().equals("1")){
                        onlineIcon.setVisibility(View.VISIBLE);
                    }else if(agent.getOnlineStatus().equals("0")){
                        onlineIcon.setVisibility(View.GONE);
                    }

                    if(favoriteAgentStatus.equals("1")){
                    }else if(agent.getFavorite().equals("1")){
                    }else if(agent.getFavorite().equals("0")){
                    }

                    // setSlider appends the extra photos after the main one and builds the pager.
                    // It must run after the main photo is added so that photo stays first.
                    setSlider(agent);

                    loader.setVisibility(View.GONE);
                }
            }
        }

    }

    public void openNotificationMessage(String message)
    {
        AskOption(message).show();
    }

    /**
     * Builds a one-button dialog that shows the given text and closes on the button. The caller
     * must call show(); openNotificationMessage does so.
     */
    private Dialog AskOption(String message)
    {
        final Dialog myQuittingDialogBox = new Dialog(this);
        myQuittingDialogBox.requestWindowFeature(Window.FEATURE_NO_TITLE);
        myQuittingDialogBox.setContentView(R.layout.message_dialog);
        Button proceedButton = (Button)myQuittingDialogBox.findViewById(R.id.delete);
        TextView messageTV=(TextView)myQuittingDialogBox.findViewById(R.id.message);
        messageTV.setText(message);
        proceedButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                myQuittingDialogBox.dismiss();
            }
        });
        myQuittingDialogBox.create();
        return myQuittingDialogBox;
    }

    /**
     * Appends photo1 to photo4 to picArray, binds them to the pager and shows the picture count.
     * For example, a main photo plus photo2 and photo4 gives three pages and the label "3".
     */
    public void setSlider(Agent agent){
        if((!agent.getPhoto1().isEmpty()) && (agent.getPhoto1() != null)){
            picArray.add(agent.getPhoto1());
        }
        if((!agent.getPhoto2().isEmpty()) && (agent.getPhoto2() != null)){
            picArray.add(agent.getPhoto2());
        }
        if((!agent.getPhoto3().isEmpty()) && (agent.getPhoto3() != null)){
            picArray.add(agent.getPhoto3());
        }
        if((!agent.getPhoto4().isEmpty()) && (agent.getPhoto4() != null)){
            picArray.add(agent.getPhoto4());
        }
        // With one picture or none there is nothing to swipe to, so the swipe hint is hidden from
        // the start.
        if(picArray.size() > 1){
        }else{
            imageSwipe.setVisibility(View.GONE);
        }

        NumberFormat numberFormat;
        if(Locale.getDefault().getDisplayLanguage().equals("English")){
            numberFormat = NumberFormat.getInstance(new Locale("en", "en_USA"));
        }else {
            numberFormat = NumberFormat.getInstance(new Locale("ar", "ar_SA"));
        }
        numberFormat.setGroupingUsed(false);

        // The number formatter is rebuilt here with the same locale rule as onCreate, so the count
        // uses the same digit shapes as age and code.
        ViewPager mViewPager = (ViewPager) findViewById(R.id.viewPageAndroid);

        AndroidImageAdapter adapter = new AndroidImageAdapter(this,picArray);

        mViewPager.setAdapter(adapter);

        mViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrollStateChanged(int state){

                // Hides the camera strip and swipe hint as soon as a drag or settle starts;
                // onPageScrolled and onPageSelected restore them when page 0 is reached.
                if(state != ViewPager.SCROLL_STATE_IDLE) {
                    cameraLinear.setVisibility(View.GONE);
                    imageSwipe.setVisibility(View.GONE);
                }
            }
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels){
                // Page 0 is the main photo. The camera strip returns there, and the swipe hint
                // returns only when there are further pages to swipe to.
                if(position == 0){
                    cameraLinear.setVisibility(View.VISIBLE);
                    if(picArray.size() > 1){
                        imageSwipe.setVisibility(View.VISIBLE);
                    }
                }else {
                    cameraLinear.setVisibility(View.GONE);
                    imageSwipe.setVisibility(View.GONE);
                }
            }
            @Override
            public void onPageSelected(int position){
                // Selecting any page hides the loader in case it was still showing from onCreate.
                loader.setVisibility(View.GONE);
                if(position == 0){
                    cameraLinear.setVisibility(View.VISIBLE);
                    if(picArray.size() > 1){
                        imageSwipe.setVisibility(View.VISIBLE);
                    }
                }

            }
        });

        // Shows the total number of pictures, formatted without grouping.
        imageNumber.setText(numberFormat.format(picArray.size()));

    }

    /**
     * Hides the camera strip; it reappears when the pager next scrolls on page 0.
     */
    public void hideCamera(View view){
        Log.e("trace-- in the hide camera=========", "-----------------");
        cameraLinear.setVisibility(View.GONE);
    }



    /**
     * Places the phone call only if CALL_PHONE is already granted; otherwise it returns silently,
     * and the call is placed later from onRequestPermissionsResult case 1.
     */
    public void dialNumber() {
        Intent i = new Intent(Intent.ACTION_CALL);
        i.setData(Uri.parse("tel:" + Globals.number));

        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.CALL_PHONE)
                != PackageManager.PERMISSION_GRANTED) {
            return;
        }
        startActivity(i);

    }

    public void finishActivity(View view){
        finish();
    }


    /**
     * Starts a call to this agent: either a phone dial or, when the "inApp" preference is set, a
     * server check followed by a voice call.
     */
    public void callAgentInside(final View view) throws UnsupportedEncodingException, NoSuchAlgorithmException {
        // Disables the tapped view for 500 ms so a double tap does not send two call requests.
        view.setEnabled(false);
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                view.setEnabled(true);
            }
        }, 500);
        Context context = getApplicationContext();
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        // A missing "inApp" key reads back as the "#noInApp#" sentinel, which selects the phone
        // path; any stored value selects the voice path.
        String inAppTrue = preferences.getString("inApp", "#noInApp#");

        Log.e("trace--", "the in app value is ===========" + inAppTrue);
        // The permission prompt, the server call log and the dial run in this order. Without
        // permission the dial returns early, so the call waits for the user to confirm the alert
        // and grant access.
        if(inAppTrue.equals("#noInApp#")){
            askForPermission(Manifest.permission.CALL_PHONE, 1);
            agentCall(agentID);
            dialNumber();
            FacebookAnalyticsHelper.logCallEvent(AgentDetails.this);
        }else{
            // The voice path checks minutes and subscription on the server first; the voice screen
            // opens only from that response.
            twilioCall(agentID);
        }
    }


    /**
     * Shows the explanation dialog only when the permission is missing. The dialog's button then
     * makes the real request with code 1, and requestCode is not used here.
     */
    private void askForPermission(String permission, Integer requestCode) {
        if (ContextCompat.checkSelfPermission(AgentDetails.this, permission) != PackageManager.PERMISSION_GRANTED) {

            // Explain the call permission before requesting it
            askCallAlert().show();

        }
    }
/**
 * Requests CALL_PHONE with request code 1; the grant is handled by case 1 of
 * onRequestPermissionsResult, which places the call.
 */
private void askCallPermission(){
    if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.CALL_PHONE)) {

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
     * Opens the voice screen at once when RECORD_AUDIO is granted. Otherwise it requests the
     * permission with code 2, and case 2 of onRequestPermissionsResult opens the screen after a
     * grant.
     */
    private void askForRecordPermission(String permission, Integer requestCode) {
        if (ContextCompat.checkSelfPermission(this, permission)
                != PackageManager.PERMISSION_GRANTED) {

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
        }else{
            Log.e("trace--- here in the else of ask for record permission", "-----");
            // Request code 13 identifies the voice screen's result; agentTwilioID must already be
            // set by startTwilioCall.
            Intent voiceIntent = new Intent(this,VoiceActivity.class);
            voiceIntent.putExtra("agentID", agentTwilioID);
            startActivityForResult(voiceIntent, 13);
        }
    }

    /**
     * Builds the call-permission explanation dialog with text from Globals chosen by the app's
     * language. Confirming requests the permission and then closes the dialog.
     */
    private Dialog askCallAlert()
    {
        final Dialog myQuittingDialogBox = new Dialog(this);
        myQuittingDialogBox.requestWindowFeature(Window.FEATURE_NO_TITLE);
        myQuittingDialogBox.setContentView(R.layout.call_alert_dialog);
        Button proceedButton = (Button)myQuittingDialogBox.findViewById(R.id.confirm);
        TextView descriptionTV=(TextView)myQuittingDialogBox.findViewById(R.id.description);

        // Only English and Arabic get the translated text; any other language keeps the layout's
        // text.
        if(getResources().getConfiguration().locale.getLanguage().equals("en")){
            descriptionTV.setText(Globals.translationEnglish);
            // String.replace matches literally, so each backslash-n pair in the English text gets
            // a space added on both sides.
            descriptionTV.setText((descriptionTV.getText().toString().replace("\\n"," \\n ")));
        }else if(getResources().getConfiguration().locale.getLanguage().equals("ar")) {
            descriptionTV.setText(Globals.translationArabic);
        }
        proceedButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                // The request goes out before dismiss, so the system permission prompt replaces
                // this dialog.
                askCallPermission();
                myQuittingDialogBox.dismiss();
            }
        });
        myQuittingDialogBox.create();
        return myQuittingDialogBox;
    }

    /**
     * Chooses the menu from favoriteAgentStatus: "0" gives the favorite menu, and any other value,
     * including the "#noFavorite#" sentinel, gives the unfavorite menu.
     */
    public void showMenuPopup(View v) {
        PopupMenu popup = new PopupMenu(this, v);
        MenuInflater inflater = popup.getMenuInflater();

        // This method and showAgentMenu give different menus for the sentinel: here "#noFavorite#"
        // leads to menu_profile_unfavorite, while showAgentMenu shows menu_profile.
        if(favoriteAgentStatus.equals("0")){
            inflater.inflate(R.menu.menu_profile, popup.getMenu());
        }else{
            inflater.inflate(R.menu.menu_profile_unfavorite, popup.getMenu());
        }
        popup.show();
    }

    /**
     * Opens the report screen for the displayed agent by passing its id as "agentID".
     */
    public void openReport(MenuItem item){
        Intent intent=new Intent(this, ReportAgentActivity.class);
        intent.putExtra("agentID",agentID);
        startActivity(intent);
    }
    public void blockAgent(MenuItem item) throws UnsupportedEncodingException, NoSuchAlgorithmException {
        agentBlock(agentID);
    }

    /**
     * Runs after a 200 response to the block request. It returns RESULT_OK to the opener and
     * closes this screen.
     */
    public void blockSuccess(){
        Log.e("trace-- in the ----", "block success111111");
        Intent returnIntent = new Intent();
        setResult(RESULT_OK,returnIntent);
        Log.e("trace-- in the ----", "block success");
        finish();
    }

    public void favoriteAgent(View v) throws UnsupportedEncodingException, NoSuchAlgorithmException {
        agentFavorite(agentID, "v1/Agents/Favorite");
    }

    /**
     * Logs the favorite event, records the new state so the menus flip, and sets result code 8 for
     * the opener.
     */
    public void favoriteSuccess(){
        FacebookAnalyticsHelper.logFavoritesEvent(AgentDetails.this);
        favoriteAgentStatus = "1";
        setResult(8,new Intent());
    }

    public void unfavoriteAgent(View v) throws UnsupportedEncodingException, NoSuchAlgorithmException{
        agentFavorite(agentID, "v1/Agents/UnFavorite");
    }

    /**
     * Records the unfavorite state and sets result code 7; the screen stays open.
     */
    public void unfavoriteSuccess(){
        favoriteAgentStatus = "0";
        setResult(7,new Intent());
    }

    public void favoriteAgent(MenuItem item) throws UnsupportedEncodingException, NoSuchAlgorithmException {
        agentFavorite(agentID, "v1/Agents/Favorite");
    }
    public void unfavoriteAgent(MenuItem item) throws UnsupportedEncodingException, NoSuchAlgorithmException {
        agentFavorite(agentID, "v1/Agents/UnFavorite");
    }
    /**
     * Sends the hide and unfavorite requests as two independent calls. Their responses may arrive
     * in either order, and only the hide response closes the screen.
     */
    public void hideAgent(MenuItem item) throws UnsupportedEncodingException, NoSuchAlgorithmException {
        Log.e("trace--", "the id of the agentis ==" + agentID);
        agentHide(agentID, "v1/Agents/Hide");
        agentFavorite(agentID, "v1/Agents/UnFavorite");

    }

    /**
     * Confirms the hide with a toast, sets result code 5 and closes the screen. agentHide posts it
     * to the UI thread.
     */
    public void hideSuccess(){
        Toast.makeText(this, R.string.userdeleted, Toast.LENGTH_SHORT).show();

        setResult(5,new Intent());
        finish();
    }
    /**
     * Opens the message screen for the displayed agent, passing its id as "agentID".
     */
    public void messageAgentInside(View v){
        Intent msgIntent = new Intent(this,MessageAgentActivity.class);
        msgIntent.putExtra("agentID",agentID);
        startActivity(msgIntent);
    }

    /**
     * Picks up where the two permission requests left off: code 1 places the phone call and code 2
     * opens the voice screen. A denial shows the call-permission toast.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case 1: {

                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {

                    Intent i = new Intent(Intent.ACTION_CALL);
                    i.setData(Uri.parse("tel:" + Globals.number));

                    // Checks the permission again right before the call starts; this also lets the
                    // CALL_PHONE call pass lint.
                    if (ActivityCompat.checkSelfPermission(this, Manifest.permission.CALL_PHONE)
                            != PackageManager.PERMISSION_GRANTED) {
                        return;
                    }
                    startActivity(i);

                } else {
                    // Shows the denial message on the UI thread.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(getApplicationContext(), R.string.callpermission, Toast.LENGTH_LONG).show();
                        }
                    });
                }
                return;
            }
            // Uses agentTwilioID, set earlier by startTwilioCall, so the voice screen gets the
            // agent chosen before the permission prompt appeared.
            case 2:{
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {

                    if (ActivityCompat.checkSelfPermission(this, Manifest.permission.RECORD_AUDIO)
                            != PackageManager.PERMISSION_GRANTED) {

                        return;
                    }
                    Intent voiceIntent = new Intent(this,VoiceActivity.class);
                    voiceIntent.putExtra("agentID", agentTwilioID);
                    startActivityForResult(voiceIntent, 13);
                } else {

                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(getApplicationContext(), R.string.callpermission, Toast.LENGTH_LONG).show();
                        }
                    });
                }

            }
            default:
                break;
        }
    }

    /**
     * Shows the unfavorite menu only when favoriteAgentStatus is exactly "1"; "0" and the sentinel
     * both show the favorite menu.
     */
    public void showAgentMenu(View v){
        PopupMenu popup = new PopupMenu(this, v);
        MenuInflater inflater = popup.getMenuInflater();

        if(favoriteAgentStatus.equals("1")){
            inflater.inflate(R.menu.menu_profile_unfavorite, popup.getMenu());
        }else{
            inflater.inflate(R.menu.menu_profile, popup.getMenu());
        }
        popup.show();
    }

    /**
     * Tells the server that a phone call to this agent is starting. The response is only logged,
     * and the dial itself happens in dialNumber.
     */
    public void agentCall(String agentId) throws UnsupportedEncodingException, NoSuchAlgorithmException {
        // A single Calendar read is used for both the signature text and the "date" header, so
        // they hold the same second.
        final Calendar calendar = Calendar.getInstance();
        Context context = getApplicationContext();
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        // An unset user id is sent as the "#noUserId#" sentinel, both in the header and in the
        // signed text.
        final String id = preferences.getString("UserId", "#noUserId#");
        // Request signature: SHA-1 of user id, push token, salt and timestamp
        String message = id + FirebaseInstanceId.getInstance().getToken() + "YOUR_SIGNATURE_SALT" + dateFormat.format(calendar.getTime());

        // The signature is the 40-character lowercase hex SHA-1 of user id, push token, a fixed
        // salt string and the formatted time, joined in that order. A null token becomes the text
        // "null" both here and in the token header.
        message = SHA1(message);


        FormBody.Builder formBuilder = new FormBody.Builder()
                .add("Agentid", (agentId));

        RequestBody formBody = formBuilder.build();
        Request newReq = new Request.Builder()
                .addHeader("Connection","Keep-Alive")
                .addHeader("Accept", "application/json")
                .addHeader("userid", id)
                .addHeader("token", String.valueOf(FirebaseInstanceId.getInstance().getToken()))
                .addHeader("date",dateFormat.format(calendar.getTime()))
                .addHeader("signature", message)
                .url( Globals.link + "v1/Agents/Call")
                .post(formBody)
                .build();



        // enqueue runs the request on OkHttp's thread pool, and both callbacks run off the UI
        // thread.
        client.newCall(newReq).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                Log.e("trace--", "in onfailure of agentcall in agentdetails");
                e.printStackTrace();
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                ResponseBody responseBody = response.body();
                try {
                    if (!response.isSuccessful()) {

                        Log.e("trace--", "in the response in agentcall in agentdetails is not successfull");
                    }

                    Log.e("trace--", "the response message code agentcall in agentdetails is ========" + response.code());
                    Log.e("trace--", "the response message agent call in agentdetails is ========" + response.message());

                }finally {
                    // Closing the body in finally releases the connection even when logging
                    // throws.
                    if (responseBody != null) responseBody.close();
                }
            }
        });


    }

    /**
     * Asks the server whether this user may make an in-app voice call. The app's language code is
     * sent along as "lang", and the reply decides between a purchase screen and the voice call.
     */
    public void twilioCall(String agentId) throws UnsupportedEncodingException, NoSuchAlgorithmException {
        final Calendar calendar = Calendar.getInstance();
        Context context = getApplicationContext();
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        final String id = preferences.getString("UserId", "#noUserId#");
        String message = id + FirebaseInstanceId.getInstance().getToken() + "YOUR_SIGNATURE_SALT" + dateFormat.format(calendar.getTime());

        message = SHA1(message);


        FormBody.Builder formBuilder = new FormBody.Builder()
                .add("Agentid", (agentId)).add("lang", getResources().getConfiguration().locale.getLanguage());

        RequestBody formBody = formBuilder.build();
        Request newReq = new Request.Builder()
                .addHeader("Connection","Keep-Alive")
                .addHeader("Accept", "application/json")
                .addHeader("userid", id)
                .addHeader("token", String.valueOf(FirebaseInstanceId.getInstance().getToken()))
                .addHeader("date",dateFormat.format(calendar.getTime()))
                .addHeader("signature", message)
                .url( Globals.link + "v1/Twilio/Call")
                .post(formBody)
                .build();



        client.newCall(newReq).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                Log.e("trace--", "in onfailure of twiliocall");
                e.printStackTrace();
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                try {
                    ResponseBody responseBody = response.body();
                    try {
                        if (!response.isSuccessful()) {

                            Log.e("trace--", "in the response in twilio call is not successfull");
                        }

                        // Only an exact 200 is parsed. Other codes, including other 2xx values,
                        // fall through to the log lines.
                        if(response.code() == 200){
                            String bodyString = responseBody.string();

                            JSONObject jObj = new JSONObject(bodyString);
                            // getDouble throws JSONException if "usableminutes" is missing or not
                            // numeric; the outer catch prints it and nothing is opened.
                            Double remainingMinutes = jObj.getDouble("usableminutes");


                            final String popupMessage = jObj.getString("popup");
                            // A non-empty "popup" string is shown as a long toast on the UI
                            // thread, before the purchase or call step below.
                            if(!popupMessage.equals("") && popupMessage != null ) {

                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        displayMessage(popupMessage);
                                    }
                                });
                            }
                            // isSubscription 0 always leads to the subscription purchase, whatever
                            // the minutes. That includes the case where the computeCredits
                            // response has not arrived yet.
                            if(isSubscription == 0){

                                openPurchaseActivity("subscribe");

                            }else{
                                // The boxed Double is unboxed for a numeric compare, so only
                                // exactly zero blocks the call; 0.5 minutes still reaches
                                // startTwilioCall.
                                if(remainingMinutes == 0){

                                    openPurchaseActivity("no");

                                }else{
                                    startTwilioCall(agentId);

                                }
                            }
                            Log.e("trace--", "the response in twilio call is ========" + bodyString);
                            Log.e("trace--", "the response in twilio call is ========" + jObj.getDouble("usableminutes"));
                        }
                        Log.e("trace--", "the response message code twiliocall is ========" + response.code());
                        Log.e("trace--", "the response message twilio call is ========" + response.message());

                    } finally {
                        if (responseBody != null) responseBody.close();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                } catch (URISyntaxException e) {
                    e.printStackTrace();
                }
            }
        });

    }

    /**
     * Shows server-supplied text as a long toast; it must be called on the UI thread.
     */
    public void displayMessage(String popup){
        Toast.makeText(this, popup, Toast.LENGTH_LONG).show();
    }
    /**
     * Opens the purchase screen with request code 12. The "minutes" extra carries the mode,
     * "subscribe" or "no" from twilioCall.
     */
    public void openPurchaseActivity(String pack){
        Intent purchaseIntent = new Intent(this,PurchaseActivity.class);
        purchaseIntent.putExtra("minutes",pack);
        startActivityForResult(purchaseIntent, 12);
    }


    /**
     * Opens the voice screen with a token and agent id directly, without a permission check or
     * result request.
     */
    public void startTwilioCall(String twilioToken, String agentID) throws URISyntaxException {
        Intent voiceIntent = new Intent(this,VoiceActivity.class);
        voiceIntent.putExtra("twilioToken", twilioToken);
        voiceIntent.putExtra("agentID", agentID);
        startActivity(voiceIntent);
    }

    /**
     * Stores the agent id before the permission request, because the grant arrives later in
     * onRequestPermissionsResult, which needs the id.
     */
    public void startTwilioCall(String agentID) throws URISyntaxException {

        this.agentTwilioID = agentID;
        askForRecordPermission(Manifest.permission.RECORD_AUDIO, 2);

    }


    /**
     * Posts a block request for the agent with the same signed headers as the other actions. On a
     * 200 response it closes the screen with RESULT_OK.
     */
    public void agentBlock(String agentId) throws UnsupportedEncodingException, NoSuchAlgorithmException {
        final Calendar calendar = Calendar.getInstance();
        Context context = getApplicationContext();
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        final String id = preferences.getString("UserId", "#noUserId#");
        String message = id + FirebaseInstanceId.getInstance().getToken() + "YOUR_SIGNATURE_SALT" + dateFormat.format(calendar.getTime());

        message = SHA1(message);


        FormBody.Builder formBuilder = new FormBody.Builder()
                .add("Agentid", (agentId));

        RequestBody formBody = formBuilder.build();
        Request newReq = new Request.Builder()
                .addHeader("Connection","Keep-Alive")
                .addHeader("Accept","application/json")
                .addHeader("userid", id)
                .addHeader("token", String.valueOf(FirebaseInstanceId.getInstance().getToken()))
                .addHeader("date",dateFormat.format(calendar.getTime()))
                .addHeader("signature",message)
                .url( Globals.link + "v1/Agents/Block")
                .post(formBody)
                .build();



        client.newCall(newReq).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                Log.e("trace--", "in onfailure of agentunblock");
                e.printStackTrace();
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                ResponseBody responseBody = response.body();
                try {
                    if (!response.isSuccessful()) {

                        Log.e("trace--", "in the response in agentblock in agent details is not successfull");
                    }

                    // blockSuccess runs on the OkHttp callback thread here, not through
                    // runOnUiThread.
                    if(response.code() == 200){
                        blockSuccess();
                    }

                    Log.e("trace--", "the response message code agentblock in agent details is ========" + response.code());
                    Log.e("trace--", "the response message agentblock in agent details is ========" + response.message());

                } finally {
                    if (responseBody != null) responseBody.close();
                }
            }
        });

    }

    /**
     * Posts to the favorite or unfavorite path given by subUrl and runs the matching success
     * handler on a 200 response.
     */
    public void agentFavorite(String agentId, final String subUrl) throws UnsupportedEncodingException, NoSuchAlgorithmException {
        final Calendar calendar = Calendar.getInstance();
        Context context = getApplicationContext();
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        final String id = preferences.getString("UserId", "#noUserId#");
        String message = id + FirebaseInstanceId.getInstance().getToken() + "YOUR_SIGNATURE_SALT" + dateFormat.format(calendar.getTime());

        message = SHA1(message);


        FormBody.Builder formBuilder = new FormBody.Builder()
                .add("Agentid", (agentId));

        RequestBody formBody = formBuilder.build();
        Request newReq = new Request.Builder()
                .addHeader("Connection","Keep-Alive")
                .addHeader("Accept", "application/json")
                .addHeader("userid", id)
                .addHeader("token", String.valueOf(FirebaseInstanceId.getInstance().getToken()))
                .addHeader("date",dateFormat.format(calendar.getTime()))
                .addHeader("signature", message)
                .url( Globals.link + subUrl)
                .post(formBody)
                .build();



        client.newCall(newReq).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                Log.e("trace--", "in onfailure of agentunblock");
                e.printStackTrace();
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                ResponseBody responseBody = response.body();
                try {
                    if (!response.isSuccessful()) {

                        Log.e("trace--", "in the response in agentblock in agent details is not successfull");
                    }

                    if(response.code() == 200){
                        // The path decides which handler runs. "v1/Agents/Favorite" does not
                        // contain the case-sensitive text "Agents/UnFavorite", so it reaches
                        // favoriteSuccess.
                        if(subUrl.contains("Agents/UnFavorite")) {
                            unfavoriteSuccess();
                        }else{
                            favoriteSuccess();
                        }
                    }

                    Log.e("trace--", "the response message code agentblock in agent details is ========" + response.code());
                    Log.e("trace--", "the response message agentblock in agent details is ========" + response.message());

                } finally {
                    if (responseBody != null) responseBody.close();
                }
            }
        });

    }

    /**
     * Posts the hide request for the agent to subUrl; on a 200 response it shows the toast and
     * closes the screen on the UI thread.
     */
    public void agentHide(String agentId, final String subUrl) throws UnsupportedEncodingException, NoSuchAlgorithmException{
        final Calendar calendar = Calendar.getInstance();
        Context context = getApplicationContext();
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        final String id = preferences.getString("UserId", "#noUserId#");
        String message = id + FirebaseInstanceId.getInstance().getToken() + "YOUR_SIGNATURE_SALT" + dateFormat.format(calendar.getTime());

        message = SHA1(message);


        FormBody.Builder formBuilder = new FormBody.Builder()
                .add("Agentid", (agentId));

        RequestBody formBody = formBuilder.build();
        Request newReq = new Request.Builder()
                .addHeader("Connection","Keep-Alive")
                .addHeader("Accept", "application/json")
                .addHeader("userid", id)
                .addHeader("token", String.valueOf(FirebaseInstanceId.getInstance().getToken()))
                .addHeader("date",dateFormat.format(calendar.getTime()))
                .addHeader("signature", message)
                .url( Globals.link + subUrl)
                .post(formBody)
                .build();



        client.newCall(newReq).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                Log.e("trace--", "in onfailure of agentunblock");
                e.printStackTrace();
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                ResponseBody responseBody = response.body();
                try {
                    if (!response.isSuccessful()) {

                        Log.e("trace--", "in the response in agentblock in agent details is not successfull");
                    }

                    if(response.code() == 200){
                        // hideSuccess shows a Toast and finishes the activity, so it is posted to
                        // the UI thread instead of running on the network thread.
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                hideSuccess();
                            }
                        });
                    }

                    Log.e("trace--", "the response message code agentblock in agent details is ========" + response.code());
                    Log.e("trace--", "the response message agentblock in agent details is ========" + response.message());

                } finally {
                    if (responseBody != null) responseBody.close();
                }
            }
        });

    }

    /**
     * Returns the SHA-1 digest of the text as lowercase hex, always 40 characters for SHA-1's 20
     * bytes.
     */
    public static String SHA1(String text) throws NoSuchAlgorithmException, UnsupportedEncodingException {
        MessageDigest md;
        md = MessageDigest.getInstance("SHA-1");
        // ISO-8859-1 maps each character to one byte. Characters outside that set become the
        // charset's replacement byte, so different non-Latin texts can hash alike.
        byte[] textBytes = text.getBytes("iso-8859-1");
        md.update(textBytes, 0, textBytes.length);
        byte[] sha1hash = md.digest();
        return convertToHex(sha1hash);
    }

    /**
     * Writes each byte as two lowercase hex digits, high half first. For example, byte 0xAF (-81)
     * gives "af", and 0x05 gives "05" with its leading zero kept.
     */
    private static String convertToHex(byte[] data) {
        StringBuilder buf = new StringBuilder();
        for (byte aData : data) {
            // Java widens the signed byte to int first. For -81 that is 0xFFFFFFAF, >>> 4 gives
            // 0x0FFFFFFA, and the mask keeps only 0xA, so the high digit never picks up sign bits.
            int halfbyte = (aData >>> 4) & 0x0F;
            int two_halfs = 0;
            // The loop runs exactly twice: the check sees 0 < 1, then 1 < 1. The first pass writes
            // the high digit and then loads the low half for the second pass.
            do {
                buf.append((0 <= halfbyte) && (halfbyte <= 9) ? (char) ('0' + halfbyte) : (char) ('a' + (halfbyte - 10)));
                halfbyte = aData & 0x0F;
            } while (two_halfs++ < 1);
        }
        return buf.toString();
    }
    /**
     * Posts an empty signed request to the credits path. On a 200 response only the "subscribed"
     * value is stored, in isSubscription.
     */
    public void computeCredits() throws UnsupportedEncodingException, NoSuchAlgorithmException {
        final Calendar calendar = Calendar.getInstance();
        Context context = getApplicationContext();
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        final String id = preferences.getString("UserId", "#noUserId#");
        String message = id + FirebaseInstanceId.getInstance().getToken() + "YOUR_SIGNATURE_SALT" + dateFormat.format(calendar.getTime());

        message = SHA1(message);


        // A zero-length body with no media type still makes this a POST, as the server path
        // expects.
        RequestBody formBody = RequestBody.create(null,new byte[0]);
        Request newReq = new Request.Builder()
                .addHeader("Connection","Keep-Alive")
                .addHeader("Accept", "application/json")
                .addHeader("userid", id)
                .addHeader("token", String.valueOf(FirebaseInstanceId.getInstance().getToken()))
                .addHeader("date",dateFormat.format(calendar.getTime()))
                .addHeader("signature", message)
                .url( Globals.link + "v1/Stores/ComputeCredits")
                .post(formBody)
                .build();



        client.newCall(newReq).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {

                e.printStackTrace();
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException
            {
                try {
                    ResponseBody responseBody = response.body();

                    try {
                        // "status" and "newminutes" are read, but only "subscribed" is kept. If
                        // any of the three keys is missing, getString, getDouble or getInt throws
                        // before isSubscription is set.
                        if(response.code() == 200){
                            String bodyString = responseBody.string();

                            JSONObject jObj = new JSONObject(bodyString);
                            String status = jObj.getString("status");
                            Double remainingMinutes = jObj.getDouble("newminutes");
                            int subscribed = jObj.getInt("subscribed");

                            // This write happens on the OkHttp thread, and twilioCall's callback
                            // reads the value later on another network thread.
                            isSubscription = subscribed;

                        }

                    } finally {
                        if (responseBody != null) responseBody.close();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });

    }

}
