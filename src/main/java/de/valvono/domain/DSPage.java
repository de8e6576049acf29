/*
 * Holds one page's id, owning document id, position and JPEG file, and decodes that file when
 * asked. Every image getter goes through loadBitmap, which decodes the full image or samples it
 * down by a power of two for the two thumbnail sizes. loadThumbnailAsyncForImageView runs that
 * decode on a background thread and hands the bitmap to the main thread. Sort order is the only
 * field that changes; the document store sets it when pages are added, removed or reordered.
 */
package de.valvono.domain;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.widget.ImageView;

import de.valvono.listener.RunnableListener;
import de.valvono.utils.DSBitmapMat;
import de.valvono.utils.DSThreadHelper;

import java.io.File;

import org.opencv.core.Mat;

/**
 * One page of a document, its image kept as a JPEG file of the document store.
 */
public class DSPage implements IDocumentPage {

    /**
     * The max side is only a lower bound for sampling, not an exact target; 0 turns sampling off.
     */
    public enum PageImageSize {
        PAGE_IMAGE_THUMB_SMALL(160),
        PAGE_IMAGE_THUMB_LARGE(480),
        PAGE_IMAGE_FULL(0);

        private final int mMaxSide;

        PageImageSize(int maxSide) {
            mMaxSide = maxSide;
        }

        /**
         * The longest side in pixels, 0 for the full image.
         */
        public int getMaxSide() {
            return mMaxSide;
        }
    }

    /**
     * Unique across the whole store, not just within one document.
     */
    private final int mId;
    private final int mDocumentId;
    private int mSortOrder;
    private final File mImageFile;

    public DSPage(int id, int documentId, int sortOrder, File imageFile) {
        mId = id;
        mDocumentId = documentId;
        mSortOrder = sortOrder;
        mImageFile = imageFile;
    }

    @Override
    public int getId() {
        return mId;
    }

    public int getDocumentId() {
        return mDocumentId;
    }

    /**
     * 0 for the first page.
     */
    public int getSortOrder() {
        return mSortOrder;
    }

    public void setSortOrder(int sortOrder) {
        mSortOrder = sortOrder;
    }

    public File getImageFile() {
        return mImageFile;
    }

    @Override
    public boolean isPdfFile() {
        return false;
    }

    /**
     * The page image at full size, null if its file cannot be read.
     */
    public Mat getImage() {
        // Wraps the decoded bitmap at full resolution, so a large photo costs its full pixel
        // memory.
        Bitmap bitmap = loadBitmap(PageImageSize.PAGE_IMAGE_FULL);
        return bitmap == null ? null : new DSBitmapMat(bitmap);
    }

    /**
     * Returns null when there is no file; for the thumbnail sizes the image's bounds are read
     * first, then the image is decoded once at the chosen sample size.
     */
    public Bitmap loadBitmap(PageImageSize size) {
        if (mImageFile == null || !mImageFile.exists()) {
            return null;
        }
        BitmapFactory.Options options = new BitmapFactory.Options();
        if (size.getMaxSide() > 0) {
            BitmapFactory.Options bounds = new BitmapFactory.Options();
            bounds.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(mImageFile.getAbsolutePath(), bounds);
            int longestSide = Math.max(bounds.outWidth, bounds.outHeight);
            int sampleSize = 1;
            // The sample size doubles while the halved image would still reach the max side. For a
            // 4000×3000 image and 480: 4000/2, 4000/4 and 4000/8=500 are all at least 480, and
            // 4000/16=250 is not, so the sample size is 8 and the result is about 500×375.
            while (longestSide / (sampleSize * 2) >= size.getMaxSide()) {
                sampleSize *= 2;
            }
            options.inSampleSize = sampleSize;
        }
        return BitmapFactory.decodeFile(mImageFile.getAbsolutePath(), options);
    }

    /**
     * Decodes the thumbnail on a worker thread and sets it on the view, unless the view has been
     * given another page meanwhile.
     */
    public void loadThumbnailAsyncForImageView(final ImageView imageView) {
        if (imageView == null) {
            return;
        }
        // The file is the tag, so a recycled view that has been given another page drops this
        // result.
        imageView.setTag(mImageFile);
        DSThreadHelper.runInBackgroundThread(new RunnableListener() {
            @Override
            public void startRunInThread() {
                final Bitmap bitmap = loadBitmap(PageImageSize.PAGE_IMAGE_THUMB_LARGE);
                DSThreadHelper.runInMainThread(new RunnableListener() {
                    @Override
                    public void startRunInThread() {
                        // Runs on the main thread; the tag check also skips the set when the
                        // decode failed.
                        if (bitmap != null && mImageFile.equals(imageView.getTag())) {
                            imageView.setImageBitmap(bitmap);
                        }
                    }
                });
            }
        });
    }

    @Override
    public Bitmap ImageGalleryGetThumbnailImage() {
        return loadBitmap(PageImageSize.PAGE_IMAGE_THUMB_SMALL);
    }

    @Override
    public Bitmap ImageGalleryGetFullscreenImage() {
        return loadBitmap(PageImageSize.PAGE_IMAGE_FULL);
    }
}
