// Stand-in for Firebase Auth's com.google.firebase.auth.FirebaseUser (Firebase is not served here):
// the user signed in by phone.
package com.google.firebase.auth;

public class FirebaseUser {
}
