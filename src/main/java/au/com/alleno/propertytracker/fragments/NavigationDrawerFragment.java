/*
 * Runs the side drawer. A ListView of the drawer_items strings closes the drawer on tap and
 * reports the position to the host. An ActionBarDrawerToggle reports closing and is opened or
 * closed from the home button. setUp must run before any other drawer method, because they all use
 * the layout, container view and toggle it stores. showBackButtonState swaps the toggle for the up
 * arrow once the back stack holds more than one entry.
 */
package au.com.alleno.propertytracker.fragments;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import au.com.alleno.propertytracker.MainActivity;
import au.com.alleno.propertytracker.R;

public class NavigationDrawerFragment extends Fragment implements AdapterView.OnItemClickListener {

    public interface NavigationDrawerCallbacks {
        void onNavigationDrawerItemSelected(int position);

        void onDrawerClosed(View drawerView);
    }

    private NavigationDrawerCallbacks mCallbacks;
    private ActionBarDrawerToggle mDrawerToggle;
    private DrawerLayout mDrawerLayout;
    private View mFragmentContainerView;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host activity must implement NavigationDrawerCallbacks, or this cast throws at
        // attach time.
        mCallbacks = (NavigationDrawerCallbacks) context;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ListView list = (ListView) inflater.inflate(R.layout.fragment_list, container, false);
        // Positions later passed to onNavigationDrawerItemSelected are indexes into drawer_items.
        list.setAdapter(new ArrayAdapter<String>(getActivity(), android.R.layout.simple_list_item_1,
                getResources().getStringArray(R.array.drawer_items)));
        list.setOnItemClickListener(this);
        return list;
    }

    public void setUp(int fragmentId, DrawerLayout drawerLayout) {
        // The view with this id in the activity layout is the drawer that the open, close and
        // isDrawerOpen calls act on.
        mFragmentContainerView = getActivity().findViewById(fragmentId);
        mDrawerLayout = drawerLayout;
        mDrawerToggle = new ActionBarDrawerToggle(getActivity(), mDrawerLayout,
                R.string.navigation_drawer_open, R.string.navigation_drawer_close) {
            @Override
            public void onDrawerClosed(View drawerView) {
                super.onDrawerClosed(drawerView);
                // Runs after the toggle's own closed handling, then tells the host.
                mCallbacks.onDrawerClosed(drawerView);
            }
        };
        mDrawerLayout.addDrawerListener(mDrawerToggle);
        // Without this, onOptionsItemSelected would not receive the home button.
        setHasOptionsMenu(true);
    }

    public boolean isDrawerOpen() {
        return mDrawerLayout.isDrawerOpen(mFragmentContainerView);
    }

    public void closeDrawer() {
        mDrawerLayout.closeDrawer(mFragmentContainerView);
    }

    public void lockDrawer() {
        mDrawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
    }

    public void unlockDrawer() {
        mDrawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);
    }

    public void setColor(int color) {
        mDrawerToggle.getDrawerArrowDrawable().setColor(color);
    }

    /** The portfolio is the stack's first entry: over it, the up arrow stands in the toggle's place. */
    public void showBackButtonState(int backStackSize) {
        // For example, a stack of 1 keeps the drawer icon, while a stack of 2 shows the up arrow
        // and calls MainActivity.setIcon.
        mDrawerToggle.setDrawerIndicatorEnabled(backStackSize <= 1);
        if (backStackSize > 1) {
            MainActivity.getInstance().setIcon();
        }
    }

    public boolean isDrawerIndicatorEnabled() {
        return mDrawerToggle.isDrawerIndicatorEnabled();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The lock only stops the swipe: the toggle opens a locked drawer too.
        if (item.getItemId() != android.R.id.home || !isDrawerIndicatorEnabled()) {
            // Other items, and home while the up arrow shows, fall to the default, which returns
            // false so the activity can handle them.
            return super.onOptionsItemSelected(item);
        } else if (isDrawerOpen()) {
            closeDrawer();
        } else {
            mDrawerLayout.openDrawer(mFragmentContainerView);
        }
        // Marks the home tap as handled so the activity does not act on it too.
        return true;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        closeDrawer();
        mCallbacks.onNavigationDrawerItemSelected(position);
    }
}
