/*
 * Drives the home screen, the voice call screen, push messages and the forced logout against the
 * test backend, which each test seeds before it starts a screen. Each test sets credits or
 * preferences, starts an activity, waits on shown text or on a started intent, and then checks
 * intent extras, preferences or backend state. The swipe helper sends a synthetic gesture to the
 * main layout, so the activity's own touch handling decides between placing a call and opening the
 * purchase screen.
 */
package com.evlaren.club;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.telephony.TelephonyManager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import backend.BackendServer;

import com.google.firebase.messaging.RemoteMessage;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.io.IOException;
import java.util.List;
import java.util.Map;

public class HomeCallTest extends AppTestBase {

    /**
     * Sends three touch events that share one down time and move only along x, from 100 through
     * the midpoint to 100 plus dx at y 300. For example, dx 400 gives x values 100, 300 and 500,
     * and dx -400 gives 100, -100 and -300. The first test pairs a positive dx with the "right"
     * direction extra.
     */
    private void swipe(View view, float dx) {
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 300, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_MOVE, 100 + dx / 2, 300, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 40, MotionEvent.ACTION_UP, 100 + dx, 300, 0));
    }

    /**
     * The counter is compared as text, so the backend value must appear exactly, for example "25"
     * and not "25.0".
     */
    private String minutesShown(RandomCallActivity home) {
        return ((TextView) home.findViewById(R.id.minutes_number)).getText().toString();
    }

    @Test
    public void homeShowsMinutesAndSwipePlacesAnInAppCall() throws Exception {
        // Seeds 25 minutes with the subscription flag on. The next test shows that a missing
        // subscription or zero minutes sends the swipe to the purchase screen instead.
        backend.setCredits(userId, 25, true);
        // Granted before the activity is created, so the permission is already in place when the
        // swipe is handled.
        grant(Manifest.permission.RECORD_AUDIO);
        RandomCallActivity home = start(RandomCallActivity.class);
        waitFor("minutes counter", () -> minutesShown(home).equals("25"));
        // The swipe is sent only after both profile cards and the swipe hint are visible, so the
        // gesture lands on a loaded screen.
        waitFor("random profiles", () -> home.findViewById(R.id.girlLinear).getVisibility() == View.VISIBLE
                && home.findViewById(R.id.guyLinear).getVisibility() == View.VISIBLE
                && home.findViewById(R.id.handSwipe).getVisibility() == View.VISIBLE);

        swipe(home.findViewById(R.id.mainLinear), 400);
        // The expected agent ID 2000 is the profile the backend serves here. The direction extra
        // must match the sign of dx.
        Intent call = waitForStarted(home, VoiceActivity.class);
        assertEquals("2000", call.getStringExtra("agentID"));
        assertEquals("right", call.getStringExtra("swipeDirection"));

        // The two arrays are parallel: pressing the cell labelled cells[i] must start screens[i].
        // Home therefore opens MainActivity rather than staying on this screen.
        String[] cells = {"Home", "Favorites", "Hidden"};
        Class<?>[] screens = {MainActivity.class, FavoriteAgentsActivity.class, HiddenAgentsActivity.class};
        for (int i = 0; i < screens.length; i++) {
            press(home, cells[i]);
            waitForStarted(home, screens[i]);
        }
    }

    @Test
    public void swipeWithoutSubscriptionOrMinutesOpensPurchase() throws Exception {
        // Ten minutes but no subscription, so the swipe must ask for a subscription through the
        // "subscribe" extra.
        backend.setCredits(userId, 10, false);
        RandomCallActivity home = start(RandomCallActivity.class);
        waitFor("minutes counter", () -> minutesShown(home).equals("10"));
        swipe(home.findViewById(R.id.mainLinear), -400);
        Intent purchase = waitForStarted(home, PurchaseActivity.class);
        assertEquals("subscribe", purchase.getStringExtra("minutes"));

        // back from the purchase screen the credits are read again: subscribed, but no minutes left
        backend.setCredits(userId, 0, true);
        // A canceled result makes the screen read its credits again. They now report 0 minutes
        // with a subscription, so the next swipe asks for minutes with "no".
        shadowOf(home).receiveResult(purchase, Activity.RESULT_CANCELED, null);
        waitFor("minutes counter", () -> minutesShown(home).equals("0"));
        swipe(home.findViewById(R.id.mainLinear), 400);
        assertEquals("no", waitForStarted(home, PurchaseActivity.class).getStringExtra("minutes"));
    }

    @Test
    public void voiceCallConnectsAndHangsUpEvenBeforeTheToken() throws Exception {
        // Only the agent ID is passed, with no token extra, so the screen has to request its own
        // token.
        Intent intent = new Intent(app(), VoiceActivity.class).putExtra("agentID", "2000");
        VoiceActivity voice = start(VoiceActivity.class, intent);
        TextView state = voice.findViewById(R.id.call_state);
        waitFor("call connected", () -> state.getText().toString().equals(voice.getString(R.string.call_connected)));
        press(voice, voice.getString(R.string.hang_up));
        waitFor("call ended", voice::isFinishing);
        assertEquals(voice.getString(R.string.call_ended), state.getText().toString());

        VoiceActivity early;
        // The start and the press both run while the lock is held, so hang up is handled before
        // any token answer arrives.
        synchronized (backend) { // the backend answers the token once hang up is pressed
            early = start(VoiceActivity.class, intent);
            press(early, early.getString(R.string.hang_up));
        }
        // A running count of 0 means the token answer has come back. Idling the main looper then
        // runs its handling, which must leave the hung-up screen finishing, with no active call
        // and an empty state text.
        waitFor("the token answer", () -> early.client.dispatcher().runningCallsCount() == 0);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(early.isFinishing());
        assertNull(early.activeCall);
        assertEquals("", ((TextView) early.findViewById(R.id.call_state)).getText().toString());
    }

    @Test
    public void pushesUpdateMinutesOrPostANotification() throws Exception {
        backend.setCredits(userId, 7, false);
        RandomCallActivity home = start(RandomCallActivity.class);
        waitFor("minutes counter", () -> minutesShown(home).equals("7"));
        MyFirebaseMessagingService service = Robolectric.buildService(MyFirebaseMessagingService.class).create().get();

        // Push type 9 carries a minutes value that must reach both the shown counter and the
        // stored "minutes" preference.
        service.onMessageReceived(new RemoteMessage(Map.of("type", "9", "minutesUsable", "42")));
        waitFor("pushed minutes", () -> minutesShown(home).equals("42"));
        assertEquals("42", prefs().getString("minutes", ""));

        NotificationManager manager = app().getSystemService(NotificationManager.class);
        // Push type 3 must post exactly one notification. Tapping it opens MainActivity with the
        // same type and message as extras.
        service.onMessageReceived(new RemoteMessage(Map.of("type", "3", "title", "Maya", "message", "Maya is online")));
        waitFor("notification", () -> shadowOf(manager).size() == 1);
        Notification notification = shadowOf(manager).getAllNotifications().get(0);
        assertEquals("Maya", notification.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        Intent tap = shadowOf(notification.contentIntent).getSavedIntent();
        assertEquals(MainActivity.class.getName(), tap.getComponent().getClassName());
        assertEquals(3, tap.getIntExtra("type", 0));
        assertEquals("Maya is online", tap.getStringExtra("message"));
        // The notification push leaves the minutes from the earlier push untouched.
        assertEquals("42", minutesShown(home));
    }

    @Test
    public void unknownUserIsLoggedOutAndRegisteredAgain() throws Exception {
        shadowOf(app().getSystemService(TelephonyManager.class)).setNetworkOperator("41501");
        // Each of these four screens must detect the unknown user on its own, so the whole check
        // is repeated for each screen.
        for (Class<? extends Activity> screen : List.of(RandomCallActivity.class, FavoriteAgentsActivity.class,
                HiddenAgentsActivity.class, MyProfileActivity.class)) {
            // Cleared each round, so the final wait passes only when the number is fetched again
            // in this iteration.
            Globals.number = "";
            // "999999" is an ID the backend does not know. Minutes are preset to 15 so that the
            // reset to "0" can be seen.
            prefs().edit().putString("UserId", "999999").putString("minutes", "15").apply();
            Activity home = start(screen);
            waitForStarted(home, SplashActivity.class);
            // Logout marks the credential as "#failed#" and zeroes the minutes before the splash
            // screen registers a new user ID.
            assertEquals("#failed#", prefs().getString("credential", ""));
            assertEquals("0", prefs().getString("minutes", ""));
            waitFor("registration", () -> !prefs().getString("UserId", "999999").equals("999999"));
            assertTrue(backend.hasUser(prefs().getString("UserId", "")));
            // the number is asked for the network's country (415), whose dial-in number the backend has
            waitFor("the dial-in number", () -> BackendServer.DIAL_IN_NUMBER.equals(Globals.number));
        }
    }

    @Test
    public void onlyA204FailureLogsOut() throws Exception {
        VoiceActivity voice = start(VoiceActivity.class,
                new Intent(app(), VoiceActivity.class).putExtra("agentID", "2000").putExtra("twilioToken", "t"));
        // A plain timeout must change nothing: the credential and UserId stay, and no screen is
        // started.
        Globals.Handle204Error(new IOException("timeout"), voice);
        assertEquals("#success#", prefs().getString("credential", ""));
        assertEquals(userId, prefs().getString("UserId", ""));
        assertNull(shadowOf(voice).getNextStartedActivity());

        // This 204-with-content message triggers the full logout. It marks the credential failed,
        // zeroes the minutes, removes UserId, changes Globals.userId and starts the splash screen.
        Globals.Handle204Error(new IOException("HTTP 204 had non-zero Content-Length: 2"), voice);
        assertEquals("#failed#", prefs().getString("credential", ""));
        assertEquals("0", prefs().getString("minutes", ""));
        assertFalse(prefs().contains("UserId"));
        assertNotEquals(userId, Globals.userId);
        waitForStarted(voice, SplashActivity.class);
    }
}
