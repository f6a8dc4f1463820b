/*
 * Shows every key and value of the property JSON given to newInstance as plain text lines.
 */
package au.com.alleno.propertytracker.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import au.com.alleno.propertytracker.R;
import au.com.alleno.propertytracker.models.Property;

import java.util.Iterator;

import org.json.JSONObject;

public class DetailsFragment extends BaseFragment {

    public static DetailsFragment newInstance(Property property) {
        return withJson(new DetailsFragment(), property);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        TextView view = (TextView) inflater.inflate(R.layout.fragment_text, container, false);
        JSONObject property = getJson();
        StringBuilder text = new StringBuilder();
        // Writes one line per key, in the order keys() returns them. For example,
        // {"Suburb":"Carlton"} gives "Suburb: Carlton". Nested objects or arrays appear as their
        // JSON text through optString.
        for (Iterator<String> keys = property.keys(); keys.hasNext(); ) {
            String key = keys.next();
            text.append(key).append(": ").append(property.optString(key)).append('\n');
        }
        view.setText(text);
        return view;
    }
}
