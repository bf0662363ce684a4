// Stand-in for the Facebook SDK's App Events logger (com.facebook.appevents.AppEventsLogger), an
// analytics service that can't be reached here: an event logged goes nowhere.
package com.facebook.appevents;

import android.content.Context;

public class AppEventsLogger {

    public static AppEventsLogger newLogger(Context context) {
        return new AppEventsLogger();
    }

    public void logEvent(String eventName) {
    }
}
