package com.evlaren.club;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import backend.BackendServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

/**
 * The start command (README), not part of the test run: starts the backend replacement on a
 * localhost port, points the app at it and launches the launcher activity the way Android would,
 * following each screen the app opens; prints the screen reached and saves a screenshot of it.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LaunchApp {

    @Test
    public void launch() throws Exception {
        // The system property "backend.port" chooses the port. The default of 0 lets the OS pick a
        // free one.
        BackendServer server = BackendServer.start(Integer.getInteger("backend.port", 0));
        // This is set before the first activity starts, so every request goes to this server.
        Globals.link = server.link();
        System.out.println("backend: " + server.link());
        Activity screen = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // Follows at most 100 screen changes with a 50 ms real-time pause each, giving backend
        // threads time to answer. The screen reached when the loop ends is the one reported.
        for (int step = 0; step < 100; step++) {
            shadowOf(Looper.getMainLooper()).idle();
            Intent next = shadowOf(screen).getNextStartedActivity();
            // Implicit intents have no component and are skipped, so they never replace the
            // current screen.
            if (next != null && next.getComponent() != null) {
                screen = Robolectric.buildActivity(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next).setup().get();
            }
            Thread.sleep(50);
        }
        // The decor view is not attached to a real window, so it is measured and laid out at
        // 1080x1920 first. Without this it draws at zero size.
        View decor = screen.getWindow().getDecorView();
        decor.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        decor.layout(0, 0, 1080, 1920);
        Bitmap bitmap = Bitmap.createBitmap(1080, 1920, Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(bitmap));
        File png = new File("target/screenshots/" + screen.getClass().getSimpleName() + ".png");
        png.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screen reached: " + screen.getClass().getSimpleName());
        System.out.println("Screenshot: " + png.getAbsolutePath());
        server.stop();
    }
}
