/*
 * Opens the default camera on a new background thread and always posts exactly one result to the
 * callback on the main looper: the camera, or null when opening throws, in which case a toast is
 * also shown.
 */
package de.valvono.ui.camera.android

import android.hardware.Camera
import android.os.Handler
import android.os.Looper

import de.valvono.utils.DSAssetHelper
import de.valvono.utils.DSLogUtils
import de.valvono.utils.DSToastHelper

import app.resource.ids.StringRes

class AndroidLiveScanCameraOpenTask {
    var callback: AndroidLiveScanCameraOpenTaskCallback? = null
    private val LOG = DSLogUtils.getLogger(AndroidLiveScanCameraOpenTask::class.java)
    private val unavailableCameraToastDuration = 3

    fun execute() {
        val handler = Handler(Looper.getMainLooper())
        Thread {
            var camera: Camera? = null
            try {
                // Camera.open() without arguments opens the first back-facing camera.
                camera = Camera.open()
            } catch (runtime: RuntimeException) {
                LOG.error("Opening camera failed with message: " + runtime.message)
                val duration = unavailableCameraToastDuration
                DSToastHelper.showToast(DSAssetHelper.getString(StringRes.unavailableCameraMessage), duration)
            }
            // callback is read when the posted block runs, so it must be set by then.
            handler.post { callback?.onCameraOpened(camera) }
        }.start()
    }
}
