package de.valvono.ui.camera

import android.content.Context
import android.view.ViewGroup

import de.valvono.ui.camera.android.AndroidLiveScanCamera

/**
 * Factory creating a platform specific [LiveScanCamera] implementation.
 */
object LiveScanCameraFactory {

    /**
     * Creates a [LiveScanCamera] for the current platform.
     */
    fun createLiveScanCamera(context: Context, previewViewGroup: ViewGroup): LiveScanCamera =
        AndroidLiveScanCamera(context, previewViewGroup)
}
