// Stand-in for Firebase Auth's com.google.firebase.auth.PhoneAuthProvider (Firebase is not served and
// no SMS can be sent here): verifyPhoneNumber makes a random 6-digit code and a verification id for
// the number, delivers the code the way an SMS reaches the phone by logging it
// (Log.i("FirebaseAuthStandIn", "SMS code for <number>: <code>")), keeps it for
// FirebaseAuth.signInWithCredential, and calls onCodeSent on the activity's main thread.
package com.google.firebase.auth;

import android.app.Activity;
import android.os.Handler;
import android.util.Log;

import com.google.firebase.FirebaseException;

import java.security.SecureRandom;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.TimeUnit;

public class PhoneAuthProvider {
    public static final String SMS_LOG_TAG = "FirebaseAuthStandIn";

    private static final PhoneAuthProvider instance = new PhoneAuthProvider();
    private static final SecureRandom random = new SecureRandom();

    // verification id -> the code sent
    static final Map<String, String> sentCodes = new HashMap<>();

    public static PhoneAuthProvider getInstance() {
        return instance;
    }

    public static PhoneAuthCredential getCredential(String verificationId, String code) {
        return new PhoneAuthCredential(verificationId, code);
    }

    /**
     * The timeout is ignored and the number is never checked: unlike Firebase, neither
     * onVerificationFailed nor onVerificationCompleted is ever called.
     */
    public void verifyPhoneNumber(String phoneNumber, long timeout, TimeUnit unit, Activity activity,
                                  OnVerificationStateChangedCallbacks callbacks) {
        String verificationId = UUID.randomUUID().toString();
        String code = String.format(Locale.US, "%06d", random.nextInt(1000000));
        sentCodes.put(verificationId, code);
        Log.i(SMS_LOG_TAG, "SMS code for " + phoneNumber + ": " + code);
        new Handler(activity.getMainLooper()).post(
                () -> callbacks.onCodeSent(verificationId, new ForceResendingToken()));
    }

    public abstract static class OnVerificationStateChangedCallbacks {
        public abstract void onVerificationCompleted(PhoneAuthCredential credential);

        public abstract void onVerificationFailed(FirebaseException e);

        public void onCodeSent(String verificationId, ForceResendingToken token) {
        }
    }

    public static class ForceResendingToken {
        ForceResendingToken() {
        }
    }
}
