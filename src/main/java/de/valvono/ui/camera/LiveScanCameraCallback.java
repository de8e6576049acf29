package de.valvono.ui.camera;

import android.graphics.Bitmap;

import de.valvono.provider.liveScan.DSLiveScanProvider;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Callback interface for the events of a {@link LiveScanCamera}
 */
public interface LiveScanCameraCallback {
    /**
     * Tells whether preview images are currently accepted for processing
     *
     * @return true if preview images are accepted
     */
    public boolean isAcceptingPreviewImages();

    /**
     * Called when the processed preview image is available
     *
     * @param processedImage the processed preview image
     */
    public void onProcessedPreviewImage(@Nullable Bitmap processedImage);

    /**
     * Called by a {@link LiveScanCamera} when the camera has started taking a picture
     */
    public void onTakingPicture();

    /**
     * Called by a {@link LiveScanCamera} when taking a picture has started processing
     */
    public void onProcessingPicture();

    /**
     * Called by a {@link LiveScanCamera} when the camera stopped
     */
    public void onCameraStopped();

    /**
     * Called by a {@link LiveScanCamera} when the camera was started
     */
    public void onCameraStarted();

    /**
     * Called by a {@link LiveScanCamera} when the camera starts
     */
    public void onStartingCamera();

    /**
     * Called by a {@link LiveScanCamera} when the taking of a picture was finished.
     *
     * @param bitmap the bitmap of the taken picture
     */
    void onPictureTaken(@NotNull Bitmap bitmap);

    /**
     * Called by a {@link LiveScanCamera} when the {@link de.valvono.provider.liveScan.DSLiveScanProvider.FlashMode}  changed.
     *
     * @param newFlashMode the flash mode now in use
     */
    public void onFlashChanged(@NotNull DSLiveScanProvider.FlashMode newFlashMode);
}
