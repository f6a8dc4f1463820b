/*
 * Runs each request on IntentService's worker thread, since InstanceID token calls are blocking.
 * It reports the result by local broadcast: "PropertyTrackerRegistrationComplete" carries the
 * token in "token", and "PropertyTrackerDeRegistrationComplete" marks deletion. An IOException
 * sends no broadcast and is only logged.
 */
package au.com.alleno.propertytracker.gcm;

import android.app.IntentService;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;

import com.google.android.gms.iid.InstanceID;

import java.io.IOException;

/** createToken true gets the push token and broadcasts it; false deletes it. */
public class RegistrationIntentService extends IntentService {

    private static final String TAG = "RegIntentService";
    private static final String SCOPE = "GCM";

    public RegistrationIntentService() {
        super(TAG);
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        InstanceID instanceID = InstanceID.getInstance(this);
        try {
            Intent done;
            // A missing createToken extra counts as false, so the token is deleted.
            if (intent.getBooleanExtra("createToken", false)) {
                done = new Intent("PropertyTrackerRegistrationComplete");
                done.putExtra("token", instanceID.getToken(getPackageName(), SCOPE));
            } else {
                instanceID.deleteToken(getPackageName(), SCOPE);
                done = new Intent("PropertyTrackerDeRegistrationComplete");
            }
            LocalBroadcastManager.getInstance(this).sendBroadcast(done);
        } catch (IOException e) {
            Log.e(TAG, "push token", e);
        }
    }
}
