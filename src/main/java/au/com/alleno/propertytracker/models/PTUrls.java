/*
 * Builds portal page addresses from the current branding's PortalURL, a page name and the stored
 * session ID.
 */
package au.com.alleno.propertytracker.models;

import android.content.Context;

import au.com.alleno.propertytracker.MainActivity;
import au.com.alleno.propertytracker.utils.PropertyTrackerSharedPrefs;

public class PTUrls {

    static String getPortalPage(Context context, String page) {
        // For example, portal P, page "reminders" and session "abc" give P +
        // "/#/reminders?SessionID=abc". getFinancialsUrl appends its "&" parameters to that query.
        return MainActivity.getInstance().getBranding().getPortalURL() + "/#/" + page
                + "?SessionID=" + PropertyTrackerSharedPrefs.getSessionId(context);
    }

    public static String getRemindersUrl(Context context) {
        return getPortalPage(context, "reminders");
    }

    public static String getFinancialsUrl(Context context, Property property) {
        return getPortalPage(context, "financials") + "&PropertyEID=" + property.getPropertyEID()
                + "&OccupancyEID=" + property.getOccupancyEID();
    }
}
