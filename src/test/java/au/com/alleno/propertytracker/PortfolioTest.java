/*
 * Tests login and the portfolio screen. Empty or wrong credentials keep the login screen, and a
 * login loads the user's properties and branding colours. The portfolio reloads on resume, a stale
 * session goes back to login, and starting offline shows a no-internet toast and leaves portal
 * links doing nothing.
 */
package au.com.alleno.propertytracker;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.ConnectivityManager;
import android.widget.ImageView;

import au.com.alleno.propertytracker.fragments.LoginFragment;
import au.com.alleno.propertytracker.utils.PropertyTrackerSharedPrefs;

import java.util.Arrays;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

public class PortfolioTest extends AppTestBase {

    @Test
    public void emptyFieldOrWrongPasswordStaysAtLogin() {
        launch(null);
        typeLogin("tess", "");
        // The empty password is rejected on the device, so the toast shows at once with no request
        // sent.
        assertEquals(activity.getString(R.string.login_empty), toast());
        typeLogin("tess", "wrong");
        waitFor(() -> "The username or password is incorrect.".equals(toast()));
        // The single request in the log is the wrong-password login.
        assertEquals(1, portal.log.size());
        assertTrue(fragment() instanceof LoginFragment);
        assertNull(sessionId());
    }

    @Test
    public void loginShowsThatUsersBrandedPortfolio() {
        loginAs("tess", "tenant-pass");
        assertEquals(Arrays.asList("7 Garden Lane"), rows());
        // The action bar container's colour is read by reflection from its private mBackground
        // field.
        assertEquals(Color.parseColor("#1A5276"), ((ColorDrawable) ReflectionHelpers.getField(activity.findViewById(R.id.action_bar_container), "mBackground")).getColor());
        assertEquals(Color.parseColor("#F4D03F"), activity.actionBarTitle.getCurrentTextColor());
        assertEquals(Color.parseColor("#D6EAF8"), ((ColorDrawable) activity.findViewById(R.id.portfolio_logo_header).getBackground()).getColor());
        waitFor(() -> ((ImageView) activity.findViewById(R.id.brandingLogo)).getDrawable() != null);
    }

    @Test
    public void portfolioLoadsAgainAfterPauseAndResume() {
        loginAs("tess", "tenant-pass");
        controller.pause().resume();
        // Two successful portfolio requests are expected: one after login and one caused by the
        // resume.
        waitFor(() -> count("Portfolio 200") == 2);
    }

    @Test
    public void staleSessionReturnsToLogin() {
        PropertyTrackerSharedPrefs.setSessionId(RuntimeEnvironment.getApplication(), "stale");
        launch(null);
        // The server answers an unknown session with 401. The app then clears the stored session
        // and finishes, starting the activity that the next launch runs.
        waitFor(() -> sessionId() == null);
        assertTrue(activity.isFinishing());
        launch(nextStarted());
        assertTrue(fragment() instanceof LoginFragment);
    }

    @Test
    public void failureOfflineShowsNoInternetAndLeavesPortalLinksIdle() {
        loginAs("tess", "tenant-pass");
        shadowOf((ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        // Nothing serves port 1 on loopback, so any request to the API fails.
        PropertyTrackerSharedPrefs.setApiUrl(activity, "http://127.0.0.1:1/");
        launch(null);
        waitFor(() -> toast() != null);
        assertEquals(activity.getString(R.string.no_internet), toast());
        drawer(2);
        drawer(3);
        drawer(5);
        // While offline, entries 2, 3 and 5, which open portal pages when online, start nothing.
        assertNull(nextStarted());
    }
}
