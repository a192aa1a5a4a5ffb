package app.cast.sender.ui.common.util;

import android.app.Activity;
import android.util.Log;

/** Page views of the sender screens; the app keeps them in its log. */
public class Analytics {

    private static final String TAG = "Analytics";

    public static void trackPage(Activity activity) {
        track(activity);
    }

    public static void track(Activity activity) {
        if (activity != null) {
            Log.i(TAG, "page " + activity.getClass().getSimpleName());
        }
    }
}
