// Stand-in for the Twilio Voice SDK's com.twilio.voice.Call (not served, native): a call made by
// the Voice stand-in; disconnect reports the call disconnected on the main thread, once.
package com.twilio.voice;

import android.os.Handler;
import android.os.Looper;

public class Call {
    private final Listener listener;
    private boolean disconnected;

    Call(Listener listener) {
        this.listener = listener;
    }

    public void disconnect() {
        if (disconnected) {
            return;
        }
        disconnected = true;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                listener.onDisconnected(Call.this, null);
            }
        });
    }

    public interface Listener {
        void onRinging(Call call);

        void onConnected(Call call);

        void onDisconnected(Call call, CallException callException);
    }
}
