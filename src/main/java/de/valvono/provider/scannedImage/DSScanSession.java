package de.valvono.provider.scannedImage;

import android.graphics.Bitmap;

import de.valvono.utils.DSImageProcessor;

/**
 * The page being scanned, shared by the live scan, crop and edit steps: the photo as taken, the
 * page corners found in it, the corners chosen for cropping (all in photo pixels), and the page
 * image as it will be saved.
 */
public class DSScanSession {
    private static Bitmap sCapturedImage;
    private static float[] sDetectedCorners;
    private static float[] sCropCorners;
    private static Bitmap sCurrentImage;

    /**
     * Starts a page from a new photo; the page is cut out along the detected corners, or is the
     * whole photo when none were found.
     */
    public static synchronized void startWithCapturedImage(Bitmap capturedImage, float[] detectedCorners) {
        sCapturedImage = capturedImage;
        sDetectedCorners = detectedCorners;
        sCropCorners = initialCorners();
        sCurrentImage = detectedCorners == null ? capturedImage.copy(Bitmap.Config.ARGB_8888, false)
                : DSImageProcessor.warpPerspective(capturedImage, detectedCorners);
    }

    private static float[] initialCorners() {
        if (sCapturedImage == null) {
            return null;
        }
        return sDetectedCorners != null ? sDetectedCorners.clone()
                : DSImageProcessor.fullFrameCorners(sCapturedImage.getWidth(), sCapturedImage.getHeight());
    }

    public static synchronized Bitmap capturedImage() {
        return sCapturedImage;
    }

    public static synchronized Bitmap currentImage() {
        return sCurrentImage;
    }

    public static synchronized void setCurrentImage(Bitmap currentImage) {
        sCurrentImage = currentImage;
    }

    public static synchronized float[] cropCorners() {
        return sCropCorners;
    }

    public static synchronized void setCropCorners(float[] cropCorners) {
        sCropCorners = cropCorners;
    }

    /**
     * Back to the corners found in the photo (or its full frame).
     */
    public static synchronized void resetCropCorners() {
        sCropCorners = initialCorners();
    }

    public static synchronized void clear() {
        sCapturedImage = null;
        sDetectedCorners = null;
        sCropCorners = null;
        sCurrentImage = null;
    }
}
