// Stand-in for the phone's back camera (Robolectric shadow).
package de.valvono.ui.camera

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.hardware.Camera
import de.valvono.DSInstanceManager
import de.valvono.DSManager
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.annotation.RealObject
import org.robolectric.shadows.ShadowCamera
import java.io.ByteArrayOutputStream

/**
 * The phone's back camera: Robolectric's camera, whose focus succeeds at once and whose shutter
 * delivers a JPEG photo of a white page lying on a dark desk (the sensor's landscape frame).
 */
@Implements(Camera::class)
class PhoneCamera : ShadowCamera() {

    @RealObject
    private lateinit var camera: Camera

    /** Robolectric's parameters, with the lens's focal length. */
    @Implementation
    override fun getParameters(): Camera.Parameters = super.getParameters().apply { if (get("focal-length") == null) set("focal-length", "4.2") }

    @Implementation
    override fun autoFocus(callback: Camera.AutoFocusCallback?) {
        callback?.onAutoFocus(true, camera)
    }

    @Implementation
    override fun takePicture(shutter: Camera.ShutterCallback?, raw: Camera.PictureCallback?, jpeg: Camera.PictureCallback?) {
        shutter?.onShutter()
        jpeg?.onPictureTaken(photo(), camera)
    }

    companion object {
        /**
         * Puts the back camera, mounted at 90 degrees as on most phones, into the device, and lets
         * the document module set itself up again as in a new process.
         */
        fun install() {
            DSManager::class.java.getDeclaredField("mInitialized").apply { isAccessible = true }.setBoolean(DSInstanceManager.getDsManager(), false)
            ShadowCamera.clearCameraInfo()
            ShadowCamera.addCameraInfo(0, Camera.CameraInfo().apply {
                facing = Camera.CameraInfo.CAMERA_FACING_BACK
                orientation = 90
            })
        }

        fun photo(): ByteArray {
            val bitmap = Bitmap.createBitmap(640, 480, Bitmap.Config.ARGB_8888)
            val canvas = Canvas(bitmap)
            canvas.drawColor(Color.rgb(40, 40, 40))
            canvas.drawRect(100f, 60f, 540f, 420f, Paint().apply { color = Color.WHITE })
            val ink = Paint().apply { color = Color.BLACK; strokeWidth = 3f }
            for (y in 100..380 step 30) canvas.drawLine(140f, y.toFloat(), 500f, y.toFloat(), ink)
            return ByteArrayOutputStream().also { bitmap.compress(Bitmap.CompressFormat.JPEG, 90, it) }.toByteArray()
        }
    }
}
