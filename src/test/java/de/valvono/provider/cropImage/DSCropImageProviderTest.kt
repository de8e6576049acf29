/*
 * Checks the crop step of the scan session. A captured image with detected page corners is cut to
 * those corners. Handle drags on one crop provider change the corners that another provider crops
 * with, and undo brings back the detected corners. The crop result is awaited by polling the
 * session image with a timeout, and then the main looper is idled.
 */
package de.valvono.provider.cropImage

import android.graphics.Bitmap
import android.os.Looper
import de.valvono.provider.scannedImage.DSScanSession
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class DSCropImageProviderTest {

    @Test
    fun aDraggedCornerChangesTheCutAndUndoRestoresTheDetectedPage() {
        // Corners are x,y pairs from top left, clockwise. The detected page is 360 - 40 = 320 wide
        // and 270 - 30 = 240 high, which matches the width asserted next.
        val detected = floatArrayOf(40f, 30f, 360f, 30f, 360f, 270f, 40f, 270f)
        DSScanSession.startWithCapturedImage(Bitmap.createBitmap(400, 300, Bitmap.Config.ARGB_8888), detected)
        assertEquals(320, DSScanSession.currentImage().width)
        // the view shows the photo at half size; the crop screen's handles are separate providers sharing the corners
        val handles = DSCropImageProviderBuilder().createProvider().apply { setCropSize(200, 150) }
        val screen = DSCropImageProviderBuilder().createProvider()
        assertEquals(20f, handles.currentPoints()[0].x)

        // The centre at (100, 75) is far from every handle, so no drag starts.
        assertFalse(handles.doHandleTouchesBegan(100, 75))
        // (22, 17) is near the top-left handle shown at (20, 15), and the move to (5, 15) puts
        // that corner at x 10 in photo pixels.
        assertTrue(handles.doHandleTouchesBegan(22, 17))
        handles.doHandleTouchesMoved(5, 15)
        // (21, 134) hits the bottom-left handle shown at (20, 135).
        assertTrue(handles.doHandleTouchesBegan(21, 134))
        handles.doHandleTouchesMoved(5, 135)
        handles.doHandleTouchesEnded()
        // Only the two left x values change, from 40 to 10. The y values stay, since 15 and 135 at
        // half scale are the 30 and 270 already there.
        assertArrayEquals(floatArrayOf(10f, 30f, 360f, 30f, 360f, 270f, 10f, 270f), DSScanSession.cropCorners(), 0.01f)

        screen.doCropCapturedImage()
        val until = System.currentTimeMillis() + 5000
        // Waits up to five seconds for the width to leave 320, then idles the main looper for
        // anything the crop posted there.
        while (DSScanSession.currentImage().width == 320 && System.currentTimeMillis() < until) Thread.sleep(20)
        shadowOf(Looper.getMainLooper()).idle()
        // The new cut is 360 - 10 = 350 wide and still 270 - 30 = 240 high.
        assertEquals(350, DSScanSession.currentImage().width)
        assertEquals(240, DSScanSession.currentImage().height)

        screen.undoCropSelection()
        assertArrayEquals(detected, DSScanSession.cropCorners(), 0.01f)
    }
}
