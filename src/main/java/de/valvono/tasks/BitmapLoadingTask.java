/*
 * Loads a bitmap on a worker thread and hands it back on the thread that called execute. The
 * bitmap is delivered only while the target ImageView still shows a placeholder drawable bound to
 * this same task. canStartTask is meant to run before a new load: it finds the task attached to
 * the view through that placeholder and interrupts it unless that task already loads the requested
 * id. The worker records the id itself, so getBitmapId reports 0 until the thread runs.
 */
package de.valvono.tasks;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.widget.ImageView;

import java.lang.ref.WeakReference;

public class BitmapLoadingTask {

    private WeakReference<ImageView> mImageViewReference;

    private BitmapLoadingTaskListener mBitmapLoadingTaskListener;
    private Thread mWorkerThread;
    /**
     * Stays 0 until the worker thread starts, and canStartTask treats 0 as an unknown id and
     * interrupts.
     */
    private Integer mBitmapId = 0;

    public BitmapLoadingTask(BitmapLoadingTaskListener mBitmapLoadingTaskListener,
                             WeakReference<ImageView> imageViewReference) {
        this.mBitmapLoadingTaskListener = mBitmapLoadingTaskListener;
        mImageViewReference = imageViewReference;
    }

    // Interrupts a task already bound to the view unless it loads the same bitmap.
    public static boolean canStartTask(int bitmapId, ImageView imageView) {
        BitmapLoadingTask bitmapWorkerTask = getBitmapWorkerTask(imageView);
        if (bitmapWorkerTask != null) {
            final int bitmapData = bitmapWorkerTask.getBitmapId();
            if (bitmapData == 0 || bitmapData != bitmapId) {
                bitmapWorkerTask.mWorkerThread.interrupt();
            } else {
                return false;
            }
        }
        return true;
    }

    private static BitmapLoadingTask getBitmapWorkerTask(ImageView imageViewReference) {
        if (imageViewReference != null) {
            Drawable drawable = imageViewReference.getDrawable();
            if (drawable instanceof BitmapLoadingTaskPlaceholderDrawable) {
                BitmapLoadingTaskPlaceholderDrawable bitmapLoadingTaskPlaceholderDrawable = (BitmapLoadingTaskPlaceholderDrawable) drawable;
                return bitmapLoadingTaskPlaceholderDrawable.getBitmapLoadingTask();
            }
        }
        return null;
    }

    public void execute(Integer... params) {
        BitmapLoadingTask self = this;
        // The Handler binds to the caller's Looper, so execute must run on a thread that has one;
        // results are posted back there.
        Handler handler = new Handler(Looper.myLooper());

        mWorkerThread = new Thread(() -> {
            mBitmapId = params[0];

            Bitmap bitmap = null;
            if (mBitmapLoadingTaskListener != null) {
                bitmap = mBitmapLoadingTaskListener.doInBackground();
            }

            // An interrupt that arrives during doInBackground discards its result, so a superseded
            // load never reaches the view.
            if (mWorkerThread.isInterrupted()) {
                bitmap = null;
            }
            Bitmap finalBitmap = bitmap;

            handler.post(() -> {
                if (mBitmapLoadingTaskListener == null) {
                    return;
                }

                if (mImageViewReference != null && finalBitmap != null) {
                    BitmapLoadingTask bitmapWorkerTask = getBitmapWorkerTask(mImageViewReference.get());

                    // Delivers only if the view's placeholder still points at this task. A view
                    // that has since been given a newer task, or has been collected, yields a
                    // different task or null and is skipped.
                    if (self == bitmapWorkerTask) {
                        mBitmapLoadingTaskListener.onPostExecute(finalBitmap);
                    }
                }
            });
        });

        mWorkerThread.start();
    }

    public Integer getBitmapId() {
        return mBitmapId;
    }
}
