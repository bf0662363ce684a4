/*
 * Checks where the splash screen leads: with preferences cleared, it registers a device user on
 * the backend, stores the id under "UserId" and in Globals.userId, opens RegisterActivity and
 * finishes; otherwise it opens RandomCallActivity.
 */
package com.evlaren.club;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class StartTest extends AppTestBase {

    @Test
    public void registersTheDeviceAndOpensSignIn() throws Exception {
        prefs().edit().clear().apply();
        SplashActivity splash = start(SplashActivity.class);
        waitForStarted(splash, RegisterActivity.class);
        String stored = prefs().getString("UserId", "");
        assertTrue(backend.hasUser(stored));
        assertEquals(stored, Globals.userId);
        assertTrue(splash.isFinishing());
    }

    @Test
    public void signedInUserGoesHome() throws Exception {
        SplashActivity splash = start(SplashActivity.class);
        waitForStarted(splash, RandomCallActivity.class);
    }
}
