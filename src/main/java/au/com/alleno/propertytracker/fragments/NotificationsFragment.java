/*
 * Lists notifications by MessageDetail. With no arguments it shows all of them; with a property's
 * JSON it shows only that property's. On tap, the row's fields are copied into a Bundle, wrapped
 * in PTNotification, and handed to the host's NotificationClicked.
 */
package au.com.alleno.propertytracker.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import au.com.alleno.propertytracker.models.PTNotification;
import au.com.alleno.propertytracker.models.Property;

import java.util.Iterator;

import org.json.JSONObject;

public class NotificationsFragment extends BaseFragment implements AdapterView.OnItemClickListener {

    public interface NotificationClicked {
        void handleNotification(PTNotification notification);
    }

    public static NotificationsFragment newInstance() {
        return new NotificationsFragment();
    }

    public static NotificationsFragment newInstance(Property property) {
        return withJson(new NotificationsFragment(), property);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Null arguments mark the all-properties form. Otherwise, PropertyEID 42, for example,
        // requests "Notifications?PropertyEID=42".
        String query = getArguments() == null ? "" : "?PropertyEID=" + new Property(getJson()).getPropertyEID();
        return showList(inflater, container, "Notifications" + query, "Notifications", "MessageDetail");
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        JSONObject notification = items.get(position);
        Bundle data = new Bundle();
        // Every value is stored as a string through optString, so PTNotification.get, which reads
        // with getString, finds each field. A boolean true becomes "true", which isOwner parses
        // back.
        for (Iterator<String> keys = notification.keys(); keys.hasNext(); ) {
            String key = keys.next();
            data.putString(key, notification.optString(key));
        }
        ((NotificationClicked) getActivity()).handleNotification(new PTNotification(data));
    }
}
