/*
 * Tests the launcher's routing. On first launch Welcome stores ProgramID "158" and waits for the
 * start button, which opens SignIn and clears the first-launch flag. Later launches go straight to
 * SignIn, or to the home activity once a member is logged in.
 */
package com.draranor.arabica;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import com.draranor.arabica.Activities.SignIn;
import com.draranor.arabica.Activities.Welcome;
import com.draranor.arabica.Utils.PrefManager;

import org.junit.Test;
import org.robolectric.Robolectric;

public class WelcomeTest extends AppTestBase {

    private static String next(Welcome welcome) {
        // Throws NullPointerException when the activity started nothing.
        return shadowOf(welcome).getNextStartedActivity().getComponent().getClassName();
    }

    @Test
    public void launcherShowsWelcomeOnceThenSignInOrHome() {
        Welcome first = Robolectric.buildActivity(Welcome.class).setup().get();
        assertEquals("158", defaults().getString("ProgramID", ""));
        assertNull(shadowOf(first).getNextStartedActivity());
        first.findViewById(R.id.btn_start).performClick();
        assertEquals(SignIn.class.getName(), next(first));
        assertFalse(new PrefManager(app()).isFirstTimeLaunch());

        assertEquals(SignIn.class.getName(), next(Robolectric.buildActivity(Welcome.class).setup().get()));

        loggedInAs("0551234567");
        assertEquals(BaseDrawerActivity.class.getName(), next(Robolectric.buildActivity(Welcome.class).setup().get()));
    }
}
