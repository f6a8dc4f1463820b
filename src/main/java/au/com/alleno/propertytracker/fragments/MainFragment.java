/*
 * Portfolio screen. On resume it fetches the Portfolio endpoint, but only when MainActivity asks
 * for a refresh and no load has run since its last resume. It lists the properties by street line
 * and passes the reply's Branding to the host. A tap sends the chosen property's IDs and model to
 * OnPropertySelectedListener.
 */
package au.com.alleno.propertytracker.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import au.com.alleno.propertytracker.MainActivity;
import au.com.alleno.propertytracker.R;
import au.com.alleno.propertytracker.controllers.PropertyTrackerGenericController;
import au.com.alleno.propertytracker.models.Branding;
import au.com.alleno.propertytracker.models.Property;

import org.json.JSONObject;

public class MainFragment extends BaseFragment implements AdapterView.OnItemClickListener {

    public interface OnMainFragmentInteractionListener {
        void OnMainFragmentInteractionListener(String id);
    }

    public interface OnPropertySelectedListener {
        void OnPropertySelected(String propertyId, String occupancyID, Property property);
    }

    public interface BrandingListener {
        void setBranding(Branding branding);
    }

    /** Portfolio loads since MainActivity last resumed; it sets this back to 0 in onResume. */
    public static int called = 0;

    private ListView list;

    /**
     * Both parameters are ignored.
     */
    public static MainFragment newInstance(String param1, String param2) {
        return new MainFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_main, container, false);
        list = view.findViewById(R.id.list);
        list.setOnItemClickListener(this);
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        MainActivity activity = (MainActivity) getActivity();
        // The refresh flag is cleared before the request, so another resume does not refetch.
        // called is static and shared by every MainFragment, so once it is 1, later resumes skip
        // the fetch until MainActivity's onResume sets it back to 0.
        if (activity.isRefreshData() && called == 0) {
            activity.setRefreshData(false);
            called++;
            sessionRequest("Portfolio", new PropertyTrackerGenericController.JSONObjectCallback() {
                @Override
                public void gotJSONObject(JSONObject response) {
                    // Rows show AddressStreetLine, and items keeps each property's full JSON for
                    // onItemClick. The host must implement BrandingListener.
                    fillList(list, response.optJSONArray("Properties"), "AddressStreetLine");
                    ((BrandingListener) getActivity()).setBranding(new Branding(response.optJSONObject("Branding")));
                }
            });
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // PropertyFragment treats an empty occupancy ID as the owner view.
        Property property = new Property(items.get(position));
        ((OnPropertySelectedListener) getActivity()).OnPropertySelected(property.getPropertyEID(), property.getOccupancyEID(), property);
    }
}
