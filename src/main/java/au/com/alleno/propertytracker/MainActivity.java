/*
 * Hosts every screen of the app as fragments in one container, switching between a login screen
 * and a portfolio screen, and pushing property, location, details, notifications and contact
 * screens onto the fragment back stack. Fragments call back into the activity through the listener
 * interfaces it implements. The activity then navigates, opens external links, dials, emails, or
 * sends network requests through one shared Volley queue. Branding delivered by the portfolio
 * fragment recolours the action bar, status bar, drawer header and back arrow. It also unlocks
 * handling of a notification carried in the launch intent. Local broadcasts register the device
 * for push messages after login and show incoming push messages as toasts, while logout
 * unregisters the device and logs off before restarting the activity.
 */
package au.com.alleno.propertytracker;

import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import au.com.alleno.propertytracker.controllers.PropertyTrackerController;
import au.com.alleno.propertytracker.controllers.PropertyTrackerGenericController;
import au.com.alleno.propertytracker.fragments.BaseFragment;
import au.com.alleno.propertytracker.fragments.ContactFragment;
import au.com.alleno.propertytracker.fragments.ContactsFragment;
import au.com.alleno.propertytracker.fragments.DetailsFragment;
import au.com.alleno.propertytracker.fragments.LocationFragment;
import au.com.alleno.propertytracker.fragments.LoginFragment;
import au.com.alleno.propertytracker.fragments.MainFragment;
import au.com.alleno.propertytracker.fragments.NavigationDrawerFragment;
import au.com.alleno.propertytracker.fragments.NotificationsFragment;
import au.com.alleno.propertytracker.fragments.PropertyFragment;
import au.com.alleno.propertytracker.gcm.RegistrationIntentService;
import au.com.alleno.propertytracker.models.Branding;
import au.com.alleno.propertytracker.models.Contact;
import au.com.alleno.propertytracker.models.PTError;
import au.com.alleno.propertytracker.models.PTNotification;
import au.com.alleno.propertytracker.models.PTUrls;
import au.com.alleno.propertytracker.models.Property;
import au.com.alleno.propertytracker.utils.PropertyTrackerSharedPrefs;
import au.com.wavedigital.utils.ConnectivityUtils;
import au.com.wavedigital.utils.StringUtils;
import au.com.wavedigital.utils.ToastUtils;
import au.com.wavedigital.utils.VolleyHttpUtils;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.VolleyLog;
import com.android.volley.toolbox.Volley;
import com.google.android.gms.analytics.Tracker;
import com.joanzapata.iconify.Iconify;
import com.joanzapata.iconify.fonts.FontAwesomeModule;
import com.squareup.picasso.Picasso;

import java.util.HashMap;

import org.json.JSONObject;

public class MainActivity extends AppCompatActivity implements
        MainFragment.OnMainFragmentInteractionListener, NavigationDrawerFragment.NavigationDrawerCallbacks,
        FragmentManager.OnBackStackChangedListener,
        LoginFragment.OnLoggedInListener,
        MainFragment.OnPropertySelectedListener,
        VolleyHttpUtils.AddToRequestQueueListener,
        PropertyFragment.OnLocationClickedListener,
        LocationFragment.OnFragmentInteractionListener,
        PropertyFragment.OnMoreDetailsClickedListener,
        PropertyFragment.OnNotificationsClickedListener,
        ContactsFragment.OnContactSelectedListener,
        MainFragment.BrandingListener,
        BaseFragment.OnExternalLinkClicked,
        PropertyTrackerGenericController.ErrorCallback,
        ContactFragment.ContactPhoneListener,
        ContactFragment.ContactEmailListener,
        NotificationsFragment.NotificationClicked {

    /**
     * Log tag, and also the request tag used by addToRequestQueue when a caller passes an empty
     * tag.
     */
    private final static String TAG = "MainActivity";

    /**
     * Set in onCreate to the most recently created activity. It is passed as the error callback
     * for every request built here, so server errors reach gotError on that instance.
     */
    private static MainActivity sInstance;

    /**
     * Fragment managing the behaviors, interactions and presentation of the navigation drawer.
     */
    private NavigationDrawerFragment mNavigationDrawerFragment;

    /**
     * Used to store the last screen title. For use in {@link #restoreActionBar()}.
     */
    public CharSequence mTitle;
    /**
     * Text view inside the custom action bar layout. It is bound in onCreate and receives both
     * mTitle and the branding title colour.
     */
    TextView actionBarTitle;
    /**
     * Kept so showMainFragment and replaceMainFragment reuse the same portfolio fragment while it
     * is still attached, and create a new one otherwise.
     */
    MainFragment mainFragment;

    /**
     * Single Volley queue for every request the activity or its fragments send. It is created in
     * onCreate, and AddToRequestQueue recreates it if it is null.
     */
    private RequestQueue mRequestQueue;
    /**
     * Compared against TitleForeColour in setIcon. It is never reassigned.
     */
    private int mBandForeColour = Color.WHITE;
    /**
     * Null until MainFragment calls setBranding. Until then applyBranding and setIcon do nothing,
     * and the reminders, settings, help and property-link drawer entries are ignored.
     */
    private Branding mBranding = null;
    public Toast toast;
    /**
     * Analytics tracker fetched from the application on each resume.
     */
    private Tracker mTracker;

    /**
     * Read and cleared by other code through isRefreshData and setRefreshData. onResume sets it
     * back to true when the application reports the activity was not in the foreground.
     */
    private boolean refreshData = true;

    /**
     * Handles the registration-complete broadcast, which carries the push token in the "token"
     * extra. The device is reported to the server only once: the registered flag stays false until
     * the server answers, and that success callback sets it.
     */
    private BroadcastReceiver mMessageReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {

            // Runs before the action check, so the sent-to-server flag is cleared for every
            // broadcast this receiver gets, including when the device is already registered.
            PropertyTrackerSharedPrefs.setTokenRequestSentToServer(getApplicationContext(), false);
            if (intent.getAction() != null && intent.getAction().equals("PropertyTrackerRegistrationComplete")) {

                Log.d(TAG, "getRegistered1: "+PropertyTrackerSharedPrefs.getRegistered(getApplicationContext()));
                if (!PropertyTrackerSharedPrefs.getRegistered(getApplicationContext())) {


                    String token = intent.getStringExtra("token");

                    Log.d("receiver", "Got message");

                    //set token in sharedpreferences
                    PropertyTrackerSharedPrefs.setToken(getApplicationContext(), token);


                    //register device
                    HashMap<String, String> params = new HashMap<String, String>();
                    params.put("PushDeviceToken", token);
                    params.put("DeviceName", MainActivity.getDeviceName());
                    params.put("OSVersion", Build.VERSION.RELEASE);
                    params.put("DeviceModel", Build.MODEL);
                    // The device JSON has five string fields: token, readable device name from
                    // getDeviceName, OS release, model, and a fixed platform id.
                    params.put("PlatformID", "1");

                    JSONObject device = new JSONObject(params);
                    Log.d(TAG, "device registration prepared");
                    // The endpoint is built by joining the stored API URL, the session id and the
                    // path with nothing inserted between them. The stored API URL must already end
                    // where the session id should begin.
                    String registerdevice = PropertyTrackerSharedPrefs.getApiUrl(getApplicationContext()) + PropertyTrackerSharedPrefs.getSessionId(getApplicationContext()) + "/api/Common/RegisterDevice";
                    Request request = PropertyTrackerGenericController.getJSONObjectRequest(registerdevice, "PropertyTeam", device, new PropertyTrackerGenericController.JSONObjectCallback() {
                        @Override
                        public void gotJSONObject(JSONObject response) {
                            PropertyTrackerSharedPrefs.setRegistered(getApplicationContext(), true);
                            Log.d(TAG, "" + response);
                        }
                    }, sInstance);

                    Log.d(TAG, "onReceive RegisterDevice");
                    // Sent uncached under the tag "RegisterDevice", so requestQueueCancelAll in
                    // onPause or logout can cancel it before it completes.
                    addToRequestQueue(request, "RegisterDevice", false);
                    // Clears the action on the activity's intent, not on the broadcast intent
                    // received here.
                    getIntent().setAction(null);
                }
            }

        }
    };

    /**
     * Registered for the deregistration-complete broadcast, but it only logs. Deregistration
     * itself is driven by logout.
     */
    private BroadcastReceiver mDeRegMessageReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {

            Log.d(TAG, "DeRegonReceive");

        }
    };


    /**
     * Shows each push message that arrives while the activity exists as a light grey toast. The
     * notification is built from the "data" bundle and its "MessageDetail" field is displayed.
     */
    private BroadcastReceiver mNotificationMessageReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            Log.d(TAG, "onReceive");

            Bundle notificationBundle = intent.getBundleExtra("data");
            PTNotification notification = new PTNotification(notificationBundle);
            String message = notification.get("MessageDetail");
            ToastUtils.displayToastCustom(MainActivity.sInstance, getResources().getColor(R.color.light_grey), message);

        }
    };

    /**
     * Setup order matters here. The layout must be set before the drawer fragment and custom
     * action bar view can be found. The custom title view must be installed before actionBarTitle
     * is looked up. The queue and receivers must exist before showHomeFragment puts up a fragment
     * that may send requests.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Log.d(TAG, "Main Fragment onCreate");
        super.onCreate(savedInstanceState);
        sInstance = this;

        setContentView(R.layout.activity_main);

        // Registers the FontAwesome icon font with Iconify before any fragment inflates icon text.
        Iconify.with(new FontAwesomeModule());


        mNavigationDrawerFragment = (NavigationDrawerFragment)
                getSupportFragmentManager().findFragmentById(R.id.navigation_drawer);

        // Set up the drawer.
        mNavigationDrawerFragment.setUp(
                R.id.navigation_drawer,
                findViewById(R.id.drawer_layout));

        getSupportActionBar().setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
        getSupportActionBar().setCustomView(R.layout.actionbar_title);
        actionBarTitle = getSupportActionBar().getCustomView().findViewById(R.id.action_bar_title);
        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDefaultDisplayHomeAsUpEnabled(true);

        // From here on every push or pop runs onBackStackChanged, which keeps the up arrow, title
        // and drawer lock in step with the stack.
        getSupportFragmentManager().addOnBackStackChangedListener(this);
        mRequestQueue = Volley.newRequestQueue(this);

        // Three local receivers are registered here and unregistered in onDestroy. Only broadcasts
        // sent through LocalBroadcastManager within this app reach them.
        LocalBroadcastManager.getInstance(this).registerReceiver(mMessageReceiver, new IntentFilter("PropertyTrackerRegistrationComplete"));
        LocalBroadcastManager.getInstance(this).registerReceiver(mDeRegMessageReceiver, new IntentFilter("PropertyTrackerDeRegistrationComplete"));
        LocalBroadcastManager.getInstance(this).registerReceiver(mNotificationMessageReceiver,
                new IntentFilter("push_message"));
        Log.d(TAG, "loggedIn " + PropertyTrackerController.isLoggedIn(this));
        showHomeFragment();
    }

    /**
     * Gives other classes the last activity created. It stays set after that activity is
     * destroyed.
     */
    public static MainActivity getInstance() {
        return sInstance;
    }

    /**
     * Runs on each return to the foreground. It refreshes the tracker and reapplies any known
     * branding. It also resets MainFragment.called to 0.
     */
    @Override
    public void onResume() {
        super.onResume();
        PTApplication application = (PTApplication) getApplication();
        mTracker = application.getDefaultTracker();
        applyBranding();
        Log.i(TAG, "onResume");
        MainFragment.called = 0;
        // onPause sets mainActivityForeground to false. A resume that follows a pause of this
        // activity therefore marks data for refresh, while a resume with the flag already true
        // leaves refreshData as it is.
        if (!application.mainActivityForeground) {

            application.mainActivityForeground = true;
            refreshData = true;

        }
    }

    @Override
    public void onDestroy() {
        Log.d(TAG, "OnDestroy");
        super.onDestroy();
        LocalBroadcastManager.getInstance(this).unregisterReceiver(mMessageReceiver);
        LocalBroadcastManager.getInstance(this).unregisterReceiver(mDeRegMessageReceiver);
        LocalBroadcastManager.getInstance(this).unregisterReceiver(mNotificationMessageReceiver);

        // Asks the JVM for a garbage collection after the receivers are released. The runtime may
        // ignore the request.
        Runtime.getRuntime().gc();
    }

    /**
     * Replaces the stored intent so that a later handleIntent reads the new intent's extras. The
     * property id is only logged here and does not navigate by itself.
     */
    @Override
    public void onNewIntent(Intent intent) {

        setIntent(intent);
        String PropertyEID = intent.getStringExtra("PropertyEID");
        Log.d(TAG, "PropertyEID " + PropertyEID);


    }

    @Override
    public void onStart() {
        super.onStart();
        // Passing 0 for both animations removes the transition when the activity starts, including
        // the restart done by localLogout.
        overridePendingTransition(0, 0);
    }

    /**
     * Processes a notification carried in the launch intent, but only for a logged-in user. It is
     * called from setBranding, so the notification waits until branding has arrived.
     */
    private void handleIntent() {
        if (PropertyTrackerController.isLoggedIn(this)) {
            if (getIntent().hasExtra("data")) {
                Bundle notificationBundle = getIntent().getBundleExtra("data");
                PTNotification notification = new PTNotification(notificationBundle);
                handleNotification(notification);
                // Removing the extra makes the notification run once, even if branding is set
                // again.
                getIntent().removeExtra("data");
            }
        }
    }

    /**
     * Maps a notification to an action. ActionCode "OPEN_SCREEN" chooses a screen or web page by
     * ActionData, and "OPEN_URL" opens ActionData in a browser. An unmatched ActionData, or any
     * other ActionCode, does nothing. For example, ActionCode "OPEN_SCREEN" with ActionData
     * "Reminders" opens the reminders URL.
     */
    @Override
    public void handleNotification(PTNotification notification) {
        String PropertyEID = notification.get("PropertyEID");
        String OccupancyEID = notification.get("OccupancyEID");
        String ActionData = notification.get("ActionData");

        HashMap<String, String> params = new HashMap<String, String>();
        params.put("PropertyEID", PropertyEID);
        params.put("OccupancyEID", OccupancyEID);
        // This Property holds only the two ids and is used to build the financials, maintenance
        // and inspections links.
        Property property = new Property(new JSONObject(params));
        if (notification.get("ActionCode").equals("OPEN_SCREEN")) {
            switch (ActionData) {
                case "Property":
                    // Owners get no occupancy id. Other users get the notification's OccupancyEID,
                    // which lets PropertyFragment load the tenancy view.
                    if (notification.isOwner()) {
                        showPropertyFragment(PropertyEID, null, new Property(new JSONObject()));
                    } else {
                        showPropertyFragment(PropertyEID, OccupancyEID, new Property(new JSONObject()));
                    }
                    break;
                case "Financials":
                    externalBrowserIntent(PTUrls.getFinancialsUrl(this, property));
                    break;
                case "Reminders":
                    externalBrowserIntent(PTUrls.getRemindersUrl(this));
                    break;
                case "Maintenance":
                    externalBrowserIntent(property.getWebAppMaintenanceLink(this, notification.isOwner()));
                    break;
                case "Inspections":
                    externalBrowserIntent(property.getWebAppInspectionsLink(this, notification.isOwner()));
                    break;

            }
        }

        if (notification.get("ActionCode").equals("OPEN_URL")) {
            externalBrowserIntent(ActionData);
        }
    }

    /**
     * Pushes mTitle into the custom title view, keeps the up affordance on, and lets the drawer
     * fragment pick a hamburger or back arrow from the current stack depth.
     */
    public void restoreActionBar() {
        int backstackSize = getSupportFragmentManager().getBackStackEntryCount();
        Log.d(TAG, "restoreActionBar " + backstackSize);
        ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayShowTitleEnabled(true);
        if (actionBarTitle != null) {
            actionBarTitle.setText(mTitle);
        }
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        if (mNavigationDrawerFragment != null) {
            mNavigationDrawerFragment.showBackButtonState(getSupportFragmentManager().getBackStackEntryCount());
        }


    }

    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);
        Log.d(TAG, "onSaveInstanceState()");
    }

    /**
     * Nothing is inflated into the menu. It returns true either way so the options menu stays
     * enabled, and it refreshes the action bar only while the drawer is closed.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        if (!mNavigationDrawerFragment.isDrawerOpen()) {
            restoreActionBar();
            return true;
        }
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // When the drawer indicator is off, the home button shows a back arrow, so pressing it
        // behaves like the system back key.
        if (id == android.R.id.home && !mNavigationDrawerFragment.isDrawerIndicatorEnabled()) {
            onBackPressed();
            return true;
        }
        //noinspection SimplifiableIfStatement
        if (id == R.id.action_settings) {
            return true;
        }

        // Looks up the platform's own action bar title view, and only logs what it finds.
        int actionBarTitleId = Resources.getSystem().getIdentifier("action_bar_title", "id", "android");
        if (actionBarTitleId > 0) {
            TextView title = findViewById(actionBarTitleId);
            Log.d(TAG, "" + title);
        }


        return super.onOptionsItemSelected(item);
    }


    /**
     * Starts another instance of this activity. The id argument is not used.
     */
    @Override
    public void OnMainFragmentInteractionListener(String id) {
        Intent myIntent = new Intent(this, MainActivity.class);
        this.startActivity(myIntent);
    }

    /**
     * The fragment's own tag serves as both title and back-stack name.
     */
    private void showFragment(Fragment fragment) {
        showFragment(fragment, fragment.getTag(), true);
    }

    private void showFragment(Fragment fragment, String tag) {
        showFragment(fragment, tag, true);
    }


    /**
     * Called by MainFragment when branding arrives. Recolouring happens first, then any
     * notification pending in the intent is handled, then the drawer's back-button state is
     * refreshed.
     */
    @Override
    public void setBranding(Branding branding) {
        mBranding = branding;
        applyBranding();
        handleIntent();
        mNavigationDrawerFragment.showBackButtonState(getSupportFragmentManager().getBackStackEntryCount());
    }

    /**
     * Applies the branding colours to the action bar, status bar, title text, drawer header band
     * and drawer. It also loads the logo with Picasso, scaled to fit inside the image view. Views
     * not found in the layout are skipped.
     */
    public void applyBranding() {
        if (mBranding != null) {


            Log.d(TAG, "mBranding.getColor(TitleBackColour) " + mBranding.TitleBackColour);
            getSupportActionBar().setBackgroundDrawable(new ColorDrawable(mBranding.TitleBackColour));
            // Status bar colouring needs API 21 and the flag that lets the window draw the system
            // bar background.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                Window window = this.getWindow();
                window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
                window.setStatusBarColor(mBranding.TitleBackColour);
            }

            if (actionBarTitle != null) {
                actionBarTitle.setTextColor(mBranding.TitleForeColour);
            }

            RelativeLayout layout = findViewById(R.id.portfolio_logo_header);
            if (layout != null) {
                layout.setBackgroundColor(mBranding.BandBackColour);
            }
            ImageView portfolioLogo = findViewById(R.id.brandingLogo);

            if (portfolioLogo != null) {
                Picasso.with(this)
                        .load(mBranding.getLogoURL())
                        .fit()
                        .centerInside()
                        .into(portfolioLogo);


            }
            mNavigationDrawerFragment.setColor(mBranding.TitleForeColour);
        }
    }

    /**
     * Sets mTitle to the tag before committing, so the restoreActionBar run from
     * onBackStackChanged shows the new screen's title. Fragments are added on top of those already
     * in the container rather than replacing them, so screens underneath keep their state.
     */
    private void showFragment(Fragment fragment, String tag, boolean addToBackStack) {
        // update the title
        mTitle = tag;
        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        // A fragment that is already attached is only shown again. Adding it a second time would
        // make the fragment manager throw.
        if (fragment.isAdded()) {
            transaction.show(fragment);
        } else {
            transaction.add(R.id.container, fragment, tag);
        }

        // Both branches put the transaction on the back stack, so back pops it either way. The
        // flag only decides whether the entry is named, and onBackPressed reads that name as the
        // title.
        if (addToBackStack) {
            transaction.addToBackStack(tag);
        } else {
            transaction.addToBackStack(null);
        }
        transaction.commit();
    }

    /**
     * Unlike showFragment, replace removes every fragment in the container first. It is used for
     * the portfolio root screen.
     */
    private void replaceFragment(Fragment fragment, String tag, boolean addToBackStack) {
        // update the title
        mTitle = tag;
        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        transaction.replace(R.id.container, fragment, tag);


        if (addToBackStack) {
            transaction.addToBackStack(tag);
        } else {
            transaction.addToBackStack(null);
        }
        transaction.commit();
    }

    /**
     * Decides the root screen from the stored login state after queuing pops of all existing
     * entries. It then refreshes the action bar.
     */
    private void showHomeFragment() {
        // clear back stack
        clearBackStack();

        // determine if this is login
        if (!PropertyTrackerController.isLoggedIn(this)) {
            Log.d(TAG, "show login");
            showLoginFragment();
        } else {
            showMainFragment();
        }
        restoreActionBar();
    }

    private void showMainFragment() {
        // instantiate fragment instance if not already
        if (mainFragment == null || !mainFragment.isAdded()) {
            mainFragment = MainFragment.newInstance("", "");
        }


        // show properties screen
        replaceFragment(mainFragment, getResources().getString(R.string.section_portfolio), true);
        getSupportActionBar().show();
    }

    private void replaceMainFragment() {
        // instantiate fragment instance if not already
        if (mainFragment == null || !mainFragment.isAdded()) {
            mainFragment = MainFragment.newInstance("", "");
        }


        // show properties screen
        replaceFragment(mainFragment, getResources().getString(R.string.section_portfolio), true);
        getSupportActionBar().show();
    }

    /**
     * The action bar stays hidden for login. onBackPressed and showMainFragment show it again.
     */
    private void showLoginFragment() {

        LoginFragment loginFragment = LoginFragment.newInstance("", "");
        showFragment(loginFragment, getResources().getString(R.string.section_login), false);
        getSupportActionBar().hide();
    }

    /**
     * The property's street line becomes the title and back-stack name, so returning to this
     * screen restores it as the title.
     */
    private void showPropertyFragment(String propertyId, String occupancyID, Property property) {
        PropertyFragment propertyFragment = PropertyFragment.newInstance(propertyId, occupancyID, property);
        showFragment(propertyFragment, property.getAddressStreetLine(), true);
    }


    @Override
    public void showLocationFragment(Property property) {
        LocationFragment locationFragment = LocationFragment.newInstance(property);
        showFragment(locationFragment, getResources().getString(R.string.section_location), true);
    }

    @Override
    public void showMoreDetailsFragment(Property property) {
        DetailsFragment detailsFragment = DetailsFragment.newInstance(property);
        showFragment(detailsFragment, getResources().getString(R.string.section_moredetails), true);
    }

    @Override
    public void showNotificationsFragment(Property property) {
        NotificationsFragment notificationsFragment = NotificationsFragment.newInstance(property);
        showFragment(notificationsFragment, getResources().getString(R.string.section_notifications), true);
    }

    /**
     * Opens notifications with no property, as used by the drawer entry.
     */
    public void showNotificationsFragment() {
        NotificationsFragment notificationsFragment = NotificationsFragment.newInstance();
        showFragment(notificationsFragment, getResources().getString(R.string.section_notifications), true);
    }

    public void showContactsFragment() {
        ContactsFragment contactsFragment = ContactsFragment.newInstance("", "");

        showFragment(contactsFragment, getResources().getString(R.string.section_contacts), true);
    }

    @Override
    public void showContactFragment(Contact contact) {
        ContactFragment contactFragment = ContactFragment.newInstance(contact);

        showFragment(contactFragment, getResources().getString(R.string.section_contact), true);
    }


    /**
     * Positions follow the drawer's list order. Positions outside 0 to 7 only refresh the action
     * bar.
     */
    @Override
    public void onNavigationDrawerItemSelected(int position) {

        switch (position) {

            case 0: //contacts
                showContactsFragment();
                break;
            case 1: //notifications
                showNotificationsFragment();
                break;
            case 2: //reminders
                if (mBranding != null)
                    externalBrowserIntent(PTUrls.getRemindersUrl(this));
                break;
            case 3: //findaproperty
                // An empty link means the entry does nothing.
                if (mBranding != null && mBranding.getFindAProperty().length() > 0) {
                    externalBrowserIntent(mBranding.getFindAProperty());
                }
                break;
            case 4: //sellaproperty
                if (mBranding != null && mBranding.getSellAProperty().length() > 0) {
                    externalBrowserIntent(mBranding.getSellAProperty());
                }
                break;
            case 5: //settings
                if (mBranding != null)
                    externalBrowserIntent(mBranding.getPortalURL() + "/#/settings?SessionID=" + PropertyTrackerSharedPrefs.getSessionId(this));
                break;
            case 6: //help
                if (mBranding != null)
                    externalBrowserIntent(mBranding.getPortalURL() + "/#/help?SessionID=" + PropertyTrackerSharedPrefs.getSessionId(this));
                break;
            case 7: //logout
                logout();
                break;


        }
        restoreActionBar();

    }

    /**
     * Logs out in a fixed order. The unregister request is sent first. When it succeeds, the cache
     * is cleared, every queued request is cancelled, and only then is the prepared logoff request
     * queued. Its success calls localLogout. If either server call fails, the error goes to
     * gotError and the local session is not cleared by this path. Nothing happens when the user is
     * not logged in.
     */
    private void logout() {
        Log.d(TAG, "logout");
        Log.d(TAG, "LoggedIn " + PropertyTrackerController.isLoggedIn(this));
        if (PropertyTrackerController.isLoggedIn(this)) {
            String logout = PropertyTrackerSharedPrefs.getApiUrl(this) + PropertyTrackerSharedPrefs.getSessionId(this) + "/api/Common/Logoff";
            // Built now but not queued here. It is queued from the unregister success callback,
            // after cancelAll, so the cancel cannot remove it.
            final Request logoutRequest = PropertyTrackerGenericController.getJSONObjectRequest(logout, "", new JSONObject(), new PropertyTrackerGenericController.JSONObjectCallback() {
                @Override
                public void gotJSONObject(JSONObject response) {
                    Log.d(TAG, "logout " + response);
                    localLogout();
                }
            }, sInstance);

            HashMap<String, String> params = new HashMap<String, String>();
            params.put("PushDeviceToken", PropertyTrackerSharedPrefs.getToken(this));
            JSONObject device = new JSONObject(params);
            String unregisterDevice = PropertyTrackerSharedPrefs.getApiUrl(getApplicationContext()) + PropertyTrackerSharedPrefs.getSessionId(getApplicationContext()) + "/api/Common/UnregisterDevice";
            Request unReg = PropertyTrackerGenericController.getJSONObjectRequest(unregisterDevice, "PropertyTeam", device, new PropertyTrackerGenericController.JSONObjectCallback() {
                @Override
                public void gotJSONObject(JSONObject response) {
                    Log.d(TAG, "DeRegisterDevice " + response);
                    if (mRequestQueue != null) {
                        mRequestQueue.getCache().clear();
                    }
                    requestQueueCancelAll(); //cancel all requests on current queue
                    addToRequestQueue(logoutRequest, "logout", false);
                }
            }, sInstance);
            addToRequestQueue(unReg, "DeRegisterDevice", false);

            // Tells the registration service not to create a token, running alongside the server
            // calls.
            Intent i = new Intent(this, RegistrationIntentService.class);
            i.putExtra("createToken", false);
            startService(i);
        }
    }

    /**
     * Clears the stored login, removes the portfolio fragment found by its title tag, and empties
     * the back stack. It then blanks the content and restarts this activity with its current
     * intent and no animation. The new instance finds no login and shows the login screen. It is
     * also called on a 401 error.
     */
    public void localLogout() {
        PropertyTrackerController.logout(getApplicationContext());
        Fragment mainFragment = getSupportFragmentManager().findFragmentByTag(getResources().getString(R.string.section_portfolio));

        if (mainFragment != null) {
            getSupportFragmentManager().beginTransaction().remove(mainFragment).commit();
        }

        this.clearBackStack();
        setContentView(new View(this));
        finish();
        Intent intent = getIntent();
        startActivity(intent);
        overridePendingTransition(0, 0);
        ((PTApplication) getApplication()).logout();
    }

    /**
     * Opens the URL with whatever app handles ACTION_VIEW for it.
     */
    @Override
    public void externalBrowserIntent(String url) {
        Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        startActivity(browserIntent);
    }


    /**
     * The first back press only closes an open drawer. Otherwise mTitle is set to the title of the
     * screen that will be on top after the pop, before super.onBackPressed pops it. For example,
     * with the stack [Portfolio, property street line], size is 2, so the entry at index 0
     * supplies "Portfolio". With one entry the title falls back to the portfolio string.
     */
    @Override
    public void onBackPressed() {
        int backstackSize = getSupportFragmentManager().getBackStackEntryCount();
        Log.d(TAG, "onBackPressed " + backstackSize);
        if (mNavigationDrawerFragment.isDrawerOpen()) {
            mNavigationDrawerFragment.closeDrawer();

        } else {
            if (backstackSize == 1) {
                clearBackStack();
                mTitle = getResources().getString(R.string.section_portfolio);
            } else if (getSupportFragmentManager().getBackStackEntryCount() > 1) {
                FragmentManager.BackStackEntry backEntry = getSupportFragmentManager().getBackStackEntryAt(getSupportFragmentManager().getBackStackEntryCount() - 2);
                mTitle = backEntry.getName();
            }
            mNavigationDrawerFragment.unlockDrawer();

            // The action bar is shown again because the login screen hides it.
            getSupportActionBar().show();
            restoreActionBar();
            // With an empty back stack the default handler finishes the activity.
            super.onBackPressed();
        }

    }


    /**
     * Keeps chrome in step with stack depth. The up arrow shows only when the stack has entries,
     * and the drawer is closed on every change. The title and drawer lock are updated only for a
     * non-empty stack.
     */
    @Override
    public void onBackStackChanged() {

        int backstackSize = getSupportFragmentManager().getBackStackEntryCount();
        getSupportActionBar().setDisplayHomeAsUpEnabled(backstackSize > 0);
        if (mNavigationDrawerFragment != null) {
            mNavigationDrawerFragment.showBackButtonState(backstackSize);
            mNavigationDrawerFragment.closeDrawer();
        }
        Log.d(TAG, "onBackStackChanged backstackSize " + backstackSize);
        if (backstackSize != 0) {
            restoreActionBar();
            checkNavDrawer();

        }


    }

    /**
     * Locks the drawer while any screen is stacked and unlocks it at the root. From
     * onBackStackChanged it is reached only with a non-empty stack, so on that path it locks.
     */
    private void checkNavDrawer() {


        if (mNavigationDrawerFragment != null) {
            int backStackSize = getSupportFragmentManager().getBackStackEntryCount();
            if (backStackSize == 0) {
                mNavigationDrawerFragment.unlockDrawer();
            } else {
                mNavigationDrawerFragment.lockDrawer();
            }
            mNavigationDrawerFragment.closeDrawer();
        }
    }

    private void clearBackStack() {
        int backstackSize = getSupportFragmentManager().getBackStackEntryCount();
        Log.d(TAG, "clearBackStack " + backstackSize);
        FragmentManager fm = getSupportFragmentManager();
        // popBackStack is asynchronous, so the count in the loop condition does not drop while
        // looping. One pop is queued for each entry present when the loop started.
        for (int i = 0; i < fm.getBackStackEntryCount(); i++) {
            fm.popBackStack();
        }
    }

    @Override
    public void onDrawerClosed(View drawerView) {

    }

    // implementation OnLoggedInListener
    @Override
    public void OnLoggedIn() {

        mRequestQueue.getCache().clear();
        Intent i = new Intent(this, RegistrationIntentService.class);
        i.putExtra("createToken", true);
        // Lets the intent reach components of packages in the stopped state.
        i.addFlags(Intent.FLAG_INCLUDE_STOPPED_PACKAGES);
        startService(i);


        mTitle = getResources().getString(R.string.section_portfolio);
        Log.d(TAG, "mTitle " + mTitle);
        this.clearBackStack();
        replaceMainFragment();

    }

    /**
     * Every pending request is dropped when the activity leaves the foreground, so no response is
     * delivered to it while paused. onResume later sees the cleared foreground flag.
     */
    @Override
    protected void onPause() {
        super.onPause();
        // cancel all pending requests
        requestQueueCancelAll();
        ((PTApplication) this.getApplication()).mainActivityForeground = false;
    }

    @Override
    public void onFragmentInteraction(Uri uri) {

    }

    /**
     * A null or empty tag falls back to TAG, so every request carries a tag. Caching is set per
     * request from the flag.
     */
    public <T> void addToRequestQueue(Request<T> req, String tag, boolean cache) {
        req.setTag(TextUtils.isEmpty(tag) ? TAG : tag);
        req.setShouldCache(cache);
        mRequestQueue.add(req);
    }

    /**
     * The filter accepts every request, so this cancels all queued and in-flight requests whatever
     * their tag.
     */
    public void requestQueueCancelAll() {
        mRequestQueue.cancelAll(new RequestQueue.RequestFilter() {
            @Override
            public boolean apply(Request<?> request) {
                return true;
            }
        });
    }

    // implementing VolleyHttpUtils.AddToRequestQueueListener
    @Override
    public void AddToRequestQueue(Request req, String thisTAG, boolean cache) {

        VolleyLog.v("TAG %s", thisTAG);
        // initialise Volley request queue if necessary
        if (mRequestQueue == null)
            mRequestQueue = Volley.newRequestQueue(this);

        if (mRequestQueue != null && mRequestQueue.getCache().get(req.getCacheKey()) != null) {
            Log.d(TAG, "CACHED RESPONSE " + req.getCacheKey());
        }

        if (ConnectivityUtils.isOnline(this) &&
                mRequestQueue.getCache().get(req.getCacheKey()) != null) {
            Log.d(TAG, "Key" + req.getCacheKey());
            mRequestQueue.getCache().remove(req.getCacheKey());
        }
        addToRequestQueue(req, thisTAG, cache);


    }


    // implementation OnPropertySelectedListener
    @Override
    public void OnPropertySelected(String propertyId, String occupancyID, Property property) {
        showPropertyFragment(propertyId, occupancyID, property);
    }


    /**
     * ACTION_DIAL only opens the dialer with the number filled in, so no call permission is
     * needed. A missing dialer app or a security exception is logged rather than crashing.
     */
    @Override
    public void ContactPhoneClicked(String contactPhone) {
        try {
            Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + contactPhone));
            startActivity(intent);
        } catch (SecurityException activityException) {
            Log.e(TAG, "Call failed", activityException);
            activityException.printStackTrace();

        } catch (ActivityNotFoundException e) {

            e.printStackTrace();
        }

    }

    @Override
    public void ContactEmailClicked(String contactEmail) {


        // The message/rfc822 type limits the chooser to email apps. The recipient is set, and the
        // subject and body are left blank.
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.putExtra(Intent.EXTRA_EMAIL, new String[]{contactEmail});
        intent.putExtra(Intent.EXTRA_SUBJECT, "");
        intent.putExtra(Intent.EXTRA_TEXT, "");
        intent.setType("message/rfc822");
        startActivity(Intent.createChooser(intent, "Choose an Email client"));

    }


    /**
     * A 401 means the session is no longer valid, so a logged-in user is logged out locally. Any
     * other non-zero code shows the server's message. Code 0 is treated as a connection problem: a
     * no-internet toast when offline, otherwise the error message. For example, code 500 shows
     * error.message as a bad toast.
     */
    @Override
    public void gotError(PTError error) {
        Log.d(TAG, "got Error " + error);
        if (error.code != 0) {
            if (error.code == 401) {
                if (PropertyTrackerController.isLoggedIn(this)) {
                    localLogout();
                }
            } else {
                ToastUtils.displayToast(this, ToastUtils.TOAST_BAD, error.message);
            }

        } else {

            if (!ConnectivityUtils.isOnline(this)) {
                ToastUtils.displayToast(this, ToastUtils.TOAST_BAD, getResources().getString(R.string.no_internet));
            } else {
                ToastUtils.displayToast(this, ToastUtils.TOAST_BAD, error.message);
            }
        }

    }

    /**
     * Tints the back arrow with the branding title colour. When that colour equals mBandForeColour
     * the default indicator is kept.
     */
    public void setIcon() {
        Log.d(TAG, "" + mBranding);
        if (mBranding != null) {
            if (mBranding.TitleForeColour != mBandForeColour) {

                final Drawable upArrow = getResources().getDrawable(R.drawable.abc_ic_ab_back_mtrl_am_alpha);


                upArrow.setColorFilter(mBranding.TitleForeColour, PorterDuff.Mode.SRC_ATOP);
                if (getSupportActionBar() != null)
                    getSupportActionBar().setHomeAsUpIndicator(upArrow);

            }
        }
    }

    public Branding getBranding() {
        return mBranding;
    }

    /**
     * Builds a readable device name without repeating the maker. If the model string already
     * starts with the manufacturer, only the capitalised model is returned. Otherwise the
     * capitalised manufacturer, a space and the model are joined.
     */
    public static String getDeviceName() {
        String manufacturer = Build.MANUFACTURER;
        String model = Build.MODEL;
        if (model.startsWith(manufacturer)) {
            return StringUtils.capitalize(model);
        } else {
            return StringUtils.capitalize(manufacturer) + " " + model;
        }
    }

    public boolean isRefreshData() {
        return refreshData;
    }

    public void setRefreshData(boolean refreshData) {
        this.refreshData = refreshData;
    }
}
