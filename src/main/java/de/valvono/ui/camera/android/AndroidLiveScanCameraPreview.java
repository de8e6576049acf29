/*
 * Shows the live camera preview on a SurfaceView and sizes the view so the chosen preview frames
 * cover it completely. The surface callbacks drive everything: surfaceCreated attaches the
 * provider's active camera to the holder and starts the preview, and surfaceChanged runs
 * setupCamera. setupCamera picks a preview size, scales the layout, sets the picture size and
 * focus mode, installs the preview callback and restarts the preview. Both paths lock on the
 * AndroidLiveScanCameraProvider class. mIsSetup stops repeated setup until a configuration change
 * clears it, and the resulting scaling factor and view size are kept for callers to read.
 */
package de.valvono.ui.camera.android;

import android.content.Context;
import android.content.res.Configuration;
import android.hardware.Camera;
import android.util.AttributeSet;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.ViewGroup;

import de.valvono.utils.DSConstants;
import de.valvono.utils.DSLogUtils;

import java.io.IOException;
import java.util.List;

import org.slf4j.Logger;

/**
 * Preview for all android camera live scanning
 */
public class AndroidLiveScanCameraPreview extends SurfaceView implements SurfaceHolder.Callback {

    private static Logger LOG = DSLogUtils.getLogger(AndroidLiveScanCameraPreview.class);
    private SurfaceHolder mHolder;
    /**
     * Supplies the camera through activeCamera(). Only the constructor taking a provider sets it
     * and registers the surface callback; the other constructors leave both undone.
     */
    private AndroidLiveScanCameraProvider mCameraProviderInterface;
    /**
     * Set to true as soon as setupCamera starts, even when it then returns early for a missing
     * camera. Only onConfigurationChanged resets it.
     */
    private boolean mIsSetup = false;
    private Context mContext;
    /**
     * Stays 1 while the chosen preview size already covers the view. Otherwise it holds the
     * enlargement factor computed in setupCamera.
     */
    private float mScalingFactor = 1;
    private int mViewHeight;
    private int mViewWidth;
    /**
     * When this is null, the context is cast to Camera.PreviewCallback instead, so that context
     * must implement the interface.
     */
    private Camera.PreviewCallback mPreviewCallback;


    public AndroidLiveScanCameraPreview(Context context) {
        super(context);
    }

    public AndroidLiveScanCameraPreview(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AndroidLiveScanCameraPreview(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public AndroidLiveScanCameraPreview(Context context,
                                        AndroidLiveScanCameraProvider camera,
                                        Camera.PreviewCallback previewCallback) {
        super(context);
        LOG.debug("CameraPreview was created.");

        // the provider supplies the active camera
        mCameraProviderInterface = camera;

        mContext = context;
        mPreviewCallback = previewCallback;

        // Install a SurfaceHolder.Callback so we get notified when the
        // underlying surface is created and destroyed.
        mHolder = getHolder();
        mHolder.addCallback(this);
        // The legacy camera preview needs a push-buffer surface on old Android versions; newer
        // versions set this type automatically.
        mHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
    }

    /**
     * Sizes and configures the camera for the current view dimensions and restarts the preview. It
     * runs at most once per configuration.
     */
    private void setupCamera() {
        /*
          check if camera preview is already in setup
         */
        if (mIsSetup) {
            return;
        }

        mIsSetup = true;

        // adjusting preview
        int preview_height = getHeight();
        int preview_width = getWidth();

        mViewHeight = preview_height;
        mViewWidth = preview_width;

        // Uses the same class-level lock as surfaceCreated, so the two never drive the camera at
        // the same time.
        synchronized (AndroidLiveScanCameraProvider.class) {

            Camera camera = mCameraProviderInterface.activeCamera();
            if (camera == null) {
                LOG.warn("camera doesn't exist maybe orientation change occurred.");
                return;
            }


            // stop current preview
            try {
                // The preview must be stopped before the preview size changes. On the first run,
                // no preview may exist yet, which is why failures here are only logged.
                camera.stopPreview();
            } catch (Exception e) {
                // thrown when no preview exists yet
                LOG.warn("Tried to stop a preview. Maybe it doesn't exist, so you might ignore this message!");
            }


            try {

                // Adjusting potential aspect ratios
                Camera.Parameters parameters = camera.getParameters();
                List<Camera.Size> sizes = parameters.getSupportedPreviewSizes();

                // Passes the view height before the width.
                Camera.Size optimalSize = AndroidLiveScanUtil.CameraHelper.INSTANCE.getOptimalPreviewSize(sizes, mViewHeight, mViewWidth);

                // for portrait screens the width and height are switched
                int height;
                int width;
                // Camera sizes are given in landscape order. In portrait, the preview's width
                // becomes the on-screen height, so they are swapped.
                if (DSConstants.isLandscape()) {
                    height = optimalSize.height;
                    width = optimalSize.width;
                } else {
                    height = optimalSize.width;
                    width = optimalSize.height;
                }
                // True when the preview is at least as large as the view in both dimensions. In
                // that case, no scaling is applied.
                boolean was_resized = height >= preview_height && width >= preview_width;

                // check if potential changed aspects ratios of getOptimalPreviewSize
                // need to be re-adjusted
                if (!was_resized) {
                    // scale preview so that it covers the whole view
                    mScalingFactor = Math.max(preview_width / (float) width, preview_height / (float) height);
                    // The larger ratio makes both sides cover the view. Example: view 1080x2160,
                    // preview 1280x720 swapped to width 720 and height 1280, factor max(1.5,
                    // 1.6875) = 1.6875, giving 1215x2160. The compound assignment truncates to
                    // int.
                    height *= mScalingFactor;
                    width *= mScalingFactor;
                }

                // always! apply changes to the preview surfaceView
                ViewGroup.LayoutParams params = getLayoutParams();
                // Layout size may exceed the view's own size after scaling, so the surface
                // overflows its parent rather than leaving gaps.
                params.height = height;
                params.width = width;
                setLayoutParams(params);

                // setting up the view with optimized config
                parameters.setPreviewSize(optimalSize.width, optimalSize.height);

                // picture parameters
                List<Camera.Size> inputSizes = parameters.getSupportedPictureSizes();
                // Picks the picture size from the preview's aspect ratio, so the captured photo
                // frames the same area. For example, 1280/720 gives a ratio of about 1.78.
                Camera.Size largestSizeForRatio = AndroidLiveScanUtil.CameraHelper.INSTANCE.getLargestSizeForRatio(inputSizes, (double) optimalSize.width / optimalSize.height);

                parameters.setPictureSize(largestSizeForRatio.width, largestSizeForRatio.height);
                // Continuous-picture focus is applied only when the device reports it; otherwise,
                // the camera keeps its default focus mode.
                if (parameters.getSupportedFocusModes() != null) {
                    if (parameters.getSupportedFocusModes().contains(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE)) {
                        parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE);
                    }
                }
                camera.setParameters(parameters);

                /*
                  Set the PreviewCallback.
                 */
                if (mPreviewCallback != null) {
                    camera.setPreviewCallback(mPreviewCallback);
                } else {
                    /*
                      Otherwise the context acts as the preview callback.
                     */
                    camera.setPreviewCallback((Camera.PreviewCallback) mContext);
                }

                // presents camera preview
                camera.setPreviewDisplay(mHolder);
                // The preview starts only after the display holder is attached. Any exception in
                // this block is logged, and the preview then stays stopped.
                camera.startPreview();

            } catch (Exception e) {
                // In case of a not presenting camera preview, show exception message!
                LOG.error("Error starting camera preview: " + e.getMessage());
            }
        }
    }

    /**
     * Factor from the last setupCamera run, or 1 if no scaling has happened yet.
     */
    public float getScalingFactor() {
        return mScalingFactor;
    }

    /**
     * View height captured when setup began, before the layout params were changed.
     */
    public int getViewHeight() {
        return mViewHeight;
    }

    public int getViewWidth() {
        return mViewWidth;
    }

    @Override
    protected void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Clears the guard so the next surfaceChanged reruns setup with the new dimensions.
        mIsSetup = false;
    }


    /**
     * Starts the preview with the camera's current parameters. Sizing happens later, in
     * surfaceChanged.
     */
    public void surfaceCreated(SurfaceHolder holder) {
        LOG.debug("CameraPreview's surfaceCreated was called.");
        synchronized (AndroidLiveScanCameraProvider.class) {
            try {
                Camera camera = mCameraProviderInterface.activeCamera();
                if (camera != null) {
                    camera.setPreviewDisplay(holder);
                    camera.startPreview();
                }
            } catch (NullPointerException e) {
                LOG.error("Error setting camera preview - nullpointerexception: " + e.getMessage());
            } catch (IOException e) {
                LOG.error("Error setting camera preview: " + e.getMessage());
            }
        }
    }

    /**
     * Does not stop the preview or touch the camera.
     */
    public void surfaceDestroyed(SurfaceHolder holder) {
    }

    /**
     * This function is called after structural changes to the surface.
     */
    public void surfaceChanged(SurfaceHolder holder, int format, int w, int h) {
        LOG.debug("CameraPreview's surfaceChanged was called.");

        // the surface has to exist before setting up the camera
        if (mHolder.getSurface() == null) {
            LOG.error("Preview surface does not exist");
            return;
        }

        setupCamera();
    }


}
