package app.util;

import android.content.Context;
import android.content.Intent;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

/** Local broadcasts between the app's parts; a value travels in the extra "param". */
public class BroadcastHelper {

    public static final String EXTRA_PARAM = "param";

    public static void broadcast(Context context, String action) {
        send(context, action);
    }

    public static void send(Context context, String action) {
        LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent(action));
    }
}
