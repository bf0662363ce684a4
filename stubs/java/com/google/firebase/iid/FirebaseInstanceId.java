// Stand-in for Firebase Instance ID (com.google.firebase.iid.FirebaseInstanceId), which needs
// Google's servers to hand out a token: this one makes a random instance token once per process
// and keeps it, so the app's request headers always carry a token.
package com.google.firebase.iid;

import java.util.UUID;

public class FirebaseInstanceId {
    private static final FirebaseInstanceId instance = new FirebaseInstanceId();

    private final String token = UUID.randomUUID().toString().replace("-", "");

    public static FirebaseInstanceId getInstance() {
        return instance;
    }

    /**
     * Never null here; Firebase's can be.
     */
    public String getToken() {
        return token;
    }
}
