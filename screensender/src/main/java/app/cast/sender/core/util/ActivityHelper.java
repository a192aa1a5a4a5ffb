package app.cast.sender.core.util;

import android.app.Activity;

public class ActivityHelper {

    /** Sends the activity's task to the background, as the Home key would. */
    public static void moveToBackground(Activity activity) {
        if (activity != null) {
            activity.moveTaskToBack(true);
        }
    }
}
