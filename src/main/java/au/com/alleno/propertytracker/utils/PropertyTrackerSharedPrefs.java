/*
 * Reads and writes the app's persistent settings in one private SharedPreferences file: the API
 * base URL, the session ID, the push token and the registration flags. Every setter uses apply(),
 * so the in-memory value changes at once and the disk write happens in the background.
 */
package au.com.alleno.propertytracker.utils;

import android.content.Context;
import android.content.SharedPreferences;

public class PropertyTrackerSharedPrefs {

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences("PropertyTrackerSharedPrefs", Context.MODE_PRIVATE);
    }

    public static String getApiUrl(Context context) {
        // With nothing stored, the built-in base URL is used. The tests overwrite it with their
        // local server's URL before each run.
        return prefs(context).getString("ApiUrl", "https://api.propertyportal.example/");
    }

    public static void setApiUrl(Context context, String apiUrl) {
        prefs(context).edit().putString("ApiUrl", apiUrl).apply();
    }

    public static String getSessionId(Context context) {
        // Gives null when no session is stored, and the tests treat null as logged out.
        return prefs(context).getString("SessionID", null);
    }

    public static void setSessionId(Context context, String sessionId) {
        prefs(context).edit().putString("SessionID", sessionId).apply();
    }

    public static String getToken(Context context) {
        return prefs(context).getString("Token", null);
    }

    public static void setToken(Context context, String token) {
        prefs(context).edit().putString("Token", token).apply();
    }

    public static boolean getRegistered(Context context) {
        return prefs(context).getBoolean("Registered", false);
    }

    public static void setRegistered(Context context, boolean registered) {
        prefs(context).edit().putBoolean("Registered", registered).apply();
    }

    public static void setTokenRequestSentToServer(Context context, boolean sent) {
        prefs(context).edit().putBoolean("TokenRequestSentToServer", sent).apply();
    }
}
