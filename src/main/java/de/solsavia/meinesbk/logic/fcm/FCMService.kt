/*
 * Receives Firebase Cloud Messaging messages and tokens and turns messages into system
 * notifications. onCreate pulls the user, push and token managers from the application object, and
 * the message and token callbacks rely on them being set. A message the push manager can parse
 * becomes a notification with its own title, text and optional picture. A message it cannot parse
 * yields a fixed transaction notice, but only when no user is logged in or the app is not in the
 * foreground. Every notification opens FCMTransparentActivity with the serialized push data and
 * shares one channel and notification id.
 */
package de.solsavia.meinesbk.logic.fcm

import android.app.ActivityManager
import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.os.Build
import android.os.Bundle

import androidx.core.app.NotificationManagerCompat

import com.google.firebase.messaging.FirebaseMessagingService
import com.google.firebase.messaging.RemoteMessage

import de.solsavia.meinesbk.R
import de.solsavia.meinesbk.d.navigation.sbkApplication
import de.solsavia.meinesbk.shared.datamodel.json.SCJson
import de.solsavia.meinesbk.shared.datamodel.push.SCPushNotification
import de.solsavia.meinesbk.shared.datamodel.push.SCPushNotificationData
import de.solsavia.meinesbk.shared.datamodel.push.SCPushNotificationParameters
import de.solsavia.meinesbk.shared.logic.common.SCLog
import de.solsavia.meinesbk.shared.logic.pushnotification.SCPushNotificationManager
import de.solsavia.meinesbk.shared.logic.user.SCUserManager
import de.solsavia.meinesbk.shared.network.pushnotification.SCPushNotificationTokenRequestManager
import de.solsavia.meinesbk.ui.fcm.FCMTransparentActivity

/**
 * A [FirebaseMessagingService] that handles notifications sent through Firebase Cloud Messaging.
 */
class FCMService : FirebaseMessagingService() {

    /**
     * Assigned only in onCreate and only when sbkApplication is non-null; reading any of these
     * before that throws UninitializedPropertyAccessException.
     */
    private lateinit var userManager: SCUserManager
    private lateinit var pushManager: SCPushNotificationManager
    private lateinit var pushRequestManager: SCPushNotificationTokenRequestManager

    /**
     * Creates a new notification channel
     */
    private fun createNotificationChannel() {
        // Notification channels exist only from API 26 on; below that the builder's own priority
        // and vibration settings apply.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            val name = getString(R.string.fcm_notification_channel)
            val descriptionText = getString(R.string.fcm_notification_channel)
            val importance = NotificationManager.IMPORTANCE_HIGH
            // Must match the channel id given to NotificationBuilder; creating a channel whose id
            // already exists adds no second one, so this can run before every notification.
            val mChannel = NotificationChannel("de.solsavia.meinesbk.MeineSBKNotificationChannel", name, importance)
            mChannel.description = descriptionText
            val notificationManager: NotificationManager? =
                getSystemService(Context.NOTIFICATION_SERVICE) as? NotificationManager
            notificationManager?.createNotificationChannel(mChannel)
        }
    }

    /**
     * Shows a simple notification if the app is not in the foreground, or the user is not yet logged in
     */
    private fun notifyIfNotInForeground() {
        // Either condition is enough: a logged-out user gets the notice even while the app is
        // open.
        if (!userManager.isLoggedIn || !isAppInForeground()) {
            val notificationText = getString(R.string.transaction_notification_text)
            val notificationTitle = getString(R.string.common_app_name)
            showSimpleNotification(notificationText, notificationTitle)
        }
    }

    /**
     * Gets a boolean indicating whether or not the app is in the foreground state.
     */
    private fun isAppInForeground(): Boolean {
        val activityManager: ActivityManager? =
            getSystemService(Context.ACTIVITY_SERVICE) as? ActivityManager

        if (activityManager != null) {
            val appProcesses = activityManager.runningAppProcesses
            for (appProcess in appProcesses) {
                // Matches this app's process by package name; a process in any other importance
                // state, such as visible or service, counts as not in foreground.
                if (appProcess.processName == packageName && appProcess.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
                    SCLog.d(TAG, "isAppInForeground: app is in foreground")
                    return true
                }
            }
        }

        SCLog.d(TAG, "isAppInForeground: app is not in foreground")

        return false
    }

    /**
     * Displays a system notification from a push notification data model [SCPushNotificationData]
     */
    private fun showPushNotification(data: SCPushNotificationData) {
        val transparentActivityIntent = Intent(this, FCMTransparentActivity::class.java)

        val args = Bundle()
        val serializedData = SCJson.encodeToString(
            SCPushNotificationData.serializer(),
            data
        )
        // The whole push data model travels as a JSON string under this key, so the opened
        // activity gets all of it.
        args.putString("ARGS_KEY_PUSH_DATA", serializedData)
        transparentActivityIntent.putExtras(args)
        transparentActivityIntent.putExtra(
            "ARG_DIALOG_REQUEST_CODE",
            263
        )

        // Every notification uses request code 256 with FLAG_UPDATE_CURRENT, so the system keeps
        // one PendingIntent and overwrites its extras; tapping an older notification opens the
        // newest data.
        val pIntent = PendingIntent.getActivity(
            this, 256, transparentActivityIntent, PendingIntent.FLAG_UPDATE_CURRENT
        )

        val notificationBuilder = NotificationBuilder(
            context = this,
            channel = "de.solsavia.meinesbk.MeineSBKNotificationChannel"
        )
            .setTitleAndMessage(data)
            .setContentIntent(pIntent)

        val imageUri = data.notification.imageUri
        // Without an image the notification is shown at once; with one it is shown from the
        // download callback on the main thread, and a failed download still shows it without the
        // picture.
        if (imageUri == null) {
            showNotification(notificationBuilder.build())
        } else {
            FCMImageClient().loadImage(data) { bitmap ->
                bitmap?.let { notificationBuilder.setBigPicture(it) }

                showNotification(notificationBuilder.build())
            }
        }
    }

    /**
     * Wraps plain text in a push data model with no image, feature or parameters, so it reuses the
     * same display path and is shown synchronously.
     */
    private fun showSimpleNotification(notificationText: String, notificationTitle: String) {
        val notification = SCPushNotification(
            message = notificationText,
            title = notificationTitle,
            imageUri = null
        )

        showPushNotification(
            SCPushNotificationData(
                notification = notification,
                feature = null,
                parameter = SCPushNotificationParameters(
                    title = null,
                    message = null,
                    campaign = null
                )
            )
        )
    }

    /**
     * Shows the given system notification.
     */
    private fun showNotification(notification: Notification) {
        // Create or if needed, register the notification channel
        createNotificationChannel()

        // Show the notification
        with(NotificationManagerCompat.from(applicationContext)) {
            // Fixed id 0: each new notification replaces the one still shown instead of stacking.
            notify(0, notification)
        }
    }

    override fun onMessageReceived(remoteMessage: RemoteMessage) {
        super.onMessageReceived(remoteMessage)
        SCLog.d(TAG, "onMessageReceived: received fcm")

        // remoteMessage.data is the key-value payload; a null result from the push manager leads
        // to the generic notice instead.
        val pushData = pushManager.getNotificationData(remoteMessage.data)
        if (pushData != null) {
            showPushNotification(pushData)
        } else {
            notifyIfNotInForeground()
        }
    }

    override fun onNewToken(token: String) {
        super.onNewToken(token)
        SCLog.d(TAG, "onNewToken: received fcm token")

        pushRequestManager.updateToken(
            userManager,
            token
        )
    }

    override fun onCreate() {
        super.onCreate()

        // If sbkApplication is null, the managers stay unset and any later message or token
        // callback fails.
        sbkApplication?.let { sbkApplication ->
            userManager = sbkApplication.userManager
            pushManager = sbkApplication.pushManager
            pushRequestManager = sbkApplication.pushRequestManager
        }
    }

    companion object {

        private const val TAG = "FCMService"
    }
}
