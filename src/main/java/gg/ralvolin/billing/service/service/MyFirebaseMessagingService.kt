/*
 * Turns incoming Firebase Cloud Messaging pushes into a system notification that opens
 * StoreActivity. onMessageReceived reads both the data map and the notification payload, and each
 * path calls sendNotification with the optional redirectPath taken from the data map.
 * sendNotification makes sure the channel exists, builds a pending intent to the store carrying
 * the redirect extras, and posts the notification. onNewToken saves each new registration token to
 * shared preferences under "fcm_token".
 */
package gg.ralvolin.billing.service.service

import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.os.Build
import android.os.SystemClock

import androidx.core.app.NotificationCompat

import com.google.firebase.messaging.FirebaseMessagingService
import com.google.firebase.messaging.RemoteMessage

import gg.ralvolin.billing.service.R
import gg.ralvolin.billing.service.store.StoreActivity

import timber.log.Timber

class MyFirebaseMessagingService : FirebaseMessagingService() {

    companion object {
        private const val TAG = "FCM_Service"
    }

    override fun onMessageReceived(remoteMessage: RemoteMessage) {
        super.onMessageReceived(remoteMessage)

        Timber.tag(TAG).d("From: %s", remoteMessage.from)

        // Data payload: show a notification when it carries a title and a body
        if (remoteMessage.data.isNotEmpty()) {
            Timber.tag(TAG).d("Message data payload: %s", remoteMessage.data)
            handleCustomData(remoteMessage.data)
        }

        // Notification payload: show it as a custom notification
        remoteMessage.notification?.let {
            // If a message carries both a data title and body and a notification payload,
            // sendNotification runs twice, and the second post replaces the first because both use
            // the same notification id.
            sendNotification(it.title, it.body, remoteMessage.data["redirectPath"])
        }
    }

    private fun handleCustomData(data: Map<String, String>) {
        val title = data["title"]
        val body = data["body"]

        val redirectPath = data["redirectPath"]
        // Both title and body must be present, so a data message carrying only a redirectPath
        // posts nothing.
        if (title != null && body != null) {
            sendNotification(title, body, redirectPath)
        }
    }

    private fun sendNotification(title: String?, message: String?, redirectPath: String?) {
        val channelId = "gg.ralvolin.billing.service2firebase_channel"
        val notificationManager = getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager

        // Android O and above need a NotificationChannel
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            val channel = NotificationChannel(channelId, "Firebase Notifications", NotificationManager.IMPORTANCE_HIGH)
            // Register the channel with the system. You can't change the importance
            // or other notification behaviors after this.
            notificationManager.createNotificationChannel(channel)
        }

        // Tapping the notification opens the store
        val intent = Intent(this, StoreActivity::class.java)
        // These flags reuse a StoreActivity instance already at the top of the stack, delivering
        // the intent through onNewIntent instead of starting a new instance.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_SINGLE_TOP)
        // An empty or missing redirectPath adds no extras, so fromNotification is set only
        // together with a redirectPath.
        if (!redirectPath.isNullOrEmpty()) {
            intent.putExtra("redirectPath", redirectPath)
            intent.putExtra("fromNotification", true)
        }
        // The uptime-based request code keeps each pending intent distinct, so FLAG_UPDATE_CURRENT
        // does not overwrite the extras held by another notification's intent.
        val pendingIntent: PendingIntent = PendingIntent.getActivity(
          this,
          SystemClock.uptimeMillis().toInt(),
          intent,
          PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE
        )


        val builder = NotificationCompat.Builder(this, channelId)
                .setSmallIcon(R.drawable.ic_notification)
                .setContentTitle(title)
        builder.setContentText(message)
                .setAutoCancel(true)
                .setPriority(NotificationCompat.PRIORITY_HIGH)
                .setContentIntent(pendingIntent)
                .setStyle(NotificationCompat.BigTextStyle().bigText(message))

        // Post the notification
        notificationManager.notify(0, builder.build())
    }

    override fun onNewToken(token: String) {
        // Store the new token for later requests
        val sharedPreferences = getSharedPreferences("bst_store_prefs", Context.MODE_PRIVATE)
        val editor = sharedPreferences.edit()
        editor.putString("fcm_token", token)
        // commit() writes synchronously on the calling thread before the super call runs.
        editor.commit()
        super.onNewToken(token)
    }
}
