/*
 * Reads a notification's fields as strings from a Bundle.
 */
package au.com.alleno.propertytracker.models;

import android.os.Bundle;

public class PTNotification {

    private final Bundle data;

    public PTNotification(Bundle data) {
        this.data = data;
    }

    public String get(String key) {
        return data.getString(key);
    }

    /**
     * Boolean.parseBoolean gives true only for "true", in any case; a missing IsOwner gives false.
     */
    public boolean isOwner() {
        return Boolean.parseBoolean(get("IsOwner"));
    }
}
