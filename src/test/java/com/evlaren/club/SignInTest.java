/*
 * Drives RegisterActivity under Robolectric through sign-in by phone: the user branch with an SMS
 * code, a wrong code, resending the code, changing the number, failing requests, an empty number,
 * the country code and its picker, and the agent branch with a password. Each test gets its screen
 * from openSignIn, which first tears down the previous controller and clears the stored
 * credential. The SMS code is read back from the log lines written under
 * PhoneAuthProvider.SMS_LOG_TAG. Results are checked on the views, on toasts, on the "credential"
 * preference and on the backend field.
 */
package com.evlaren.club;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import backend.BackendServer;

import com.google.firebase.auth.PhoneAuthProvider;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

public class SignInTest extends AppTestBase {

    /**
     * The controller of the screen opened last; closeSignIn takes it down, and the picker test
     * pauses and resumes it.
     */
    private ActivityController<RegisterActivity> controller;

    /** Pauses the last screen so that it no longer takes EventBus events. */
    @After
    public void closeSignIn() {
        // Null when no screen has been built yet, for example when a test fails before openSignIn.
        if (controller != null) {
            controller.pause().stop().destroy();
        }
    }

    private RegisterActivity openSignIn() {
        // A test that opens a second screen (failedRequestsGiveTheButtonBack opens a, then b)
        // would otherwise leave the first one running beside it.
        closeSignIn();
        // Removed before setup so the screen starts signed out; agentLogsInWithPassword relies on
        // this when it asserts null after a wrong password.
        prefs().edit().remove("credential").apply();
        // setup() runs create, start, resume and makes the activity visible, so the views can be
        // clicked at once.
        controller = Robolectric.buildActivity(RegisterActivity.class).setup();
        return controller.get();
    }

    private String string(int id) {
        return app().getString(id);
    }

    private String phoneCode(RegisterActivity a) {
        return ((TextView) a.findViewById(R.id.phoneCode)).getText().toString();
    }

    private boolean shown(RegisterActivity a, int id) {
        return a.findViewById(id).getVisibility() == View.VISIBLE;
    }

    /** Number and code of the latest SMS the Firebase Auth stand-in sent. */
    private String[] lastSms() {
        List<ShadowLog.LogItem> logs = ShadowLog.getLogsForTag(PhoneAuthProvider.SMS_LOG_TAG);
        // The last item is the newest SMS, so after a resend it holds the new code; with no SMS
        // logged, the index is -1 and get throws.
        String msg = logs.get(logs.size() - 1).msg;
        // For "SMS code for +96171123456: 123456" this gives {"+96171123456", "123456"}.
        return msg.substring("SMS code for ".length()).split(": ");
    }

    /** Enters the number, asks CheckNumberFlow and waits for the code field of the user branch. */
    private RegisterActivity askCode(String number) throws Exception {
        RegisterActivity a = openSignIn();
        ((EditText) a.findViewById(R.id.phone)).setText(number);
        a.findViewById(R.id.register_button).performClick();
        // The code field together with the verify button marks the user branch; the agent branch
        // shows login_button instead.
        waitFor("the code field", () -> shown(a, R.id.code) && shown(a, R.id.verify_button));
        return a;
    }

    @Test
    public void userSignsInWithTheSmsCode() throws Exception {
        RegisterActivity a = askCode("096171123456");
        assertEquals("71123456", ((EditText) a.findViewById(R.id.phone)).getText().toString());
        String[] sms = lastSms();
        assertEquals("+96171123456", sms[0]);
        ((EditText) a.findViewById(R.id.code)).setText(sms[1]);
        a.findViewById(R.id.verify_button).performClick();
        waitForStarted(a, RandomCallActivity.class);
        // The stored credential is checked only after RandomCallActivity has started.
        assertEquals("#success#", prefs().getString("credential", ""));
        // The number is waited for rather than asserted at once.
        waitFor("the number on the backend", () -> "+96171123456".equals(backend.profile(userId).get("number")));
    }

    @Test
    public void wrongCodeResendAndChangeNumber() throws Exception {
        RegisterActivity a = askCode("71123456");
        String[] sms = lastSms();
        // Keeps the first five characters and swaps the sixth, so the result always differs from
        // the sent code: "123456" becomes "123450" and "123450" becomes "123451".
        String wrong = sms[1].substring(0, 5) + (sms[1].charAt(5) == '0' ? "1" : "0");
        ((EditText) a.findViewById(R.id.code)).setText(wrong);
        a.findViewById(R.id.verify_button).performClick();
        waitFor("the verify button back", () -> shown(a, R.id.verify_button));
        // A wrong code shows the insertPin toast and leaves the verify progress bar hidden.
        assertTrue(ShadowToast.showedToast(string(R.string.insertPin)));
        assertFalse(shown(a, R.id.verifyBar));
        Intent next;
        // getNextStartedActivity removes each intent it returns, so this empties the queue; every
        // intent started so far must lack a component, so no screen was opened by class.
        while ((next = shadowOf(a).getNextStartedActivity()) != null) {
            assertNull(next.getComponent());
        }

        // A resend adds exactly one SMS log entry, and it goes to the same full number.
        int sent = ShadowLog.getLogsForTag(PhoneAuthProvider.SMS_LOG_TAG).size();
        a.findViewById(R.id.resendText).performClick();
        assertEquals(sent + 1, ShadowLog.getLogsForTag(PhoneAuthProvider.SMS_LOG_TAG).size());
        assertEquals("+96171123456", lastSms()[0]);

        // Changing the number empties the phone field and returns to the number step, hiding the
        // code step.
        a.findViewById(R.id.changeLinear).performClick();
        assertEquals("", ((EditText) a.findViewById(R.id.phone)).getText().toString());
        assertTrue(shown(a, R.id.phone) && shown(a, R.id.phoneCode) && shown(a, R.id.register_button));
        assertFalse(shown(a, R.id.code) || shown(a, R.id.verify_button) || shown(a, R.id.changeLinear));
    }

    @Test
    public void failedRequestsGiveTheButtonBack() throws Exception {
        String link = Globals.link;
        // The original link is kept so the second half of the test can put it back.
        Globals.link = deadLink();
        RegisterActivity a = openSignIn();
        ((EditText) a.findViewById(R.id.phone)).setText("71123456");
        a.findViewById(R.id.register_button).performClick();
        // After the failed number check, Continue must be clickable again with its progress bar
        // hidden.
        waitFor("Continue back", () -> shown(a, R.id.register_button) && !shown(a, R.id.registerBar));
        assertTrue(shown(a, R.id.termsLinear) && shown(a, R.id.policyLinear));

        // The code request has to succeed here, or no SMS would be logged for the code field.
        Globals.link = link;
        RegisterActivity b = askCode("71123456");
        ((EditText) b.findViewById(R.id.code)).setText(lastSms()[1]);
        // The link fails only between receiving the code and verifying it, so the failure hits the
        // step after the code is checked.
        Globals.link = deadLink();
        b.findViewById(R.id.verify_button).performClick();
        waitFor("Verify back after the profile could not be sent", () -> shown(b, R.id.verify_button));
    }

    @Test
    public void emptyNumberAsksForThePhone() throws Exception {
        RegisterActivity a = openSignIn();
        a.findViewById(R.id.register_button).performClick();
        waitFor("the insertPhone toast", () -> ShadowToast.showedToast(string(R.string.insertPhone)));
        // The bar must be GONE, not merely invisible, when no request was made.
        assertEquals(View.GONE, a.findViewById(R.id.registerBar).getVisibility());
        assertTrue(shown(a, R.id.register_button) && shown(a, R.id.termsLinear) && shown(a, R.id.policyLinear));
        assertFalse(shown(a, R.id.code));
    }

    @Test
    public void countryCodeFromTheSimElseLebanon() {
        // Without a SIM country the code is +961; after setting "gb" on the shadow, a freshly
        // opened screen shows +44.
        assertEquals("+961", phoneCode(openSignIn()));
        TelephonyManager tm = (TelephonyManager) app().getSystemService(Context.TELEPHONY_SERVICE);
        shadowOf(tm).setSimCountryIso("gb");
        assertEquals("+44", phoneCode(openSignIn()));
    }

    @Test
    public void countryPickerFiltersAndThePickComesBack() throws Exception {
        RegisterActivity a = openSignIn();
        a.findViewById(R.id.phoneCode).performClick();
        Intent intent = waitForStarted(a, CountryPickerActivity.class);
        controller.pause();
        // The picker is built from the very intent the register screen started, so it gets
        // whatever extras were sent.
        CountryPickerActivity picker = Robolectric.buildActivity(CountryPickerActivity.class, intent).setup().get();
        EditText search = picker.findViewById(R.id.search_et);
        RecyclerView list = picker.findViewById(R.id.recycler_view);
        int all = list.getAdapter().getItemCount();
        // "leban" and "GB" each leave exactly one row, so the filter matches the name regardless
        // of case and matches the two-letter code; an empty search brings back the full count.
        search.setText("leban");
        assertEquals(1, list.getAdapter().getItemCount());
        search.setText("GB");
        assertEquals(1, list.getAdapter().getItemCount());
        search.setText("");
        assertEquals(all, list.getAdapter().getItemCount());
        search.setText("33");
        // Running the main looper lets the RecyclerView lay out its rows;
        // findViewHolderForAdapterPosition gives null for a row that is not laid out.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        RecyclerView.ViewHolder row = list.findViewHolderForAdapterPosition(0);
        assertEquals("+33", ((TextView) row.itemView.findViewById(R.id.phone_code)).getText().toString());
        row.itemView.performClick();
        assertTrue(picker.isFinishing());
        // No activity result is delivered here; only resuming the register screen makes it show
        // the picked +33.
        controller.resume();
        assertEquals("+33", phoneCode(a));
    }

    @Test
    public void agentLogsInWithPassword() throws Exception {
        RegisterActivity a = openSignIn();
        ((EditText) a.findViewById(R.id.phone)).setText(BackendServer.AGENT_LOCAL_NUMBER);
        a.findViewById(R.id.register_button).performClick();
        // The agent's number leads to the password branch, in which the code field takes the
        // password and login_button replaces verify.
        waitFor("the password field", () -> shown(a, R.id.login_button) && shown(a, R.id.code));
        ((EditText) a.findViewById(R.id.code)).setText("wrong");
        // A wrong password shows the insertPin toast and stores no credential at all, so the
        // getString default of null comes back.
        a.findViewById(R.id.login_button).performClick();
        waitFor("the login button back", () -> shown(a, R.id.login_button));
        assertTrue(ShadowToast.showedToast(string(R.string.insertPin)));
        assertNull(prefs().getString("credential", null));

        ((EditText) a.findViewById(R.id.code)).setText(BackendServer.AGENT_PASSWORD);
        // The right password signs in like the SMS path: RandomCallActivity starts and the
        // credential is "#success#".
        a.findViewById(R.id.login_button).performClick();
        waitForStarted(a, RandomCallActivity.class);
        assertEquals("#success#", prefs().getString("credential", ""));
    }
}
