/*
 * Tests where the app starts. With no stored session it opens at the login screen with the action
 * bar hidden; with a session it opens at the portfolio with a working drawer toggle.
 */
package au.com.alleno.propertytracker;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import au.com.alleno.propertytracker.fragments.LoginFragment;
import au.com.alleno.propertytracker.fragments.MainFragment;
import au.com.alleno.propertytracker.fragments.NavigationDrawerFragment;

import org.junit.Test;

public class StartTest extends AppTestBase {

    @Test
    public void withoutSessionStartsAtLoginWithActionBarHidden() {
        launch(null);
        assertTrue(fragment() instanceof LoginFragment);
        assertFalse(activity.getSupportActionBar().isShowing());
    }

    @Test
    public void withSessionStartsAtPortfolioWithDrawerSetUp() {
        loginAs("tess", "tenant-pass");
        // Relaunching reuses the session stored by the login above, so no second login is needed.
        launch(null);
        assertTrue(fragment() instanceof MainFragment);
        assertEquals(activity.getString(R.string.section_portfolio), title());
        shadowOf(activity).clickMenuItem(android.R.id.home);
        waitFor(((NavigationDrawerFragment) activity.getSupportFragmentManager().findFragmentById(R.id.navigation_drawer))::isDrawerOpen);
    }
}
