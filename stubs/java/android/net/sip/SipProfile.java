// Stand-in for android.net.sip.SipProfile (removed from the Android SDK in API 35): a SIP account,
// user@domain.
package android.net.sip;

import java.text.ParseException;

public class SipProfile {
    private final String userName;
    private final String domain;

    private SipProfile(String userName, String domain) {
        this.userName = userName;
        this.domain = domain;
    }

    public String getUriString() {
        return "sip:" + userName + "@" + domain;
    }

    public static class Builder {
        private final SipProfile profile;

        public Builder(String userName, String serverDomain) throws ParseException {
            if (userName == null || userName.isEmpty() || serverDomain == null || serverDomain.isEmpty()) {
                throw new ParseException("bad SIP address: " + userName + "@" + serverDomain, 0);
            }
            profile = new SipProfile(userName, serverDomain);
        }

        // no server to sign in to here, so the password is not kept
        public Builder setPassword(String password) {
            return this;
        }

        public SipProfile build() {
            return profile;
        }
    }
}
