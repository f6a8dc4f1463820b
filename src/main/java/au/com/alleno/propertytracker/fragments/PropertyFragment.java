/*
 * Shows one property. It first displays the street line from the JSON given to newInstance. Then
 * it fetches the property from the Property endpoint and replaces both the shown street line and
 * the model every button uses. Three buttons open the location, details and notifications screens
 * through the host's listeners, and three open financials, maintenance and inspections pages
 * through openLink. The owner or occupant view is chosen by whether an OccupancyEID was given.
 */
package au.com.alleno.propertytracker.fragments;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import au.com.alleno.propertytracker.R;
import au.com.alleno.propertytracker.controllers.PropertyTrackerGenericController;
import au.com.alleno.propertytracker.models.PTUrls;
import au.com.alleno.propertytracker.models.Property;

import org.json.JSONObject;

public class PropertyFragment extends BaseFragment implements View.OnClickListener {

    public interface OnLocationClickedListener {
        void showLocationFragment(Property property);
    }

    public interface OnMoreDetailsClickedListener {
        void showMoreDetailsFragment(Property property);
    }

    public interface OnNotificationsClickedListener {
        void showNotificationsFragment(Property property);
    }

    /**
     * Each id here gets this fragment as its click listener; an id without a case in onClick does
     * nothing when tapped.
     */
    private static final int[] BUTTONS = {R.id.location, R.id.details, R.id.notifications, R.id.financials, R.id.maintenance, R.id.inspections};

    private Property property;

    public static PropertyFragment newInstance(String propertyId, String occupancyID, Property property) {
        PropertyFragment fragment = withJson(new PropertyFragment(), property);
        // The IDs go into the same arguments Bundle that withJson created, beside the JSON.
        fragment.getArguments().putString("PropertyEID", propertyId);
        fragment.getArguments().putString("OccupancyEID", occupancyID);
        return fragment;
    }

    private boolean isOwner() {
        // An empty or absent OccupancyEID means the owner view. In that case the fetch drops the
        // OccupancyEID parameter, and the maintenance and inspections links are given true.
        return TextUtils.isEmpty(getArguments().getString("OccupancyEID"));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_property, container, false);
        final TextView text = view.findViewById(R.id.text);
        property = new Property(getJson());
        text.setText(property.getAddressStreetLine());
        for (int id : BUTTONS) {
            view.findViewById(id).setOnClickListener(this);
        }
        // For example, PropertyEID 7 with OccupancyEID 9 gives
        // "Property?PropertyEID=7&OccupancyEID=9". With no occupancy, the query ends after 7.
        String query = "Property?PropertyEID=" + getArguments().getString("PropertyEID")
                + (isOwner() ? "" : "&OccupancyEID=" + getArguments().getString("OccupancyEID"));
        sessionRequest(query, new PropertyTrackerGenericController.JSONObjectCallback() {
            @Override
            public void gotJSONObject(JSONObject response) {
                // Taps before the reply use the passed-in model; taps after it use the fetched
                // one.
                property = new Property(response);
                text.setText(property.getAddressStreetLine());
            }
        });
        return view;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.location:
                ((OnLocationClickedListener) getActivity()).showLocationFragment(property);
                break;
            case R.id.details:
                ((OnMoreDetailsClickedListener) getActivity()).showMoreDetailsFragment(property);
                break;
            case R.id.notifications:
                ((OnNotificationsClickedListener) getActivity()).showNotificationsFragment(property);
                break;
            case R.id.financials:
                openLink(PTUrls.getFinancialsUrl(getActivity(), property));
                break;
            case R.id.maintenance:
                openLink(property.getWebAppMaintenanceLink(getActivity(), isOwner()));
                break;
            case R.id.inspections:
                openLink(property.getWebAppInspectionsLink(getActivity(), isOwner()));
                break;
        }
    }
}
