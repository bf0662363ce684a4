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
import java.security.MessageDigest;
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
 * Reports the agent in extra "agentID" with the reason typed in, then closes.
 */
public class ReportAgentActivity extends Activity {
    DateFormat dateFormat = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss", Locale.US);
    HttpLoggingInterceptor logging = new HttpLoggingInterceptor().setLevel
            (HttpLoggingInterceptor.Level.BASIC);
    OkHttpClient client = new OkHttpClient.Builder().connectTimeout(200, TimeUnit.SECONDS)
            .readTimeout(200, TimeUnit.SECONDS).writeTimeout(200, TimeUnit.SECONDS).
                    retryOnConnectionFailure(false).addInterceptor(logging).build();
    EditText reportText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_report_agent);
        reportText = (EditText) findViewById(R.id.report_text);
    }

    public void sendReport(View view) throws UnsupportedEncodingException, NoSuchAlgorithmException {
        String text = reportText.getText().toString().trim();
        if (text.equals("")) {
            return;
        }
        Calendar now = Calendar.getInstance();
        String userID = PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).getString("UserId","#noUserId#");
        String concatenation = userID + FirebaseInstanceId.getInstance().getToken() + "d@rd@ch0" +dateFormat.format(now.getTime());
        FormBody formBody = new FormBody.Builder().add("Agentid", getIntent().getStringExtra("agentID"))
                .add("Reason", text).build();
        Request request = new Request.Builder().addHeader("Connection", "Keep-Alive")
                .addHeader("Accept", "application/json").addHeader("userid", userID)
                .addHeader("token", FirebaseInstanceId.getInstance().getToken()).addHeader("date",
                        dateFormat.format(now.getTime())).addHeader("signature", SHA1(concatenation))
                .url(Globals.link + "v1/Agents/Report").post(formBody).build();
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                Globals.Handle204Error(e, ReportAgentActivity.this);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                try (ResponseBody responseBody = response.body()) {
                    Log.e(Globals.logTag, "the response of agent report is " + response.code());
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

    public static String SHA1(String str) throws NoSuchAlgorithmException, UnsupportedEncodingException {
        MessageDigest md = MessageDigest.getInstance("SHA-1");
        byte[] bytes = str.getBytes("iso-8859-1");
        md.update(bytes, 0, bytes.length);
        byte[] sha1hash = md.digest();
        return convertToHex(sha1hash);
    }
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
}
