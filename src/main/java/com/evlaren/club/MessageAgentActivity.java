/*
 * Posts the typed text, plus the agent id from the intent, as a signed form to the backend, then
 * closes. The path and field names are instance fields set before onCreate, so a subclass such as
 * ReportAgentActivity reuses the same signing and send flow for a different endpoint and form key.
 * Signing uses the stored UserId, the push token and one captured timestamp.
 */
package com.evlaren.club;

import android.app.Activity;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.View;
import android.widget.EditText;

import com.google.firebase.iid.FirebaseInstanceId;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.security.NoSuchAlgorithmException;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;
import okhttp3.logging.HttpLoggingInterceptor;

/**
 * Sends the text typed in the message box to the agent in extra "agentID", then closes.
 */
public class MessageAgentActivity extends Activity {
    /**
     * Shared by the date header and the signed text; the US locale keeps the digits ASCII.
     */
    DateFormat dateFormat = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss", Locale.US);
    HttpLoggingInterceptor logging = new HttpLoggingInterceptor().setLevel
            (HttpLoggingInterceptor.Level.BASIC);
    OkHttpClient client = new OkHttpClient.Builder().connectTimeout(200, TimeUnit.SECONDS)
            .readTimeout(200, TimeUnit.SECONDS).writeTimeout(200, TimeUnit.SECONDS).
                    retryOnConnectionFailure(false).addInterceptor(logging).build();
    /**
     * Bound in onCreate; subclasses may change its hint after super.onCreate.
     */
    EditText messageText;
    // where the typed text is posted and under which field; ReportAgentActivity posts a report
    String path = "v1/Agents/Message", field = "Message";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_message_agent);
        messageText = (EditText) findViewById(R.id.message_text);
    }

    public void sendMessage(View view) throws UnsupportedEncodingException, NoSuchAlgorithmException {
        // One instant serves both the date header and the signature.
        Calendar now = Calendar.getInstance();
        String userID = PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).getString("UserId","#noUserId#");
        // Same order as the other signed requests: userId, token, salt, then date. A null token
        // becomes the text "null", as in the token header.
        String concatenation = userID + FirebaseInstanceId.getInstance().getToken() + "d@rd@ch0" +dateFormat.format(now.getTime());
        // The agent id and the text go in as a URL-encoded form; the text's key comes from field,
        // for example "Reason" in the report subclass.
        FormBody formBody = new FormBody.Builder().add("Agentid", getIntent().getStringExtra("agentID"))
                .add(field, messageText.getText().toString()).build();
        Request request = new Request.Builder().addHeader("Connection", "Keep-Alive")
                .addHeader("Accept", "application/json").addHeader("userid", userID)
                .addHeader("token", String.valueOf(FirebaseInstanceId.getInstance().getToken())).addHeader("date",
                        dateFormat.format(now.getTime())).addHeader("signature", RandomCallActivity.SHA1(concatenation))
                .url(Globals.link + path).post(formBody).build();
        // Sent asynchronously; both callbacks run off the UI thread.
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // On failure the screen stays open, so the typed text is kept for another try.
                Globals.Handle204Error(e, MessageAgentActivity.this);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // The code is logged whether or not it succeeded, and the screen closes
                // regardless; the body is closed unread.
                try (ResponseBody responseBody = response.body()) {
                    Log.e(Globals.logTag, "the response of " + path + " is " + response.code());
                }
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        finish();
                    }
                });
            }
        });
    }
}
