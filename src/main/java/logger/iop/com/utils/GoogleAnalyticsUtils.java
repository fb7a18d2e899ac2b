/*
 * Builds event hits from a category and an action, and screen view hits after naming the screen,
 * and sends both through the given tracker.
 */
package logger.iop.com.utils;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

/**
 * Sends the screens' events and screen views to the analytics tracker.
 */
public class GoogleAnalyticsUtils {

    public void addEventToAnalytics(Tracker tracker, String action, String category) {
        tracker.send(new HitBuilders.EventBuilder().setCategory(category).setAction(action).build());
    }

    public void setScreenName(Tracker tracker, String screenName) {
        // Set before the send so that the screen view hit built next carries this name.
        tracker.setScreenName(screenName);
        tracker.send(new HitBuilders.ScreenViewBuilder().build());
    }
}
