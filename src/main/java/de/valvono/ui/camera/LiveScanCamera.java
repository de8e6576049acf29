package de.valvono.ui.camera;

import de.valvono.provider.liveScan.DSLiveScanProvider;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Interface for communication with camera providing classes
 */
public interface LiveScanCamera {
    /**
     * Gets the device preview scaling factor
     *
     * @return the device preview scaling factor
     */
    public float getPreviewScalingFactor();

    /**
     * @return the width of the live preview in pixel
     */
    public int getPreviewWidth();

    /**
     * @return the height of the live preview in pixel
     */
    public int getPreviewHeight();

    /**
     * @return the device's focal length
     */
    public double getFocalLength();

    /**
     * Stops the camera preview.
     */
    public void stopCamera();

    /**
     * Sets a callback for this {@link LiveScanCamera}.
     *
     * @param CameraCallback the callback to set or null for removing the current callback
     */
    public void setCameraCallback(@Nullable LiveScanCameraCallback CameraCallback);

    /**
     * Asks this {@link LiveScanCamera} to enable the flash/torch if possible
     */
    public void enableTorch();

    /**
     * Asks this {@link LiveScanCamera} to disable the flash/torch if enabled
     */
    public void disableTorch();

    /**
     * Asks this {@link LiveScanCamera} to take the next picture.
     */
    public void takePicture();

    /**
     * Asks this {@link LiveScanCamera} to set the passed {@link DSLiveScanProvider.FlashMode}.
     *
     * @param flashMode the {@link DSLiveScanProvider.FlashMode} to set
     */
    public void setFlashMode(@NotNull DSLiveScanProvider.FlashMode flashMode);

    /**
     * Cancels the taking of a picture due to errors which occurred before.
     */
    public void takePictureCancelled();

    /**
     * Starts the camera.
     */
    public void startCamera();
}
