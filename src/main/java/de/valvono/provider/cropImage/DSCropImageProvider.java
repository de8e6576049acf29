package de.valvono.provider.cropImage;

import android.graphics.Bitmap;

import de.valvono.listener.RunnableListener;
import de.valvono.provider.scannedImage.DSScanSession;
import de.valvono.ui.components.circularProgressViewDialog.CircularProgressDialogHelper;
import de.valvono.ui.objects.Point;
import de.valvono.utils.DSBitmapMat;
import de.valvono.utils.DSImageProcessor;
import de.valvono.utils.DSThreadHelper;

import java.lang.ref.WeakReference;

/**
 * Lets the user move the four crop corners over the photo and cuts the page out along them.
 * Corners are kept in photo pixels in the scan session and handed out in view coordinates of the
 * crop view, whose size is shared by all instances: the crop overlay feeds touches into its own
 * instance while the crop screen's instance shows the points and gets the result.
 */
public class DSCropImageProvider {
    /**
     * A touch within this share of the shorter view side grabs a corner.
     */
    private static final float TOUCH_RADIUS_FACTOR = 0.12f;

    private static int sCropWidth;
    private static int sCropHeight;
    private static WeakReference<DSCropImageProviderListener> sDelegate = new WeakReference<>(null);

    private int mTouchedCorner = -1;

    DSCropImageProvider(DSCropImageProviderListener delegate) {
        if (delegate != null) {
            sDelegate = new WeakReference<>(delegate);
        }
    }

    public void viewLoaded() {
    }

    public void viewAppeared() {
    }

    /**
     * The whole photo, before any cut.
     */
    public DSBitmapMat capturedImage() {
        Bitmap image = DSScanSession.capturedImage();
        return image == null ? null : new DSBitmapMat(image.copy(Bitmap.Config.ARGB_8888, false));
    }

    /**
     * The size of the view the photo fills.
     */
    public void setCropSize(int width, int height) {
        synchronized (DSCropImageProvider.class) {
            sCropWidth = width;
            sCropHeight = height;
        }
    }

    private static float scaleX() {
        Bitmap image = DSScanSession.capturedImage();
        return image == null || image.getWidth() == 0 ? 0f : sCropWidth / (float) image.getWidth();
    }

    private static float scaleY() {
        Bitmap image = DSScanSession.capturedImage();
        return image == null || image.getHeight() == 0 ? 0f : sCropHeight / (float) image.getHeight();
    }

    /**
     * The four corners in view coordinates: top left, top right, bottom right, bottom left.
     */
    public Point[] currentPoints() {
        float[] corners = DSScanSession.cropCorners();
        if (corners == null) {
            return new Point[0];
        }
        float scaleX = scaleX();
        float scaleY = scaleY();
        Point[] points = new Point[4];
        for (int i = 0; i < 4; i++) {
            points[i] = new Point(corners[2 * i] * scaleX, corners[2 * i + 1] * scaleY);
        }
        return points;
    }

    public boolean doHandleTouchesBegan(int x, int y) {
        Point[] points = currentPoints();
        float radius = Math.min(sCropWidth, sCropHeight) * TOUCH_RADIUS_FACTOR;
        mTouchedCorner = -1;
        float nearest = Float.MAX_VALUE;
        for (int i = 0; i < points.length; i++) {
            float dx = points[i].getX() - x;
            float dy = points[i].getY() - y;
            float distance = (float) Math.sqrt(dx * dx + dy * dy);
            if (distance <= radius && distance < nearest) {
                nearest = distance;
                mTouchedCorner = i;
            }
        }
        return mTouchedCorner != -1;
    }

    public void doHandleTouchesMoved(int x, int y) {
        float[] corners = DSScanSession.cropCorners();
        float scaleX = scaleX();
        float scaleY = scaleY();
        if (mTouchedCorner == -1 || corners == null || scaleX == 0f || scaleY == 0f) {
            return;
        }
        float clampedX = Math.max(0, Math.min(x, sCropWidth));
        float clampedY = Math.max(0, Math.min(y, sCropHeight));
        float[] moved = corners.clone();
        moved[2 * mTouchedCorner] = clampedX / scaleX;
        moved[2 * mTouchedCorner + 1] = clampedY / scaleY;
        DSScanSession.setCropCorners(moved);
        notifyShowCropPoints();
    }

    public void doHandleTouchesEnded() {
        mTouchedCorner = -1;
    }

    /**
     * Back to the corners found in the photo.
     */
    public void undoCropSelection() {
        DSScanSession.resetCropCorners();
        notifyShowCropPoints();
    }

    /**
     * Cuts the page out along the chosen corners on a worker thread; the result becomes the
     * scanned page and goes to the crop screen on the main thread.
     */
    public void doCropCapturedImage() {
        DSThreadHelper.runInBackgroundThread(new RunnableListener() {
            @Override
            public void startRunInThread() {
                Bitmap captured = DSScanSession.capturedImage();
                float[] corners = DSScanSession.cropCorners();
                final Bitmap cropped = captured == null || corners == null ? null
                        : DSImageProcessor.warpPerspective(captured, corners);
                if (cropped != null) {
                    DSScanSession.setCurrentImage(cropped);
                }
                DSThreadHelper.runInMainThread(new RunnableListener() {
                    @Override
                    public void startRunInThread() {
                        // the progress shown while cutting ends here
                        CircularProgressDialogHelper.hideProgressSpinnerDialog();
                        DSCropImageProviderListener delegate = sDelegate.get();
                        if (delegate != null && cropped != null) {
                            delegate.cropImageProviderDidCompleteCrop(new DSBitmapMat(cropped.copy(Bitmap.Config.ARGB_8888, false)));
                        }
                    }
                });
            }
        });
    }

    private void notifyShowCropPoints() {
        DSThreadHelper.runInMainThread(new RunnableListener() {
            @Override
            public void startRunInThread() {
                DSCropImageProviderListener delegate = sDelegate.get();
                if (delegate != null) {
                    delegate.cropImageProviderShouldShowCropPoints();
                }
            }
        });
    }
}
