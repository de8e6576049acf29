package de.valvono.datasync;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import de.valvono.singleton.DSLogic;
import de.valvono.utils.DSUiUtils;

import java.util.ArrayList;
import java.util.List;

import org.opencv.core.Mat;

/**
 * Interface between Java and Native code
 */
public class DSCloudSyncDriver {


    private final DSFileStore mFileStore;

    public DSCloudSyncDriver(DSFileStore mFileStore) {
        this.mFileStore = mFileStore;
    }

    /**
     * Import a set of files at once.
     */
    public void acceptImportNative(List<String> localPaths) {
        // The driver itself is passed along with its file store, and a null list throws
        // NullPointerException.
        acceptImportNative(mFileStore.getBaseDir(), localPaths.toArray(new String[0]), mFileStore, this);
    }

    /**
     * Create a thumbnail from a PDF page byte array.
     * <p>
     * Returns an empty Mat if no context is available or the page could not be rendered.
     */
    public Mat getThumbnail(byte[] pdfByteArray) {
        // This starts as an empty Mat, so every failure path still returns a non-null value.
        Mat imageThumbnail = new Mat();
        Context context = DSLogic.getInstance().getCurrentContext();
        if (context != null) {
            Drawable drawable = DSLogic.getInstance().getPdfService().generateDrawableOfPage(context, pdfByteArray);
            // Drawables of any other type are ignored and leave the Mat empty.
            if (drawable instanceof BitmapDrawable) {
                imageThumbnail = DSUiUtils.convertBitmapToMat(((BitmapDrawable) drawable).getBitmap());
            }
        }
        return imageThumbnail;
    }

    /**
     * Read the current items and pass each one with its hashed content to the callback.
     * <p>
     * The hashed contents are freed once reading has finished.
     */
    public void readCurrentItem(DSReadCurrentItemCallback callback) {
        // Each wrapper is collected so that finally frees it even if the native read or the
        // callback throws. After this method returns, getData and getHashString on those wrappers
        // throw IllegalStateException, so callbacks must not keep them.
        List<DSHashedContent> hashedContentList = new ArrayList<>();
        try {
            DSNativeCallback nativeCallback = new DSNativeCallback() {
                @Override
                public void callback(String name, long handle) {
                    DSHashedContent hashedContent = new DSHashedContent(handle);
                    hashedContentList.add(hashedContent);
                    callback.callback(name, hashedContent);
                }
            };
            readCurrentItemsNative(nativeCallback, mFileStore.getBaseDir(), mFileStore);
        } finally {
            for (DSHashedContent hashedContent : hashedContentList) {
                hashedContent.free();
            }
        }
    }

    public void resolveConflicts(List<DSConflictItem> conflictItems, DSFileStore commitFileStore) {
        // mFileStore is passed as the conflict store and commitFileStore as the commit store.
        resolveConflictsNative(conflictItems.toArray(new DSConflictItem[0]), mFileStore, commitFileStore);
    }

    private native void acceptImportNative(String basedir, String[] localPaths, DSFileStore commitStore, DSCloudSyncDriver driver);

    private native void readCurrentItemsNative(DSNativeCallback callback, String basedir, DSFileStore commitStore);

    private native void resolveConflictsNative(DSConflictItem[] conflictItems, DSFileStore conflictStore, DSFileStore commitFileStore);
}
