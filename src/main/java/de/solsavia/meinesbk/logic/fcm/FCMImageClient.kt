package de.solsavia.meinesbk.logic.fcm

import android.graphics.Bitmap
import android.graphics.BitmapFactory

import de.solsavia.meinesbk.shared.datamodel.push.SCPushNotificationData

import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.launch

import java.io.IOException
import java.net.HttpURLConnection
import java.net.URL

class FCMImageClient {
    /**
     * Downloads and decodes on a background coroutine, then calls completion on the main thread.
     * completion receives null when there is no imageUri, the download fails or the stream cannot be decoded.
     */
    fun loadImage(data: SCPushNotificationData, completion: (Bitmap?) -> Unit) {
        GlobalScope.launch {
            val bitmap = data.notification.imageUri?.let {
                try {
                    val url = URL(it)
                    val connection: HttpURLConnection = url.openConnection() as HttpURLConnection
                    try {
                        connection.doInput = true
                        connection.connect()
                        return@let connection.inputStream.use { stream -> BitmapFactory.decodeStream(stream) }
                    } finally {
                        connection.disconnect()
                    }
                } catch (e: IOException) {
                    return@let null
                }
            }

            MainScope().launch {
                completion(bitmap)
            }
        }
    }
}
