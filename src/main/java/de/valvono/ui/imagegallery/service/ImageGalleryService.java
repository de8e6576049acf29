package de.valvono.ui.imagegallery.service;

import android.content.Intent;

import androidx.appcompat.widget.Toolbar;

import de.valvono.DSContext;
import de.valvono.ui.imagegallery.listener.ImageProviderListener;
import de.valvono.ui.imagegallery.singleton.ImageGalleryLogic;
import de.valvono.ui.imagegallery.ui.GalleryActivity;
import de.valvono.utils.DSLogUtils;

import app.resource.ids.ColorRes;

import java.util.List;

import org.slf4j.Logger;

/**
 * Single shared holder of gallery configuration, read by the gallery adapters and views. Setters
 * and an init call must come before showImageGallery to take effect.
 */
public class ImageGalleryService {

    private static Logger LOG = DSLogUtils.getLogger(ImageGalleryService.class);
    /**
     * Created eagerly when the class is loaded.
     */
    private static ImageGalleryService mInstance = new ImageGalleryService();
    /**
     * 0 means no background color is applied.
     */
    private int mBackgroundColor = 0;
    private int mThumbnailBackgroundColor = 0;
    private List<String> mImageUrlList;
    private List<String> mThumbnailUrlList;
    private List<String> mDescriptionList;
    private List<? extends ImageProviderListener> mImageProviderList;
    private int mSelectedIndex = 0;
    private boolean mAlignThumbnailBottom = false;
    private int mLargeImageWidth;
    private int mLargeImageHeight;
    private int mThumbnailWidth;
    private int mThumbnailHeight;
    private Toolbar mToolbar = null;

    /**
     * private constructor to prevent instantiation
     */
    private ImageGalleryService() {
        LOG.debug("Image Gallery Service was created.");
    }

    public static ImageGalleryService getInstance() {
        return mInstance;
    }

    /**
     * Loads the default thumbnail background color
     */
    private void initialize() {
        // Needs a current activity. It resets the thumbnail background color to the resource
        // default, so setThumbnailBackgroundColor must be called after any init call.
        mThumbnailBackgroundColor = DSContext.getCurrentActivity().getResources()
                .getColor(ColorRes.thumbnailBackground);
    }

    /**
     * Gets the background color
     *
     * @return Color code where 0 is setBackgroundColor unused
     */
    public int getBackgroundColor() {
        return mBackgroundColor;
    }

    /**
     * The description list is returned only when its size matches the image URL list or the
     * provider list. For example, 3 URLs and 3 descriptions return the list, while 3 URLs, 2
     * descriptions and no providers return null.
     */
    public List<String> getDescriptionList() {
        if (mDescriptionList == null) {
            return null;
        }
        // angebene descriptionliste größe stimmt nicht mit der image liste überein
        if (mImageUrlList == null || mDescriptionList.size() != mImageUrlList.size()) {
            // auch die provider liste passt nicht zur descriptionliste
            if (mImageProviderList == null || mImageProviderList.size() != mDescriptionList.size()) {
                return null;
            }
        }
        return mDescriptionList;
    }

    public int getImageCount() {
        int size;
        // The mode comes from ImageGalleryLogic, which the provider initializers set to false and
        // the URL initializers leave unchanged. A null list counts as 0.
        if (ImageGalleryLogic.getInstance().isUsesUrl()) {
            size = mImageUrlList == null ? 0 : mImageUrlList.size();
        } else {
            size = mImageProviderList == null ? 0 : mImageProviderList.size();
        }
        return size;
    }

    /**
     * Gets the imageProviderList
     *
     * @return A list of ImageProviderListener implementations
     */
    public List<? extends ImageProviderListener> getImageProviderList() {
        return mImageProviderList;
    }

    /**
     * Gets the imageUrlList
     *
     * @return A list of image urls
     */
    public List<String> getImageUrlList() {
        return mImageUrlList;
    }

    /**
     * Gets the large image height
     */
    public int getLargeImageHeight() {
        return mLargeImageHeight;
    }

    /**
     * Gets the large image width
     */
    public int getLargeImageWidth() {
        return mLargeImageWidth;
    }

    /**
     * Gets the selected Index
     */
    public int getSelectedIndex() {
        return mSelectedIndex;
    }

    /**
     * Gets the Thumbnail background color
     */
    public int getThumbnailBackgroundColor() {
        return mThumbnailBackgroundColor;
    }

    /**
     * Gets the thumbnail height
     */
    public int getThumbnailHeight() {
        return mThumbnailHeight;
    }

    /**
     * Gets the thumbnailUrlList
     *
     * @return A list of thumbnail urls, or the image urls if no matching thumbnail list was given
     */
    public List<String> getThumbnailUrlList() {
        // Falls back to the full-size URLs, which may be null, unless a thumbnail list of the same
        // length exists.
        if (mThumbnailUrlList == null || mImageUrlList == null) {
            // Beide Listen müssen übergeben werden
            return mImageUrlList;
        }
        if (mThumbnailUrlList.size() != mImageUrlList.size()) {
            // Beide Listgen müssen dieselbe Länge haben
            return mImageUrlList;
        }
        return mThumbnailUrlList;
    }

    /**
     * Gets the thumbnail width
     */
    public int getThumbnailWidth() {
        return mThumbnailWidth;
    }

    public Toolbar getToolbar() {
        return mToolbar;
    }

    /**
     * Initializes the image gallery
     *
     * @param imageUrlList the list of fullsize images
     * @param thumbnailUrlList thelist of thumbnail images
     * @param descriptionList The list of image descriptions
     */
    public void initImageGallery(List<String> imageUrlList, List<String> thumbnailUrlList,
            List<String> descriptionList) {
        // All three lists must be non-null, because the size log runs after the fields are
        // assigned.
        mDescriptionList = descriptionList;
        mImageUrlList = imageUrlList;
        initialize();
        mThumbnailUrlList = thumbnailUrlList;
        LOG.info("Image Gallery Service was initialized with urlImageList of size: "
                + imageUrlList.size() + ", urlThumbnailList of size: " + thumbnailUrlList.size()
                + " descriptionList of size: " + descriptionList.size());
    }

    /**
     * Initializes the imageGalleryProvider
     *
     * @param provider Initializes a image provider for dynamic gallery data
     */
    public void initImageGalleryWithProvider(List<? extends ImageProviderListener> provider) {
        // Switches to provider mode. The URL lists stay as they were.
        mImageProviderList = provider;
        ImageGalleryLogic.getInstance().setUsesUrl(false);
        initialize();
        // The provider list must be non-null for the size log.
        LOG.info("Image Gallery Service was initialized with imageProviderList of size: "
                + provider.size());
    }

    /**
     * Initializes the imageGalleryProvider
     *
     * @param provider Initializes a image provider for dynamic gallery data
     * @param descriptionList List of String descriptions
     */
    public void initImageGalleryWithProvider(List<? extends ImageProviderListener> provider,
            List<String> descriptionList) {
        // Both lists must be non-null for the size log below.
        mImageProviderList = provider;
        mDescriptionList = descriptionList;
        ImageGalleryLogic.getInstance().setUsesUrl(false);
        initialize();
        LOG.info("Image Gallery Service was initialized with imageProviderList of size: "
                + provider.size() + " descriptionList of size: " + descriptionList.size());
    }

    /**
     * Gets the align Thumbnail to bottom flag
     */
    public boolean isAlignThumbnailBottom() {
        return mAlignThumbnailBottom;
    }

    /**
     * Sets the align Thumbnail to bottom flag
     */
    public void setAlignThumbnailBottom(boolean alignTumbnailBottom) {
        LOG.debug("set alignTumbnailBottom is set to: " + alignTumbnailBottom);
        mAlignThumbnailBottom = alignTumbnailBottom;
    }

    /**
     * Sets the background color
     *
     * @param color Color code where 0 is setBackgroundColor unused
     */
    public void setBackgroundColor(int color) {
        LOG.debug("Background color is set to: " + color);
        mBackgroundColor = color;
    }

    /**
     * Sets the large image height
     *
     * @param height the large image height
     */
    public void setLargeImageHeight(int height) {
        LOG.debug("LargeImage height is set to: " + height);
        mLargeImageHeight = height;
    }

    /**
     * Sets the large image width
     *
     * @param width the large image width
     */
    public void setLargeImageWidth(int width) {
        LOG.debug("LargeImage width is set to: " + width);
        mLargeImageWidth = width;
    }

    /**
     * Sets the Thumbnail background color
     *
     * @param color Color code
     */
    public void setThumbnailBackgroundColor(int color) {
        LOG.debug("ThumbnailBackground color is set to: " + color);
        mThumbnailBackgroundColor = color;
    }

    /**
     * Sets the thumbnail height
     *
     * @param height the thumbnail height
     */
    public void setThumbnailHeight(int height) {
        LOG.debug("Thumbnail height is set to: " + height);
        mThumbnailHeight = height;
    }

    /**
     * Sets the thumbnail width
     *
     * @param width the thumbnail width
     */
    public void setThumbnailWidth(int width) {
        LOG.debug("Thumbnail width is set to: " + width);
        mThumbnailWidth = width;
    }

    /**
     * sets the toolbar
     */
    public void setToolbar(Toolbar toolbar) {
        LOG.debug("Toolbar was set.");
        mToolbar = toolbar;
    }

    /**
     * Starts the image gallery
     */
    public void showImageGallery() {
        LOG.info("Launch image gallery");
        // Needs a current activity. NEW_TASK is added to the launch intent.
        Intent intent = new Intent(DSContext.getCurrentActivity(), GalleryActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        DSContext.getCurrentActivity().startActivity(intent);
    }

    /**
     * Starts the image gallery
     *
     * @param selectedIndex the index of the image shown first
     */
    public void showImageGallery(int selectedIndex) {
        LOG.info("Launch image gallery with selected image index: " + selectedIndex);
        // Stored before launch so the gallery opens at this index. It stays in effect for later
        // launches without an index.
        mSelectedIndex = selectedIndex;
        showImageGallery();
    }

    /**
     * Initializes the image gallery
     *
     * @param imageUrlList the list of fullsize images
     * @param thumbnailUrlList thelist of thumbnail images
     */
    public void initImageGallery(List<String> imageUrlList, List<String> thumbnailUrlList) {
        // Both lists must be non-null for the size log. The description list is left as it was.
        mImageUrlList = imageUrlList;
        mThumbnailUrlList = thumbnailUrlList;
        initialize();
        LOG.info("Image Gallery Service was initialized with urlImageList of size: "
                + imageUrlList.size() + ", urlThumbnailList of size: " + thumbnailUrlList.size());
    }

    /**
     * Initializes the image gallery
     *
     * @param imageUrlList the list of fullsize images
     */
    public void initImageGallery(List<String> imageUrlList) {
        // The thumbnail and description lists keep any earlier values. With a thumbnail list of a
        // different length, getThumbnailUrlList falls back to these URLs.
        mImageUrlList = imageUrlList;
        initialize();
        LOG.info("Image Gallery Service was initialized with urlImageList of size: "
                + imageUrlList.size());
    }

}
