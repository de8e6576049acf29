package de.valvono.provider.scannedImage;

import android.graphics.Bitmap;

import de.valvono.utils.DSBitmapMat;
import de.valvono.utils.DSImageProcessor;

import org.opencv.core.Mat;

/**
 * The scanned page as it will be saved.
 */
public class DSScannedImageProvider {

    DSScannedImageProvider() {
    }

    /**
     * A copy of the page image, null before a photo was taken.
     */
    public Mat currentImage() {
        Bitmap image = DSScanSession.currentImage();
        return image == null ? null : new DSBitmapMat(image.copy(Bitmap.Config.ARGB_8888, false));
    }

    /**
     * Turns the page clockwise.
     */
    public void doRotateCurrentImageAboutAngle(int angle) {
        Bitmap image = DSScanSession.currentImage();
        if (image != null) {
            DSScanSession.setCurrentImage(DSImageProcessor.rotate(image, angle));
        }
    }

    public void viewLoaded() {
    }

    public void viewAppeared() {
    }

    public void viewDisappeared() {
    }
}
