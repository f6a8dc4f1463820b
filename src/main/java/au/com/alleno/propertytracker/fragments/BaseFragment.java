/*
 * Base for the app's screens. withJson stores a model's JSON in the fragment arguments, and
 * getJson reads it back. request and sessionRequest build server URLs from the stored API URL and
 * session ID and queue them on the host activity. showList ties inflating, fetching and filling a
 * ListView together, and items keeps each row's JSON for click handlers. Subclasses that call
 * showList must implement AdapterView.OnItemClickListener, and the host must implement every
 * listener interface a subclass casts it to.
 */
package au.com.alleno.propertytracker.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import au.com.alleno.propertytracker.MainActivity;
import au.com.alleno.propertytracker.R;
import au.com.alleno.propertytracker.controllers.PropertyTrackerGenericController;
import au.com.alleno.propertytracker.utils.PropertyTrackerSharedPrefs;
import au.com.wavedigital.utils.VolleyHttpUtils;

import com.android.volley.Request;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BaseFragment extends Fragment {

    /**
     * Row objects in adapter order, so a click's position indexes the tapped row's JSON. fillList
     * clears it on each reply.
     */
    protected final List<JSONObject> items = new ArrayList<JSONObject>();

    public interface OnExternalLinkClicked {
        void externalBrowserIntent(String url);
    }

    /** Keeps the model's JSON (its toString) in the fragment's arguments. */
    protected static <T extends Fragment> T withJson(T fragment, Object model) {
        Bundle args = new Bundle();
        args.putString("json", model.toString());
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Callable only on fragments whose arguments came from withJson. Text that is not JSON raises
     * IllegalStateException.
     */
    protected JSONObject getJson() {
        try {
            return new JSONObject(getArguments().getString("json"));
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Queues apiUrl + path on MainActivity's queue. */
    protected void request(String path, JSONObject body, PropertyTrackerGenericController.JSONObjectCallback callback) {
        // Failures go to MainActivity's instance as the ErrorCallback. The request is queued under
        // this fragment's tag, and the last argument is true exactly for GETs.
        Request request = PropertyTrackerGenericController.getJSONObjectRequest(
                PropertyTrackerSharedPrefs.getApiUrl(getActivity()) + path, "", body, callback, MainActivity.getInstance());
        ((VolleyHttpUtils.AddToRequestQueueListener) getActivity()).AddToRequestQueue(request, getTag(), body == null);
    }

    protected void sessionRequest(String path, PropertyTrackerGenericController.JSONObjectCallback callback) {
        // For example, session "abc" and path "Contacts" give apiUrl + "abc/api/Contacts". A null
        // body always makes this a GET.
        request(PropertyTrackerSharedPrefs.getSessionId(getActivity()) + "/api/" + path, null, callback);
    }

    protected void fillList(ListView list, JSONArray array, String key) {
        List<String> rows = new ArrayList<String>();
        items.clear();
        // A null array, such as when the reply lacks the key, leaves the list empty instead of
        // throwing.
        for (int i = 0; array != null && i < array.length(); i++) {
            JSONObject item = array.optJSONObject(i);
            items.add(item);
            rows.add(item.optString(key));
        }
        list.setAdapter(new ArrayAdapter<String>(getActivity(), android.R.layout.simple_list_item_1, rows));
    }

    /** A list of the array arrayKey that GET path answers, by rowKey; a row's tap goes to this fragment. */
    protected ListView showList(LayoutInflater inflater, ViewGroup container, String path, final String arrayKey, final String rowKey) {
        final ListView list = (ListView) inflater.inflate(R.layout.fragment_list, container, false);
        // This cast throws ClassCastException if the subclass does not implement
        // OnItemClickListener.
        list.setOnItemClickListener((AdapterView.OnItemClickListener) this);
        sessionRequest(path, new PropertyTrackerGenericController.JSONObjectCallback() {
            @Override
            public void gotJSONObject(JSONObject response) {
                fillList(list, response.optJSONArray(arrayKey), rowKey);
            }
        });
        // Returned at once and empty; rows appear only when the reply arrives.
        return list;
    }

    /**
     * The host activity must implement OnExternalLinkClicked.
     */
    protected void openLink(String url) {
        ((OnExternalLinkClicked) getActivity()).externalBrowserIntent(url);
    }
}
