/*
 * Checks how SDKSettings change the login choice screen and the debug output. One test reads the
 * defaults: landscape, Facebook button and divider shown, logo and VK hidden, payment version /v3.
 * The other turns those settings around, then switches on debug logging and debug toasts. Settings
 * persist between tests, so the After hook writes the defaults back each time.
 */
package com.lormebex.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.content.pm.ActivityInfo;
import android.view.View;
import android.widget.ImageView;

import com.lormebex.sdk.utils.Logger;

import org.junit.After;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** The settings change the SDK's screens. */
public class SettingsTest extends GumpTestBase {

    @After
    public void defaults() {
        SDKSettings settings = GumpSDK.getSettings();
        settings.setScreenLandscape(true);
        settings.setLogoShow(false);
        settings.setFBEnable(true);
        settings.setDebugToast(false);
        // Debug logging is switched through a static method rather than the settings object, so it
        // is reset separately.
        SDKSettings.enableDebugLogging(false);
    }

    @Test
    public void defaultScreenIsLandscapeWithFacebookAndNoLogo() throws Exception {
        ContainerActivity screen = choiceScreen(start());
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, screen.getRequestedOrientation());
        assertEquals(View.GONE, screen.findViewById(R.id.log).getVisibility());
        assertEquals(View.VISIBLE, screen.findViewById(R.id.fb_login).getVisibility());
        assertEquals(View.GONE, screen.findViewById(R.id.vk_login).getVisibility());
        assertEquals(View.VISIBLE, screen.findViewById(R.id.or_line).getVisibility());
        assertEquals("/v3", GumpSDK.getSettings().getPaymentVersion().toString());
    }

    @Test
    public void settingsChangeTheScreens() throws Exception {
        SDKSettings settings = GumpSDK.getSettings();
        settings.setScreenLandscape(false);
        settings.setLogoShow(true);
        settings.setFBEnable(false);
        ContainerActivity screen = choiceScreen(start());
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, screen.getRequestedOrientation());
        assertEquals(View.VISIBLE, screen.findViewById(R.id.log).getVisibility());
        assertNotNull(((ImageView) screen.findViewById(R.id.log)).getDrawable());
        assertEquals(View.GONE, screen.findViewById(R.id.fb_login).getVisibility());
        // With Facebook off, its divider line is hidden along with the button.
        assertEquals(View.GONE, screen.findViewById(R.id.or_line).getVisibility());

        // Enabling debug logging raises Logger.LOG_LEVEL to the debug level; with
        // setDebugToast(true), debugToast shows its text as a toast.
        SDKSettings.enableDebugLogging(true);
        assertEquals(Logger.LOG_LEVEL_DEBUG, Logger.LOG_LEVEL);
        settings.setDebugToast(true);
        Logger.debugToast(RuntimeEnvironment.getApplication(), "shown");
        assertEquals("shown", ShadowToast.getTextOfLatestToast());
    }
}
