package de.valvono.ui.camera.android;

import android.hardware.Camera;

import org.jetbrains.annotations.Nullable;

/**
 * Callback to handle the opening of the camera
 */
public interface AndroidLiveScanCameraOpenTaskCallback {
    /**
     * Gets the passed opened {@link Camera}
     *
     * @param camera the opened {@link Camera}
     */
    public void onCameraOpened(@Nullable Camera camera);
}
