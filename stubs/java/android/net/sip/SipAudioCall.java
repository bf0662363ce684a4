// Stand-in for android.net.sip.SipAudioCall (removed from the Android SDK in API 35): an audio call
// with no sound path.
package android.net.sip;

public class SipAudioCall {
    public static class Listener {
        public void onCallEstablished(SipAudioCall call) {
        }

        public void onCallEnded(SipAudioCall call) {
        }
    }

    private final Listener listener;
    private boolean inCall = true;

    SipAudioCall(Listener listener) {
        this.listener = listener;
    }

    // no sound path here: audio, speaker and mute have nothing to switch
    public void startAudio() {
    }

    public void setSpeakerMode(boolean speakerMode) {
    }

    public void toggleMute() {
    }

    public void close() {
        if (inCall) {
            inCall = false;
            listener.onCallEnded(this);
        }
    }
}
