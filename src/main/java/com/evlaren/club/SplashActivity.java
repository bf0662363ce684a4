/*
 * Launch screen that decides between first-run registration and moving on. Without a stored
 * UserId, it reads the operator codes and locale, and posts an unsigned registration. A 200
 * answer's UserId is saved to preferences and Globals. Every outcome, even a failed request, ends
 * in openNextActivity, which routes by the stored credential. When registration does not succeed,
 * UserId stays empty, so the next launch registers again.
 */
package com.evlaren.club;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.telephony.TelephonyManager;
import android.util.Log;

import com.google.firebase.iid.FirebaseInstanceId;

import java.io.IOException;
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

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Launcher: registers the device with the backend when no UserId is stored, then opens the sign-in
 * screen, or the home screen when the user is signed in.
 */
public class SplashActivity extends Activity {
    /**
     * Same 200-second, no-retry client settings as the app's other screens.
     */
    HttpLoggingInterceptor logging = new HttpLoggingInterceptor().setLevel
            (HttpLoggingInterceptor.Level.BASIC);
    OkHttpClient client = new OkHttpClient.Builder().connectTimeout(200, TimeUnit.SECONDS)
            .readTimeout(200, TimeUnit.SECONDS).writeTimeout(200, TimeUnit.SECONDS).
                    retryOnConnectionFailure(false).addInterceptor(logging).build();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);
        // An empty default is what marks a device as not yet registered.
        String userId = PreferenceManager.getDefaultSharedPreferences(getApplicationContext())
                .getString("UserId", "");
        if (userId.equals("")) {
            getNWInfo(this);
        } else {
            // A known UserId is copied into Globals so later screens can read it without
            // preferences.
            Globals.userId = userId;
            openNextActivity();
        }
    }

    /**
     * Gathers operator and locale details, then hands them to agentRegistration.
     */
    private void getNWInfo(Context context){
        TelephonyManager tel = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        String networkOperator = tel.getNetworkOperator();
        int mcc=0;
        int mnc=0;
        // getNetworkOperator gives MCC followed by MNC. For "42402", mcc is 424 and mnc is 2,
        // because parseInt drops the leading zero. With no operator, both are sent as "0".
        if(networkOperator != null && networkOperator.length() > 0) {
            mcc = Integer.parseInt(networkOperator.substring(0, 3));
            mnc = Integer.parseInt(networkOperator.substring(3));
        }
        //Localized name of the Service Provider.
        String nwOperator = tel.getNetworkOperatorName();
        // Display country is the readable name and store country the locale's code. Note the
        // order: mnc goes to GSMNetworkID and mcc to GSMNetworkCountry.
        agentRegistration(getApplicationContext().getResources().getConfiguration().locale.getDisplayCountry(),
                getApplicationContext().getResources().getConfiguration().locale.getCountry(),
                String.valueOf(FirebaseInstanceId.getInstance().getToken()),nwOperator, String.valueOf(mnc),
                String.valueOf(mcc),
                Locale.getDefault()
                        .getLanguage(),"Android");
    }

    public void agentRegistration(String deviceCountry ,String storeCountry ,String token
            ,String GSMNetworkName ,String GSMNetworkID ,String GSMNetworkCountry ,String
                                          language ,String deviceType){
        // NickName is sent empty; the profile screen sets it later.
        FormBody formBody = new FormBody.Builder().add("Token",token).add("GSMNetworkName",
                GSMNetworkName).add("GSMNetworkID",GSMNetworkID).add("GSMNetworkCountry",
                GSMNetworkCountry).add("phonelanguage",language).add("PhoneNumber","0321").add
                ("DeviceCountry",deviceCountry).add("StoreCountry",storeCountry).add("NickName","")
                .add("DeviceType",deviceType).build();
        // Carries none of the userid, token or signature headers the other requests add, since no
        // UserId exists yet.
        Request request = new Request.Builder().url(Globals.link+"v1/Users/Register").post
                (formBody).build();
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // Failure still moves on; the next launch retries because UserId was never stored.
                Log.e(Globals.logTag,"registration failed: "+e.getMessage());
                openNextActivity();
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                try (ResponseBody responseBody = response.body()) {
                    // Only a 200 answer is read. A body without "UserId" throws JSONException,
                    // which is logged, and nothing is saved.
                    if (response.code() == 200){
                        JSONObject jsonObject = new JSONObject(responseBody.string());
                        PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).edit().putString("UserId",jsonObject.getString("UserId")).apply();
                        Globals.userId = jsonObject.getString("UserId");
                    } else {
                        Log.e(Globals.logTag,"registration answered "+response.code());
                    }
                } catch (JSONException e){
                    Log.e(Globals.logTag,"registration answer unreadable: "+e.getMessage());
                }
                // Runs after every handled answer, so the splash never stays on screen waiting.
                openNextActivity();
            }
        });
    }

    // signed in users go home, the others to the sign-in screen
    void openNextActivity(){
        // Posted to the UI thread because the registration callbacks arrive on OkHttp's thread.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                String credential = PreferenceManager.getDefaultSharedPreferences(getApplicationContext())
                        .getString("credential", "");
                // Only the exact "#success#" credential goes to RandomCallActivity. An empty value
                // or the "#failed#" set by Handle204Error goes to RegisterActivity.
                Class<?> next = credential.equals("#success#") ? RandomCallActivity.class : RegisterActivity.class;
                startActivity(new Intent(SplashActivity.this, next));
                finish();
            }
        });
    }
}
