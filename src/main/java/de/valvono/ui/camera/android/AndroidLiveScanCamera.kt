/*
 * Drives the legacy android.hardware.Camera for a live-scan screen. startCamera opens the camera
 * on a worker thread, and when the camera arrives on the main thread it sets the orientation,
 * attaches a preview view and starts preview with continuous focus where supported. Frames
 * reaching onPreviewFrame are converted and handed to the LiveScanCameraCallback while it accepts
 * them. A picture request runs autofocus, retried once, before capturing, decoding and
 * asynchronously rotating the JPEG. Camera access is guarded by a lock on the
 * AndroidLiveScanCameraProvider class object, and stopRequested lets a stop that comes before the
 * open completes release the late camera.
 */
package de.valvono.ui.camera.android

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.hardware.Camera
import android.view.ViewGroup

import de.valvono.provider.liveScan.DSLiveScanProvider.FlashMode
import de.valvono.tasks.BitmapRotationTaskListener
import de.valvono.ui.camera.LiveScanCamera
import de.valvono.ui.camera.LiveScanCameraCallback
import de.valvono.ui.camera.android.AndroidLiveScanUtil.CameraHelper
import de.valvono.utils.DSLogUtils
import de.valvono.utils.DSUiUtils
import de.valvono.utils.DSUtils

class AndroidLiveScanCamera(private val context: Context,
                            private val previewViewGroup: ViewGroup) : LiveScanCamera, Camera.PreviewCallback,
        Camera.AutoFocusCallback, AndroidLiveScanCameraOpenTaskCallback, AndroidLiveScanCameraProvider {

    private val LOG = DSLogUtils.getLogger(AndroidLiveScanCamera::class.java)
    /**
     * Autofocus callbacks allowed per picture before capturing regardless of focus success.
     */
    private val AUTO_FOCUS_CONTINUOUS_MAX_ATTEMPTS = 2
    private var cameraPreview: AndroidLiveScanCameraPreview? = null
    private var hardwareCamera: Camera? = null
    private var callback: LiveScanCameraCallback? = null
    /**
     * Raw preview size in sensor orientation, refreshed from each accepted frame; both stay 0
     * until the first frame arrives.
     */
    private var currentPreviewWidth: Int = 0
    private var currentPreviewHeight: Int = 0
    /**
     * Counts autofocus results in the current picture attempt; reset after capture or
     * cancellation.
     */
    private var autoFocusAttemptCoolDownCounter = 0
    @Volatile
    private var stopRequested = false

    override fun startCamera() {
        openCamera()
    }

    override fun stopCamera() {
        // Set before closing so that an open still in flight releases its camera instead of
        // adopting it.
        stopRequested = true
        closeCamera()
        destroyCameraPreview()
    }

    override fun enableTorch() {
        enableTorch(true)
    }

    override fun disableTorch() {
        enableTorch(false)
    }

    private fun enableTorch(enable: Boolean) {
        // The same class-level lock guards every hardware camera access in this class, so torch
        // changes cannot interleave with open, close or preview setup.
        synchronized(AndroidLiveScanCameraProvider::class.java) {
            if (hardwareCamera != null) {
                val parameters = hardwareCamera!!.parameters
                if (parameters != null) {
                    // Enabling on a device without flash falls through to turning the flash off.
                    if (enable && DSUtils.deviceHasFlash()) {
                        LOG.info("Camera will enable torch.")
                        parameters.flashMode = Camera.Parameters.FLASH_MODE_TORCH
                    } else {
                        LOG.info("Camera will disable torch.")
                        parameters.flashMode = Camera.Parameters.FLASH_MODE_OFF
                    }
                    // Changed parameters only take effect once written back through the setter.
                    hardwareCamera?.parameters = parameters
                }
            }
        }
    }

    override fun takePicture() {
        takeCameraPictureWithAutoFocus()
    }

    override fun takePictureCancelled() {
        // Resets the retry count so the next picture request gets its full autofocus allowance.
        autoFocusAttemptCoolDownCounter = 0
    }

    override fun activeCamera(): Camera? {
        return hardwareCamera
    }

    override fun setFlashMode(flashMode: FlashMode) {
        activateFlashMode(flashMode)
    }

    override fun getPreviewWidth(): Int {
        val position = CameraHelper.cameraDisplayOrientationAngleForBackCamera
        // The preview size is reported in sensor orientation, so at 90 or 270 degrees width and
        // height swap: a 1920x1080 preview at 90 reports width 1080.
        val width = if (position == 90 || position == 270) currentPreviewHeight else currentPreviewWidth
        LOG.info("Actual preview width: $width.")
        return width
    }

    override fun getPreviewHeight(): Int {
        val position = CameraHelper.cameraDisplayOrientationAngleForBackCamera
        val height = if (position == 90 || position == 270) currentPreviewWidth else currentPreviewHeight
        LOG.info("Actual preview height: $height.")
        return height
    }

    private fun activateFlashMode(flashMode: FlashMode) {
        synchronized(AndroidLiveScanCameraProvider::class.java) {
            if (hardwareCamera != null) {
                val parameter = hardwareCamera!!.parameters
                if (parameter != null) {
                    // The flash mode changes, and listeners hear of it, only while the torch is
                    // off; with the torch on the request is ignored.
                    if (Camera.Parameters.FLASH_MODE_TORCH != parameter.flashMode) {
                        LOG.info("Camera will enable torch")
                        setCameraFlashMode(flashMode)
                        callback?.onFlashChanged(flashMode)
                    } else {
                        LOG.info("Camera will enable torch")
                    }
                }
            }
        }
    }

    override fun setCameraCallback(liveScanCameraCallback: LiveScanCameraCallback?) {
        callback = liveScanCameraCallback
    }

    override fun getPreviewScalingFactor(): Float {
        // Falls back to 1 when no preview view exists.
        return cameraPreview?.getScalingFactor() ?: 1f
    }

    override fun getFocalLength(): Double {
        var focalLength = 0f
        synchronized(AndroidLiveScanCameraProvider::class.java) {
            // Yields 0 when there is no camera or no parameters.
            focalLength = hardwareCamera?.parameters?.focalLength ?: 0f
        }
        return focalLength.toDouble()
    }

    override fun onCameraOpened(camera: Camera?) {
        synchronized(AndroidLiveScanCameraProvider::class.java) {
            // A stop arrived while the open task ran: the new camera is released at once and
            // onCameraStarted is not sent.
            if (stopRequested) {
                camera?.release()
                return
            }
            hardwareCamera = camera
            if (hardwareCamera != null) {
                LOG.info("Camera was opened and will be setup to preview.")
                hardwareCamera!!.setDisplayOrientation(CameraHelper.cameraDisplayOrientationAngleForBackCamera)
                createCameraPreview()
                startPreview()
            }
        }
        // Runs outside the lock and also when opening failed and camera is null.
        callback?.onCameraStarted()
    }

    override fun onPreviewFrame(bytes: ByteArray?, camera: Camera?) {
        LOG.info("Camera previewed a frame.")
        // Frames are dropped when empty, when no callback is set or when the callback is not
        // accepting images.
        if (bytes != null && bytes.isNotEmpty() && callback != null && callback!!.isAcceptingPreviewImages()) {
            LOG.info("Previewed frame data is not empty and callback accepts new preview images.")
            val parameters = camera?.parameters
            // Reading the size from each frame keeps the conversion in step with the active
            // preview; without parameters the last known size is reused.
            if (parameters != null) {
                val size = parameters.previewSize
                currentPreviewWidth = size.width
                currentPreviewHeight = size.height
            }
            val image = AndroidLiveScanUtil.BitmapConverter.convertImage(bytes, currentPreviewWidth, currentPreviewHeight)
            LOG.info("Previewed frame data was converted to image.")
            callback?.onProcessedPreviewImage(image)
        }
    }

    private fun takeCameraPictureWithAutoFocus() {
        synchronized(AndroidLiveScanCameraProvider::class.java) {
            LOG.info("Camera will start taking picture.")
            val supportedFocusModes = hardwareCamera?.parameters?.supportedFocusModes
            // Autofocus runs only if FOCUS_MODE_AUTO is listed; otherwise, or with no camera,
            // capture is requested directly.
            if (supportedFocusModes != null && supportedFocusModes.contains(Camera.Parameters.FOCUS_MODE_AUTO)) {
                LOG.info("Camera supports auto focus mode. Taking picture after auto focus.")
                hardwareCamera?.autoFocus(this)
            } else {
                takeCameraPicture()
            }
        }
    }

    override fun onAutoFocus(success: Boolean, camera: Camera?) {
        autoFocusAttemptCoolDownCounter++
        val continuousFocusThresholdExceeded = autoFocusAttemptCoolDownCounter >= AUTO_FOCUS_CONTINUOUS_MAX_ATTEMPTS
        if (!success && !continuousFocusThresholdExceeded) {
            camera!!.autoFocus(this)
        } else {
            autoFocusAttemptCoolDownCounter = 0
            takeCameraPicture()
        }
    }

    private fun takeCameraPicture() {
        LOG.info("Camera takes picture.")
        // Only the JPEG callback is supplied; shutter and raw callbacks are null.
        hardwareCamera?.takePicture(null,
                null,
                object : Camera.PictureCallback {
                    override fun onPictureTaken(data: ByteArray?, camera: Camera?) {
                        LOG.info("Camera successfully took picture and starts processing.")
                        // Callback order per picture: onTakingPicture on request, then
                        // onProcessingPicture when data arrives, then onPictureTaken after
                        // rotation.
                        callback?.onProcessingPicture()
                        autoFocusAttemptCoolDownCounter = 0
                        val image = BitmapFactory.decodeByteArray(data, 0, data!!.size)
                        // Rotating by the display orientation gives the captured bitmap the same
                        // orientation as the preview.
                        DSUiUtils.rotateBitmapAsync(image,
                                CameraHelper.cameraDisplayOrientationAngleForBackCamera,
                                object : BitmapRotationTaskListener {
                                    override fun onPostExecute(bitmap: Bitmap) {
                                        LOG.info("Camera finished processing picture.")
                                        callback?.onPictureTaken(bitmap)
                                    }
                                })
                    }
                })
        // Sent right after the capture request, before any picture data arrives, and also when no
        // camera is open.
        callback?.onTakingPicture()
    }

    /**
     * The mode is applied only when the device has flash and the camera lists it as supported;
     * otherwise the parameters stay unchanged.
     */
    private fun setFlashMode(flashMode: String) {
        synchronized(AndroidLiveScanCameraProvider::class.java) {
            if (hardwareCamera != null) {
                if (DSUtils.deviceHasFlash()) {
                    val parameters = hardwareCamera!!.parameters
                    if (parameters != null && parameters.supportedFlashModes != null
                            && parameters.supportedFlashModes.contains(flashMode)) {
                        parameters.flashMode = flashMode
                        hardwareCamera!!.parameters = parameters
                        LOG.info("Camera's flash mode was set to $flashMode.")
                    }
                } else {
                    LOG.warn("Camera has no flash. Flash mode could not be set.")
                }
            }
        }
    }

    private fun setCameraFlashMode(flashMode: FlashMode) {
        setFlashMode(AndroidLiveScanUtil.FlashModeConverter.convertToCameraParameter(flashMode))
        LOG.info("CameraPreview was destroyed and removed from preview view group.")
    }

    private fun openCamera() {
        // Reopening first closes and releases any current camera, then clears stopRequested so the
        // coming open result is adopted.
        synchronized(AndroidLiveScanCameraProvider::class.java) {
            // An already opened camera is stopped and released through closeCamera.
            if (hardwareCamera != null) {
                closeCamera()
                LOG.debug("A camera was already opened. Removing its reference.")
            }
            stopRequested = false
        }
        callback?.onStartingCamera()
        // The open happens off the main thread; the result comes back through onCameraOpened.
        val task = AndroidLiveScanCameraOpenTask()
        task.callback = this
        task.execute()
        LOG.info("Asynchronous task to open camera will be executed.")
    }

    private fun closeCamera() {
        synchronized(AndroidLiveScanCameraProvider::class.java) {
            if (hardwareCamera != null) {
                // Preview is stopped and the frame callback cleared before release so no frames
                // are delivered to a released camera.
                hardwareCamera?.stopPreview()
                hardwareCamera?.setPreviewCallback(null)
                callback?.onCameraStopped()
                hardwareCamera?.release()
                LOG.info("Camera stopped previewing and was released.")
            }
            // Cleared even when no camera was held, so later calls see no camera.
            hardwareCamera = null
        }
    }

    private fun createCameraPreview() {
        // Removes a leftover preview so only one preview view is ever attached.
        cameraPreview?.let {
            LOG.debug("A CameraPreview existed while creating a new one. Removing it from preview view group.")
            previewViewGroup.removeView(it)
        }
        cameraPreview = AndroidLiveScanCameraPreview(this.context, this, this)
        previewViewGroup.addView(cameraPreview)
        LOG.debug("A CameraPreview was created and added to the preview view group.")
    }

    private fun destroyCameraPreview() {
        if (cameraPreview != null) {
            previewViewGroup.removeView(cameraPreview)
            // Unregisters the preview from its surface holder so the removed view no longer reacts
            // to surface events.
            cameraPreview?.getHolder()?.removeCallback(cameraPreview)
            cameraPreview = null
            LOG.info("CameraPreview was destroyed and removed from preview view group.")
        } else {
            LOG.debug("No CameraPreview as found when destroying was called.")
        }
    }

    private fun startPreview() {
        synchronized(AndroidLiveScanCameraProvider::class.java) {
            if (hardwareCamera != null) {
                LOG.info("Camera starts previewing.")
                hardwareCamera?.startPreview()
                // Cancels any pending autofocus before the focus mode changes; continuous video
                // focus is set only when supported, otherwise the current mode stays.
                hardwareCamera?.cancelAutoFocus()
                val parameters = hardwareCamera!!.parameters
                if (parameters.supportedFocusModes.contains(Camera.Parameters.FOCUS_MODE_CONTINUOUS_VIDEO)) {
                    parameters.focusMode = Camera.Parameters.FOCUS_MODE_CONTINUOUS_VIDEO
                    hardwareCamera?.parameters = parameters
                    LOG.info("Camera's focus mode was set to continous.")
                }
            }
        }
    }
}
