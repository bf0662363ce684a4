package com.evlaren.club;

import android.content.Context;
import android.os.Bundle;

import com.facebook.appevents.AppEventsLogger;

/**
 * Logs the app's events (sign-up, calls, subscriptions, favourites) to Facebook App Events.
 */
public class FacebookAnalyticsHelper {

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
        Bundle params = new Bundle();
        params.putString("fb_registration_method", "phone");
        AppEventsLogger.newLogger(context).logEvent("fb_mobile_complete_registration", params);
    }
}
