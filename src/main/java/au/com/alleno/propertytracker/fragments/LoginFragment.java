/*
 * Login screen. Empty fields are refused with a toast; otherwise the credentials are POSTed as
 * JSON to the login endpoint. The returned SessionID is saved, and then the host's
 * OnLoggedInListener is told. A failed login reaches MainActivity as a PTError through
 * BaseFragment.request.
 */
package au.com.alleno.propertytracker.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import au.com.alleno.propertytracker.R;
import au.com.alleno.propertytracker.controllers.PropertyTrackerGenericController;
import au.com.alleno.propertytracker.utils.PropertyTrackerSharedPrefs;
import au.com.wavedigital.utils.ToastUtils;

import java.util.HashMap;

import org.json.JSONObject;

public class LoginFragment extends BaseFragment implements View.OnClickListener {

    public interface OnLoggedInListener {
        void OnLoggedIn();
    }

    private EditText username;
    private EditText password;

    /**
     * Both parameters are ignored.
     */
    public static LoginFragment newInstance(String param1, String param2) {
        return new LoginFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_login, container, false);
        username = view.findViewById(R.id.username);
        password = view.findViewById(R.id.password);
        view.findViewById(R.id.login).setOnClickListener(this);
        return view;
    }

    @Override
    public void onClick(View v) {
        // These keys are the field names the login body carries; new JSONObject(params) turns the
        // map into {"Username":...,"Password":...}.
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("Username", username.getText().toString());
        params.put("Password", password.getText().toString());
        // Input is not trimmed, so a field holding only spaces passes this check.
        if (params.get("Username").isEmpty() || params.get("Password").isEmpty()) {
            ToastUtils.displayToast(getActivity(), ToastUtils.TOAST_BAD, getString(R.string.login_empty));
            return;
        }
        // The non-null body makes this a POST to apiUrl + "api/Common/Login", without the session
        // prefix that sessionRequest adds.
        request("api/Common/Login", new JSONObject(params), new PropertyTrackerGenericController.JSONObjectCallback() {
            @Override
            public void gotJSONObject(JSONObject response) {
                // A reply without SessionID stores "", which PropertyTrackerController.isLoggedIn
                // reads as logged out.
                PropertyTrackerSharedPrefs.setSessionId(getActivity(), response.optString("SessionID"));
                ((OnLoggedInListener) getActivity()).OnLoggedIn();
            }
        });
    }
}
