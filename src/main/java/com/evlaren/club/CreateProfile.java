/*
 * Collects the profile form and posts it as a signed multipart request to the Editprofile
 * endpoint, then closes the screen. onCreate binds the six inputs that createProfile later reads.
 * createProfile validates the interest boxes, maps the radio and check boxes to numeric codes, and
 * reads UserId and PhoneNumber from default preferences. It signs the request from one captured
 * instant, and enqueues the request on this activity's own client. Responses arrive on OkHttp's
 * worker thread, so closing the screen is posted back to the UI thread.
 */
package com.evlaren.club;

import android.app.Activity;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.Toast;

import com.google.firebase.iid.FirebaseInstanceId;

import java.io.IOException;
import java.security.NoSuchAlgorithmException;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;
import okhttp3.logging.HttpLoggingInterceptor;

/**
 * Fills in the user's profile (nickname, age, gender, interested in, description) and sends it
 * to the backend.
 */
public class CreateProfile extends Activity {
    EditText nameET, ageET, descriptionET;
    RadioButton maleGR;
    CheckBox interestedMale, interestedFemale;
    /**
     * One formatter builds both the date header and the signed text, so the two agree. The US
     * locale keeps the digits ASCII whatever the device language.
     */
    DateFormat dateFormat = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss", Locale.US);
    HttpLoggingInterceptor logging = new HttpLoggingInterceptor().setLevel(HttpLoggingInterceptor.Level.BASIC);
    /**
     * Each phase may wait up to 200 seconds, and a failed connection is not retried; BASIC logging
     * records only request and response lines.
     */
    OkHttpClient client = new OkHttpClient.Builder()
            .connectTimeout(200, TimeUnit.SECONDS)
            .readTimeout(200, TimeUnit.SECONDS)
            .writeTimeout(200, TimeUnit.SECONDS).retryOnConnectionFailure(false)
            .addInterceptor(logging)
            .build();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_create_profile);
        nameET = (EditText) findViewById(R.id.editName);
        ageET = (EditText) findViewById(R.id.editAge);
        descriptionET = (EditText) findViewById(R.id.editDescription);
        maleGR = (RadioButton) findViewById(R.id.radiogenderMale);
        interestedMale = (CheckBox) findViewById(R.id.checkintmale);
        interestedFemale = (CheckBox) findViewById(R.id.checkintfemale);
    }

    /**
     * Takes a View so it can serve as a layout click handler; the declared exceptions come from
     * building the signature.
     */
    public void createProfile(View view) throws IOException, NoSuchAlgorithmException {
        // Precondition: at least one interest is ticked; otherwise only a toast is shown and
        // nothing is sent.
        if (!interestedFemale.isChecked() && !interestedMale.isChecked()) {
            Toast.makeText(this,getResources().getString(R.string.pleaseinterest),Toast.LENGTH_SHORT).show();
            return;
        }
        // Codes: gender is "1" when the male radio is checked, else "2". Interest is "3" for both
        // boxes, "2" for female only, and "1" for male only, because the initial "1" survives when
        // only male is ticked.
        String selectedGender = (maleGR.isChecked()) ? "1": "2";
        String selectedInterestedGender = "1";
        if (interestedMale.isChecked() && interestedFemale.isChecked())
            selectedInterestedGender = "3";
        else if (interestedFemale.isChecked())
            selectedInterestedGender = "2";

        // A single Calendar instant feeds both the date header and the signature, so they cannot
        // differ by a second boundary.
        Calendar calendar = Calendar.getInstance();
        // Missing preferences are sent as their placeholder defaults, not as empty fields.
        String number = PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).getString("PhoneNumber", "#noPhoneNumber#");
        String userId = PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).getString("UserId", "#noUserId#");
        // Signed text is userId, then the push token, then the fixed salt, then the formatted
        // date, in that order. A null token concatenates as "null", matching the String.valueOf
        // used for the token header.
        String signatureWithoutHash = userId + FirebaseInstanceId.getInstance().getToken() + "SIGNATURE_SALT_PLACEHOLDER" +dateFormat.format(calendar.getTime());
        RequestBody createProfileRequestBody = new MultipartBody.Builder()
                .setType(MultipartBody.FORM)
                .addFormDataPart("UserId", userId)
                .addFormDataPart("NickName", nameET.getText().toString())
                .addFormDataPart("Age", ageET.getText().toString())
                .addFormDataPart("Number", number)
                .addFormDataPart("Gender", selectedGender)
                .addFormDataPart("InterestedIn", selectedInterestedGender)
                .addFormDataPart("Description", descriptionET.getText().toString())
                .addFormDataPart("Private", "1")
                .build();
        // Content-length is taken from the built multipart body, so the body must be complete
        // before this request is assembled.
        Request requestEditProfile = new Request.Builder()
                .addHeader("Connection", "Keep-Alive")
                .addHeader("Content-length", String.valueOf(createProfileRequestBody.contentLength()))
                .addHeader("Accept", "application/json")
                .addHeader("userid", userId)
                .addHeader("token", String.valueOf(FirebaseInstanceId.getInstance().getToken()))
                .addHeader("date", dateFormat.format(calendar.getTime()))
                .addHeader("signature", RandomCallActivity.SHA1(signatureWithoutHash))
                .url(Globals.link + "v1/Users/Editprofile")
                .post(createProfileRequestBody)
                .build();

        // enqueue returns at once; the callbacks below run on an OkHttp background thread.
        client.newCall(requestEditProfile).enqueue(new Callback() {

            @Override
            public void onFailure(Call call, IOException e) {
                // On failure the screen stays open with its input, and Handle204Error signs the
                // user out only when the message mentions 204.
                Globals.Handle204Error(e, CreateProfile.this);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // try-with-resources closes the body; a non-2xx code is only logged, and the
                // screen closes either way.
                try (ResponseBody responseBody = response.body()) {
                    if (!response.isSuccessful())
                        Log.e(Globals.logTag, "create profile answered " + response.code());
                }
                // finish is posted to the UI thread because this callback is not on it.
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
