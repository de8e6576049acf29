/*
 * Receives the cut-out page image and requests to redraw the corners.
 */
package de.valvono.provider.cropImage;

import org.opencv.core.Mat;

public interface DSCropImageProviderListener {

    void cropImageProviderDidCompleteCrop(Mat croppedImage);

    void cropImageProviderShouldShowCropPoints();
}
