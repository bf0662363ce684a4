// Stand-in for android.net.sip.SipException (removed from the Android SDK in API 35).
package android.net.sip;

public class SipException extends Exception {
    public SipException(String message) {
        super(message);
    }
}
