package app.cast.sender.ui.common.util;

import android.content.Context;
import android.util.Log;
import android.widget.Toast;

import com.talrelia.screensender.R;

/** Tells the user what happened to a cast: a short text per event code (R.array.bq_ss_events). */
public class EventReporter {

    private static final String TAG = "EventReporter";

    public static void report(int code, Context context) {
        Log.i(TAG, "event " + code);
        if (context == null) {
            return;
        }
        String[] texts = context.getResources().getStringArray(R.array.bq_ss_events);
        if (code >= 0 && code < texts.length && !texts[code].isEmpty()) {
            Toast.makeText(context, texts[code], Toast.LENGTH_SHORT).show();
        }
    }
}
