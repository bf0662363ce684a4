// Stand-in for android.net.sip.SipAudioCall (removed from the Android SDK in API 35): an audio call
// with no sound path; it keeps the call and mute state.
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
    private boolean muted;

    SipAudioCall(Listener listener) {
        this.listener = listener;
    }

    // no sound path here: audio and speaker have nothing to switch
    public void startAudio() {
    }

    public void setSpeakerMode(boolean speakerMode) {
    }

    public void toggleMute() {
        muted = !muted;
    }

    public boolean isMuted() {
        return muted;
    }

    public boolean isInCall() {
        return inCall;
    }

    public void close() {
        if (inCall) {
            inCall = false;
            listener.onCallEnded(this);
        }
    }
}
