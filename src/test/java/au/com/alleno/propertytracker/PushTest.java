/*
 * Tests push messaging: device registration after a failed first try, an incoming push shown as a
 * toast plus a notification whose tap opens a portal page, and logout that unregisters the device
 * before logging off. Registration is driven by hand. runStartedService takes the service intent
 * the app last started and runs RegistrationIntentService on it, and registrationComplete sends
 * the local broadcast the app listens for when a token is ready.
 */
package au.com.alleno.propertytracker;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;

import au.com.alleno.propertytracker.fragments.LoginFragment;
import au.com.alleno.propertytracker.gcm.PTGcmListenerService;
import au.com.alleno.propertytracker.gcm.RegistrationIntentService;
import au.com.alleno.propertytracker.utils.PropertyTrackerSharedPrefs;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

public class PushTest extends AppTestBase {

    private void runStartedService() {
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        // Builds the service around that intent and runs handleIntent synchronously on the test
        // thread.
        Robolectric.buildIntentService(RegistrationIntentService.class, intent).create().handleIntent();
        idle();
    }

    private Notification push(String actionData) {
        Bundle data = new Bundle();
        data.putString("MessageDetail", "News of P200");
        data.putString("ActionCode", "OPEN_SCREEN");
        data.putString("ActionData", actionData);
        data.putString("PropertyEID", "P200");
        data.putString("OccupancyEID", "O210");
        // Calls the listener directly with the data bundle a push would carry, giving "portal" as
        // the sender.
        Robolectric.buildService(PTGcmListenerService.class).create().get().onMessageReceived("portal", data);
        idle();
        NotificationManager manager = (NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE);
        // Returns the first notification the manager holds.
        return shadowOf(manager).getAllNotifications().get(0);
    }

    private void registrationComplete(String token) {
        // The action name and the "token" extra must match what the app's receiver listens for.
        LocalBroadcastManager.getInstance(activity).sendBroadcast(new Intent("PropertyTrackerRegistrationComplete").putExtra("token", token));
        idle();
    }

    @Test
    public void deviceRegistersOnceItsRequestSucceeds() throws Exception {
        loginAs("tess", "tenant-pass");
        // With the API at an unserved port, the registration request fails and shows a toast. The
        // URL is then restored so the retry can succeed.
        PropertyTrackerSharedPrefs.setApiUrl(activity, "http://127.0.0.1:1/");
        runStartedService();
        waitFor(() -> toast() != null);
        PropertyTrackerSharedPrefs.setApiUrl(activity, portal.url());
        // A completed-registration broadcast retries the request with the new token, and
        // Registered becomes true once it succeeds.
        registrationComplete("again");
        waitFor(() -> PropertyTrackerSharedPrefs.getRegistered(activity));
        JSONObject device = portal.devices.get("again");
        assertEquals("tess", device.getString("User"));
        assertEquals("Robolectric", device.getString("DeviceName"));
        assertEquals(Build.VERSION.RELEASE, device.getString("OSVersion"));
        assertEquals(Build.MODEL, device.getString("DeviceModel"));
        assertEquals("1", device.getString("PlatformID"));
        // Once the device is registered, a further token broadcast sends no request. The 300 ms
        // sleep gives any request time to reach the log before counting.
        registrationComplete("later");
        Thread.sleep(300);
        assertEquals(1, count("RegisterDevice"));
    }

    @Test
    public void pushMessageShowsGreyToastAndItsNotificationOpensItsPageOnceBrandingLoads() {
        loginAs("owen", "owner-pass");
        // The first activity is destroyed and a new one is launched, so the push reaches a fresh
        // activity that still has a session.
        controller.pause().stop().destroy();
        launch(null);
        Notification notification = push("Financials");
        // Exactly one toast is shown here: the message text on the light grey background.
        assertEquals(1, ShadowToast.shownToastCount());
        assertEquals("News of P200", toast());
        assertEquals(activity.getResources().getColor(R.color.light_grey), ((ColorDrawable) ShadowToast.getLatestToast().getView().getBackground()).getColor());
        Intent tap = shadowOf(notification.contentIntent).getSavedIntent();
        String financials = PORTAL + "financials?SessionID=" + sessionId() + "&PropertyEID=P200&OccupancyEID=O210";
        // The tap intent is delivered both to a running activity through newIntent and to a newly
        // launched one, and each must open the same financials page.
        controller.pause().newIntent(new Intent(tap)).resume();
        assertEquals(financials, opened());
        launch(tap);
        assertEquals(financials, opened());
        assertFalse(activity.getIntent().hasExtra("data"));
    }

    @Test
    public void logoutUnregistersThenLogsOffAndNextLoginRegistersAgain() {
        loginAs("tess", "tenant-pass");
        runStartedService();
        waitFor(() -> portal.devices.size() == 1);
        drawer(7);
        waitFor(() -> sessionId() == null);
        String log = String.join("\n", portal.log);
        // The order in the log shows the device was unregistered before the session was logged
        // off.
        assertTrue(log.indexOf("UnregisterDevice 200") < log.indexOf("Logoff 200"));
        assertTrue(portal.devices.isEmpty());
        assertTrue(activity.isFinishing());
        controller.pause().stop().destroy();
        runStartedService();
        launch(nextStarted());
        assertTrue(fragment() instanceof LoginFragment);
        typeLogin("tess", "tenant-pass");
        waitFor(() -> !rows().isEmpty());
        runStartedService();
        // Two successful RegisterDevice requests in all, one for each login.
        waitFor(() -> count("RegisterDevice 200") == 2);
    }
}
