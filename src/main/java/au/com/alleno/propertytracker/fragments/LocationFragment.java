/*
 * Shows the street line, suburb and coordinates of the property given to newInstance as three
 * lines of text.
 */
package au.com.alleno.propertytracker.fragments;

import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import au.com.alleno.propertytracker.R;
import au.com.alleno.propertytracker.models.Property;

import org.json.JSONObject;

public class LocationFragment extends BaseFragment {

    public interface OnFragmentInteractionListener {
        void onFragmentInteraction(Uri uri);
    }

    public static LocationFragment newInstance(Property property) {
        return withJson(new LocationFragment(), property);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        TextView view = (TextView) inflater.inflate(R.layout.fragment_text, container, false);
        JSONObject property = getJson();
        // optString turns missing keys into empty strings, so a property without coordinates still
        // renders, with a bare ", " last line. With Latitude 1.5 and Longitude 2.5, the last line
        // reads "1.5, 2.5".
        view.setText(property.optString("AddressStreetLine") + "\n" + property.optString("Suburb") + "\n"
                + property.optString("Latitude") + ", " + property.optString("Longitude"));
        return view;
    }
}
