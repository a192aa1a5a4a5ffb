package app.util;

import android.content.Context;
import android.content.Intent;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.talrelia.screensender.aircast.RenderApplication;

/** Local broadcasts between the app's parts; a value travels in the extra "param". */
public class BroadcastHelper {

    public static final String EXTRA_PARAM = "param";

    public static void broadcast(Context context, String action) {
        send(context, action);
    }

    /** For callers without a context: goes through the application context. */
    public static void broadcast(String action, String param) {
        Intent intent = new Intent(action);
        intent.putExtra(EXTRA_PARAM, param);
        LocalBroadcastManager.getInstance(RenderApplication.getAppContext()).sendBroadcast(intent);
    }

    public static void send(Context context, String action) {
        LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent(action));
    }
}
