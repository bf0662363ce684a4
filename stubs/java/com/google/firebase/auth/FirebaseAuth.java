// Stand-in for Firebase Auth's com.google.firebase.auth.FirebaseAuth (Firebase is not served and its
// servers can't be reached): signs in with a phone credential when its code is the one that
// PhoneAuthProvider sent for that verification id.
package com.google.firebase.auth;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskCompletionSource;
import com.google.firebase.FirebaseException;

public class FirebaseAuth {
    private static final FirebaseAuth instance = new FirebaseAuth();

    public static FirebaseAuth getInstance() {
        return instance;
    }

    public Task<AuthResult> signInWithCredential(PhoneAuthCredential credential) {
        TaskCompletionSource<AuthResult> source = new TaskCompletionSource<>();
        // Codes are never removed or expired here, so a code keeps working.
        String sentCode = PhoneAuthProvider.sentCodes.get(credential.verificationId);
        if (sentCode != null && sentCode.equals(credential.getSmsCode())) {
            source.setResult(new AuthResult(new FirebaseUser()));
        } else {
            source.setException(new FirebaseException("The sms verification code is invalid."));
        }
        return source.getTask();
    }
}
