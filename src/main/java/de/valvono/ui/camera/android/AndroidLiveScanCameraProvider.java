package de.valvono.ui.camera.android;

import android.hardware.Camera;

/**
 * Hands out the opened camera. Its class object also guards the camera against use from two
 * threads at once.
 */
public interface AndroidLiveScanCameraProvider {

    Camera activeCamera();
}
