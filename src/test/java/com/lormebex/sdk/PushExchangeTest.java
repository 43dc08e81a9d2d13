/*
 * Covers the push service and the exchange offer window. The push test queues two messages on the
 * test server and runs PushService's pushTask by hand. It then checks the posted notification, the
 * ids saved in GumpPreference and the acknowledgement ping, and that destroying the service shuts
 * its executor down. The exchange tests put an offer picture and download URL on the server, then
 * start the game and check the window that comes before the login screen. The After hook removes
 * the offer so other tests run without one.
 */
package com.lormebex.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.lormebex.sdk.utils.Utils;

import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Map;
import java.util.concurrent.ExecutorService;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;

/** Push notifications and the exchange window. */
public class PushExchangeTest extends GumpTestBase {

    private final Context app = RuntimeEnvironment.getApplication();

    /**
     * Builds a push message whose text is its title plus " text", which the notification layout is
     * checked against.
     */
    private static JSONObject message(int id, int type, String title) throws Exception {
        return new JSONObject().put("id", id).put("type", type).put("title", title).put("message", title + " text");
    }

    @Test
    public void pushTaskPostsEachNewMessageOnce() throws Exception {
        init(game(), APP_KEY);
        server.pushMessages.add(message(41, 1, "Event"));
        server.pushMessages.add(message(42, 2, "Banner"));
        try {
            ServiceController<PushService> controller = Robolectric.buildService(PushService.class).create();
            PushService service = controller.get();
            NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
            int pings = server.pings.size();
            // The test expects one notification for the two queued messages. It is fetched under
            // id 42, its layout shows message 41's title and text, and only "41" is saved as seen.
            service.pushTask.run();
            assertEquals(1, shadowOf(nm).size());
            Notification notification = shadowOf(nm).getNotification(42);
            View view = notification.contentView.apply(app, null);
            assertEquals("Event", ((TextView) view.findViewById(R.id.title)).getText().toString());
            assertEquals("Event text", ((TextView) view.findViewById(R.id.desc)).getText().toString());
            assertNotNull(view.findViewById(R.id.icon));
            assertEquals("41", GumpPreference.getPreference(app).getPushIds());
            // The acknowledgement is sent to the server as a ping with event push_ack and this
            // device's id; the count taken before the run tells the new ping from older ones.
            waitFor(() -> server.pings.size() > pings);
            Map<String, String> ping = server.pings.get(server.pings.size() - 1);
            assertEquals("push_ack", ping.get("event"));
            assertEquals(Utils.getDeviceId(app), ping.get("device_id"));

            // A second run with the same messages posts nothing new and leaves the saved ids
            // unchanged.
            service.pushTask.run();
            assertEquals(1, shadowOf(nm).size());
            assertEquals("41", GumpPreference.getPreference(app).getPushIds());

            controller.destroy();
            // The executor field ses is private, so it is read by reflection to confirm that
            // destroying the service shut it down.
            Field executor = PushService.class.getDeclaredField("ses");
            executor.setAccessible(true);
            assertTrue(((ExecutorService) executor.get(service)).isShutdown());
        } finally {
            // Clearing the queued messages in finally keeps them from reaching services in other
            // tests.
            server.pushMessages.clear();
        }
    }

    @After
    public void noOffer() {
        server.exchangeDownloadUrl = null;
        server.exchangePicture = null;
    }

    /** With an offer on the server, the game's first start of the day shows the exchange window. */
    private ActivityController<ExchangeWindow> exchangeWindow(Activity game) throws Exception {
        // The offer picture is the SDK's own logo, read from the source tree relative to the
        // working directory.
        server.exchangePicture = Files.readAllBytes(Paths.get("src/main/res/drawable/logo.png"));
        server.exchangeDownloadUrl = "http://store.example/app?id=7";
        init(game, APP_KEY);
        GumpSDK.start(game);
        return next(game, ExchangeWindow.class);
    }

    @Test
    public void exchangeWindowOnceADay() throws Exception {
        Activity game = game();
        ActivityController<ExchangeWindow> window = exchangeWindow(game);
        assertNotNull(((ImageView) window.get().findViewById(R.id.web)).getDrawable());
        // Clicking the picture opens the download URL with deviceId appended and finishes the
        // window.
        window.get().findViewById(R.id.web).performClick();
        Intent store = shadowOf(window.get()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals("http://store.example/app?id=7&deviceId=" + Utils.getDeviceId(app), store.getDataString());
        assertTrue(window.get().isFinishing());
        window.pause().stop().destroy();
        next(game, ContainerActivity.class);

        // A second start on the same day skips the window and goes straight to the login screen,
        // and the preference now reports that the offer should not be shown.
        GumpSDK.start(game);
        next(game, ContainerActivity.class);
        assertFalse(GumpPreference.getPreference(app).isShowExchange());
    }

    @Test
    public void closingTheExchangeWindowOpensTheLoginScreen() throws Exception {
        Activity game = game();
        ActivityController<ExchangeWindow> window = exchangeWindow(game);
        window.get().findViewById(R.id.close).performClick();
        assertTrue(window.get().isFinishing());
        window.pause().stop().destroy();
        // Destroying the window must leave the static receiveAct cleared.
        assertNull(ExchangeWindow.receiveAct);
        next(game, ContainerActivity.class);
    }
}
