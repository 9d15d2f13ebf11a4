/*
 * Turns each incoming Firebase Cloud Messaging message into a system notification.
 * onMessageReceived passes the message's notification payload and data map to sendNotification.
 * That method picks MainActivity or BLEMainActivity as the tap target from their static
 * isAppRunning flags and copies the body and data into that activity's static fields and intent
 * extras. It then builds the notification with an optional downloaded picture, creates the channel
 * on Android 8.0 and later, and posts the notification.
 */
package br.com.talsator.xair;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.media.RingtoneManager;
import android.os.Build;

import androidx.core.app.NotificationCompat;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.Map;

public class ExpertFirebaseMessagingService extends FirebaseMessagingService {
    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        super.onMessageReceived(remoteMessage);
        sendNotification(remoteMessage.getNotification(), remoteMessage.getData());
    }

    /**
     * The title and body are read straight from notification, so it must be non-null. The data
     * keys notificationData, language and picture_url are optional and come back as null when
     * absent.
     */
    private void sendNotification(RemoteMessage.Notification notification, Map<String, String> data) {
        final Bitmap icon = BitmapFactory.decodeResource(getResources(), R.mipmap.ic_launcher);
        PendingIntent pendingIntent = null;

        String message = notification.getBody();
        String notificationData = data.get("notificationData");
        String lang = data.get("language");

        final Intent intent;
        // Only MainActivity.isAppRunning chooses the target, so BLEMainActivity is used whenever
        // it is false, whatever BLEMainActivity's own flag says. The static fields receive the
        // same values as the extras, so they can be read even by an instance that never gets this
        // intent.
        if (MainActivity.isAppRunning) {
            intent = new Intent(this, MainActivity.class);
            intent.putExtra("notification", message);
            intent.putExtra("notificationData", notificationData);
            intent.putExtra("notificationLang", lang);
            MainActivity.notification = message;
            MainActivity.notificationData = notificationData;
        } else {
            intent = new Intent(this, BLEMainActivity.class);
            intent.putExtra("notification",message);
            intent.putExtra("notificationData", notificationData);
            intent.putExtra("notificationLang", lang);
            BLEMainActivity.notification = message;
            BLEMainActivity.notificationData = notificationData;
        }

        // With neither activity running, a tap starts a fresh task and clears any old one.
        // Otherwise SINGLE_TOP reuses an instance that is already at the top of its task.
        // FLAG_IMMUTABLE is required for PendingIntents on Android 12 and later.
        if (!MainActivity.isAppRunning && !BLEMainActivity.isAppRunning) {
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            // Both branches use request code 0, and only this one passes FLAG_UPDATE_CURRENT,
            // which puts the new extras into a matching existing PendingIntent.
            pendingIntent = PendingIntent.getActivity(this, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        } else {
            intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
            pendingIntent = PendingIntent.getActivity(this, 0, intent, PendingIntent.FLAG_IMMUTABLE);
        }

        // This id must equal the id of the channel created below, or the notification is not shown
        // on Android 8.0 and later.
        String chanelID = "channel_id";

        // BigTextStyle is the default and is replaced by BigPictureStyle when a picture loads.
        // setAutoCancel(false) keeps the notification after it is tapped.
        NotificationCompat.Builder builder = new NotificationCompat.Builder(this, chanelID)
                .setContentTitle(notification.getTitle())
                .setContentText(notification.getBody())
                .setAutoCancel(false)
                .setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION))
                .setContentIntent(pendingIntent)
                .setContentInfo(notification.getTitle())
                .setColor(Color.argb(1, 255, 128, 0))
                .setLights(Color.RED, 1000, 300)
                .setDefaults(Notification.DEFAULT_VIBRATE)
                .setStyle(new NotificationCompat.BigTextStyle())
                .setSmallIcon(R.mipmap.ic_launcher);
        builder.setSmallIcon(R.mipmap.ic_launcher);

        try {
            String picture_url = data.get("picture_url");
            // The picture is fetched synchronously on the calling thread, and an IOException
            // leaves the text style in place.
            if (picture_url != null && !"".equals(picture_url)) {
                URL url = new URL(picture_url);
                InputStream stream = url.openConnection().getInputStream();
                Bitmap bigPicture = BitmapFactory.decodeStream(stream);
                stream.close();
                builder.setStyle(
                        new NotificationCompat.BigPictureStyle()
                                .bigPicture(bigPicture)
                                .setSummaryText(notification.getBody())
                );
            }

        } catch (IOException e) {
            e.printStackTrace();
        }

        // notify below always uses id 0, so each message replaces the previous notification
        // instead of adding another.
        NotificationManager notificationManager = (NotificationManager)getSystemService(NOTIFICATION_SERVICE);

        // This runs on every message. Creating a channel again with an existing id keeps the
        // user's settings, so the importance, lights and vibration set here take effect only the
        // first time.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O){
            NotificationChannel notificationChannel = NotificationApiHelper.createNotificationChannel(chanelID, "channel_name", NotificationManager.IMPORTANCE_DEFAULT);
            notificationChannel.setDescription("channel expert");
            notificationChannel.setShowBadge(true);
            notificationChannel.canShowBadge();
            notificationChannel.enableLights(true);
            notificationChannel.setLightColor(Color.RED);
            notificationChannel.enableVibration(true);
            notificationChannel.setVibrationPattern(new long[]{100,200, 300,400,500});
            notificationManager.createNotificationChannel(notificationChannel);
        }
        //noinspection ConstantConditions
        notificationManager.notify(0, builder.build());
    }
}
