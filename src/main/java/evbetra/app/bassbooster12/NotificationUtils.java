/*
 * Builds the low-importance ongoing notification that MyService shows while it runs, and cancels
 * it by the service's id. One shared instance holds the application context and the
 * NotificationManager. On Android O and later the channel is created before every build, which the
 * platform ignores once a channel with that id exists.
 */
package evbetra.app.bassbooster12;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Build;

/**
 * Builds and clears the ongoing notification that MyService shows while it runs in the
 * foreground.
 */
public class NotificationUtils {
    private static final String CHANNEL_ID = "booster";
    private static NotificationUtils instance;

    private final Context context;
    private final NotificationManager notificationManager;

    private NotificationUtils(Context context) {
        this.context = context;
        notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
    }

    /**
     * One instance for the application.
     */
    public static synchronized NotificationUtils getInstance(Context context) {
        // Only the application context is kept, so the static instance never holds an activity
        // alive; on every call after the first the argument is ignored.
        if (instance == null) instance = new NotificationUtils(context.getApplicationContext());
        return instance;
    }

    public Notification createInfoNotification(String text) {
        Notification.Builder builder;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            notificationManager.createNotificationChannel(new NotificationChannel(CHANNEL_ID,
                    context.getString(R.string.app_name), NotificationManager.IMPORTANCE_LOW));
            builder = new Notification.Builder(context, CHANNEL_ID);
        } else {
            builder = new Notification.Builder(context);
        }
        // setOngoing(true) stops the user from swiping the notification away while the booster
        // runs.
        return builder.setSmallIcon(Constants.notification_icon)
                .setContentTitle(context.getString(R.string.app_name))
                .setContentText(text)
                .setOngoing(true)
                .build();
    }

    public void clearNotification() {
        // Cancels whatever is posted under MyService.SERVICE_ID, the id this class expects the
        // service to post under.
        notificationManager.cancel(MyService.SERVICE_ID);
    }
}
