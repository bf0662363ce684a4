// Stand-in for android.net.sip.SipManager (removed from the Android SDK in API 35). No network:
// an opened profile counts as registered at once, and an audio call to any peer is established at once.
// Listeners are called on the caller's thread.
package android.net.sip;

import android.app.PendingIntent;
import android.content.Context;

import java.util.HashSet;
import java.util.Set;

public class SipManager {
    private final Set<String> openProfiles = new HashSet<>();

    /**
     * Never null here; Android's returns null where SIP is unsupported.
     */
    public static SipManager newInstance(Context context) {
        return new SipManager();
    }

    public void open(SipProfile localProfile, PendingIntent incomingCallPendingIntent,
                     SipRegistrationListener listener) throws SipException {
        openProfiles.add(localProfile.getUriString());
    }

    public void setRegistrationListener(String localProfileUri, SipRegistrationListener listener)
            throws SipException {
        checkOpen(localProfileUri);
        listener.onRegistering(localProfileUri);
        listener.onRegistrationDone(localProfileUri, System.currentTimeMillis() + 3600 * 1000L);
    }

    public SipAudioCall makeAudioCall(String localProfileUri, String peerProfileUri,
                                      SipAudioCall.Listener listener, int timeout) throws SipException {
        checkOpen(localProfileUri);
        SipAudioCall call = new SipAudioCall(listener);
        listener.onCallEstablished(call);
        return call;
    }

    public void close(String localProfileUri) throws SipException {
        openProfiles.remove(localProfileUri);
    }

    private void checkOpen(String localProfileUri) throws SipException {
        if (!openProfiles.contains(localProfileUri)) {
            throw new SipException("profile not opened: " + localProfileUri);
        }
    }
}
