package de.valvono.utils;

import android.graphics.Bitmap;

import org.opencv.core.CvType;
import org.opencv.core.Mat;
import org.opencv.core.Size;

/**
 * An image handed around under the OpenCV type but held as an android.graphics Bitmap, so the
 * scan works without the OpenCV native library. Only the members below are backed; it has no
 * native matrix behind it.
 */
public class DSBitmapMat extends Mat {
    /**
     * Marks the missing native matrix; Mat refuses an address of 0.
     */
    private static final long NO_NATIVE_MATRIX = -1L;

    private Bitmap mBitmap;

    public DSBitmapMat(Bitmap bitmap) {
        super(NO_NATIVE_MATRIX);
        mBitmap = bitmap;
    }

    public Bitmap getBitmap() {
        return mBitmap;
    }

    @Override
    public int cols() {
        return mBitmap == null ? 0 : mBitmap.getWidth();
    }

    @Override
    public int rows() {
        return mBitmap == null ? 0 : mBitmap.getHeight();
    }

    @Override
    public int width() {
        return cols();
    }

    @Override
    public int height() {
        return rows();
    }

    @Override
    public boolean empty() {
        return mBitmap == null || mBitmap.isRecycled() || cols() == 0 || rows() == 0;
    }

    @Override
    public int channels() {
        return 4;
    }

    @Override
    public int type() {
        return CvType.CV_8UC4;
    }

    @Override
    public long total() {
        return (long) cols() * rows();
    }

    @Override
    public Size size() {
        return new Size(cols(), rows());
    }

    @Override
    public Mat clone() {
        return new DSBitmapMat(mBitmap == null ? null : mBitmap.copy(Bitmap.Config.ARGB_8888, false));
    }

    @Override
    public void release() {
        mBitmap = null;
    }

    @Override
    public String toString() {
        return "DSBitmapMat [" + rows() + "*" + cols() + "]";
    }

    @Override
    protected void finalize() {
        // no native matrix to free
    }
}
