/*
 * Wraps NotificationCompat.Builder with the app's fixed look. The constructor sets the icons,
 * color, high priority, vibration and auto-cancel. Callers then chain the setters, each returning
 * this same instance, and finish with build.
 */
package de.solsavia.meinesbk.logic.fcm

import android.app.Notification
import android.app.PendingIntent
import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory

import androidx.core.app.NotificationCompat
import androidx.core.content.ContextCompat

import de.solsavia.meinesbk.R
import de.solsavia.meinesbk.shared.datamodel.push.SCPushNotificationData

class NotificationBuilder(context: Context, channel: String) {

    companion object {
        /**
         * The pattern starts after a 0 ms delay, then vibrates 250 ms, pauses 250 ms and vibrates
         * 250 ms again.
         */
        private val vibratePattern = longArrayOf(0L, 250L, 250L, 250L)
    }

    private val builder: NotificationCompat.Builder = NotificationCompat.Builder(context, channel)
    init {
        val icon = BitmapFactory.decodeResource(context.resources, R.drawable.ic_launcher_default)
        // The priority only matters below API 26; from then on the channel's importance decides.
        // Auto-cancel removes the notification once it is tapped.
        builder.setSmallIcon(R.drawable.ic_notification_white)
            .setLargeIcon(icon)
            .setColor(ContextCompat.getColor(context, R.color.colorPrimary))
            .setPriority(Notification.PRIORITY_HIGH) // High priority
            .setVibrate(NotificationBuilder.vibratePattern)
            .setAutoCancel(true)
    }

    fun setTitleAndMessage(data: SCPushNotificationData): NotificationBuilder {
        builder.setContentTitle(data.notification.title)
            .setContentText(data.notification.message)

        return this
    }

    fun setBigPicture(image: Bitmap): NotificationBuilder {
        // In the expanded view the picture also replaces the launcher image as the large icon.
        builder.setStyle(NotificationCompat.BigPictureStyle()
            .bigPicture(image)
            .bigLargeIcon(image))

        return this
    }

    fun setContentIntent(intent: PendingIntent): NotificationBuilder {
        builder.setContentIntent(intent)

        return this
    }

    fun build(): Notification {
        return builder.build()
    }
}
