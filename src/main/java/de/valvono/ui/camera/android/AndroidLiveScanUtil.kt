/*
 * Adapts live-scan camera work to the android.hardware.Camera API by mapping flash modes to
 * parameter strings, turning raw preview frames into upright bitmaps, and choosing camera ids and
 * sizes. BitmapConverter encodes an NV21 frame to JPEG in memory and decodes it back into a
 * Bitmap. It then rotates the Bitmap by the angle that CameraHelper derives from the back camera's
 * sensor orientation. CameraHelper keeps no state, so every property access scans the cameras
 * again through Camera.getNumberOfCameras and Camera.getCameraInfo. The size pickers each return
 * one entry of the given list, chosen either by aspect ratio or by distance from a view's
 * dimensions.
 */
package de.valvono.ui.camera.android

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.ImageFormat
import android.graphics.Rect
import android.graphics.YuvImage
import android.hardware.Camera
import android.util.Log

import de.valvono.provider.liveScan.DSLiveScanProvider
import de.valvono.utils.DSConstants
import de.valvono.utils.DSLogUtils
import de.valvono.utils.DSUiUtils

import java.io.ByteArrayOutputStream
import java.util.Collections

internal object AndroidLiveScanUtil {

    private val LOG = DSLogUtils.getLogger(AndroidLiveScanUtil::class.java)

    /**
     * Maps each FlashMode to its Camera.Parameters flash string; because the when is used as an
     * expression, it must cover every FlashMode, so a new mode needs a branch here.
     */
    internal object FlashModeConverter {
        fun convertToCameraParameter(flashMode: DSLiveScanProvider.FlashMode): String {
            return when (flashMode) {
                DSLiveScanProvider.FlashMode.FLASH_OFF -> Camera.Parameters.FLASH_MODE_OFF
                DSLiveScanProvider.FlashMode.FLASH_ON -> Camera.Parameters.FLASH_MODE_ON
                DSLiveScanProvider.FlashMode.FLASH_AUTO -> Camera.Parameters.FLASH_MODE_AUTO
            }
        }
    }

    internal object BitmapConverter {

        /**
         * JPEG quality on the 0 to 100 scale taken by YuvImage.compressToJpeg, applied to the
         * intermediate JPEG before it is decoded again.
         */
        private const val jpegQuality = 90
        /**
         * Input frames are read as NV21, so data must hold an NV21 frame of exactly width by
         * height pixels.
         */
        private const val yuvImageFormat = ImageFormat.NV21

        /**
         * Despite its name, it returns JPEG bytes, because the whole frame is compressed into a
         * ByteArrayOutputStream; null comes back only if flushing or copying the stream throws,
         * and that error is logged first.
         */
        private fun convertToYuvImage(data: ByteArray, width: Int, height: Int): ByteArray? {
            val yuvImage = YuvImage(data, yuvImageFormat, width, height, null)
            val outputStream = ByteArrayOutputStream()
            yuvImage.compressToJpeg(Rect(0, 0, width, height), jpegQuality, outputStream)
            var currentFrameAsBytes: ByteArray? = null
            try {
                outputStream.flush()

                currentFrameAsBytes = outputStream.toByteArray()
                outputStream.close()
            } catch (e: Exception) {
                Log.e(BitmapConverter::class.java.name, "could not convert outputstream to bytes: " + e.message)
            }

            return currentFrameAsBytes
        }

        /**
         * Decodes the JPEG bytes into a Bitmap and rotates it by the back camera's display angle,
         * which is looked up again from the camera list on every call; a null from the conversion
         * yields null.
         */
        fun convertImage(imageData: ByteArray, width: Int, height: Int): Bitmap? {
            var bitmap: Bitmap? = null
            val yuvImage = convertToYuvImage(imageData, width, height)
            if (yuvImage != null) {
                bitmap = BitmapFactory.decodeByteArray(yuvImage, 0, yuvImage.size)
                val rotation = CameraHelper.cameraDisplayOrientationAngleForBackCamera
                bitmap = DSUiUtils.rotateBitmap(bitmap, rotation)
            }
            return bitmap
        }
    }


    internal object CameraHelper {
        private fun calculateTolerance(heightTarget: Int, widthTarget: Int, size: Camera.Size): Int {
            // Absolute differences are summed, so they cannot cancel out. With target 1920x1080, a
            // 2000x1000 size gives 80 + 80 = 160.
            return Math.abs(size.height - heightTarget) + Math.abs(size.width - widthTarget)
        }

        /**
         * Reads the back camera's sensor orientation and turns it into a display rotation through
         * DSUiUtils; the value is recomputed and logged on every access.
         */
        val cameraDisplayOrientationAngleForBackCamera: Int
            get() {
                val cameraId = cameraIdForBackCamera
                val cameraInfo = getCameraInfo(cameraId)
                val orientationAngle = DSUiUtils.getCameraDisplayOrientationAngle(cameraInfo.orientation)
                LOG.info("Current Camera (id: " + cameraId + ") rotation: " + cameraInfo.orientation
                        + " DisplayOrientationAngle: " + orientationAngle)

                return orientationAngle
            }

        val cameraIdForBackCamera: Int
            get() {
                return getCameraIdForCameraType(Camera.CameraInfo.CAMERA_FACING_BACK)
            }

        /**
         * Linear scan that returns the first camera index whose facing equals cameraType; when no
         * camera matches, or there are no cameras, the result stays -1.
         */
        fun getCameraIdForCameraType(cameraType: Int): Int {
            var cameraId = -1
            val numberOfCameras = Camera.getNumberOfCameras()
            for (i in 0 until numberOfCameras) {
                val cameraInfo = getCameraInfo(i)
                if (cameraInfo.facing == cameraType) {
                    cameraId = i
                    break
                }
            }
            return cameraId
        }

        /**
         * A RuntimeException from Camera.getCameraInfo is only logged, so the caller gets the
         * freshly constructed CameraInfo with its default field values instead of an exception.
         */
        fun getCameraInfo(cameraId: Int): Camera.CameraInfo {
            val cameraInfo = Camera.CameraInfo()
            try {
                Camera.getCameraInfo(cameraId, cameraInfo)
            } catch (e: RuntimeException) {
                LOG.error("cannot get camera info = " + e.message)
            }

            return cameraInfo
        }

        /**
         * Runs the back-camera id scan again on every access before fetching that camera's info.
         */
        val cameraInfoForBackCamera: Camera.CameraInfo?
            get() {
                val cameraId = cameraIdForBackCamera
                return getCameraInfo(cameraId)
            }

        /**
         * Returns the largest size (by height) matching the given aspect ratio,
         * or the first size if none matches
         *
         * @param sizes
         * the possible sizes
         */
        fun getLargestSizeForRatio(sizes: List<Camera.Size>, ratio: Double): Camera.Size? {
            // Sorts the caller's list in place, tallest first, so the loop below finds the tallest
            // matching size first, and the fallback sizes[0] is the tallest size overall.
            Collections.sort<Camera.Size>(sizes) { left, right ->
                if (left.height > right.height) {
                    -1
                } else if (left.height < right.height) {
                    1
                } else {
                    0
                }
            }
            var maxSize: Camera.Size? = null
            for (size in sizes) {
                // Width divided by height must lie within 0.05 of ratio; with ratio 16/9 (about
                // 1.778), 1280x720 matches exactly, while 640x480 (1.333) is off by 0.444 and is
                // skipped.
                if (Math.abs(size.width.toDouble() / size.height - ratio) < 0.05) {
                    maxSize = size
                    break
                }
            }
            if (maxSize == null) {
                LOG.warn("Found no preview size for aspect ratio: $ratio")
                // An empty list throws IndexOutOfBoundsException here.
                maxSize = sizes[0]
            } else {
                LOG.info("Requested picture size. Actual picture size: " + maxSize.width + "/" + maxSize.height
                        + "(" + maxSize.width.toFloat() / maxSize.height + ")")
            }

            return maxSize
        }

        /**
         * Returns the preview size whose dimensions are closest to those of the view
         *
         * @param sizes
         * the preview sizes
         * @param w
         * the width of the view the camera input gets rendered (android view)
         * @param h
         * the height of the view the camera input gets rendered (android view)
         * @return the optimal size
         */
        fun getOptimalPreviewSize(sizes: List<Camera.Size>, w: Int, h: Int): Camera.Size? {
            val x: Int
            val y: Int
            // In landscape, the view's width is the width target; in portrait the two are swapped,
            // so a 1080x1920 portrait view aims at width 1920 and height 1080.
            if (DSConstants.isLandscape()) {
                x = w
                y = h
            } else {
                x = h
                y = w
            }

            val heightTarget = y
            val widthTarget = x
            var minTolerance = Int.MAX_VALUE

            // Starting from the first entry means an empty list throws here, and the strict
            // less-than below keeps the earliest of equally close sizes.
            var size = sizes[0]
            for (currentSize in sizes) {
                var currentTolerance = calculateTolerance(heightTarget, widthTarget, currentSize)

                if (currentTolerance < 0) {
                    currentTolerance *= -1
                }

                // With targets 1920x1080, a 1920x1080 size scores 0 and beats 1280x720, which
                // scores 640 + 360 = 1000.
                if (currentTolerance < minTolerance) {
                    size = currentSize
                    minTolerance = currentTolerance
                }
            }

            return size
        }
    }
}
