/*
 * Drives Facebook and VK sign-in through the login choice screen. The Facebook test opens the web
 * login and fetches the login page from the test server. It pulls out the closeWin call the page's
 * script would make, replays it on the JSPassport bridge, and checks the user, token, auto-login
 * type, the silent login on the next start, and logout. Other tests cover an expired token, a
 * token from another Facebook app, and VK results delivered to a recreated screen or through the
 * VK login intent. VK tests switch VK on and back off in finally.
 */
package com.lormebex.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.View;
import android.webkit.WebView;

import com.lormebex.sdk.fragment.passport.SignContainerFragment;
import com.lormebex.sdk.passport.fb.AccessTokenManager;
import com.lormebex.sdk.passport.fb.FBAccessToken;
import com.lormebex.sdk.web.JSPassport;
import com.vk.sdk.VKSdk;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Test;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

/** Facebook login and VK login. */
public class SocialLoginTest extends GumpTestBase {

    /**
     * Reads a URL's body as UTF-8 and closes the stream even if the read fails.
     */
    private static String fetch(String url) throws Exception {
        InputStream in = new URL(url).openStream();
        try {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        } finally {
            in.close();
        }
    }

    @Test
    public void facebookWebLoginThenAutoLoginAndLogout() throws Exception {
        ContainerActivity screen = choiceScreen(start());
        click(screen, R.id.fb_login);
        waitFor(() -> screen.getSupportFragmentManager().findFragmentByTag("fb") != null);
        Fragment dialog = screen.getSupportFragmentManager().findFragmentByTag("fb");
        WebView web = (WebView) dialog.getView();
        String url = shadowOf(web).getLastLoadedUrl();
        assertEquals("http://api.vendor.example/facebook2/login.do", url);

        // The player logs in on the web page, whose script hands the login to the bridge.
        Matcher call = Pattern.compile("sdk\\.closeWin\\(\"(.*?)\", \"(.*?)\", \"(.*?)\"\\)")
                .matcher(fetch(url + "?fbUser=fan@mail.example"));
        assertTrue(call.find());
        ((JSPassport) shadowOf(web).getJavascriptInterface("sdk")).closeWin(call.group(1), call.group(2), call.group(3));
        waitFor(() -> listener.user != null);
        // For Facebook the user's account type is 5 and the saved auto-login type is 7; VK uses 6
        // for both.
        assertEquals(5, listener.user.getAccountType());
        assertEquals(server.facebookUsers.get("fan@mail.example").userId, listener.user.getUid());
        assertEquals(7, GumpPreference.getPreference(screen).getAutoLoginType());
        // The second argument has the form token_lifetime, so the part before the first underscore
        // is the token the SDK stores.
        assertEquals(call.group(2).split("_")[0], FBAccessToken.getCurrentAccessToken().getToken());
        assertTrue(screen.isFinishing());

        listener.user = null;
        // The next start uses the saved login without the choice screen, and the user id equals
        // the first closeWin argument.
        ContainerActivity next = start();
        waitFor(() -> listener.user != null);
        assertEquals(5, listener.user.getAccountType());
        assertEquals(call.group(1), listener.user.getUid());
        waitFor(next::isFinishing);

        // Logout clears the token, resets the auto-login type to -1 and notifies the listener.
        GumpSDK.logout(next);
        assertNull(FBAccessToken.getCurrentAccessToken());
        assertEquals(-1, GumpPreference.getPreference(next).getAutoLoginType());
        assertTrue(listener.loggedOut);
    }

    @Test
    public void startWithAnExpiredFacebookTokenOpensTheWebLogin() throws Exception {
        init(game(), APP_KEY);
        // An expiry of Date(1000) is long past, so with auto-login type 7 saved, start must open
        // the fb_token_refresh fragment instead of logging in.
        FBAccessToken.setCurrentAccessToken(new FBAccessToken("old", "fb-app-1001", new java.util.Date(1000)));
        GumpPreference.getPreference(game()).setAutoLoginType(7);
        ContainerActivity screen = start();
        waitFor(() -> screen.getSupportFragmentManager().findFragmentByTag("fb_token_refresh") != null);
    }

    @Test
    public void initDropsATokenOfAnotherFacebookApp() throws Exception {
        Activity game = game();
        init(game, APP_KEY);
        FBAccessToken.setCurrentAccessToken(new FBAccessToken("t", "another-fb-app", null));
        // Nulling the static instance makes the next init build a new manager, which drops the
        // token belonging to another application id.
        setStatic(AccessTokenManager.class, "instance", null);
        init(game, APP_KEY);
        assertNull(FBAccessToken.getCurrentAccessToken());
        // A second reset followed by loadCurrentAccessToken shows that the dropped token cannot be
        // reloaded from storage.
        setStatic(AccessTokenManager.class, "instance", null);
        AccessTokenManager.getInstance().loadCurrentAccessToken();
        assertNull(FBAccessToken.getCurrentAccessToken());
    }

    @Test
    public void vkResultReachesTheRecreatedLoginScreen() throws Exception {
        GumpSDK.getSettings().setVKEnable(true);
        try {
            Activity game = game();
            init(game, APP_KEY);
            GumpSDK.start(game);
            ActivityController<ContainerActivity> controller = next(game, ContainerActivity.class);
            choiceScreen(controller.get());
            // recreate destroys and rebuilds the activity; the VK result then goes straight to the
            // rebuilt SignContainerFragment with VK's request code and must still complete the
            // login.
            controller.recreate();
            ContainerActivity screen = choiceScreen(controller.get());
            screen.getSupportFragmentManager().findFragmentByTag(SignContainerFragment.FRAGMENT_TAG).onActivityResult(
                    VKSdk.VK_SDK_REQUEST_CODE, Activity.RESULT_OK, new Intent().putExtra("access_token", "vk-token-2")
                            .putExtra("user_id", "778").putExtra("expires_in", 86400L));
            waitFor(() -> listener.user != null);
            assertEquals(6, listener.user.getAccountType());
        } finally {
            GumpSDK.getSettings().setVKEnable(false);
        }
    }

    @Test
    public void vkLoginThroughTheVkScreenThenAutoLogin() throws Exception {
        GumpSDK.getSettings().setVKEnable(true);
        try {
            ContainerActivity screen = choiceScreen(start());
            assertEquals(View.VISIBLE, screen.findViewById(R.id.vk_login).getVisibility());
            click(screen, R.id.vk_login);
            ShadowActivity.IntentForResult vk = shadowOf(screen).getNextStartedActivityForResult();
            assertEquals(VKSdk.ACTION_LOGIN, vk.intent.getAction());
            assertEquals(5001, vk.intent.getIntExtra("client_id", 0));
            shadowOf(screen).receiveResult(vk.intent, Activity.RESULT_OK, new Intent()
                    .putExtra("access_token", "vk-token").putExtra("user_id", "777").putExtra("expires_in", 86400L));
            waitFor(() -> listener.user != null);
            assertEquals(6, listener.user.getAccountType());
            assertEquals(server.vkUsers.get("777").userId, listener.user.getUid());
            assertEquals(6, GumpPreference.getPreference(screen).getAutoLoginType());
            assertTrue(screen.isFinishing());

            listener.user = null;
            ContainerActivity next = start();
            waitFor(() -> listener.user != null);
            assertEquals(6, listener.user.getAccountType());
            assertEquals(server.vkUsers.get("777").userId, listener.user.getUid());
            // Drains every intent the second start launched, confirming that auto-login never
            // reopened the VK login screen.
            for (ShadowActivity.IntentForResult started; (started = shadowOf(next).getNextStartedActivityForResult()) != null; ) {
                assertNotEquals(VKSdk.ACTION_LOGIN, started.intent.getAction());
            }
        } finally {
            GumpSDK.getSettings().setVKEnable(false);
        }
    }
}
