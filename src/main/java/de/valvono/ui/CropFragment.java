/*
 * Shows a captured image in an ImageView with a four-point crop rectangle drawn over it, and hands
 * cropping to a crop image provider that reports back through the listener methods. The provider
 * is built in onCreate with this fragment as its delegate. onResume resets the selection, draws
 * the captured Mat into the ImageView and registers a one-shot global layout listener. Once the
 * ImageView has been laid out, that listener records its measured size and passes it to both the
 * rectangle view and the provider, so points are placed only after the real size is known. Saving
 * shows a progress dialog and asks the provider to crop, and completion arrives in
 * cropImageProviderDidCompleteCrop.
 */
package de.valvono.ui;

import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.WindowInsets;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import androidx.core.view.ViewCompat;

import de.valvono.app.DSBaseFragment;
import de.valvono.provider.cropImage.DSCropImageProvider;
import de.valvono.provider.cropImage.DSCropImageProviderBuilder;
import de.valvono.provider.cropImage.DSCropImageProviderListener;
import de.valvono.singleton.DSLogic;
import de.valvono.singleton.DSWorkflow;
import de.valvono.ui.components.CropRectangleView;
import de.valvono.ui.components.circularProgressViewDialog.CircularProgressDialogHelper;
import de.valvono.ui.objects.Point;
import de.valvono.utils.DSAssetHelper;
import de.valvono.utils.DSToolbarHelper;
import de.valvono.utils.DSUiUtils;

import app.resource.ids.Ids;
import app.resource.ids.LayoutIds;
import app.resource.ids.MenuIds;
import app.resource.ids.StringRes;

import org.opencv.core.Mat;

public class CropFragment extends DSBaseFragment implements DSCropImageProviderListener {
    /**
     * Count of corner points a usable crop selection must have; onCropPointsChanged resets the
     * rectangle view when the provider returns any other count.
     */
    public static final int NUMBER_OF_POINTS = 4;

    /**
     * Measured size of the captured ImageView in pixels, filled in by the layout listener; both
     * stay 0 until the first layout pass, so a setCropSize call made before then receives 0 x 0.
     */
    public int mImageViewWidth = 0;
    public int mImageViewHeight = 0;
    public CropRectangleView mCropRectangleView;

    /**
     * A single listener instance is kept so the same object that is added can remove itself inside
     * onGlobalLayout.
     */
    public CropFragmentLayoutListener mCropFragmentLayoutListener = new CropFragmentLayoutListener();

    public DSCropImageProvider mCropImageProvider;
    /**
     * Image fetched from the provider on each resume and drawn into mCapturedImageView.
     */
    public Mat mCapturedImageMat;
    public ImageView mCapturedImageView;

    @Override
    public void onConfigurationChanged(@NonNull Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // A configuration change such as rotation can change the ImageView's size, so the listener
        // is added again to re-measure and re-place the crop points after the next layout.
        mCapturedImageView.getViewTreeObserver().addOnGlobalLayoutListener(mCropFragmentLayoutListener);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The provider must exist before viewLoaded is called here and before onResume uses it.
        initProvider();
        setHasOptionsMenu(true);
        mCropImageProvider.viewLoaded();
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(MenuIds.crop, menu);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View fragmentView = inflater.inflate(LayoutIds.fragmentCrop, container, false);
        // On Android 10 (API 29) and later, pads the left and right edges by the system gesture
        // insets and sets vertical padding to 0, keeping the content out of the edge areas where
        // system gestures take precedence. The insets are returned unconsumed.
        fragmentView.setOnApplyWindowInsetsListener(new View.OnApplyWindowInsetsListener() {
            @Override
            public WindowInsets onApplyWindowInsets(View view, WindowInsets insets) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                    fragmentView.setPadding(insets.getSystemGestureInsets().left, 0,
                            insets.getSystemGestureInsets().right, 0);
                }
                return insets;
            }
        });
        mCapturedImageView = (ImageView) fragmentView.findViewById(Ids.capturedImageView);
        mCropRectangleView = (CropRectangleView) fragmentView.findViewById(Ids.cropRectangleView);
        return fragmentView;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int itemId = item.getItemId();
        // Save starts the crop. Undo is handled only once the rectangle view exists, and it calls
        // viewLoaded again before undoCropSelection. The method returns true for every item, so
        // the selection is reported as consumed.
        if (itemId == Ids.actionSaveCrop) {
            onSaveCroppedImage();
        } else if (itemId == Ids.actionUndoCrop && mCropRectangleView != null) {
            mCropImageProvider.viewLoaded();
            mCropImageProvider.undoCropSelection();
        }
        return true;
    }

    @Override
    public void onPause() {
        super.onPause();
        // Passes the ImageView's bitmap to the recycle helper when the fragment pauses; onResume
        // applies the Mat to the ImageView again.
        DSUiUtils.recycleImageViewBitmap(mCapturedImageView);
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);

        MenuItem menuItem = menu.findItem(Ids.actionSaveCrop);
        // Both the save and undo items get the toolbar tint.
        DSToolbarHelper.getInstance().setTintColorForMenuItem(menuItem);

        menuItem = menu.findItem(Ids.actionUndoCrop);
        DSToolbarHelper.getInstance().setTintColorForMenuItem(menuItem);
    }

    @Override
    public void onResume() {
        super.onResume();
        mCropImageProvider.viewAppeared();
        setupToolbarTitle();
        showHomeButton();
        // Clears any earlier selection on every resume, before the image and points are set up
        // again.
        mCropImageProvider.undoCropSelection();
        mCapturedImageMat = mCropImageProvider.capturedImage();
        DSUiUtils.applyMatImageToImageView(mCapturedImageMat, mCapturedImageView);
        mCapturedImageView.setAdjustViewBounds(true);
        // Width and height are valid only after layout, so measuring and point setup wait for the
        // next global layout pass instead of reading the view size here.
        mCapturedImageView.getViewTreeObserver().addOnGlobalLayoutListener(mCropFragmentLayoutListener);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Requests an insets dispatch so the listener set in onCreateView runs and applies its
        // padding.
        ViewCompat.requestApplyInsets(view);
    }

    /**
     * This method adjust the crop size and setups up the points --even more importantly which points will be drawn on the screen.
     */
    private void adjustViewsForImageView() {
        // setCropSize comes before currentPoints, so the points are read after the provider
        // already holds the new size.
        mCropRectangleView.setFrame(mImageViewWidth, mImageViewHeight);
        mCropImageProvider.setCropSize(mImageViewWidth, mImageViewHeight);
        Point[] currentPoints = mCropImageProvider.currentPoints();
        mCropRectangleView.setPoints(currentPoints);
    }

    private void initProvider() {
        DSCropImageProviderBuilder builder = new DSCropImageProviderBuilder();
        // Registers this fragment as the delegate, so the provider's callbacks arrive at
        // cropImageProviderDidCompleteCrop and cropImageProviderShouldShowCropPoints.
        builder.withProviderDelegate(this);
        mCropImageProvider = builder.createProvider();
    }

    private void onCropCompleted() {
        // Hands control to the workflow once the provider reports the finished crop; the cropped
        // Mat passed to the callback is not used here.
        DSWorkflow.getInstance().onSaveCroppedImage();
        LOG.info("did complete cropping");
    }

    private void onCropPointsChanged() {
        LOG.info("crop points changed");
        Point[] points = mCropImageProvider.currentPoints();
        // Only a full set of four points is drawn. For example, an empty array from the provider
        // goes to reset on the rectangle view.
        if (NUMBER_OF_POINTS == points.length) {
            mCropRectangleView.setPoints(points);
        } else {
            mCropRectangleView.reset();
        }
    }

    private void onSaveCroppedImage() {
        LOG.info("will save cropped image");
        CircularProgressDialogHelper.showProgressSpinnerDialog(DSAssetHelper.getString(StringRes.cropProgressTitle), DSAssetHelper.getString(StringRes.cropProgressMessage));
        LOG.info("starting cropping on background thread");
        // Sends the size from the most recent layout pass again right before cropping, so the crop
        // uses the current ImageView dimensions.
        mCropImageProvider.setCropSize(mImageViewWidth, mImageViewHeight);
        mCropImageProvider.doCropCapturedImage();
    }

    private void setupToolbarTitle() {
        DSToolbarHelper.getInstance().setCurrentToolbarTitle(DSAssetHelper.getString(StringRes.cropToolbarTitle));
    }

    private void showHomeButton() {
        DSLogic.getInstance().getCurrentActivity().showHomeButton();
    }

    @Override
    public boolean isAllowedToGoBack() {
        // Back navigation is permitted from this screen in every state.
        return true;
    }

    @Override
    public void cropImageProviderDidCompleteCrop(Mat croppedImage) {
        onCropCompleted();
    }

    @Override
    public void cropImageProviderShouldShowCropPoints() {
        onCropPointsChanged();
    }

    /**
     * One-shot listener: on the next global layout it measures the ImageView, sets the crop frame
     * and points, and then removes itself so it does not run on every later layout pass. onResume
     * and onConfigurationChanged add it again when a new measurement is needed.
     */
    private class CropFragmentLayoutListener implements ViewTreeObserver.OnGlobalLayoutListener {

        @Override
        public void onGlobalLayout() {
            mImageViewWidth = mCapturedImageView.getWidth();
            mImageViewHeight = mCapturedImageView.getHeight();

            System.out.println("crop image view height is = " + mImageViewHeight + ", width is = " + mImageViewWidth);

            mCropRectangleView.setFrame(mImageViewWidth, mImageViewHeight);

            adjustViewsForImageView();

            mCapturedImageView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
        }
    }
}
