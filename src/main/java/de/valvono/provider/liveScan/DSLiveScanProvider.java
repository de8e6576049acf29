/*
 * Runs the live document scanner. Preview frames go to edgeDetectionForImage, which finds the
 * corners, maps them to preview coordinates, draws the outline and counts frames in which it stays
 * put. Enough steady frames request a photo, as does doManualCapture. The photo comes back through
 * processCapturedImage, which checks it on a worker and reports the result on the main thread.
 * Frames are handled only after startLiveScan and only while mCapturing is false; mCapturing stays
 * set from the photo request until the result is reported or the view appears again.
 */
package de.valvono.provider.liveScan;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.SystemClock;

import de.valvono.listener.RunnableListener;
import de.valvono.provider.scannedImage.DSScanSession;
import de.valvono.ui.objects.Point;
import de.valvono.utils.DSAssetHelper;
import de.valvono.utils.DSImageProcessor;
import de.valvono.utils.DSLogUtils;
import de.valvono.utils.DSThreadHelper;
import de.valvono.utils.DSUiUtils;

import org.opencv.core.Mat;
import org.slf4j.Logger;

/**
 * Finds the page in the camera preview, takes the photo automatically once the page has been
 * held still for a moment (or when the user presses the shutter), and turns the photo into the
 * page of the scan session.
 */
public class DSLiveScanProvider {
    private static final Logger LOG = DSLogUtils.getLogger(DSLiveScanProvider.class);
    /**
     * Frames in a row with the page in the same place before the photo is taken.
     */
    private static final int STABLE_FRAMES_FOR_CAPTURE = 8;
    /**
     * Corner movement, as a share of the preview diagonal, that still counts as "the same place".
     */
    private static final float STABLE_CORNER_TOLERANCE = 0.02f;
    /**
     * Minimum gap between two no-page hints, in milliseconds of elapsedRealtime.
     */
    private static final long HINT_INTERVAL_MILLIS = 4000;
    /**
     * Photos whose sharpness (Laplacian variance) is below this count as blurred.
     */
    private static final double MIN_SHARPNESS = 8.0;

    public enum FlashMode {
        FLASH_ON(0), FLASH_OFF(1), FLASH_AUTO(2);

        private final int mValue;

        FlashMode(int value) {
            mValue = value;
        }

        public int getValue() {
            return mValue;
        }

        /**
         * Maps an int code back to a mode; an unknown code such as 5 gives FLASH_AUTO.
         */
        public static FlashMode valueOf(int value) {
            for (FlashMode mode : values()) {
                if (mode.getValue() == value) {
                    return mode;
                }
            }
            return FLASH_AUTO;
        }
    }

    private final DSLiveScanProviderListener mListener;
    /**
     * Fixed at construction; without a flash, every mode is forced to off.
     */
    private final boolean mCaptureDeviceHasFlash;
    private FlashMode mFlashMode;
    /**
     * Set by startLiveScan and cleared by stopLiveScan; these flags are volatile because the
     * worker in processCapturedImage and the main thread both touch them.
     */
    private volatile boolean mLiveScanRunning = false;
    /**
     * True from the photo request until its result is reported or viewAppeared runs; it blocks new
     * frames and further captures.
     */
    private volatile boolean mCapturing = false;
    /**
     * Marks the open capture as started by steady frames rather than the shutter, so only
     * automatic captures get the finish callback.
     */
    private volatile boolean mAutomaticCapture = false;
    /**
     * Corners of the previous frame as four x,y pairs in preview coordinates; null after a start
     * or after a frame without a page.
     */
    private float[] mLastCorners;
    /**
     * Count of consecutive frames whose corners stayed within tolerance of the frame before.
     */
    private int mStableFrames = 0;
    private long mLastHintTime = 0;
    /**
     * Read and written only inside main-thread runnables, so hints are reset once when a page is
     * found again.
     */
    private boolean mHintShown = false;
    /**
     * Only logged with each captured photo.
     */
    private double mFocalLength = 0;

    DSLiveScanProvider(DSLiveScanProviderListener listener, boolean captureDeviceHasFlash) {
        mListener = listener;
        mCaptureDeviceHasFlash = captureDeviceHasFlash;
        // The device's current flash mode is asked for directly; when it reports none, auto is
        // used, and a device without a flash always starts off.
        FlashMode deviceMode = listener == null ? null : listener.liveScanProviderDeviceGetCurrentFlashMode();
        mFlashMode = captureDeviceHasFlash ? (deviceMode != null ? deviceMode : FlashMode.FLASH_AUTO) : FlashMode.FLASH_OFF;
    }

    public void viewLoaded() {
    }

    public void viewAppeared() {
        // Clears a capture left open, so that neither the shutter nor later frames stay blocked.
        mCapturing = false;
        mAutomaticCapture = false;
    }

    public void viewDisappeared() {
        stopLiveScan();
        // Here the listener is asked and told directly rather than through the main thread.
        if (mListener != null && mCaptureDeviceHasFlash && mListener.liveScanProviderDeviceHasLightsEnabled()) {
            mListener.liveScanProviderShouldDisableLights();
        }
    }

    public void startLiveScan() {
        // Resets steadiness, so a page seen before a stop must be held still again for the full
        // count.
        mLastCorners = null;
        mStableFrames = 0;
        mLiveScanRunning = true;
    }

    public void stopLiveScan() {
        mLiveScanRunning = false;
    }

    public boolean acceptsNewImageForEdgeDetection() {
        return mLiveScanRunning && !mCapturing;
    }

    /**
     * Looks for the page in a preview frame. The outline goes to the listener in preview
     * coordinates (the frame scaled to previewWidth x previewHeight, shifted by x/y).
     */
    public void edgeDetectionForImage(Mat image, int x, int y, float previewWidth, float previewHeight) {
        if (!acceptsNewImageForEdgeDetection() || image == null) {
            return;
        }
        Bitmap frame = DSUiUtils.convertMatToBitmap(image);
        if (frame == null) {
            return;
        }
        float[] corners = DSImageProcessor.detectPageCorners(frame);
        // Scale from frame pixels to preview points; e.g. a 1000 px wide frame in a 500 wide
        // preview gives 0.5.
        float scaleX = previewWidth / frame.getWidth();
        float scaleY = previewHeight / frame.getHeight();
        // The bitmap is used only for its size and its corners, and it is recycled here, so
        // nothing below may touch it.
        frame.recycle();

        // With no page found, the last corners are forgotten so steadiness starts over, the
        // outline is hidden, and a rate-limited hint may show.
        if (corners == null) {
            mLastCorners = null;
            mStableFrames = 0;
            runOnListener(new RunnableListener() {
                @Override
                public void startRunInThread() {
                    mListener.liveScanProviderShouldHideEdgeRectangle();
                }
            });
            showNoPageHint();
            return;
        }

        // Each corner is scaled and then shifted by the preview offset; e.g. (200,100) with scale
        // 0.5 and x=10, y=20 becomes (110,70).
        final Point[] rectangle = new Point[4];
        float[] previewCorners = new float[8];
        for (int i = 0; i < 4; i++) {
            previewCorners[2 * i] = corners[2 * i] * scaleX + x;
            previewCorners[2 * i + 1] = corners[2 * i + 1] * scaleY + y;
            rectangle[i] = new Point(previewCorners[2 * i], previewCorners[2 * i + 1]);
        }
        // The tolerance grows with the preview size: a 1080x1920 preview has a diagonal of about
        // 2203, so each corner may move about 44 points.
        float tolerance = STABLE_CORNER_TOLERANCE * (float) Math.hypot(previewWidth, previewHeight);
        // Any corner moving further resets the count to zero, and so does the first frame after a
        // reset, which has nothing to compare against.
        mStableFrames = isNear(mLastCorners, previewCorners, tolerance) ? mStableFrames + 1 : 0;
        mLastCorners = previewCorners;

        runOnListener(new RunnableListener() {
            @Override
            public void startRunInThread() {
                if (mHintShown) {
                    mHintShown = false;
                    mListener.liveScanProviderShouldResetHints();
                }
                mListener.liveScanProviderShouldDrawEdgeRectangle(rectangle);
            }
        });

        // With 8 needed, the photo is requested on the ninth frame in a row with the page in
        // place, since the first frame only sets the reference corners; mCapturing is set before
        // posting, so later frames are refused at once.
        if (mStableFrames >= STABLE_FRAMES_FOR_CAPTURE && !mCapturing) {
            mCapturing = true;
            mAutomaticCapture = true;
            runOnListener(new RunnableListener() {
                @Override
                public void startRunInThread() {
                    mListener.liveScanProviderDidStartAutomaticCapture();
                    mListener.liveScanProviderShouldCapturePhoto();
                }
            });
        }
    }

    /**
     * True only if every one of the four corners moved no more than the tolerance; false when
     * there is no previous frame.
     */
    private static boolean isNear(float[] previous, float[] current, float tolerance) {
        if (previous == null) {
            return false;
        }
        for (int i = 0; i < 4; i++) {
            if (Math.hypot(previous[2 * i] - current[2 * i], previous[2 * i + 1] - current[2 * i + 1]) > tolerance) {
                return false;
            }
        }
        return true;
    }

    private void showNoPageHint() {
        long now = SystemClock.elapsedRealtime();
        // After a hint at time t, frames without a page show no further hint until t plus 4000 ms.
        if (now - mLastHintTime < HINT_INTERVAL_MILLIS) {
            return;
        }
        mLastHintTime = now;
        final DSLiveScanProviderListener.DSLiveScanProviderHint hint = new DSLiveScanProviderListener.DSLiveScanProviderHint(
                text("live_scan_hint_no_document", "Dokument nicht erkannt. Bitte legen Sie es auf einen dunklen Untergrund."),
                hintImage());
        runOnListener(new RunnableListener() {
            @Override
            public void startRunInThread() {
                mHintShown = true;
                mListener.liveScanProviderShouldShowHintWithInfo(hint);
            }
        });
    }

    private static Drawable hintImage() {
        int resourceId = DSAssetHelper.getDrawableResIdFromName("ic_ds_hint_document");
        // A zero id means the drawable was not found, so an empty transparent drawable keeps the
        // hint supplied with an image.
        return resourceId != 0 ? DSAssetHelper.getDrawable(resourceId) : new ColorDrawable(Color.TRANSPARENT);
    }

    private static String text(String resourceName, String fallback) {
        String value = DSAssetHelper.getStringByResourceName(resourceName);
        // Falls back when the lookup returns null or just the resource name itself.
        return value == null || value.equals(resourceName) ? fallback : value;
    }

    /**
     * The user pressed the shutter.
     */
    public void doManualCapture() {
        // A shutter press during an open capture, automatic or not, does not request a second
        // photo.
        if (mCapturing) {
            return;
        }
        mCapturing = true;
        // Marked as manual, so no automatic-capture finish is reported for this photo.
        mAutomaticCapture = false;
        runOnListener(new RunnableListener() {
            @Override
            public void startRunInThread() {
                mListener.liveScanProviderShouldCapturePhoto();
            }
        });
    }

    /**
     * Takes the photo into the scan session: the page is found and cut out on a worker thread.
     * A blurred or empty photo is reported as an error, but is kept, so the user may still go on
     * with it.
     */
    public void processCapturedImage(final Mat image) {
        // Scanning stays off after the result until startLiveScan is called again.
        stopLiveScan();
        DSThreadHelper.runInBackgroundThread(new RunnableListener() {
            @Override
            public void startRunInThread() {
                Bitmap photo = DSUiUtils.convertMatToBitmap(image);
                boolean usable = false;
                // A photo that cannot be converted or has no size skips detection and is reported
                // as an error.
                if (photo != null && photo.getWidth() > 0 && photo.getHeight() > 0) {
                    float[] corners = DSImageProcessor.detectPageCorners(photo);
                    // The photo enters the scan session even when no page was found (corners null)
                    // or when it later turns out blurred.
                    DSScanSession.startWithCapturedImage(photo, corners);
                    double sharpness = DSImageProcessor.sharpness(photo);
                    LOG.info("captured " + photo.getWidth() + "x" + photo.getHeight() + ", page found: " + (corners != null)
                            + ", sharpness " + sharpness + ", focal length " + mFocalLength);
                    // Sharpness alone decides success; e.g. a variance of 5.0 is below 8.0 and
                    // reports an error even though a page was found.
                    usable = sharpness >= MIN_SHARPNESS;
                }
                final boolean captured = usable;
                // Captured on the worker, before the main-thread runnable below clears the field.
                final boolean automatic = mAutomaticCapture;
                runOnListener(new RunnableListener() {
                    @Override
                    public void startRunInThread() {
                        // Clearing this on the main thread allows the shutter again, and edge
                        // detection once scanning restarts.
                        mCapturing = false;
                        mAutomaticCapture = false;
                        if (automatic) {
                            mListener.liveScanProviderDidFinishAutomaticCapture();
                        }
                        if (captured) {
                            mListener.liveScanProviderDidCapturePhoto();
                        } else {
                            mListener.liveScanProviderDidCapturePhotoWithError();
                        }
                    }
                });
            }
        });
    }

    public FlashMode flashMode() {
        return mFlashMode;
    }

    /**
     * The mode after the current one: auto, on, off, auto... Without a flash it stays off.
     */
    public FlashMode nextFlashMode() {
        // Only computes the next mode; setFlashMode must be called to apply it, and FLASH_OFF
        // reaches the default branch and gives auto.
        if (!mCaptureDeviceHasFlash) {
            return FlashMode.FLASH_OFF;
        }
        switch (mFlashMode) {
            case FLASH_AUTO:
                return FlashMode.FLASH_ON;
            case FLASH_ON:
                return FlashMode.FLASH_OFF;
            default:
                return FlashMode.FLASH_AUTO;
        }
    }

    public void setFlashMode(final FlashMode flashMode) {
        // The stored mode, not the argument, is sent to the listener, so without a flash the
        // listener is always told off.
        mFlashMode = mCaptureDeviceHasFlash ? flashMode : FlashMode.FLASH_OFF;
        runOnListener(new RunnableListener() {
            @Override
            public void startRunInThread() {
                mListener.liveScanProviderShouldSetFlashMode(mFlashMode);
            }
        });
    }

    public void setCaptureDeviceFocalLength(double focalLength) {
        mFocalLength = focalLength;
    }

    private void runOnListener(RunnableListener runnable) {
        // All posting goes through here; with a null listener the runnable is dropped, which is
        // why the runnables call mListener without checking it.
        if (mListener != null) {
            DSThreadHelper.runInMainThread(runnable);
        }
    }
}
