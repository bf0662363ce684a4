// Stand-in for the Twilio Voice SDK's com.twilio.voice.ConnectOptions (not served): the options
// VoiceActivity builds for a call. The Voice stand-in places no real call, so the access token and
// the call parameters ("To") are not kept.
package com.twilio.voice;

import java.util.Map;

public class ConnectOptions {

    public static class Builder {
        public Builder(String accessToken) {
        }

        public Builder params(Map<String, String> params) {
            return this;
        }

        public ConnectOptions build() {
            return new ConnectOptions();
        }
    }
}
