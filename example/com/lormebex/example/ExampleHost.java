/*
 * Runs the example as one JUnit test that main launches through JUnitCore, printing each failure's
 * trace and exiting with 0 on success or 1 otherwise. The test starts VendorServer from
 * stubs/server/app.properties and builds GameActivity. It then pumps the main looper with runUntil
 * until each step appears in turn: the activity the SDK starts, that screen's play button, and the
 * screen finishing after the click. The server is stopped in finally, so a failing step still
 * releases it.
 */
package com.lormebex.example;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.Button;

import com.lormebex.sdk.ContainerActivity;
import com.lormebex.sdk.R;

import java.io.FileInputStream;
import java.time.Duration;
import java.util.Properties;
import java.util.function.BooleanSupplier;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import server.VendorServer;

/**
 * Runs the example game with Robolectric as its Android host, against the vendor server stand-in:
 * the game starts, the SDK opens its screen, and the player taps "Play now".
 */
@RunWith(RobolectricTestRunner.class)
public class ExampleHost {

    public static void main(String[] args) {
        Result result = JUnitCore.runClasses(ExampleHost.class);
        for (Failure failure : result.getFailures()) {
            System.out.println("host: " + failure.getTrace());
        }
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    /**
     * Checks the condition first, then idles the main looper for 50 ms of simulated time and
     * sleeps 20 ms, so posted and delayed messages run between checks. It throws once 20 seconds
     * of wall-clock time pass without the condition holding.
     */
    private static void runUntil(BooleanSupplier done) throws InterruptedException {
        for (long end = System.currentTimeMillis() + 20000; !done.getAsBoolean(); Thread.sleep(20)) {
            if (System.currentTimeMillis() > end) {
                throw new IllegalStateException("nothing happened within 20 seconds");
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        }
    }

    @Test
    public void play() throws Exception {
        Properties app = new Properties();
        app.load(new FileInputStream("stubs/server/app.properties"));
        VendorServer server = VendorServer.start(app);
        try {
            GameActivity game = Robolectric.buildActivity(GameActivity.class).setup().get();
            Intent[] started = new Intent[1];
            // getNextStartedActivity removes the intent it returns, so the first non-null one is
            // kept in the array for the lines below.
            runUntil(() -> (started[0] = shadowOf(game).getNextStartedActivity()) != null);
            System.out.println("host: the SDK opened " + started[0].getComponent().getClassName());
            // The screen is built from the very intent the SDK started, so the extras the SDK put
            // in reach ContainerActivity.
            ContainerActivity screen = Robolectric.buildActivity(ContainerActivity.class, started[0]).setup().get();
            runUntil(() -> screen.findViewById(R.id.play) != null);
            Button play = (Button) screen.findViewById(R.id.play);
            System.out.println("host: the player taps \"" + play.getText() + "\"");
            play.performClick();
            runUntil(screen::isFinishing);
            System.out.println("host: the SDK closed its screen");
        } finally {
            server.stop();
        }
    }
}
