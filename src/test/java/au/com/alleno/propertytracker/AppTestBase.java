/*
 * Base class for the app's Robolectric tests. Before each test it resets LocalBroadcastManager's
 * static instance, starts a portal HTTP server on a free port and points the app's API URL at it;
 * after each test it stops that server. The helpers drive MainActivity through the fragment in
 * R.id.container: they read its list, text and title, click rows, buttons and drawer entries, and
 * idle the main looper after each action so posted work runs. Network replies arrive on other
 * threads, so waitFor polls a condition while advancing the looper instead of asserting straight
 * away.
 */
package au.com.alleno.propertytracker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import au.com.alleno.propertytracker.utils.PropertyTrackerSharedPrefs;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.LockSupport;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import propertyportal.PortalServer;

@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {

    static final String PORTAL = "https://portal.propertyportal.example/#/";

    PortalServer portal;
    ActivityController<MainActivity> controller;
    MainActivity activity;

    @Before
    public void startPortal() throws Exception {
        // LocalBroadcastManager keeps one static instance, and resetting it stops receivers
        // registered by a previous test's activity from carrying over.
        ReflectionHelpers.setStaticField(LocalBroadcastManager.class, "mInstance", null);
        // Port 0 lets the system pick a free port, which url() then reports.
        portal = new PortalServer(0);
        PropertyTrackerSharedPrefs.setApiUrl(RuntimeEnvironment.getApplication(), portal.url());
    }

    @After
    public void stopPortal() {
        portal.stop();
    }

    void launch(Intent intent) {
        controller = Robolectric.buildActivity(MainActivity.class, intent).setup();
        activity = controller.get();
        idle();
    }

    void typeLogin(String username, String password) {
        ((EditText) screen().findViewById(R.id.username)).setText(username);
        ((EditText) screen().findViewById(R.id.password)).setText(password);
        click(R.id.login);
    }

    void loginAs(String username, String password) {
        launch(null);
        typeLogin(username, password);
        // Returns only once the portfolio list shows at least one row, so logging in as a user
        // with no properties would time out here.
        waitFor(() -> !rows().isEmpty());
    }

    String sessionId() {
        return PropertyTrackerSharedPrefs.getSessionId(RuntimeEnvironment.getApplication());
    }

    Fragment fragment() {
        return activity.getSupportFragmentManager().findFragmentById(R.id.container);
    }

    View screen() {
        return fragment().getView();
    }

    String text() {
        return ((TextView) screen().findViewById(R.id.text)).getText().toString();
    }

    String title() {
        return activity.actionBarTitle.getText().toString();
    }

    List<String> rows() {
        ListView list = screen().findViewById(R.id.list);
        List<String> rows = new ArrayList<String>();
        // The list and its adapter are checked for null on every pass, so a screen without
        // R.id.list gives an empty list instead of throwing.
        for (int i = 0; list != null && list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
            rows.add(String.valueOf(list.getAdapter().getItem(i)));
        }
        return rows;
    }

    void clickRow(int position) {
        clickRow(screen().findViewById(R.id.list), position);
    }

    void drawer(int position) {
        clickRow(activity.findViewById(R.id.navigation_drawer), position);
    }

    void clickRow(View list, int position) {
        ((ListView) list).performItemClick(null, position, position);
        idle();
    }

    void click(int buttonId) {
        screen().findViewById(buttonId).performClick();
        idle();
    }

    void back() {
        activity.onBackPressed();
        idle();
    }

    String toast() {
        // Gives null until any toast has been shown. It casts the toast's view to TextView, which
        // matches how ToastUtils builds its toasts.
        return ShadowToast.getLatestToast() == null ? null : ((TextView) ShadowToast.getLatestToast().getView()).getText().toString();
    }

    Intent nextStarted() {
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    String opened() {
        // Waits until an activity start is recorded, then consumes it, checks that it is a VIEW
        // intent and returns its URI.
        waitFor(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
        Intent intent = nextStarted();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        return intent.getDataString();
    }

    int count(String request) {
        // Counts log lines that contain the text. Each line holds the method, path and status, so
        // "Portfolio 200" matches successful portfolio requests.
        return (int) portal.log.stream().filter(line -> line.contains(request)).count();
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    void waitFor(BooleanSupplier condition) {
        Canvas canvas = new Canvas(Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888));
        // Runs at most 500 rounds. Each round draws the window into a 1x1 bitmap, advances the
        // main looper's clock by 50 ms so delayed posts run, and sleeps 10 ms so background
        // threads can progress, which is roughly 5 s of real time in all.
        for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) {
            activity.getWindow().getDecorView().draw(canvas);
            shadowOf(Looper.getMainLooper()).idleFor(50, TimeUnit.MILLISECONDS);
            LockSupport.parkNanos(10_000_000);
        }
        // The condition is checked once more after the loop, so a condition met during the last
        // round still passes.
        assertTrue("timed out", condition.getAsBoolean());
    }
}
