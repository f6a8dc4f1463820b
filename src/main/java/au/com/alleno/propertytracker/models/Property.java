/*
 * Wraps one property's JSON record and reads its IDs and street line with optString, so a missing
 * key gives an empty string instead of an exception. It also builds links to portal pages that
 * carry the property ID for owners or the occupancy ID for tenants.
 */
package au.com.alleno.propertytracker.models;

import android.content.Context;

import org.json.JSONObject;

public class Property {

    private final JSONObject json;

    public Property(JSONObject json) {
        this.json = json;
    }

    public String getPropertyEID() {
        return json.optString("PropertyEID");
    }

    public String getOccupancyEID() {
        return json.optString("OccupancyEID");
    }

    public String getAddressStreetLine() {
        return json.optString("AddressStreetLine");
    }

    public String getWebAppMaintenanceLink(Context context, boolean isOwner) {
        return getWebAppLink(context, "maintenance", isOwner);
    }

    public String getWebAppInspectionsLink(Context context, boolean isOwner) {
        return getWebAppLink(context, "inspections", isOwner);
    }

    private String getWebAppLink(Context context, String page, boolean isOwner) {
        // The tests expect the portal page URL to end in a query such as ?SessionID=..., which is
        // why the ID is joined with &.
        return PTUrls.getPortalPage(context, page)
                + (isOwner ? "&PropertyEID=" + getPropertyEID() : "&OccupancyEID=" + getOccupancyEID());
    }

    @Override
    public String toString() {
        return json.toString();
    }
}
