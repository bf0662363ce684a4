/*
 * Places one in-app voice call to the agent id from the intent, using the token from the intent
 * or, if there is none, one fetched with a signed POST to the backend's Twilio token endpoint. The
 * token reaches connect on the main thread, and the call listener mirrors ringing and connected
 * into the status text. Request failure, a non-200 answer, an unreadable body and disconnect all
 * go through callEnded, which finishes the screen.
 */
package com.evlaren.club;

import android.app.Activity;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import com.google.firebase.iid.FirebaseInstanceId;
import com.twilio.voice.Call;
import com.twilio.voice.CallException;
import com.twilio.voice.ConnectOptions;
import com.twilio.voice.Voice;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.security.NoSuchAlgorithmException;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;
import okhttp3.logging.HttpLoggingInterceptor;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * In-app call to the agent in extra "agentID", with the access token in extra "twilioToken" or,
 * without it, one asked from the backend. Finishes when the call ends.
 */
public class VoiceActivity extends Activity {
    /**
     * The pattern gives zero-padded year/month/day and 24-hour time. Locale.US keeps the digits
     * ASCII on any device, since the same string goes into both the date header and the signed
     * concatenation.
     */
    DateFormat dateFormat = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss", Locale.US);
    HttpLoggingInterceptor logging = new HttpLoggingInterceptor().setLevel
            (HttpLoggingInterceptor.Level.BASIC);
    /**
     * Connect, read and write may each wait up to 200 seconds, and a failed connection is not
     * retried, so a failure reaches onFailure once.
     */
    OkHttpClient client = new OkHttpClient.Builder().connectTimeout(200, TimeUnit.SECONDS)
            .readTimeout(200, TimeUnit.SECONDS).writeTimeout(200, TimeUnit.SECONDS).
                    retryOnConnectionFailure(false).addInterceptor(logging).build();
    TextView callState;
    String agentID;
    Call activeCall;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_voice);
        callState = (TextView) findViewById(R.id.call_state);
        agentID = getIntent().getStringExtra("agentID");
        String twilioToken = getIntent().getStringExtra("twilioToken");
        // Without a token the call waits for the backend request. If either checked exception is
        // thrown, it is only printed and the screen stays open with no call.
        if (twilioToken == null) {
            try {
                getTwilioToken();
            } catch (UnsupportedEncodingException | NoSuchAlgorithmException e) {
                e.printStackTrace();
            }
        } else {
            connect(twilioToken);
        }
    }

    public void getTwilioToken() throws UnsupportedEncodingException, NoSuchAlgorithmException {
        // One Calendar reading serves both the date header and the signed string, so the two hold
        // the same second.
        Calendar now = Calendar.getInstance();
        String userID = PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).getString("UserId","#noUserId#");
        // The signature input is the user id, the push token, a fixed string and the formatted
        // time, in that order. A null push token appears as "null" here, matching String.valueOf
        // in the token header.
        String concatenation = userID + FirebaseInstanceId.getInstance().getToken() + "d@rd@ch0" +dateFormat.format(now.getTime());
        FormBody formBody = new FormBody.Builder().add("Agentid", agentID).build();
        Request request = new Request.Builder().addHeader("Connection", "Keep-Alive")
                .addHeader("Accept", "application/json").addHeader("userid", userID)
                .addHeader("token", String.valueOf(FirebaseInstanceId.getInstance().getToken())).addHeader("date",
                        dateFormat.format(now.getTime())).addHeader("signature", RandomCallActivity.SHA1(concatenation))
                .url(Globals.link + "v1/Twilio/Token").post(formBody).build();
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(okhttp3.Call call, IOException e) {
                Globals.Handle204Error(e, VoiceActivity.this);
                callEnded();
            }

            @Override
            public void onResponse(okhttp3.Call call, Response response) throws IOException {
                try (ResponseBody responseBody = response.body()) {
                    // Only code 200 counts. The token is handed to connect through runOnUiThread
                    // because this callback runs on an OkHttp thread, and the early return skips
                    // callEnded.
                    if (response.code() == 200) {
                        final String token = new JSONObject(responseBody.string()).getString("token");
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                connect(token);
                            }
                        });
                        return;
                    }
                    Log.e(Globals.logTag, "twilio token answered " + response.code());
                } catch (JSONException e) {
                    Log.e(Globals.logTag, "twilio token unreadable: " + e.getMessage());
                }
                // Reached on a non-200 code or on a body without a readable token field.
                callEnded();
            }
        });
    }

    void connect(String token) {
        // The token can arrive after hangUp or another finish has begun, and this keeps a call
        // from starting for a closing screen.
        if (isFinishing()) {
            return;
        }
        callState.setText(R.string.call_connecting);
        HashMap<String, String> params = new HashMap<>();
        params.put("To", agentID);
        activeCall = Voice.connect(this, new ConnectOptions.Builder(token).params(params).build(), new Call.Listener() {
            @Override
            public void onRinging(Call call) {
                callState.setText(R.string.call_ringing);
            }

            @Override
            public void onConnected(Call call) {
                callState.setText(R.string.call_connected);
            }

            @Override
            public void onDisconnected(Call call, CallException callException) {
                // Cleared first so that a later hangUp finishes the screen rather than
                // disconnecting an ended call.
                activeCall = null;
                callEnded();
            }
        });
    }

    void callEnded() {
        // Posted to the main thread because both the OkHttp callbacks and the call listener call
        // it.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                callState.setText(R.string.call_ended);
                finish();
            }
        });
    }

    public void hangUp(View view) {
        // A live call is disconnected, which leads to onDisconnected and then finish. Otherwise,
        // for example while the token is still being fetched, the screen finishes at once.
        if (activeCall != null) {
            activeCall.disconnect();
        } else {
            finish();
        }
    }
}
