/*
 * Loads an image from a URL into an ImageView off the main thread, then reports success or failure
 * on the main thread. The URL is forced to https, and Basic authentication is added from the app's
 * network credentials when a username is set. Any exception is logged and reported as
 * completion(false).
 */
package de.solsavia.meinesbk.extension.view

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.util.Base64
import android.widget.ImageView

import de.solsavia.meinesbk.MeineSBKApplication
import de.solsavia.meinesbk.shared.logic.common.SCLog

import io.ktor.http.HttpHeaders

import java.io.InputStream
import java.net.URL

import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.launch

fun ImageView.setImage(url: String, completion: (success: Boolean) -> Unit = {}) {
    GlobalScope.launch {
        var valid = url
        if (!valid.startsWith("https://")) {
            valid = "https://$valid"
        }
        try {
            val data = URL(valid).openConnection().apply {
                useCaches = true
                doInput = true
            }
            // The Authorization header is only set when the app is a MeineSBKApplication and the
            // username is non-empty; it carries Base64 of "username:password" without line
            // wrapping.
            if (context.applicationContext is MeineSBKApplication) {
                (context.applicationContext as MeineSBKApplication).appManager.networkCredentials.let {
                    if (it.username.isNotEmpty()) {
                        val loginPasw = "${it.username}:${it.password}"
                        val basic = Base64.encodeToString(loginPasw.toByteArray(), Base64.NO_WRAP)
                        data.setRequestProperty(HttpHeaders.Authorization, "Basic $basic")
                    }
                }
            }
            data.connect()
            val input: InputStream = data.inputStream
            val preview: Bitmap? = BitmapFactory.decodeStream(input)
            input.close()
            // View updates and the callback must run on the main thread, so both are posted there
            // after decoding.
            MainScope().launch {
                setImageBitmap(preview)
                completion(true)
            }
        } catch (e: Exception) {
            SCLog.e("ImageView", "setImage: failed cause ", e)
            MainScope().launch {
                completion(false)
            }
        }
    }
}
