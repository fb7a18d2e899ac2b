package logger.iop.com;

import android.app.Application;

import com.google.android.gms.analytics.Tracker;

/**
 * The application: holds the one analytics tracker that every screen logs its events to.
 */
public class A0675Application extends Application {

    private Tracker mTracker;

    /**
     * Gets the default tracker, created on first use.
     */
    public synchronized Tracker getDefaultTracker() {
        if (mTracker == null) {
            mTracker = new Tracker();
        }
        return mTracker;
    }
}
