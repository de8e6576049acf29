package de.solsavia.meinesbk.logic.fcm

import android.graphics.Bitmap
import android.graphics.BitmapFactory

import de.solsavia.meinesbk.shared.datamodel.push.SCPushNotificationData

import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.launch

import java.net.HttpURLConnection
import java.net.URL

class FCMImageClient {
    /**
     * Downloads and decodes on a background coroutine, then calls completion on the main thread.
     * completion receives null when there is no imageUri or the stream cannot be decoded.
     */
    fun loadImage(data: SCPushNotificationData, completion: (Bitmap?) -> Unit) {
        GlobalScope.launch {
            val bitmap = data.notification.imageUri?.let {
                val url = URL(it)
                val connection: HttpURLConnection = url.openConnection() as HttpURLConnection
                connection.doInput = true
                connection.connect()
                return@let BitmapFactory.decodeStream(connection.inputStream)
            }

            MainScope().launch {
                completion(bitmap)
            }
        }
    }
}
