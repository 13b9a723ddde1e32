/*
 * Turns each incoming push message that carries data into a system notification and hands it on
 * for storage. The data map is round-tripped through Gson JSON to fill a Notification model, then
 * a builder is given icon, colour, sound, vibration and priority by API level. On Android O and
 * later a channel is created and attached to the builder before posting. The notification is
 * posted only when title, message and orderId are all present, and the message goes to the
 * NotificationRepository singleton either way.
 */
package com.ixvolix.client.Notification

import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.media.AudioAttributes
import android.media.RingtoneManager
import android.os.Build
import android.util.Log
import androidx.core.app.NotificationCompat
import androidx.core.content.ContextCompat
import com.ixvolix.client.R
import com.ixvolix.client.activities.MainActivity
import com.ixvolix.client.model.Notification
import com.ixvolix.client.repo.NotificationRepository
import com.google.firebase.messaging.FirebaseMessagingService
import com.google.firebase.messaging.RemoteMessage
import com.google.gson.Gson

class MyFirebaseMessagingService : FirebaseMessagingService() {

    companion object {
        private val TAG = "MyFirebaseMsgService"
    }

    override fun onMessageReceived(remoteMessage: RemoteMessage) {
        // A message with an empty data map does nothing: it is neither shown nor stored.
        if (remoteMessage.data.isNotEmpty()) {
            // Gson parse data to custom notification object
            val gson = Gson()
            // The map is written to JSON and read back so that Gson fills the Notification fields
            // whose names match the map's keys.
            val json = gson.toJson(remoteMessage.data)
            val notification = gson.fromJson(json, Notification::class.java)

            // custom notification
            val builder = NotificationCompat.Builder(applicationContext, "notify_001")
            val intent = Intent(applicationContext, MainActivity::class.java)
            // Tapping the notification opens MainActivity, and setAutoCancel below removes the
            // notification once it is tapped.
            val pendingIntent = PendingIntent.getActivity(applicationContext, 0, intent, 0)
            builder.setContentIntent(pendingIntent)

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                builder.setSmallIcon(R.drawable.logo_notif)
                builder.color = ContextCompat.getColor(applicationContext, R.color.colorPrimary)
            } else
                builder.setSmallIcon(R.mipmap.ic_my_launch_rounded)

            val sound = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION)
            builder.setContentTitle(notification.title)
            builder.setContentText(notification.message)
            builder.setSound(sound)
            // Durations are in milliseconds and alternate between off and on, so this waits 500,
            // vibrates 500, waits 500, vibrates 500, then waits 500.
            builder.setVibrate(longArrayOf(500, 500, 500, 500, 500))
            builder.priority = NotificationCompat.PRIORITY_HIGH
            builder.setAutoCancel(true)

            Log.e(TAG, "${notification.action}")
            Log.e(TAG, "${notification.orderId}")

            val notificationManager = applicationContext.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
            // From O on, the channel's sound and importance decide how the notification behaves,
            // while the builder's sound, vibration and priority apply below O.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                val channelId = "NOTIFICATION_CHANNEL"
                val channel = NotificationChannel(channelId, "Channel human readable title", NotificationManager.IMPORTANCE_DEFAULT).apply {
                    setSound(sound, AudioAttributes.Builder().setUsage(AudioAttributes.USAGE_NOTIFICATION).build())
                }
                notificationManager.createNotificationChannel(channel)
                builder.setChannelId(channelId)
            }

            if (notification.title != null && notification.message != null && notification.orderId != null)
                // The order id doubles as the notification id, so a second message for the same
                // order replaces the first one on screen instead of stacking.
                notificationManager.notify(notification.orderId!!, builder.build())

            // The message is stored whether or not it was shown.
            NotificationRepository.getInstance().addNotification(notification)
        }
    }
}
