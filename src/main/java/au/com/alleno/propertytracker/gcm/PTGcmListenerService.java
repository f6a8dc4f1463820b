/*
 * Both paths carry the push's data Bundle under the "data" extra. Anything registered locally for
 * "push_message" gets the fields while the app runs, and the notification's launch Intent delivers
 * the same fields when tapped. The notification text is the data's MessageDetail.
 */
package au.com.alleno.propertytracker.gcm;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;
import android.support.v4.content.LocalBroadcastManager;

import au.com.alleno.propertytracker.MainActivity;
import au.com.alleno.propertytracker.R;

import com.google.android.gms.gcm.GcmListenerService;

/** A push message goes to MainActivity as a local broadcast, and as a notification whose tap opens it. */
public class PTGcmListenerService extends GcmListenerService {

    /**
     * Channel id needed on Android 8 and later. Creating an existing channel again keeps it and
     * only refreshes its name.
     */
    private static final String CHANNEL = "push";

    @Override
    public void onMessageReceived(String from, Bundle data) {
        LocalBroadcastManager.getInstance(this).sendBroadcast(new Intent("push_message").putExtra("data", data));

        Intent intent = new Intent(this, MainActivity.class).putExtra("data", data);
        // With a running MainActivity, these flags clear any activities above it and hand it the
        // intent instead of starting another copy.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        // Request code 0 with FLAG_UPDATE_CURRENT reuses one PendingIntent and replaces its
        // extras, so a tap always carries the latest push's data.
        PendingIntent tap = PendingIntent.getActivity(this, 0, intent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        NotificationManager manager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            manager.createNotificationChannel(new NotificationChannel(CHANNEL, getString(R.string.app_name),
                    NotificationManager.IMPORTANCE_DEFAULT));
        }
        // The fixed id 0 makes each push replace the previous notification instead of adding
        // another.
        manager.notify(0, new NotificationCompat.Builder(this, CHANNEL)
                .setSmallIcon(android.R.drawable.stat_notify_chat)
                .setContentTitle(getString(R.string.app_name))
                .setContentText(data.getString("MessageDetail"))
                .setAutoCancel(true)
                .setContentIntent(tap)
                .build());
    }
}
