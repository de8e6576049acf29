/*
 * Callbacks through which a DSLiveScanProvider works with the camera screen. It asks the screen
 * for the current flash mode and light state. It tells the screen to capture a photo, switch
 * lights or flash, draw or hide the detected page outline, and show or reset hints. It also
 * reports when automatic capture starts and finishes, and whether a capture succeeded or failed.
 */
package de.valvono.provider.liveScan;

import android.graphics.drawable.Drawable;

import de.valvono.ui.objects.Point;

public interface DSLiveScanProviderListener {

    /**
     * A hint for the user while scanning, e.g. to hold the camera closer.
     */
    class DSLiveScanProviderHint {
        private final String mLocalizedHintText;
        private final Drawable mHintImage;

        /**
         * Both values are stored as given and are not checked, so either may be null.
         */
        public DSLiveScanProviderHint(String localizedHintText, Drawable hintImage) {
            mLocalizedHintText = localizedHintText;
            mHintImage = hintImage;
        }

        public String getLocalizedHintText() {
            return mLocalizedHintText;
        }

        public Drawable getHintImage() {
            return mHintImage;
        }
    }

    DSLiveScanProvider.FlashMode liveScanProviderDeviceGetCurrentFlashMode();

    boolean liveScanProviderDeviceHasLightsEnabled();

    void liveScanProviderDidCapturePhoto();

    void liveScanProviderDidCapturePhotoWithError();

    void liveScanProviderDidFinishAutomaticCapture();

    void liveScanProviderDidStartAutomaticCapture();

    void liveScanProviderShouldCapturePhoto();

    void liveScanProviderShouldDisableLights();

    void liveScanProviderShouldEnableLights();

    /**
     * Receives the outline as Point objects, one per corner to draw.
     */
    void liveScanProviderShouldDrawEdgeRectangle(Point[] rectangle);

    void liveScanProviderShouldHideEdgeRectangle();

    void liveScanProviderShouldResetHints();

    void liveScanProviderShouldSetFlashMode(DSLiveScanProvider.FlashMode mode);

    void liveScanProviderShouldShowHintWithInfo(DSLiveScanProviderHint hint);
}
