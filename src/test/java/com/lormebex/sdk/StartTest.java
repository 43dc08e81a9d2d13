/*
 * Checks that starting the SDK on a fresh game with nothing saved opens the login choice screen,
 * with its login, register and play views.
 */
package com.lormebex.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.view.View;

import org.junit.Test;

public class StartTest extends GumpTestBase {

    @Test
    public void startWithNothingSavedOpensTheChoiceScreen() throws Exception {
        ContainerActivity container = next(startGame(), ContainerActivity.class).get();
        waitFor(() -> container.findViewById(R.id.gump_login) != null);
        assertEquals(View.VISIBLE, container.findViewById(R.id.gump_reg).getVisibility());
        assertNotNull(container.findViewById(R.id.play));
    }

    private static android.app.Activity startGame() {
        android.app.Activity game = game();
        GumpSDK.start(game);
        return game;
    }
}
