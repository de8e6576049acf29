/*
 * Static UI helpers with no state: moving images between Bitmap and OpenCV Mat, turning bitmaps on
 * the calling or a worker thread, the camera display angle, hiding the soft keyboard, freeing an
 * ImageView's bitmap and scaling points. Most methods return null or do nothing on null input.
 */
package de.valvono.utils;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.IBinder;
import android.view.Surface;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;

import de.valvono.DSContext;
import de.valvono.listener.RunnableListener;
import de.valvono.tasks.BitmapRotationTaskListener;
import de.valvono.ui.objects.Point;

import java.util.List;

import org.opencv.android.Utils;
import org.opencv.core.Mat;

public class DSUiUtils {

    /**
     * Wraps a copy of the bitmap, so the caller may recycle its own bitmap right after.
     */
    public static Mat convertBitmapToMat(Bitmap bitmap) {
        if (bitmap == null) {
            return null;
        }
        return new DSBitmapMat(bitmap.copy(Bitmap.Config.ARGB_8888, false));
    }

    /**
     * Gives a new bitmap that the caller owns (and may recycle). A Mat from the OpenCV library
     * itself is read through its Android bridge.
     */
    public static Bitmap convertMatToBitmap(Mat mat) {
        if (mat == null) {
            return null;
        }
        // A DSBitmapMat answers with a mutable copy of the bitmap it wraps, so recycling the
        // result leaves the Mat usable. Other Mats are converted into a new ARGB_8888 bitmap of
        // the Mat's column and row size.
        if (mat instanceof DSBitmapMat) {
            Bitmap bitmap = ((DSBitmapMat) mat).getBitmap();
            return bitmap == null ? null : bitmap.copy(Bitmap.Config.ARGB_8888, true);
        }
        Bitmap bitmap = Bitmap.createBitmap(mat.cols(), mat.rows(), Bitmap.Config.ARGB_8888);
        Utils.matToBitmap(mat, bitmap);
        return bitmap;
    }

    public static void applyMatImageToImageView(Mat mat, ImageView imageView) {
        if (imageView != null) {
            // A null Mat gives a null bitmap and so clears the view.
            imageView.setImageBitmap(convertMatToBitmap(mat));
        }
    }

    public static Bitmap rotateBitmap(Bitmap bitmap, int degrees) {
        // A full turn (0, 360, -720) returns the very same bitmap, not a copy, so recycling the
        // input also frees the result.
        if (bitmap == null || degrees % 360 == 0) {
            return bitmap;
        }
        // Right angles go through DSImageProcessor.rotate, which always returns a new bitmap. Any
        // other angle uses a filtered Matrix rotation whose output is the bounding box of the
        // turned image.
        if (degrees % 90 == 0) {
            return DSImageProcessor.rotate(bitmap, degrees);
        }
        Matrix matrix = new Matrix();
        matrix.postRotate(degrees);
        return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
    }

    /**
     * Turns the bitmap on a worker thread and hands the result over on the main thread.
     */
    public static void rotateBitmapAsync(final Bitmap bitmap, final int degrees, final BitmapRotationTaskListener listener) {
        DSThreadHelper.runInBackgroundThread(new RunnableListener() {
            @Override
            public void startRunInThread() {
                final Bitmap rotated = rotateBitmap(bitmap, degrees);
                DSThreadHelper.runInMainThread(new RunnableListener() {
                    @Override
                    public void startRunInThread() {
                        listener.onPostExecute(rotated);
                    }
                });
            }
        });
    }

    /**
     * The angle to turn the back camera's picture by so it stands upright on the current display.
     */
    public static int getCameraDisplayOrientationAngle(int cameraOrientation) {
        int degrees = 0;
        Context context = DSContext.getApplicationContext();
        if (context != null) {
            WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
            if (windowManager != null) {
                switch (windowManager.getDefaultDisplay().getRotation()) {
                    case Surface.ROTATION_90:
                        degrees = 90;
                        break;
                    case Surface.ROTATION_180:
                        degrees = 180;
                        break;
                    case Surface.ROTATION_270:
                        degrees = 270;
                        break;
                    default:
                        degrees = 0;
                }
            }
        }
        // Adding 360 keeps the result non-negative. A camera mounted at 90 gives 90 on a display
        // at rotation 0 and 0 at rotation 90; without a context the display counts as rotation 0.
        return (cameraOrientation - degrees + 360) % 360;
    }

    public static void hideSoftKeyboard(View view, Activity activity) {
        if (view != null && activity != null) {
            // A view not attached to a window has no token, and the overload below then returns
            // without effect.
            hideSoftKeyboard(activity, view.getWindowToken());
        }
    }

    public static void hideSoftKeyboard(Context context, IBinder windowToken) {
        if (context == null || windowToken == null) {
            return;
        }
        InputMethodManager manager = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (manager != null) {
            manager.hideSoftInputFromWindow(windowToken, 0);
        }
    }

    /**
     * Takes the bitmap off the view and frees it.
     */
    public static void recycleImageViewBitmap(ImageView imageView) {
        if (imageView == null) {
            return;
        }
        Drawable drawable = imageView.getDrawable();
        if (drawable instanceof BitmapDrawable) {
            Bitmap bitmap = ((BitmapDrawable) drawable).getBitmap();
            // The view lets go of the bitmap before it is recycled, so it never tries to draw a
            // recycled one.
            imageView.setImageDrawable(null);
            if (bitmap != null && !bitmap.isRecycled()) {
                bitmap.recycle();
            }
        }
    }

    public static void scalePoints(List<Point> points, float scalingFactor) {
        // Scales in place about the origin: factor 0.5 turns (200, 100) into (100, 50).
        for (Point point : points) {
            point.setX(point.getX() * scalingFactor);
            point.setY(point.getY() * scalingFactor);
        }
    }
}
