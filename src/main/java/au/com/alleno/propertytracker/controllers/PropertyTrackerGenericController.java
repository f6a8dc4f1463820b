/*
 * Builds Volley JSON requests for the app's server. A reply goes straight to the
 * JSONObjectCallback. A failure is turned into a PTError holding the HTTP status and the best
 * message available, and is handed to the ErrorCallback. Each request carries an App header only
 * when an app value is given.
 */
package au.com.alleno.propertytracker.controllers;

import android.text.TextUtils;

import au.com.alleno.propertytracker.models.PTError;

import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;

import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class PropertyTrackerGenericController {

    public interface JSONObjectCallback {
        void gotJSONObject(JSONObject response);
    }

    public interface ErrorCallback {
        void gotError(PTError error);
    }

    /** A POST of body, or a GET when it is null; a failure's message is the reply's Message, else Volley's. */
    public static Request getJSONObjectRequest(String url, final String app, JSONObject body,
                                               final JSONObjectCallback callback, final ErrorCallback errorCallback) {
        return new JsonObjectRequest(body == null ? Request.Method.GET : Request.Method.POST, url, body,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        callback.gotJSONObject(response);
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // networkResponse is null when no reply came back, so the code stays 0 and
                        // the message stays Volley's own text.
                        NetworkResponse response = error.networkResponse;
                        String message = error.toString();
                        if (response != null) {
                            try {
                                // The reply body is decoded as UTF-8 and parsed. For example,
                                // status 401 with {"Message":"Invalid session"} gives PTError(401,
                                // "Invalid session"). JSON without Message keeps Volley's text
                                // through optString's default, and a body that is not JSON keeps
                                // it through the empty catch.
                                message = new JSONObject(new String(response.data, StandardCharsets.UTF_8)).optString("Message", message);
                            } catch (JSONException notJson) {
                            }
                        }
                        errorCallback.gotError(new PTError(response == null ? 0 : response.statusCode, message));
                    }
                }) {
            @Override
            public Map<String, String> getHeaders() {
                // A new map is built on each call. An empty or null app sends no App header, which
                // is the case for BaseFragment's "".
                Map<String, String> headers = new HashMap<String, String>();
                if (!TextUtils.isEmpty(app)) {
                    headers.put("App", app);
                }
                return headers;
            }
        };
    }
}
