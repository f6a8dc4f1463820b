/*
 * Wraps the portfolio reply's Branding JSON. The three colours are parsed once in the constructor,
 * while the link getters read the JSON on every call and give "" for a missing key.
 */
package au.com.alleno.propertytracker.models;

import android.graphics.Color;

import org.json.JSONObject;

public class Branding {

    public int TitleBackColour;
    public int TitleForeColour;
    public int BandBackColour;
    private final JSONObject json;

    public Branding(JSONObject json) {
        this.json = json;
        // Color.parseColor takes forms such as "#RRGGBB" and throws IllegalArgumentException on
        // anything else, including the "" of a missing key, so all three colours must be present.
        TitleBackColour = Color.parseColor(json.optString("TitleBackColour"));
        TitleForeColour = Color.parseColor(json.optString("TitleForeColour"));
        BandBackColour = Color.parseColor(json.optString("BandBackColour"));
    }

    public String getLogoURL() {
        return json.optString("LogoURL");
    }

    public String getFindAProperty() {
        return json.optString("FindAProperty");
    }

    public String getSellAProperty() {
        return json.optString("SellAProperty");
    }

    public String getPortalURL() {
        return json.optString("PortalURL");
    }
}
