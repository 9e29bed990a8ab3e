/*
 * Builds an Android notification for a foreground service. The constructor fixes the title and
 * text, and setIcon and setContentIntent fill in optional parts in fluent style. build makes sure
 * the notification channel exists before it returns a configured builder. The channel id and name
 * come from string resources, so every notification built here shares one channel. The caller gets
 * a Builder and must still build and post it.
 */
package app.notification;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.graphics.BitmapFactory;

import sdk.core.StringResources;

public class ForegroundNotification {
    public final Context context;
    public final String title;
    public final String text;
    public int iconResId;
    public PendingIntent contentIntent;

    public static abstract class NotificationChannels {
        /**
         * Both the channel-id Builder constructor and NotificationChannel need API level 26, so
         * these helpers assume at least that level.
         */
        public static Notification.Builder createBuilder(Context context, String channelId, String name) {
            createChannel(context, channelId, name);
            return new Notification.Builder(context, channelId);
        }

        public static void createChannel(Context context, String channelId, String name) {
            // The system accepts creating a channel whose id already exists without resetting the
            // user's settings for it, so build can call this every time.
            NotificationChannel channel = new NotificationChannel(channelId, name, NotificationManager.IMPORTANCE_DEFAULT);
            getNotificationManager(context).createNotificationChannel(channel);
        }

        public static NotificationManager getNotificationManager(Context context) {
            return (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        }

        /**
         * Cancels by tag and id: the channel id string serves as the notification tag, paired with
         * a fixed id, so this matches only a notification posted with that same tag and id.
         */
        public static void cancelNotification(Context context, String channelId) {
            int notificationId = 1212322;
            NotificationManager mNotificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            mNotificationManager.cancel(channelId, notificationId);
        }
    }

    public ForegroundNotification(Context context, String title, String text) {
        this.context = context;
        this.title = title;
        this.text = text;
    }

    public Notification.Builder build() {
        String channelId = context.getString(StringResources.foreground_service_notification_channel_id);
        String name = context.getString(StringResources.foreground_service_notification_channel_name);

        Notification.Builder builder = NotificationChannels.createBuilder(context, channelId, name);
        return builder
                .setContentTitle(title)
                .setContentText(text)
                .setSmallIcon(iconResId)
                .setLargeIcon(BitmapFactory.decodeResource(context.getResources(), iconResId))
                .setContentIntent(contentIntent)
                .setProgress(0, 0, true);
    }

    public ForegroundNotification setIcon(int resId) {
        iconResId = resId;
        return this;
    }

    public ForegroundNotification setContentIntent(PendingIntent contentIntent) {
        this.contentIntent = contentIntent;
        return this;
    }
}
