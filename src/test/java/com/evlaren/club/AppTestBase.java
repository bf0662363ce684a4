package com.evlaren.club;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.TextView;

import backend.BackendServer;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.net.HttpURLConnection;
import java.net.ServerSocket;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.function.BooleanSupplier;

/**
 * Runs the app under Robolectric against the backend replacement on a localhost port, with a
 * freshly registered, signed-in user for each test.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
    /**
     * Static, so one server serves every test in the JVM. It starts on first use and is never
     * stopped.
     */
    static BackendServer backend;
    protected String userId;

    @Before
    public void signInNewUser() throws Exception {
        if (backend == null) {
            // Port 0 lets the system pick a free port. link() returns the URL for it.
            backend = BackendServer.start(0);
        }
        // Globals are static and outlive each test. Resetting them keeps agents, notifications and
        // the dial-in number from leaking into the next test.
        Globals.link = backend.link();
        Globals.globalAgentList = new ArrayList<>();
        Globals.notificationAgentList.clear();
        Globals.number = "";
        // A new user for each test, so its favourites, hidden and blocked sets start empty.
        userId = register();
        Globals.userId = userId;
        // Stored where the app reads them, so every screen starts as this signed-in user.
        prefs().edit().putString("UserId", userId).putString("credential", "#success#").apply();
    }

    /** Registers a device the way the app does and returns the new UserId. */
    protected String register() throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(backend.link() + "v1/Users/Register").openConnection();
        c.setDoOutput(true);
        c.getOutputStream().write("Token=test".getBytes(StandardCharsets.UTF_8));
        return new JSONObject(new String(c.getInputStream().readAllBytes(), StandardCharsets.UTF_8)).getString("UserId");
    }

    /** Sends a form to the backend as the signed-in user. */
    protected void post(String path, String form) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(backend.link() + path).openConnection();
        c.setDoOutput(true);
        // The backend tells users apart by the "userid" header, as in the app's own requests.
        c.setRequestProperty("userid", userId);
        c.getOutputStream().write(form.getBytes(StandardCharsets.UTF_8));
        // Reading the answer waits for the request to complete. An error status makes
        // getInputStream throw.
        c.getInputStream().readAllBytes();
    }

    /** A link to a localhost port that nothing listens on, so that the app's requests fail. */
    protected static String deadLink() throws Exception {
        // Once the socket is closed nothing listens on the port, so connections there are refused.
        try (ServerSocket socket = new ServerSocket(0)) {
            return "http://localhost:" + socket.getLocalPort() + "/";
        }
    }

    protected Application app() {
        return RuntimeEnvironment.getApplication();
    }

    protected SharedPreferences prefs() {
        return PreferenceManager.getDefaultSharedPreferences(app());
    }

    protected void grant(String... permissions) {
        shadowOf(app()).grantPermissions(permissions);
    }

    /** Lets the main looper run the answers the backend sends until the condition holds. */
    protected void waitFor(String what, BooleanSupplier condition) throws InterruptedException {
        // Up to 15 seconds of wall-clock time, because the backend answers on other threads.
        long end = System.currentTimeMillis() + 15000;
        while (true) {
            // Runs main-looper tasks, including callbacks that OkHttp answers post with
            // runOnUiThread.
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                fail("timed out waiting for " + what);
            }
            // The short sleep gives the backend and OkHttp threads time to answer.
            Thread.sleep(20);
        }
    }

    /** Clicks the shown view whose text is exactly this one, or the view around it that binds the click. */
    protected static void press(View root, String text) {
        ArrayList<View> found = new ArrayList<>();
        // This search matches any view containing the text, ignoring case. The exact comparison
        // below picks the right view.
        root.findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
        for (View v : found) {
            if (v instanceof TextView && ((TextView) v).getText().toString().equals(text)) {
                // A text with no clickable ancestor ends in an exception once the climb passes the
                // root, not in fail().
                while (!v.hasOnClickListeners()) {
                    v = (View) v.getParent();
                }
                v.performClick();
                return;
            }
        }
        fail("no view " + text);
    }

    protected static void press(Activity activity, String text) {
        press(activity.getWindow().getDecorView(), text);
    }

    protected <T extends Activity> T start(Class<T> activity, Intent intent) {
        // setup takes the activity through create, start, resume and visible.
        return Robolectric.buildActivity(activity, intent).setup().get();
    }

    protected <T extends Activity> T start(Class<T> activity) {
        return start(activity, new Intent(app(), activity));
    }

    /** Waits for the screen to open an activity of the given class and returns its intent. */
    protected Intent waitForStarted(Activity from, Class<?> expected) throws InterruptedException {
        Intent[] found = new Intent[1];
        waitFor(expected.getSimpleName() + " to open", () -> {
            Intent next;
            // Intents started before the expected one are consumed and dropped, so a later call
            // will not see them.
            while ((next = shadowOf(from).getNextStartedActivity()) != null) {
                if (next.getComponent() != null && next.getComponent().getClassName().equals(expected.getName())) {
                    found[0] = next;
                    return true;
                }
            }
            return false;
        });
        return found[0];
    }
}
