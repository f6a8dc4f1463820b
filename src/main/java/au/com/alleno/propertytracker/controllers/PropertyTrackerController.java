package au.com.alleno.propertytracker.controllers;

import android.content.Context;
import android.text.TextUtils;

import au.com.alleno.propertytracker.utils.PropertyTrackerSharedPrefs;

public class PropertyTrackerController {

    public static boolean isLoggedIn(Context context) {
        return !TextUtils.isEmpty(PropertyTrackerSharedPrefs.getSessionId(context));
    }

    /** Forgets the session and the registered flag, so the next login registers the device again. */
    public static void logout(Context context) {
        PropertyTrackerSharedPrefs.setSessionId(context, null);
        PropertyTrackerSharedPrefs.setRegistered(context, false);
    }
}
