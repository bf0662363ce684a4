package com.evlaren.club;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.preference.PreferenceManager;
import android.util.Log;

import java.io.IOException;
import java.util.ArrayList;

/**
 * App-wide state shared by the screens: the backend address, the signed-in user and the agent
 * lists loaded so far.
 */
public class Globals {
    // backend base URL every request prefixes; MainActivity replaces it with the "hosturl" preference
    public static String link = "https://backend.example/";
    public static String logTag = "club--";
    public static String userId = "";
    public static String number = "";
    public static String phoneNumber = "";
    public static String nickName = "";
    public static String translationEnglish = "To call an agent the app needs your permission to make phone calls.";
    public static String translationArabic = "يحتاج التطبيق إلى إذنك لإجراء المكالمات الهاتفية حتى تتمكن من الاتصال بالوكيل.";
    /**
     * Grows with every page createAgentList parses and is not cleared here.
     */
    public static ArrayList<Agent> globalAgentList = new ArrayList<>();
    /**
     * Holds at most the agent of the last push, since NotificationUtils clears it before adding.
     */
    public static ArrayList<Agent> notificationAgentList = new ArrayList<>();
    public static ArrayList<String> globalMaleAgentList = new ArrayList<>();
    public static ArrayList<String> globalFemaleAgentList = new ArrayList<>();
    public static ArrayList<Bitmap> bitmapMaleArray = new ArrayList<>();
    public static ArrayList<Bitmap> bitmapFemaleArray = new ArrayList<>();

    /**
     * OkHttp fails a 204 answer that carries a body; that answer means the backend no longer knows
     * the user, so the user is logged out and the splash screen registers the device again.
     */
    public static void Handle204Error(IOException e, Activity activity) {
        Log.e(logTag, "request failed: " + e.getMessage());
        // Every failure is logged, but only a message containing "204" resets the user. The null
        // check keeps contains() from throwing.
        if (e.getMessage() == null || !e.getMessage().contains("204")) {
            return;
        }
        // A credential of "#failed#" sends SplashActivity to the sign-in screen, and removing
        // UserId makes it register again. apply() updates the in-memory preferences at once, so
        // the splash screen already reads these values.
        PreferenceManager.getDefaultSharedPreferences(activity.getApplicationContext()).edit()
                .putString("credential", "#failed#")
                .putString("profileImage", "noValue")
                .putString("minutes", "0")
                .remove("UserId").apply();
        userId = "";
        activity.startActivity(new Intent(activity, SplashActivity.class));
    }
}
