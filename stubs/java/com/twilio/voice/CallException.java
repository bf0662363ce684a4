// Stand-in for the Twilio Voice SDK's com.twilio.voice.CallException (not served): the error a
// call listener receives; the Voice stand-in never fails a call.
package com.twilio.voice;

public class CallException extends Exception {
    public CallException(String message) {
        super(message);
    }
}
