/*
 * Read-only view of a contact JSON object whose getters give "" for missing keys; toString returns
 * the JSON so withJson can pass a Contact through fragment arguments.
 */
package au.com.alleno.propertytracker.models;

import org.json.JSONObject;

public class Contact {

    private final JSONObject json;

    public Contact(JSONObject json) {
        this.json = json;
    }

    public String getName() {
        return json.optString("Name");
    }

    public String getPhone() {
        return json.optString("Phone");
    }

    public String getEmail() {
        return json.optString("Email");
    }

    @Override
    public String toString() {
        return json.toString();
    }
}
