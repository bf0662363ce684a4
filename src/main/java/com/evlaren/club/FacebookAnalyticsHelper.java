/*
 * Sends named events to Facebook App Events. Four fixed-name helpers route through one generic
 * method that builds a logger for the given context.
 */
package com.evlaren.club;

import android.content.Context;

import com.facebook.appevents.AppEventsLogger;

/**
 * Logs the app's events (sign-up, calls, subscriptions, favourites) to Facebook App Events.
 */
public class FacebookAnalyticsHelper {

    /**
     * A fresh logger is built on every call, so any Context can be passed without keeping state
     * here.
     */
    public static void logFacebookAppEvent(Context context, String eventName) {
        AppEventsLogger.newLogger(context).logEvent(eventName);
    }

    public static void logCallEvent(Context context) {
        logFacebookAppEvent(context, "Call");
    }

    public static void logSubscribeEvent(Context context) {
        logFacebookAppEvent(context, "Subscribe");
    }

    public static void logFavoritesEvent(Context context) {
        logFacebookAppEvent(context, "fb_mobile_add_to_wishlist");
    }

    public static void logCompletedRegistrationEvent(Context context) {
        logFacebookAppEvent(context, "fb_mobile_complete_registration");
    }
}
