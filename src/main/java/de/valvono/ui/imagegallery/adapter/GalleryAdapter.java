/*
 * Supplies thumbnail views for a gallery list, taking images either from URL strings or from
 * ImageProviderListener objects. The mode is fixed at construction by whether a URL list was
 * passed. getView reuses or inflates an item layout, then sizes the thumbnail, its container and
 * the selection frame from the ImageGalleryService singleton's thumbnail dimensions and the margin
 * resources. It applies the service's background color, then loads the image either through the
 * universal ImageLoader or from the provider's bitmap.
 */
package de.valvono.ui.imagegallery.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.nostra13.universalimageloader.core.ImageLoader;

import de.valvono.ui.imagegallery.listener.ImageProviderListener;
import de.valvono.ui.imagegallery.service.ImageGalleryService;
import de.valvono.ui.imagegallery.ui.GalleryImageView;

import app.resource.ids.DimenRes;
import app.resource.ids.DrawableRes;
import external.sdk.app.ui.res.generated.ids.ViewIds;
import app.resource.ids.LayoutIds;

import java.util.List;

public class GalleryAdapter extends BaseAdapter {

    private List<? extends ImageProviderListener> mImageProviderList;
    private List<String> mImageList;
    private Context mContext;
    private boolean mUsesUrl;
    /**
     * The shared ImageLoader instance; URL thumbnails are handed to it to display.
     */
    protected ImageLoader mImageLoader = ImageLoader.getInstance();

    public GalleryAdapter(List<String> imageList, List<? extends ImageProviderListener> imageProviderList, Context context) {
        mImageList = imageList;
        mImageProviderList = imageProviderList;
        mContext = context;
        // Passing a non-null URL list selects URL mode, and the provider list is then ignored,
        // even if it is also given.
        mUsesUrl = mImageList != null;
    }

    /**
     * Uses the URL list size in URL mode, otherwise the provider list size, and returns 0 when the
     * provider list is null.
     */
    @Override
    public int getCount() {
        if (mUsesUrl && mImageList != null) {
            return mImageList.size();
        }

        if (mImageProviderList != null) {
            return mImageProviderList.size();
        } else {
            return 0;
        }
    }

    /**
     * Returns the URL string or the provider object at the position, depending on the mode.
     */
    @Override
    public Object getItem(int position) {
        if (mUsesUrl) {
            return mImageList.get(position);
        } else {
            return mImageProviderList.get(position);
        }
    }

    /**
     * The position doubles as the item id, so ids are stable only while the list does not change.
     */
    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // A recycled row already holds the inflated layout; only a null row is inflated.
        if (convertView == null) {
            LayoutInflater infalInflater = (LayoutInflater) mContext
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = infalInflater.inflate(LayoutIds.galleryItem, null);
        }
        final GalleryImageView imageGalleryView = (GalleryImageView) convertView
                .findViewById(ViewIds.galleryImage);
        final View selectionView = convertView.findViewById(ViewIds.gallerySelection);
        final RelativeLayout imageContainer = (RelativeLayout) convertView
                .findViewById(ViewIds.galleryImageContainer);
        // Keeps the container in a final local so the touch listener below can click it.
        final View currentBackgroundView = imageContainer;

        // The image view gets exactly the configured thumbnail size, with the horizontal and
        // vertical margin resources on each side.
        LinearLayout.LayoutParams giParams = new LinearLayout.LayoutParams(ImageGalleryService
                .getInstance().getThumbnailWidth(), ImageGalleryService.getInstance()
                .getThumbnailHeight());
        giParams.setMargins(mContext.getResources().getDimensionPixelOffset(DimenRes.thumbnailMarginHorizontal), mContext.getResources()
                        .getDimensionPixelOffset(DimenRes.thumbnailMarginVertical),
                mContext.getResources().getDimensionPixelOffset(DimenRes.thumbnailMarginHorizontal),
                mContext.getResources().getDimensionPixelOffset(DimenRes.thumbnailMarginVertical));
        imageGalleryView.doInitialise(ImageGalleryService.getInstance().getThumbnailWidth(),
                ImageGalleryService.getInstance().getThumbnailHeight());
        imageGalleryView.setLayoutParams(giParams);
        imageGalleryView.getImageView().setScaleType(ImageView.ScaleType.CENTER_CROP);

        // Each touch event clicks the container and then the image view. Returning false leaves
        // the event unconsumed by this listener.
        imageGalleryView.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                currentBackgroundView.callOnClick();
                v.performClick();
                return false;
            }
        });

        // The container encloses the thumbnail plus both margins. For example, a width of 100 px
        // with a 6 px horizontal margin gives 100 + 6 * 2 = 112 px.
        RelativeLayout.LayoutParams rlParams = new RelativeLayout.LayoutParams(ImageGalleryService
                .getInstance().getThumbnailWidth()
                + mContext.getResources().getDimensionPixelOffset(DimenRes.thumbnailMarginHorizontal) * 2,
                ImageGalleryService.getInstance().getThumbnailHeight()
                        + mContext.getResources().getDimensionPixelOffset(DimenRes.thumbnailMarginVertical) * 2);
        imageContainer.setLayoutParams(rlParams);

        // The selection frame is the thumbnail plus twice the selection padding and sits centered
        // in the container; -1 is RelativeLayout.TRUE for the rule.
        RelativeLayout.LayoutParams rlpSelection = new RelativeLayout.LayoutParams(ImageGalleryService
                .getInstance().getThumbnailWidth()
                + mContext.getResources().getDimensionPixelOffset(DimenRes.selectionPadding) * 2,
                ImageGalleryService.getInstance().getThumbnailHeight()
                        + mContext.getResources().getDimensionPixelOffset(DimenRes.selectionPadding) * 2);
        rlpSelection.addRule(RelativeLayout.CENTER_IN_PARENT, -1);
        selectionView.setLayoutParams(rlpSelection);

        // A background color of 0 means none was configured, so the layout's own backgrounds stay
        // in place.
        if (ImageGalleryService.getInstance().getBackgroundColor() != 0) {
            imageGalleryView.setBackgroundColor(ImageGalleryService.getInstance()
                    .getBackgroundColor());
            convertView.setBackgroundColor(ImageGalleryService.getInstance().getBackgroundColor());
            selectionView.setBackgroundColor(ImageGalleryService.getInstance().getBackgroundColor());
        }
        selectionView.setBackground(mContext.getResources().getDrawable(
                DrawableRes.selectionBackground));
        // Recycled rows may carry an earlier selection, so every bound row starts unselected.
        selectionView.setSelected(false);

        // URL mode loads the image through ImageLoader. Provider mode sets the provider's
        // thumbnail bitmap directly.
        if (mUsesUrl) {
            mImageLoader.displayImage(mImageList.get(position), imageGalleryView.getImageView());
        } else {
            imageGalleryView.getImageView().setImageBitmap(mImageProviderList.get(position).ImageGalleryGetThumbnailImage());
        }
        return convertView;
    }
}
