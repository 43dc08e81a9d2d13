package com.lormebex.sdk;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import com.lormebex.sdk.passport.Passport;
import com.lormebex.sdk.passport.fb.AccessTokenManager;

import java.lang.reflect.Field;
import java.util.concurrent.Callable;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/**
 * Helpers for the tests: the SDK's singletons live for the whole process, so each test starts
 * without them, and background work is awaited while the main looper runs.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class GumpTestBase {

    @Before
    public void resetSingletons() throws Exception {
        setStatic(GumpPreference.class, "preference", null);
        setStatic(Passport.class, "passport", null);
        setStatic(AccessTokenManager.class, "instance", null);
        GumpSDK.USER_STATE_LISTENER = null;
        GumpSDK.PURCHASE_LISTENER = null;
    }

    static void setStatic(Class<?> type, String name, Object value) throws Exception {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        field.set(null, value);
    }

    /** Runs the main looper until the condition holds, for at most 20 seconds. */
    static void waitFor(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 20000;
        while (!condition.call()) {
            if (System.currentTimeMillis() > end) {
                fail("timed out");
            }
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The game's own activity. */
    static Activity game() {
        return Robolectric.buildActivity(Activity.class).setup().get();
    }

    /** Waits for the activity that from started, and brings it up. */
    static <T extends Activity> ActivityController<T> next(final Activity from, Class<T> type) throws Exception {
        final Intent[] started = new Intent[1];
        waitFor(() -> (started[0] = shadowOf(from).getNextStartedActivity()) != null);
        return Robolectric.buildActivity(type, started[0]).setup();
    }
}
