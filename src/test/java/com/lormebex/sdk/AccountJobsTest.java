/*
 * Drives the SDK through the game's paths against the one VendorServer shared by every test. Each
 * test puts accounts straight into the server's maps, opens the SDK's screen with start and
 * choiceScreen, and types and clicks by view id. It then checks the login listener, the server's
 * maps, GumpPreference and the latest toast. waitFor and waitForToast pump the main looper until
 * the SDK's answers arrive, so results are never read straight after a click.
 */
package com.lormebex.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;

import com.lormebex.sdk.fragment.passport.AutoLoginFragment;
import com.lormebex.sdk.utils.Utils;

import java.util.UUID;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import server.VendorServer;

/** Initialisation, the account screens and the content switch. */
public class AccountJobsTest extends GumpTestBase {

    /**
     * Robolectric's application is the Context the preferences, the device id and the shadowed
     * AccountManager are read through.
     */
    private final Context app = RuntimeEnvironment.getApplication();

    /**
     * An eight-character UUID prefix keeps each address unique, since the server's account maps
     * live for the whole run.
     */
    private static String newEmail() {
        return "p" + UUID.randomUUID().toString().substring(0, 8) + "@mail.example";
    }

    /**
     * Puts the account straight into the server with uid "u-" plus the email, so tests know the
     * uid a login must hand back.
     */
    private String register(String email, String passwd) {
        server.emailAccounts.put(email, new VendorServer.Account("u-" + email, email, passwd));
        return email;
    }

    /**
     * Fills both fields and clicks login without waiting for the answer; the caller waits.
     */
    private void emailLogin(ContainerActivity screen, String email, String passwd) throws Exception {
        type(screen, R.id.username, email);
        type(screen, R.id.pwd, passwd);
        click(screen, R.id.gump_login);
    }

    @Test
    public void initFetchesTheAppParameters() throws Exception {
        Activity game = game();
        // A right key must give CODE.OK, set FBID and VKID to the app's values and start
        // PushService.
        assertEquals(GumpSDK.CODE.OK, init(game, APP_KEY));
        assertEquals("fb-app-1001", GumpSDK.FBID);
        assertEquals(5001, GumpSDK.VKID);
        assertEquals(PushService.class.getName(),
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService().getComponent().getClassName());
    }

    @Test
    public void initWithAWrongKeyFails() throws Exception {
        assertEquals(GumpSDK.CODE.ERR_FETCH_INIT_PARAMS, init(game(), "wrong"));
    }

    @Test
    public void emailLoginSavesTheLoginAndClosesTheScreen() throws Exception {
        String email = register(newEmail(), "secret1");
        ContainerActivity screen = choiceScreen(start());
        emailLogin(screen, email, "secret1");
        waitFor(() -> listener.user != null);
        // Type 1 is an email login; the session key must be one the server holds, and the type and
        // email are saved for auto login.
        assertEquals(1, listener.user.getAccountType());
        assertEquals("u-" + email, listener.user.getUid());
        assertTrue(server.sessions.containsKey(listener.user.getSessionKey()));
        assertEquals(1, GumpPreference.getPreference(app).getAutoLoginType());
        assertEquals(email, GumpPreference.getPreference(app).getQuickUName());
        assertTrue(screen.isFinishing());
    }

    @Test
    public void emailLoginErrors() throws Exception {
        String email = register(newEmail(), "secret1");
        ContainerActivity screen = choiceScreen(start());
        // Each bad input is tried on the same screen, waiting for its own toast: a@b for the name
        // check, not-an-email for the format, short for the password rule, then a wrong password
        // and an unknown email.
        emailLogin(screen, "a@b", "secret1");
        waitForToast(R.string.illegal_uname_tip);
        emailLogin(screen, "not-an-email", "secret1");
        waitForToast(R.string.invalid_email);
        emailLogin(screen, email, "short");
        waitForToast(R.string.illegal_pwd_tip);
        emailLogin(screen, email, "wrong-pwd");
        waitForToast(R.string.illegal_pwd_invalid);
        emailLogin(screen, newEmail(), "secret1");
        waitForToast(R.string.illegal_user_not_exist);
        assertNull(listener.user);
        assertFalse(screen.isFinishing());
    }

    @Test
    public void signUpWithTheDevicesAccountLogsIn() throws Exception {
        String email = newEmail();
        // With one Google account on the device, sign-up prefills it; signing up stores the typed
        // password and logs in as type 1.
        shadowOf(AccountManager.get(app)).addAccount(new Account(email, "com.google"));
        ContainerActivity screen = choiceScreen(start());
        click(screen, R.id.gump_reg);
        waitFor(() -> screen.findViewById(R.id.signup) != null);
        assertEquals(email, ((EditText) screen.findViewById(R.id.username)).getText().toString());
        type(screen, R.id.pwd, "secret1");
        click(screen, R.id.signup);
        waitFor(() -> listener.user != null);
        assertEquals(1, listener.user.getAccountType());
        assertEquals("secret1", server.emailAccounts.get(email).passwd);
        waitForToast(R.string.signup_success);
        assertTrue(screen.isFinishing());
    }

    @Test
    public void signUpOffersAChoiceOfAccountsAndRefusesATakenEmail() throws Exception {
        String taken = register(newEmail(), "secret1");
        shadowOf(AccountManager.get(app)).addAccount(new Account(newEmail(), "com.google"));
        // With two accounts a chooser appears, and clicking item 1 must fill in the already
        // registered email.
        shadowOf(AccountManager.get(app)).addAccount(new Account(taken, "com.google"));
        ContainerActivity screen = choiceScreen(start());
        click(screen, R.id.gump_reg);
        waitFor(() -> screen.findViewById(R.id.signup) != null);
        AlertDialog chooser = ShadowAlertDialog.getLatestAlertDialog();
        shadowOf(chooser).clickOnItem(1);
        assertEquals(taken, ((EditText) screen.findViewById(R.id.username)).getText().toString());
        type(screen, R.id.pwd, "secret2");
        click(screen, R.id.signup);
        // The server refuses the taken email, so its stored password stays secret1 and no one logs
        // in.
        waitForToast(R.string.illegal_user_exist);
        assertEquals("secret1", server.emailAccounts.get(taken).passwd);
        assertNull(listener.user);
    }

    @Test
    public void quickPlayMakesAnAccountAndLogsIn() throws Exception {
        ContainerActivity screen = choiceScreen(start());
        click(screen, R.id.play);
        waitFor(() -> listener.user != null);
        // Quick play is type 4; the server keys the account by Utils.getDeviceId, so the test
        // finds it by that id and expects its password saved locally.
        assertEquals(4, listener.user.getAccountType());
        VendorServer.Account account = server.quickAccounts.get(Utils.getDeviceId(app));
        assertEquals(account.userId, listener.user.getUid());
        assertEquals(4, GumpPreference.getPreference(app).getAutoLoginType());
        assertEquals(account.passwd, GumpPreference.getPreference(app).getQuickPwd());
        assertTrue(screen.isFinishing());
    }

    /**
     * Writes what an earlier login leaves in GumpPreference: auto-login type, last passport type,
     * name and password.
     */
    private void save(int type, String name, String passwd) {
        GumpPreference.getPreference(app).setAutoLoginType(type);
        GumpPreference.getPreference(app).setLastPassportType(type);
        GumpPreference.getPreference(app).setQuickUName(name);
        GumpPreference.getPreference(app).setQuickPwd(passwd);
    }

    @Test
    public void autoLoginWithASavedEmailOrQuickLogin() throws Exception {
        String email = register(newEmail(), "secret1");
        save(1, email, "secret1");
        // With type 1 saved, start logs in by itself, with no click on the choice screen.
        ContainerActivity screen = start();
        waitFor(() -> listener.user != null);
        assertEquals(1, listener.user.getAccountType());
        assertEquals("u-" + email, listener.user.getUid());
        assertTrue(screen.isFinishing());

        server.quickAccounts.put(Utils.getDeviceId(app), new VendorServer.Account("q-1", "guest", "qpwd"));
        save(4, "guest", "qpwd");
        // Cleared so the wait below sees the quick-play login, not the email one.
        listener.user = null;
        screen = start();
        waitFor(() -> listener.user != null);
        assertEquals(4, listener.user.getAccountType());
        assertEquals("q-1", listener.user.getUid());
    }

    @Test
    public void autoLoginFailureToastsAndClosesTheScreen() throws Exception {
        // The saved password "changed" no longer matches the server's, so auto login must toast,
        // close the screen and report no user.
        save(1, register(newEmail(), "secret1"), "changed");
        ContainerActivity screen = start();
        waitForToast(R.string.illegal_pwd_invalid);
        waitFor(screen::isFinishing);
        assertNull(listener.user);
    }

    @Test
    public void autoLoginFragmentFallsBackToTheSignScreen() throws Exception {
        init(game(), APP_KEY);
        save(1, register(newEmail(), "secret1"), "changed");
        // Built directly with action_type -1, and an AutoLoginFragment with actionType 1 is added
        // by hand instead of going through start.
        ContainerActivity screen = Robolectric.buildActivity(ContainerActivity.class,
                new Intent().putExtra("action_type", -1)).setup().get();
        AutoLoginFragment loging = new AutoLoginFragment();
        Bundle args = new Bundle();
        args.putInt("actionType", 1);
        loging.setArguments(args);
        screen.getSupportFragmentManager().beginTransaction().replace(R.id.login_root, loging).commit();
        waitForToast(R.string.illegal_pwd_invalid);
        // After the failed auto login, the change-password view must be gone and the login button
        // shown.
        waitFor(() -> screen.findViewById(R.id.change_pwd) == null && screen.findViewById(R.id.gump_login) != null);
        assertNull(listener.user);
    }

    @Test
    public void changeAndResetPassword() throws Exception {
        String email = register(newEmail(), "secret1");
        ContainerActivity screen = choiceScreen(start());
        click(screen, R.id.mod_pwd);
        waitFor(() -> screen.findViewById(R.id.old_pwd) != null);
        // The change-password screen hides the title bar.
        assertEquals(View.GONE, screen.findViewById(R.id.title_bar).getVisibility());
        type(screen, R.id.username, email);
        type(screen, R.id.old_pwd, "wrong-pwd");
        type(screen, R.id.new_pwd, "secret2");
        click(screen, R.id.submit);
        // A wrong old password toasts and leaves the server's password as it was; the right one
        // stores secret2 and the form closes.
        waitForToast(R.string.illegal_pwd_invalid);
        type(screen, R.id.old_pwd, "secret1");
        click(screen, R.id.submit);
        waitForToast(R.string.mod_pwd_success);
        assertEquals("secret2", server.emailAccounts.get(email).passwd);
        waitFor(() -> screen.findViewById(R.id.old_pwd) == null);

        click(screen, R.id.mod_pwd);
        waitFor(() -> screen.findViewById(R.id.reset) != null);
        type(screen, R.id.username, newEmail());
        type(screen, R.id.new_pwd, "secret3");
        click(screen, R.id.reset);
        // An unknown email toasts user-not-exist; a known one records secret3 in the server's
        // passwordResets.
        waitForToast(R.string.illegal_user_not_exist);
        type(screen, R.id.username, email);
        click(screen, R.id.reset);
        waitForToast(R.string.mail_sent_success);
        assertEquals("secret3", server.passwordResets.get(email));
    }

    @Test
    public void backOnTheLoginScreenCancelsAndLogoutForgetsTheLogin() throws Exception {
        ContainerActivity screen = choiceScreen(start());
        // Back on the choice screen must report onLoginCanceled; logout must set the auto-login
        // type to -1 and report onLogout.
        screen.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertTrue(listener.canceled);

        save(1, "someone@mail.example", "secret1");
        GumpSDK.logout(screen);
        assertEquals(-1, GumpPreference.getPreference(app).getAutoLoginType());
        assertTrue(listener.loggedOut);
    }

    @Test
    public void checkRiskReadsTheContentSwitch() throws Exception {
        init(game(), APP_KEY);
        final Boolean[] result = {null};
        GumpSDK.checkRisk(app, r -> result[0] = r);
        waitFor(() -> result[0] != null);
        // checkRisk must answer true from the server for APP_ID.
        assertTrue(result[0]);
        assertNotNull(server.apps.get(APP_ID));

        String base = DefaultRESTClient.BASE_URI;
        // Nothing answers on port 1 of localhost, so the request fails and checkRisk must answer
        // false. BASE_URI is static, so finally restores it for later tests.
        DefaultRESTClient.BASE_URI = "http://localhost:1";
        try {
            result[0] = null;
            GumpSDK.checkRisk(app, r -> result[0] = r);
            waitFor(() -> result[0] != null);
            assertFalse(result[0]);
        } finally {
            DefaultRESTClient.BASE_URI = base;
        }
    }
}
