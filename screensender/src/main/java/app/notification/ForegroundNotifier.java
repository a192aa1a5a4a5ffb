package app.notification;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ServiceInfo;
import android.os.Build;

import androidx.core.app.NotificationCompat;

import com.talrelia.screensender.R;

/** The notification that keeps the casting service in the foreground. */
public class ForegroundNotifier {

    private static final int ID = 45971;
    private static final String CHANNEL = "cast";
    private static PendingIntent contentIntent;

    public static void start(Context appContext, Service service, Class<?> mainActivity) {
        NotificationManager nm = (NotificationManager) appContext.getSystemService(Context.NOTIFICATION_SERVICE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            nm.createNotificationChannel(new NotificationChannel(CHANNEL,
                    appContext.getString(R.string.app_name), NotificationManager.IMPORTANCE_LOW));
        }
        contentIntent = mainActivity == null ? null : PendingIntent.getActivity(appContext, 0,
                new Intent(appContext, mainActivity).addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP),
                PendingIntent.FLAG_IMMUTABLE);
        Notification notification = build(appContext, appContext.getString(R.string.app_name));
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            service.startForeground(ID, notification, ServiceInfo.FOREGROUND_SERVICE_TYPE_MEDIA_PROJECTION);
        } else {
            service.startForeground(ID, notification);
        }
    }

    /** Replaces the text of the running notification. */
    public static void show(Context context, String text) {
        NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        nm.notify(ID, build(context, text));
    }

    private static Notification build(Context context, String text) {
        return new NotificationCompat.Builder(context, CHANNEL)
                .setSmallIcon(R.drawable.bq_ss_ic_cast)
                .setContentTitle(context.getString(R.string.app_name))
                .setContentText(text)
                .setContentIntent(contentIntent)
                .setOngoing(true)
                .build();
    }
}
