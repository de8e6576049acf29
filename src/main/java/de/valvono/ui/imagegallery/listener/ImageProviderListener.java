/*
 * Supplies one image both as a thumbnail and as a full-screen bitmap.
 */
package de.valvono.ui.imagegallery.listener;

import android.graphics.Bitmap;

public interface ImageProviderListener {

    Bitmap ImageGalleryGetThumbnailImage();

    Bitmap ImageGalleryGetFullscreenImage();
}
