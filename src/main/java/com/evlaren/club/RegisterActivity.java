/*
 * Registers a phone number by first asking the server whether it follows a "user" or an agent
 * flow, then moving either to SMS verification through Firebase phone auth or to a
 * number-and-password agent login. Button handlers start each step, OkHttp callbacks run on
 * background threads and post view changes with runOnUiThread, and the screen states are switched
 * only by view visibility. After phone sign-in the number and an empty profile are posted, and the
 * profile response requests SIP credentials and opens RandomCallActivity. Steps share the phone
 * EditText, mVerificationId and default SharedPreferences keys such as UserId and PhoneNumber.
 */
package com.evlaren.club;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.android.billingclient.api.Purchase;
import com.google.firebase.FirebaseException;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.PhoneAuthCredential;
import com.google.firebase.auth.PhoneAuthProvider;
import com.google.firebase.iid.FirebaseInstanceId;
import com.evlaren.club.billing.BillingManager;

import io.branch.referral.util.BRANCH_STANDARD_EVENT;
import io.branch.referral.util.BranchEvent;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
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
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;
import okhttp3.logging.HttpLoggingInterceptor;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The entry, code and agent-login states are not separate layouts but different visibility
 * combinations of the same widgets, so any handler that changes state must also hide or restore
 * the views the other states showed.
 */
public class RegisterActivity extends Activity implements BillingManager.BillingUpdatesListener {
    TextView phoneCodeTV;
    EditText phoneNumber, code;
    /**
     * Set from the "flow" field of the CheckNumberFlow response on an OkHttp thread; it starts
     * empty and is only written, just before the user or agent branch is chosen.
     */
    String flowType = "";
    Button registerButton, verifyButton, loginButton;
    LinearLayout changeLinear, resendLinear, termsLinear, policyLinear;
    ProgressBar registerBar, verifyBar;
    TextView resendPin;
    public static final String OTP_REGEX = "[0-9]{1,6}";
    /**
     * Locale.US keeps the digits ASCII whatever the device locale, which matters because the same
     * formatted time goes into the date header and into the hashed signature; the pattern uses a
     * 24-hour clock.
     */
    DateFormat dateFormat = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss", Locale.US);
    /**
     * BASIC logs only request and response lines with codes and sizes, not headers or bodies.
     */
    HttpLoggingInterceptor logging = new HttpLoggingInterceptor().setLevel(HttpLoggingInterceptor.Level.BASIC);
    /**
     * One client is shared by every request here; the 200-second timeouts and disabled retry mean
     * a dropped connection reaches onFailure instead of being resent silently.
     */
    OkHttpClient client = new OkHttpClient.Builder()
            .connectTimeout(200, TimeUnit.SECONDS)
            .readTimeout(200, TimeUnit.SECONDS)
            .writeTimeout(200, TimeUnit.SECONDS).retryOnConnectionFailure(false)
            .addInterceptor(logging)
            .build();
    /**
     * Binds views, fills the prefix and builds mCallbacks; mCallbacks must exist before any
     * verifyPhoneNumber call, and those are only made later from user actions.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_register);
        // getActionBar returns null when the theme has no action bar, so this line depends on the
        // activity's theme providing one.
        getActionBar().hide();
        // Drops any Country left sticky from an earlier visit, so the prefix detected below is not
        // overwritten when onResume registers with EventBus.
        EventBus.getDefault().removeStickyEvent(Country.class);
        // Asked on each launch while the permission is missing; the request is asynchronous and
        // setup carries on below while the dialog is shown.
        if(!isSmsPermissionGranted()){
            requestReadAndSendSmsPermission();
        }
        phoneCodeTV = (TextView) findViewById(R.id.phoneCode);
        phoneNumber = (EditText) findViewById(R.id.phone);
        code = (EditText) findViewById(R.id.code);
        resendPin = (TextView) findViewById(R.id.resendText);
        registerButton = (Button) findViewById(R.id.register_button);
        verifyButton = (Button) findViewById(R.id.verify_button);
        loginButton = (Button) findViewById(R.id.login_button);
        resendLinear = (LinearLayout) findViewById(R.id.resendLinear);
        changeLinear = (LinearLayout) findViewById(R.id.changeLinear);
        termsLinear = (LinearLayout) findViewById(R.id.termsLinear);
        policyLinear = (LinearLayout) findViewById(R.id.policyLinear);
        registerBar = (ProgressBar) findViewById(R.id.registerBar);
        verifyBar = (ProgressBar) findViewById(R.id.verifyBar);

        // Must run after phoneCodeTV is bound, since it writes the detected prefix straight into
        // that view.
        setCountryValues();

        mAuth = FirebaseAuth.getInstance();

        // Handles the outcome of each verifyPhoneNumber request; unlike the OkHttp callbacks
        // further down, these change views directly without runOnUiThread.
        mCallbacks = new PhoneAuthProvider.OnVerificationStateChangedCallbacks() {

            @Override
            public void onVerificationCompleted(PhoneAuthCredential credential) {
                Log.e("ninos--", "onVerificationCompleted:" + credential.toString());

                // Verification that completes without typing fills the code field for display and
                // signs in at once, skipping verifyCodeSignIn entirely.
                code.setText(credential.getSmsCode());
                signInWithPhoneAuthCredential(credential);
            }

            // Returns the screen to the entry state with Register, terms and policy shown again;
            // the typed number is kept so the user can retry.
            @Override
            public void onVerificationFailed(FirebaseException e) {
                Log.e("ninos--", "onVerificationFailed", e);
                registerBar.setVisibility(View.GONE);
                registerButton.setVisibility(View.VISIBLE);
                termsLinear.setVisibility(View.VISIBLE);
                policyLinear.setVisibility(View.VISIBLE);
            }

            @Override
            public void onCodeSent(String verificationId,
                                   PhoneAuthProvider.ForceResendingToken token) {
                // Kept for verifyCodeSignIn, which pairs it with the typed code; until this runs
                // mVerificationId stays null.
                mVerificationId = verificationId;
                Log.e("ninos--", "onCodeSent:" + verificationId);

                phoneNumber.setVisibility(View.GONE);
                phoneCodeTV.setVisibility(View.GONE);
                registerBar.setVisibility(View.GONE);
                code.setVisibility(View.VISIBLE);
                code.requestFocus();

                InputMethodManager inputManager = (InputMethodManager)
                        getSystemService(Context.INPUT_METHOD_SERVICE);
                // Forces the keyboard open so the code can be typed without first tapping the
                // focused field.
                inputManager.toggleSoftInput(InputMethodManager.SHOW_FORCED,0);

                // offer resending the code after one minute
                Handler handler = new Handler();
                // The one-minute delay matches the 60-second timeout given to verifyPhoneNumber,
                // so resend is offered only once that window has passed.
                handler.postDelayed(new Runnable(){
                    @Override
                    public void run(){
                        resendLinear.setVisibility(View.VISIBLE);
                    }
                }, 1 * 60000);
                // Change-number and Verify appear at once, while resend waits for the delayed post
                // above.
                changeLinear.setVisibility(View.VISIBLE);
                verifyButton.setVisibility(View.VISIBLE);
            }
        };

    }

    /**
     * Resets to the entry state: clears the number and hides the code field, resend, change link
     * and Verify so a new number can be requested; mVerificationId is left untouched.
     */
    public void changeNumber(View view){
        //change the visibility for register and edit texts
        phoneNumber.setVisibility(View.VISIBLE);
        phoneCodeTV.setVisibility(View.VISIBLE);
        phoneNumber.setText("");
        registerButton.setVisibility(View.VISIBLE);
        termsLinear.setVisibility(View.VISIBLE);
        policyLinear.setVisibility(View.VISIBLE);
        code.setVisibility(View.GONE);
        resendLinear.setVisibility(View.GONE);
        changeLinear.setVisibility(View.GONE);
        verifyButton.setVisibility(View.GONE);
    }

    /**
     * Runs after a successful phone sign-in and reads the number just saved under PhoneNumber,
     * which has no prefix, so the prefix shown in phoneCodeTV is prepended; "+961" and "71234567"
     * give "+96171234567".
     */
    public void openCreateProfile(){
        String phoneNumberNotEdited = PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).getString("PhoneNumber", "#noNumber#");
        Log.e("ninos--", "the number in open profile is ==========" + phoneNumberNotEdited);
        try{
            // send change number here
            Log.e("ninos--", "here before change number call the number is --==" + phoneCodeTV.getText().toString() + phoneNumberNotEdited);
            changeNumber(phoneCodeTV.getText().toString() + phoneNumberNotEdited);
        }catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
        // Both requests are only queued, so the server may receive the profile before or after the
        // number change; leaving this screen depends only on the profile response.
        try {
            // send edit empty profile here
            editEmptyProfile();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
    }

    /**
     * Posts a blank profile for the stored UserId, falling back to "#noUserId#" and
     * "#noPhoneNumber#" when the preferences are missing; its response, whatever the code, marks
     * registerNumber, asks for SIP credentials and leaves this screen.
     */
    public void editEmptyProfile() throws IOException, NoSuchAlgorithmException {
        Calendar calendar = Calendar.getInstance();
        String number = PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).getString("PhoneNumber", "#noPhoneNumber#");
        String userId = PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).getString("UserId", "#noUserId#");
        // The signature input is user id, messaging token, a fixed string and the formatted time,
        // hashed by SHA1 into 40 hex characters; calendar is read once so the date header below
        // carries exactly the same time text.
        String signatureWithoutHash = userId + FirebaseInstanceId.getInstance().getToken() + "SIGNATURE_SALT_PLACEHOLDER" +dateFormat.format(calendar.getTime());
        // All fields go as multipart form parts; the empty and numeric values are fixed defaults,
        // not read from any input on this screen.
        RequestBody editEmptyProfileRequestBody = new MultipartBody.Builder()
                .setType(MultipartBody.FORM)
                .addFormDataPart("UserId", userId)
                .addFormDataPart("NickName", "")
                .addFormDataPart("Age", "")
                .addFormDataPart("Number", number)
                .addFormDataPart("Gender", "1")
                .addFormDataPart("InterestedIn", "3")
                .addFormDataPart("Description", "")
                .addFormDataPart("Private", "1")
                .build();
        // Content-length is taken from the built multipart body so it matches what is sent;
        // String.valueOf turns a missing token into the text "null", just as string concatenation
        // does in the signature above.
        Request requestEditProfile = new Request.Builder()
                .addHeader("Connection", "Keep-Alive")
                .addHeader("Content-length", String.valueOf(editEmptyProfileRequestBody.contentLength()))
                .addHeader("Accept", "application/json")
                .addHeader("userid", userId)
                .addHeader("token", String.valueOf(FirebaseInstanceId.getInstance().getToken()))
                .addHeader("date", dateFormat.format(calendar.getTime()))
                .addHeader("signature", SHA1(signatureWithoutHash))
                .url(Globals.link + "v1/Users/Editprofile")
                .post(editEmptyProfileRequestBody)
                .build();

        client.newCall(requestEditProfile).enqueue(new Callback() {

            // Network failure brings Verify back on the main thread so the user can sign in again
            // and repeat both requests; nothing else is reset.
            @Override
            public void onFailure(Call call, IOException e) {
                e.printStackTrace();
                // the user can verify again to retry
                runOnUiThread(() -> verifyButton.setVisibility(View.VISIBLE));
            }

            // A non-2xx response is only logged; the flow continues exactly as on success.
            @Override
            public void onResponse(Call call, Response response) throws IOException {
                try (ResponseBody responseBody = response.body()) {
                    if (!response.isSuccessful())
                        Log.e("ninos--", "in the response is not successfull");
                    PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).edit().putString("registerNumber", "1").apply();
                    // getSipCredentials only queues another call, so openMainActivity runs without
                    // waiting for it, still on the OkHttp thread.
                    getSipCredentials();
                    openMainActivity();
                } catch (NoSuchAlgorithmException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Requests SIP credentials with the same signed headers as the profile call; the response is
     * only logged for code 200 and nothing from it is stored.
     */
    public void getSipCredentials() throws IOException, NoSuchAlgorithmException {
        Calendar calendar = Calendar.getInstance();
        String userId = PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).getString("UserId", "#noUserId#");
        String signatureWithoutHash = userId + FirebaseInstanceId.getInstance().getToken() + "SIGNATURE_SALT_PLACEHOLDER" +dateFormat.format(calendar.getTime());
        // A zero-byte body with no media type, because OkHttp's post requires a body even when
        // there is nothing to send.
        RequestBody getSipCredentialsRequestBody = RequestBody.create( null, new byte[0] );
        Request requestSipCredentials = new Request.Builder()
                .addHeader("Connection", "Keep-Alive")
                .addHeader("Accept", "application/json")
                .addHeader("userid", userId)
                .addHeader("token", String.valueOf(FirebaseInstanceId.getInstance().getToken()))
                .addHeader("date", dateFormat.format(calendar.getTime()))
                .addHeader("signature", SHA1(signatureWithoutHash))
                .url(Globals.link + "v1/sip/getcredentials")
                .post(getSipCredentialsRequestBody)
                .build();

        client.newCall(requestSipCredentials).enqueue(new Callback() {

            @Override
            public void onFailure(Call call, IOException e) {
                Log.e("ninos--", "in the failure of get sdip credentials");
                e.printStackTrace();
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                try (ResponseBody responseBody = response.body()) {
                    if (!response.isSuccessful())
                        Log.e("ninos--", "in the response is not successfull in get sip credentials");
                    if(response.code() == 200){
                        Log.e(Globals.logTag, "the response message code getsip credentials is ========" + response.code());
                        Log.e(Globals.logTag, "the response message getsip credentials is ========" + response.message());
                    }
                }
            }
        });
    }

    /**
     * Logs the completed-registration analytics events, then starts RandomCallActivity; called
     * both after the profile response and after a successful agent login, each time from an OkHttp
     * thread.
     */
    public void openMainActivity(){
        FacebookAnalyticsHelper.logCompletedRegistrationEvent(this);
        BranchEvent event = new BranchEvent(BRANCH_STANDARD_EVENT.COMPLETE_REGISTRATION);
        event.logEvent(this);
        Intent i = new Intent(RegisterActivity.this, RandomCallActivity.class);
        startActivity(i);
        // Finishing removes this screen from the back stack, so back from the next screen does not
        // return here.
        finish();
    }

    public void displayToast(String message){
        Toast.makeText(this,message,Toast.LENGTH_SHORT).show();
    }

    /**
     * Sends prefix plus the number exactly as typed, without the leading-zero and repeated-prefix
     * trimming that startPhoneNumberVerification applies, and hides resend until the next
     * onCodeSent schedules it again.
     */
    public void startPhoneNumberVerificationPress(View view) {
        // Request a verification code for the phone number prefixed with the country code.
        resendLinear.setVisibility(View.GONE);
        String prefix = phoneCodeTV.getText().toString();

        if (TextUtils.isEmpty(phoneNumber.getText().toString())) {
            Toast.makeText(this, getResources().getString(R.string.insertPhone), Toast.LENGTH_SHORT).show();
        } else {
            try{
                // send possible number here
                possibleNumber(prefix + phoneNumber.getText().toString());
            }catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            } catch (NoSuchAlgorithmException e) {
                e.printStackTrace();
            }
            PhoneAuthProvider.getInstance().verifyPhoneNumber(
                    prefix + phoneNumber.getText().toString(),        // Phone number to verify
                    60,                 // Timeout duration
                    TimeUnit.SECONDS,   // Unit of timeout
                    this,               // Activity (for callback binding)
                    mCallbacks);        // OnVerificationStateChangedCallbacks
            // Shown as soon as the request is queued, not when onCodeSent confirms that a code
            // went out.
            Toast.makeText(this, "Code Sent", Toast.LENGTH_SHORT).show();
        }

    }

    /**
     * Register step: swaps the button, terms and policy for the progress bar, then lets the
     * server's answer pick phone verification or agent login; an encoding exception is only logged
     * and leaves the bar showing.
     */
    public void userAgentFlow(View view) {
        registerBar.setVisibility(View.VISIBLE);
        registerButton.setVisibility(View.GONE);
        termsLinear.setVisibility(View.GONE);
        policyLinear.setVisibility(View.GONE);
        Log.e("ninos--", "in the useragentflow =====" + phoneCodeTV.getText().toString() + "------" + phoneNumber.getText().toString() + "----");
        String flowNumber = phoneCodeTV.getText().toString() + phoneNumber.getText().toString();
        try{
            // ask the server whether this number belongs to a user or an agent
            checkNumberFlow(flowNumber);
        }catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
    }

    /**
     * A plain GET without the signed headers; the number is URL-encoded, so "+96171234567" is sent
     * as "%2B96171234567".
     */
    public void checkNumberFlow(String userPhoneNumber) throws UnsupportedEncodingException, NoSuchAlgorithmException {
        Request requestCheckNumberFlow = new Request.Builder()
                .url(Globals.link + "v1/users/CheckNumberFlow?number=" + URLEncoder.encode(userPhoneNumber, "UTF-8"))
                .build();

        client.newCall(requestCheckNumberFlow).enqueue(new Callback() {

            @Override
            public void onFailure(Call call, IOException e) {
                Log.e("ninos--", "in onfailure of checkNumberFlow====" + e.getMessage());
                e.printStackTrace();
                checkNumberFailed();
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // Any code other than 200, and any JSON error including a missing flow field,
                // calls checkNumberFailed to bring back the Register state.
                try (ResponseBody responseBody = response.body()) {
                    if (!response.isSuccessful())
                        Log.e("ninos--", "here in the not successfull checkNumberFlow" + response.toString());
                    if(response.code() == 200){
                        String jsonData = responseBody.string();
                        Log.e("ninos--", "the response checkNumberFlow is ========" + jsonData);

                        JSONObject flowObject = new JSONObject(jsonData);
                        flowType = flowObject.getString("flow");
                        // Only the exact string "user" leads to SMS verification; every other
                        // value, even an empty one, takes the agent path, and both branches go
                        // through runOnUiThread because this runs on an OkHttp thread.
                        if(flowType.equals("user")){
                            runOnUiThread(new Runnable() {

                                @Override
                                public void run() {
                                    startPhoneNumberVerification();
                                }
                            });

                        }else{
                            runOnUiThread(new Runnable() {

                                @Override
                                public void run() {
                                    prepareLoginAgent();
                                }
                            });
                        }
                    }else if(response.code() != 200){
                        checkNumberFailed();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    checkNumberFailed();
                }
            }
        });
    }

    /**
     * Restores the entry state; it posts to the main thread itself so OkHttp callbacks can call it
     * directly.
     */
    public void checkNumberFailed(){
        runOnUiThread(new Runnable() {

            @Override
            public void run() {
                registerBar.setVisibility(View.GONE);
                registerButton.setVisibility(View.VISIBLE);
                termsLinear.setVisibility(View.VISIBLE);
                policyLinear.setVisibility(View.VISIBLE);
            }
        });
    }

    /**
     * Agent state: hides the number and prefix, shows Login and reuses the code field as the
     * password box; phoneNumber keeps its text for loginAgent to read.
     */
    public void prepareLoginAgent(){
        registerBar.setVisibility(View.GONE);
        phoneNumber.setVisibility(View.GONE);
        phoneCodeTV.setVisibility(View.GONE);
        loginButton.setVisibility(View.VISIBLE);
        code.setVisibility(View.VISIBLE);
        code.requestFocus();
    }

    /**
     * Passes prefix plus the number as typed, and the code field's text as the password, to the
     * overload below.
     */
    public void loginAgent(View view) {
        loginButton.setVisibility(View.GONE);
        verifyBar.setVisibility(View.VISIBLE);
        try{
            loginAgent(phoneCodeTV.getText().toString() + phoneNumber.getText().toString(), code.getText().toString());
        }catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
    }

    /**
     * Posts number and password as a URL-encoded form to ALogin, signed like the other calls;
     * status 1 saves the credential flag and opens the main screen, status 0 shows the pin error,
     * and any other status or code is only logged with the bar left visible.
     */
    public void loginAgent(String number, String password) throws UnsupportedEncodingException, NoSuchAlgorithmException {
        Calendar calendar = Calendar.getInstance();
        String userId = PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).getString("UserId", "#noUserId#");
        String signatureWithoutHash = userId + FirebaseInstanceId.getInstance().getToken() + "SIGNATURE_SALT_PLACEHOLDER" +dateFormat.format(calendar.getTime());
        RequestBody loginAgentRequestBody = new FormBody.Builder()
                .add("number", number)
                .add("password", password)
                .build();
        Request requestLoginAgent = new Request.Builder()
                .addHeader("Connection", "Keep-Alive")
                .addHeader("Accept", "application/json")
                .addHeader("userid", userId)
                .addHeader("token", String.valueOf(FirebaseInstanceId.getInstance().getToken()))
                .addHeader("date", dateFormat.format(calendar.getTime()))
                .addHeader("signature", SHA1(signatureWithoutHash))
                .url(Globals.link + "v1/users/ALogin")
                .post(loginAgentRequestBody)
                .build();

        client.newCall(requestLoginAgent).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                Log.e("ninos--", "in onfailure of loginagent");
                e.printStackTrace();
                runOnUiThread(() -> {
                    verifyBar.setVisibility(View.GONE);
                    loginButton.setVisibility(View.VISIBLE);
                });
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                try (ResponseBody responseBody = response.body()) {
                    if (!response.isSuccessful())
                        Log.e("ninos--", "in the response in loginagent  is not successfull");
                    if(response.code() == 200){
                        String jsonData = responseBody.string();
                        Log.e("ninos--", "the response loginagent is ========" + jsonData);
                        JSONObject jsonObject = new JSONObject(jsonData);
                        int status = jsonObject.getInt("status");
                        if(status == 1){
                            PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).edit().putString("credential", "#success#").apply();
                            openMainActivity();
                        }else if (status == 0){
                            agentLoginFailed();
                        }
                    }
                    Log.e("ninos--", "the response message code agentlogin number is ========" + response.code());
                    Log.e("ninos--", "the response message agentlogin number is ========" + response.message());
                }catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Used by the "user" branch to normalise the number before Firebase sees it; with prefix
     * "+961", "0096171234567" loses its leading zeros to "96171234567", then the repeated "961" to
     * "71234567", and "+96171234567" is verified.
     */
    public void startPhoneNumberVerification() {
        // Strip leading zeros and a repeated country code, then request a verification code.
        String aPhoneNumber = phoneNumber.getText().toString();
        String aPrefix = phoneCodeTV.getText().toString();
        // Drops the leading "+" so the prefix can be matched against digits; every path that sets
        // phoneCodeTV writes "+" first, so the substring has a first character to drop.
        String aPrefixReal = aPrefix.substring(1, aPrefix.length());

        // An empty entry cancels and restores the Register state that userAgentFlow hid before the
        // server call.
        if (TextUtils.isEmpty(phoneNumber.getText().toString())) {
            Toast.makeText(this, getResources().getString(R.string.insertPhone), Toast.LENGTH_SHORT).show();
            registerBar.setVisibility(View.GONE);
            registerButton.setVisibility(View.VISIBLE);
            termsLinear.setVisibility(View.VISIBLE);
            policyLinear.setVisibility(View.VISIBLE);
        } else {
            // The length check ends the loop on an all-zero entry, leaving an empty string instead
            // of failing on substring.
            while(aPhoneNumber.length() > 0
                    && aPhoneNumber.substring(0, 1).equals("0")){
                Log.e("ninos--", "here in the while 00==");
                aPhoneNumber = aPhoneNumber.substring(1, aPhoneNumber.length());
            }
            // Strict greater-than keeps a number equal to the bare prefix, such as "961" alone,
            // from being cut down to nothing.
            if(aPhoneNumber.length() > aPrefixReal.length()){
                if(aPhoneNumber.substring(0, aPrefixReal.length()).equals(aPrefixReal)){
                    aPhoneNumber = aPhoneNumber.substring(aPrefixReal.length(), aPhoneNumber.length());
                }
            }
            Log.e("ninos----", "the phone number  is =======" + aPhoneNumber);
            Log.e("ninos----", "the phonecode  is =======" + aPrefix);
            // Writing the cleaned number back matters: possibleNumber below and the PhoneNumber
            // preference saved after sign-in both read this field, not aPhoneNumber.
            phoneNumber.setText(aPhoneNumber);

            FacebookAnalyticsHelper.logFacebookAppEvent(this, "fb_phone_entered");

            registerBar.setVisibility(View.VISIBLE);
            registerButton.setVisibility(View.GONE);
            termsLinear.setVisibility(View.GONE);
            policyLinear.setVisibility(View.GONE);
            Log.e("ninos----", "the number send to firebase is =========  is =======" + aPrefix + aPhoneNumber);
            try{
                // send possible number here
                possibleNumber(aPrefix + phoneNumber.getText().toString());
            }catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            } catch (NoSuchAlgorithmException e) {
                e.printStackTrace();
            }
            // Results arrive through mCallbacks: onCodeSent shows the code field,
            // onVerificationCompleted signs in directly.
            PhoneAuthProvider.getInstance().verifyPhoneNumber(
                    aPrefix + aPhoneNumber,        // Phone number to verify
                    60,                 // Timeout duration
                    TimeUnit.SECONDS,   // Unit of timeout
                    this,               // Activity (for callback binding)
                    mCallbacks);        // OnVerificationStateChangedCallbacks
        }
    }

    /**
     * Does nothing when the code field is empty; otherwise swaps Verify for the bar and checks the
     * code against the id saved in onCodeSent.
     */
    public void verifyCodeSignIn(View view) {
        if (!code.getText().toString().isEmpty() && !code.getText().toString().equals("")) {
            verifyButton.setVisibility(View.GONE);
            verifyBar.setVisibility(View.VISIBLE);
            verifyPhoneNumberWithCode(mVerificationId, code.getText().toString());
        }
    }

    private void verifyPhoneNumberWithCode(String verificationId, String code) {
        PhoneAuthCredential credential = PhoneAuthProvider.getCredential(verificationId, code);
        signInWithPhoneAuthCredential(credential);
    }

    /**
     * Shared by manual code entry and automatic completion. The listener is bound to this
     * activity, so it runs on the main thread and is removed if the activity stops first; success
     * saves the credential flag and the prefix-less number, then calls openCreateProfile, while
     * failure brings Verify back with the pin error.
     */
    private void signInWithPhoneAuthCredential(PhoneAuthCredential credential) {
        mAuth.signInWithCredential(credential)
                .addOnCompleteListener(this, task -> {
                    if (task.isSuccessful()) {
                        Log.e("ninos--", "signInWithCredential:success");
                        FacebookAnalyticsHelper.logFacebookAppEvent(getApplicationContext(), "fb_phone_verified");
                        task.getResult().getUser();
                        // Update UI
                        PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).edit().putString("credential", "#success#").apply();
                        PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).edit().putString("PhoneNumber", phoneNumber.getText().toString()).apply();
                        verifyBar.setVisibility(View.GONE);
                        // Globals.phoneNumber also receives the number without its prefix, as in
                        // the preference above.
                        Globals.phoneNumber = phoneNumber.getText().toString();
                        openCreateProfile();
                    } else {
                        verifyBar.setVisibility(View.GONE);
                        verifyButton.setVisibility(View.VISIBLE);
                        displayToast(getResources().getString(R.string.insertPin));
                        Log.w("ninos--", "signInWithCredential:failure", task.getException());
                    }
                });
    }

    /**
     * description sends the verified number to the server
     */
    public void changeNumber(String number) throws UnsupportedEncodingException, NoSuchAlgorithmException {
        // Sends the number as a URL-encoded MobileNumber query parameter on an empty POST, with
        // the same signature scheme as the other signed calls.
        Calendar calendar = Calendar.getInstance();
        String userId = PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).getString("UserId", "#noUserId#");
        String signatureWithoutHash = userId + FirebaseInstanceId.getInstance().getToken() + "SIGNATURE_SALT_PLACEHOLDER" +dateFormat.format(calendar.getTime());
        Log.e("ninos--", "user id ==" + Globals.userId + "--date==" + dateFormat.format(calendar.getTime()));
        RequestBody changeNumberRequestBody = RequestBody.create( null, new byte[0] );

        Request requestChangeNumber = new Request.Builder()
                .addHeader("Connection", "Keep-Alive")
                .addHeader("Accept", "application/json")
                .addHeader("userid", userId)
                .addHeader("token", String.valueOf(FirebaseInstanceId.getInstance().getToken()))
                .addHeader("date", dateFormat.format(calendar.getTime()))
                .addHeader("signature", SHA1(signatureWithoutHash))
                .url(Globals.link + "v1/Users/ChangeNumber?MobileNumber=" + URLEncoder.encode(number, "UTF-8"))
                .post(changeNumberRequestBody)
                .build();

        client.newCall(requestChangeNumber).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                Log.e("ninos--", "in onfailure of agentcall");
                e.printStackTrace();
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                try (ResponseBody responseBody = response.body()) {
                    if (!response.isSuccessful())
                        Log.e("ninos--", "in the response in change number  is not successfull");
                    // registerNumber becomes "1" whatever the response code; editEmptyProfile sets
                    // the same flag.
                    PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).edit().putString("registerNumber", "1").apply();
                    Log.e("ninos--", "the response message code change number is ========" + response.code());
                    Log.e("ninos--", "the response message change number is ========" + response.message());
                }
            }
        });
    }

    /**
     * description reports the entered number to the server
     */
    public void possibleNumber(String number) throws UnsupportedEncodingException, NoSuchAlgorithmException {
        // Called before each Firebase verification request; it is only queued and its response
        // only logged, so a failure here never holds up verification.
        Calendar calendar = Calendar.getInstance();
        String userId = PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).getString("UserId", "#noUserId#");
        String signatureWithoutHash = userId + FirebaseInstanceId.getInstance().getToken() + "SIGNATURE_SALT_PLACEHOLDER" +dateFormat.format(calendar.getTime());
        RequestBody possibleNumberRequestBody = RequestBody.create( null, new byte[0]);

        Request requestPossibleNumber = new Request.Builder()
                .addHeader("Connection", "Keep-Alive")
                .addHeader("Accept", "application/json")
                .addHeader("userid", userId)
                .addHeader("token", String.valueOf(FirebaseInstanceId.getInstance().getToken()))
                .addHeader("date", dateFormat.format(calendar.getTime()))
                .addHeader("signature", SHA1(signatureWithoutHash))
                .url(Globals.link + "v1/Users/PossibleNumber?MobileNumber=" + URLEncoder.encode(number, "UTF-8"))
                .post(possibleNumberRequestBody)
                .build();

        client.newCall(requestPossibleNumber).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                Log.e("ninos--", "in onfailure of agentcall");
                e.printStackTrace();
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                try (ResponseBody responseBody = response.body()) {
                    if (!response.isSuccessful())
                        Log.e("ninos--", "in the response in change number  is not successfull");
                    Log.e("ninos--", "the response message code possible number number is ========" + response.code());
                    Log.e("ninos--", "the response message possible number number is ========" + response.message());
                }
            }
        });
    }

    /**
     * The text is encoded as ISO-8859-1 before hashing, so characters outside that set turn into
     * '?'; SHA-1 yields 20 bytes, printed as 40 lowercase hex characters.
     */
    public static String SHA1(String text) throws NoSuchAlgorithmException, UnsupportedEncodingException  {
        MessageDigest md;
        md = MessageDigest.getInstance("SHA-1");
        byte[] sha1hash;
        byte[] textBytes = text.getBytes("iso-8859-1");
        md.update(textBytes, 0, textBytes.length);
        sha1hash = md.digest();
        return convertToHex(sha1hash);
    }

    /**
     * Writes each byte as two lowercase hex digits, high nibble first, keeping leading zeros so
     * the result is always twice the byte count: 0xA3 gives "a3" and 0x0F gives "0f".
     */
    private static String convertToHex(byte[] data) {
        StringBuilder buf = new StringBuilder();
        for (byte aData : data) {
            // The byte is sign-extended when promoted to int, so the mask keeps only the high
            // nibble: byte -93, which is 0xA3, gives 10 and prints as 'a'.
            int halfbyte = (aData >>> 4) & 0x0F;
            int two_halfs = 0;
            // two_halfs counts passes: after the first pass 0 < 1 holds and the loop repeats,
            // after the second 1 < 1 fails, so the body runs exactly twice per byte.
            do {
                if ((0 <= halfbyte) && (halfbyte <= 9))
                    buf.append((char) ('0' + halfbyte));
                else
                    buf.append((char) ('a' + (halfbyte - 10)));
                // The second pass prints the low nibble.
                halfbyte = aData & 0x0F;
            } while (two_halfs++ < 1);
        }
        return buf.toString();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Registering here delivers any sticky Country at once on the main thread, so a country
        // chosen while this screen was hidden is applied when it comes back to the front.
        EventBus.getDefault().register(this);
        Log.e("ninos---", "here in the on resume " );
    }
    /**
     * Assigned in onCreate and used for every sign-in.
     */
    private FirebaseAuth mAuth;

    /**
     * Takes the prefix from the telephony lookup and falls back to "+961" when either the country
     * or its dialing code comes back null.
     */
    void setCountryValues(){
        String countryCode = TelephonyHelper.countryTelephony(this);
        if(countryCode == null){
            setDefaultCountries();
            return;
        }
        String phoneCode = TelephonyHelper.getCountryPhoneCode(this, countryCode);
        if(phoneCode == null) {
            setDefaultCountries();
            return;
        }
        setCountryValues("+"+phoneCode);

    }

    private void setCountryValues(String phoneCode){
        phoneCodeTV.setText(String.valueOf(phoneCode));
    }

    private void setDefaultCountries(){
        String phoneCode = "+961";
        setCountryValues(phoneCode);
    }

    /**
     * Sticky delivery lets a Country posted while this screen was paused still arrive; removing it
     * afterwards stops it from being applied again at the next register.
     */
    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void onCountryPicked(Country country){
        EventBus.getDefault().removeStickyEvent(country);
        phoneCodeTV.setText("+"+country.getPhone_code());

    }


    @Override
    public void onBillingClientSetupFinished() {

    }

    @Override
    public void onConsumeFinished(String token, int result) {

    }

    @Override
    public void onPurchasesUpdated(List<Purchase> purchases) {

    }


    /**
     * Back does nothing here, so this screen is only left through openMainActivity.
     */
    @Override
    public void onBackPressed() {
    }

    /**
     * Opens the country picker with request code 12; the prefix changes in onCountryPicked when a
     * sticky Country event arrives.
     */
    public void openCountriesPicker(View v){
        Intent intent = new Intent(this, CountryPickerActivity.class);
        startActivityForResult(intent, 12);
    }

    /**
     * Built once in onCreate and passed to every verifyPhoneNumber call.
     */
    private PhoneAuthProvider.OnVerificationStateChangedCallbacks mCallbacks;


    /**
     * Written by onCodeSent and read by verifyCodeSignIn; null until a code has been sent.
     */
    private String mVerificationId;

    /**
     * Paired with the register in onResume so events arrive only while the screen is in front;
     * EventBus throws if the same subscriber is registered twice without this.
     */
    @Override
    protected void onPause() {
        super.onPause();
        EventBus.getDefault().unregister(this);
    }

    /**
     * Checks only RECEIVE_SMS, the permission requested below.
     */
    public boolean isSmsPermissionGranted(){
        return ContextCompat.checkSelfPermission(this, Manifest.permission.RECEIVE_SMS)
                == PackageManager.PERMISSION_GRANTED;
    }


    /**
     * Requests RECEIVE_SMS with request code 0 whether or not a rationale would be shown.
     */
    private void requestReadAndSendSmsPermission() {
        ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.RECEIVE_SMS);
        ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.RECEIVE_SMS},  0 /* SMS id */);
    }

    /**
     * Description opens the conditions and terms activity
     * @param view instance of the view
     */
    public void openConditions(View view){
        startActivity(new Intent(this, ConditionsTerms.class));
    }

    /**
     * Description opens the privacy activity
     * @param view instance of the view
     */
    public void openPrivacy(View view){
        startActivity(new Intent(this, Privacy.class));
    }

    /**
     * Description called when the agent login is rejected
     */
    public void agentLoginFailed(){
        // Called from the login callback thread when status is 0; posts to the main thread to hide
        // the bar, bring back Login and show the pin error.
        runOnUiThread(new Runnable() {

            @Override
            public void run() {
                verifyBar.setVisibility(View.GONE);
                loginButton.setVisibility(View.VISIBLE);
                displayToast(getResources().getString(R.string.insertPin));
            }
        });
    }
}
