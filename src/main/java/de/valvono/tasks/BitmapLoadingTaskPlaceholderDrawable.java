package de.valvono.tasks;

import android.graphics.drawable.ColorDrawable;

import java.lang.ref.WeakReference;

/**
 * Stands in an ImageView while its bitmap loads and remembers which task loads it, so a view that
 * is reused can tell whether its running task still fits.
 */
public class BitmapLoadingTaskPlaceholderDrawable extends ColorDrawable {
    private final WeakReference<BitmapLoadingTask> mBitmapLoadingTaskReference;

    public BitmapLoadingTaskPlaceholderDrawable(int color, BitmapLoadingTask bitmapLoadingTask) {
        super(color);
        mBitmapLoadingTaskReference = new WeakReference<>(bitmapLoadingTask);
    }

    public BitmapLoadingTask getBitmapLoadingTask() {
        return mBitmapLoadingTaskReference.get();
    }
}
