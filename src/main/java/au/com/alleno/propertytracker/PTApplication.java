/*
 * Holds app-wide state: a foreground flag for MainActivity and one lazily built analytics Tracker
 * that logout drops.
 */
package au.com.alleno.propertytracker;

import android.app.Application;

import com.google.android.gms.analytics.Tracker;

public class PTApplication extends Application {

    /** True from MainActivity's onResume to its onPause. */
    public boolean mainActivityForeground = false;
    private Tracker mTracker;

    /**
     * Synchronized with logout, so concurrent callers share one Tracker; after logout the next
     * call builds a new one.
     */
    public synchronized Tracker getDefaultTracker() {
        if (mTracker == null) {
            mTracker = new Tracker();
        }
        return mTracker;
    }

    public synchronized void logout() {
        mTracker = null;
    }
}
