package com.lormebex.sdk;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import android.os.Looper;

import com.lormebex.sdk.bean.GumpUser;
import com.lormebex.sdk.callback.LoginStateListener;
import com.lormebex.sdk.passport.Passport;
import com.lormebex.sdk.passport.fb.AccessTokenManager;

import java.io.FileInputStream;
import java.lang.reflect.Field;
import java.util.Properties;
import java.util.concurrent.Callable;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import server.VendorServer;

/**
 * Helpers for the tests: the SDK's singletons live for the whole process, so each test starts
 * without them, and background work is awaited while the main looper runs.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class GumpTestBase {

    static final String APP_ID = "1001";
    static final String APP_KEY = "k3y-1001";

    /** The vendor server stand-in, started once for the run with stubs/server/app.properties. */
    static VendorServer server;

    /** Records what the SDK tells the game about its user. */
    static class Listener implements LoginStateListener {
        GumpUser user;
        boolean canceled;
        boolean loggedOut;

        public void onLoginSuccess(GumpUser user) {
            this.user = user;
        }

        public void onLoginCanceled() {
            canceled = true;
        }

        public void onLogout() {
            loggedOut = true;
        }
    }

    final Listener listener = new Listener();

    @Before
    public void resetSingletons() throws Exception {
        if (server == null) {
            Properties app = new Properties();
            app.load(new FileInputStream("stubs/server/app.properties"));
            server = VendorServer.start(app);
        }
        setStatic(GumpPreference.class, "preference", null);
        setStatic(Passport.class, "passport", null);
        setStatic(AccessTokenManager.class, "instance", null);
        GumpSDK.USER_STATE_LISTENER = null;
        GumpSDK.PURCHASE_LISTENER = null;
    }

    /** GumpSDK.init as the game calls it, with the stand-in's app; returns the init code. */
    int init(Activity game, String appKey) throws Exception {
        final int[] code = {-1};
        GumpSDK.init(game, APP_ID, appKey, c -> code[0] = c);
        waitFor(() -> code[0] != -1);
        GumpSDK.setUserStateListener(listener);
        return code[0];
    }

    /** The game initialises the SDK and calls GumpSDK.start; returns the SDK's login screen. */
    ContainerActivity start() throws Exception {
        Activity game = game();
        init(game, APP_KEY);
        GumpSDK.start(game);
        return next(game, ContainerActivity.class).get();
    }

    static ContainerActivity choiceScreen(ContainerActivity container) throws Exception {
        waitFor(() -> container.findViewById(R.id.gump_login) != null);
        return container;
    }

    static void type(Activity screen, int id, String text) {
        ((EditText) screen.findViewById(id)).setText(text);
    }

    static void click(Activity screen, int id) throws Exception {
        waitFor(() -> screen.findViewById(id) != null);
        screen.findViewById(id).performClick();
    }

    /** Waits for a toast with the SDK's string of that id. */
    static void waitForToast(int stringId) throws Exception {
        String text = org.robolectric.RuntimeEnvironment.getApplication().getString(stringId);
        waitFor(() -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    static void setStatic(Class<?> type, String name, Object value) throws Exception {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        field.set(null, value);
    }

    /** Runs the main looper (and its clock) until the condition holds, for at most 20 seconds. */
    static void waitFor(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 20000;
        while (!condition.call()) {
            if (System.currentTimeMillis() > end) {
                fail("timed out");
            }
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(50));
            Thread.sleep(20);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The game's own activity. */
    static Activity game() {
        return Robolectric.buildActivity(Activity.class).setup().get();
    }

    /** Waits for an activity of that type to be started (passing over others), and brings it up. */
    static <T extends Activity> ActivityController<T> next(final Activity from, Class<T> type) throws Exception {
        final Intent[] started = new Intent[1];
        waitFor(() -> (started[0] = shadowOf(from).getNextStartedActivity()) != null && started[0].getComponent() != null
                && type.getName().equals(started[0].getComponent().getClassName()));
        return Robolectric.buildActivity(type, started[0]).setup();
    }
}
