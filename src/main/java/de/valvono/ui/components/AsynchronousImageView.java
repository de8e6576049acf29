package de.valvono.ui.components;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.google.common.base.Strings;

import de.valvono.listener.RunnableListener;
import de.valvono.provider.image.DSImageProviderListener;
import de.valvono.singleton.ImageLoaderCache;
import de.valvono.utils.DSLogUtils;
import de.valvono.utils.DSThreadHelper;

import app.resource.ids.LayoutIds;
import app.resource.ids.ViewIds;

import org.slf4j.Logger;

/**
 * AsynchronousImageView makes it easy to load asynchronous
 * images from a given url.
 * A simple call to {@link #loadUrl(String)} will perform the
 * loading and not block the UI.
 * <p/>
 * Using {@link #loadUrl(String)} will load a new image into
 * the view therefore provide multiple calls when use is intended
 * in a ListView, for example.
 */
public class AsynchronousImageView extends RelativeLayout implements DSImageProviderListener {

    /**
     * The logger
     */
    protected static final Logger LOG = DSLogUtils.getLogger(AsynchronousImageView.class);

    /**
     * ImageView will show the image
     */
    public ImageView mImageView;

    /**
     * Url of the image
     */
    public String mUrl;

    public AsynchronousImageView(Context context) {
        super(context);
        init(context);
    }

    public AsynchronousImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public AsynchronousImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    /*
     * Initializes state
     */
    private void init(Context context) {
        // View setup
        setupUi(context);
    }

    /*
     * View
     */
    private void setupUi(Context context) {
        LayoutInflater inflater = LayoutInflater.from(context);
        View root = inflater.inflate(LayoutIds.asyncImageLayout, this);

        mImageView = (ImageView) root.findViewById(ViewIds.imageView);
    }

    /**
     * Hides this {@link AsynchronousImageView} completely
     * if no drawable is shown by the image view.
     * If a drawable is already shown, nothing changes.
     */
    private void showError() {
        // Hides the view only when nothing is displayed, so an image that is already loaded stays
        // visible after a later failure. The hide is posted to the main thread because download
        // callbacks may arrive on other threads.
        if (mImageView.getDrawable() == null) {
            DSThreadHelper.runInMainThread(new RunnableListener() {
                @Override
                public void startRunInThread() {
                    setVisibility(GONE);
                }
            });
        }
    }

    /*
     * DSImageProvider
     */

    /*
     * (non-Javadoc)
     * @see de.valvono.provider.image.DSImageProviderListener#didFinishImageDownloadSuccess(byte[], java.lang.String)
     */
    public void didFinishImageDownloadSuccess(final byte[] imageData, String url) {

        // Store image result in cache
        if (imageData != null) {
            // Data is cached under the callback url even when this view has moved on to another
            // url.
            ImageLoaderCache.getInstance().storeImageResult(url, imageData);
        }

        // The same instance of AsynchronousImageView may have received a new
        // url in the meantime, so only the image of the current url is shown
        // Note, if image data is null, showError will be invoked
        if (mUrl != null && url.endsWith(mUrl) && imageData != null) {
            // Decoding runs on the calling thread; only setting the bitmap is posted to the main
            // thread.
            final Bitmap bitmap = BitmapFactory.decodeByteArray(imageData,
                    0,
                    imageData.length);
            // Update UI
            DSThreadHelper.runInMainThread(new RunnableListener() {

                @Override
                public void startRunInThread() {
                    setVisibility(View.VISIBLE);
                    mImageView.setVisibility(View.VISIBLE);
                    mImageView.setImageBitmap(bitmap);
                }
            });
        }

        // If not able to get an image result, ensure UI does not block
        if (imageData == null && mUrl != null && url.endsWith(mUrl)) {
            showError();
        }
    }

    /*
     * (non-Javadoc)
     * @see de.valvono.provider.image.DSImageProviderListener#didFinishImageDownloadWithError(java.lang.String)
     */
    public void didFinishImageDownloadWithError(String url) {
        // The same instance of AsynchronousImageView may have received a new
        // url in the meantime, so only errors of the current url are handled
        if (mUrl != null && url.endsWith(mUrl)) {
            showError();
        }
    }

    /**
     * Loads an image from the corresponding url.
     * Use this method in case the {@link AsynchronousImageView} is
     * not used inside a ListView to avoid unwanted results.
     *
     * @param url the url to load the image from
     */
    public void loadUrl(String url) {
        // A null or empty url clears mUrl and the shown image and starts no load.
        if (Strings.isNullOrEmpty(url)) {
            mUrl = null;
            mImageView.setImageDrawable(null);
            showError();
            return;
        }

        // Set url
        mUrl = url;

        // Load image
        ImageLoaderCache.getInstance().loadImage(mUrl, this);
    }
}
