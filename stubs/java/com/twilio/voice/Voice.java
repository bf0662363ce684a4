// Stand-in for the Twilio Voice SDK's entry point (com.twilio.voice.Voice), which is not served
// and needs its native library: connect places no real call, it reports the call ringing and then
// connected on the main thread.
package com.twilio.voice;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class Voice {
    public static Call connect(Context context, ConnectOptions options, final Call.Listener listener) {
        final Call call = new Call(listener);
        Handler main = new Handler(Looper.getMainLooper());
        main.post(new Runnable() {
            @Override
            public void run() {
                listener.onRinging(call);
            }
        });
        main.post(new Runnable() {
            @Override
            public void run() {
                listener.onConnected(call);
            }
        });
        return call;
    }
}
