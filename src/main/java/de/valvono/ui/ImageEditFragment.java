/*
 * Shows the current scanned image for review and lets the user crop it, rotate it by quarter
 * turns, save it as a page, retake it, or cancel the whole document. onCreate builds the scanned
 * image provider and the document provider, registering this fragment as the document provider's
 * delegate. onCreateView wires the footer buttons, floating buttons and tutorial pager. onResume
 * fetches the current document and loads its image in a background task, and onPause releases the
 * bitmap. Saving calls createPage on a background thread behind a spinner, and the provider
 * reports back through the two documentProviderDidAddImageToPage callbacks. Rotation first
 * animates the view, then asks the scanned image provider to rotate the stored image.
 */
package de.valvono.ui;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.PropertyValuesHolder;
import android.animation.ValueAnimator;
import android.content.DialogInterface;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;

import androidx.viewpager.widget.ViewPager;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.viewpagerindicator.CirclePageIndicator;

import de.valvono.DSConfigurationUtils;
import de.valvono.DSContext;
import de.valvono.app.DSBaseActivity;
import de.valvono.app.DSBaseFragment;
import de.valvono.domain.DSDocument;
import de.valvono.domain.DSPage;
import de.valvono.listener.RunnableListener;
import de.valvono.provider.document.DSDocumentProvider;
import de.valvono.provider.document.DSDocumentProviderBuilder;
import de.valvono.provider.document.DSDocumentProviderListener;
import de.valvono.provider.scannedImage.DSScannedImageProvider;
import de.valvono.provider.scannedImage.DSScannedImageProviderBuilder;
import de.valvono.provider.tutorial.DSTutorialProvider;
import de.valvono.services.DSScanService;
import de.valvono.singleton.DSLogic;
import de.valvono.singleton.DSWorkflow;
import de.valvono.tasks.BitmapLoadingTask;
import de.valvono.tasks.BitmapLoadingTaskListener;
import de.valvono.tasks.BitmapLoadingTaskPlaceholderDrawable;
import de.valvono.ui.components.Footer;
import de.valvono.ui.components.FooterButton;
import de.valvono.ui.components.circularProgressViewDialog.CircularProgressDialogHelper;
import de.valvono.ui.imagegallery.ui.GalleryImageView;
import de.valvono.ui.webview.CustomWebViewUrlListener;
import de.valvono.ui.webview.WebViewPagerAdapter;
import de.valvono.utils.DSAlertHelper;
import de.valvono.utils.DSAssetHelper;
import de.valvono.utils.DSSharedPreferencesUtil;
import de.valvono.utils.DSThreadHelper;
import de.valvono.utils.DSToolbarHelper;
import de.valvono.utils.DSUiUtils;

import app.resource.ids.AnimRes;
import app.resource.ids.DrawableRes;
import app.resource.ids.LayoutIds;
import app.resource.ids.MenuIds;
import app.resource.ids.StringRes;
import app.resource.ids.ViewIds;

import java.lang.ref.WeakReference;

import org.opencv.core.Mat;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ImageEditFragment extends DSBaseFragment implements DSDocumentProviderListener, CustomWebViewUrlListener {
    private static final float ROTATION_ANGLE = 90.0f;
    private static final long ANIMATION_DURATION = 500;
    private static final Logger LOG = LoggerFactory.getLogger(ImageEditFragment.class);
    private static final String PROPERTY_NAME_SCALE_FACTOR = "scaleFactor";
    private static final String PROPERTY_NAME_ANGLE = "angle";
    public DSDocument mDocument;
    public FloatingActionButton mSavePageButton;
    public FloatingActionButton mRedoButton;
    public FooterButton mCropButton;
    public FooterButton mRotateButton;
    /**
     * Filled by the background loader in loadCurrentImage with the provider's current image; it
     * stays null when the provider has none.
     */
    public Mat mCapturedImageMat;
    public Footer mFooterLayout;
    /**
     * Set on a rotate tap and cleared only in onAnimationEnd, so taps made while an animation runs
     * are ignored.
     */
    public boolean mIsRotating = false;
    public DSDocumentProvider mDocumentProvider;
    public DSScannedImageProvider mScannedImageProvider;
    public GalleryImageView mCapturedImageGalleryView;
    /**
     * 0 means "not computed yet": onPostExecute resets it to 0 for every freshly loaded bitmap,
     * and the next rotate tap computes it. After each rotation it holds the reciprocal of the
     * factor just applied.
     */
    private float mScaleFactor;
    private View mImageEditTutorialView;
    /**
     * Lets the tutorial appear at most once until back, a successful save or a confirmed redo sets
     * it to true again.
     */
    private boolean mShouldShowTutorial = true;
    private ViewPager mWebViewPager;
    private WebViewPagerAdapter mTutorialWebViewAdapter;
    private View fragmentView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The providers are created here, before onCreateView and onResume use them, and both are
        // told the view has loaded.
        LOG.debug("Create ImageEditFragment");
        super.onCreate(savedInstanceState);
        initializeProvider();
        setHasOptionsMenu(true);
        mDocumentProvider.viewLoaded();
        mScannedImageProvider.viewLoaded();
    }

    @Override
    public boolean handleUrlLoading(String url) {
        // Every URL hides the tutorial, but only the hide URL carrying hideforever=1 also starts
        // the tutorial timer and turns the stored preference off. True is returned for every URL.
        if (url.startsWith("sc://tutorial-scanned-hide") && url.contains("?hideforever=1")) {
            DSSharedPreferencesUtil.showCapturingTutorialTimer.start();
            DSSharedPreferencesUtil.shouldShowCaptureTutorial.set(false);
        }
        mImageEditTutorialView.setVisibility(View.GONE);
        return true;
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Reloads through loadCurrentImage, which also resets the gallery view and the cached
        // scale factor when a bitmap arrives.
        loadCurrentImage();
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(MenuIds.menu_image_edit, menu);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        fragmentView = inflater.inflate(LayoutIds.fragment_image_edit, container, false);

        mFooterLayout = fragmentView.findViewById(ViewIds.footer_layout);
        mCapturedImageGalleryView = fragmentView.findViewById(ViewIds.captured_image_gallery_view);
        mImageEditTutorialView = fragmentView.findViewById(ViewIds.image_edit_tutorial_view);
        mWebViewPager = fragmentView.findViewById(ViewIds.tutorial_web_view_pager);

        setupTutorialView();

        // An empty title string gives an icon-only button. Otherwise title and icon are both
        // shown; the rotate button below follows the same rule.
        if (DSAssetHelper.getString(StringRes.crop_button_title).equals("")) {
            mCropButton = new FooterButton(DSContext.getApplicationContext(), DrawableRes.crop_button_icon);
        } else {
            mCropButton = new FooterButton(DSContext.getApplicationContext(), StringRes.crop_button_title, DrawableRes.crop_button_icon);
        }

        mCropButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DSWorkflow.getInstance().onCropImage();
            }
        });

        mFooterLayout.addFooterButton(mCropButton);

        if (DSAssetHelper.getString(StringRes.rotate_button_title).equals("")) {
            mRotateButton = new FooterButton(DSContext.getApplicationContext(), DrawableRes.rotate_button_icon);
        } else {
            mRotateButton = new FooterButton(DSContext.getApplicationContext(), StringRes.rotate_button_title, DrawableRes.rotate_button_icon);
        }

        mCropButton.setContentDescription(getString(StringRes.crop_button_content_description));
        mRotateButton.setContentDescription(getString(StringRes.rotate_button_content_description));

        mRotateButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The guard and the touch-listener removal below keep a second rotation or a user
                // gesture from changing the view's matrix while the animator drives it.
                if (!mIsRotating) {
                    mIsRotating = true;
                    LOG.info("Should rotate image");
                    // Puts the image back in its default position so the animation starts from a
                    // known state before the fit factor is measured.
                    mCapturedImageGalleryView.setDefaultImagePosition();
                    if (0.0f == mScaleFactor) {
                        mScaleFactor = mCapturedImageGalleryView.calculateScaleFactor();
                    }

                    ValueAnimator animator = new ValueAnimator();
                    // Both values are animated together over one timeline, the angle from 0 to 90
                    // and the scale from 1 to the fit factor, so size and rotation change in step.
                    animator.setValues(PropertyValuesHolder.ofFloat(PROPERTY_NAME_ANGLE, 0f, ROTATION_ANGLE),
                            PropertyValuesHolder.ofFloat(PROPERTY_NAME_SCALE_FACTOR, 1.0f, mScaleFactor));
                    animator.setDuration(ANIMATION_DURATION);
                    animator.setInterpolator(new AccelerateInterpolator());
                    animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                        private float mRotatedAngle = 0.0f;
                        // This field shadows the fragment's mScaleFactor. Inside onAnimationUpdate
                        // the name refers to this per-animation copy, which starts at 0 and holds
                        // the scale applied on the previous frame.
                        private float mScaleFactor = 0.0f;

                        @Override
                        public void onAnimationUpdate(ValueAnimator animation) {
                            float angle = (float) animation.getAnimatedValue(PROPERTY_NAME_ANGLE);
                            float scaleFactor = (float) animation.getAnimatedValue(PROPERTY_NAME_SCALE_FACTOR);
                            // The view is changed incrementally. Each frame rotates by the
                            // difference from the last angle, undoes the last scale with its
                            // reciprocal, then applies the new one. With a target of 0.75, after
                            // frames at scales 0.9 and then 0.8 the net scale is 0.9 × (1/0.9) ×
                            // 0.8 = 0.8.
                            mCapturedImageGalleryView.rotateByAngle(angle - mRotatedAngle);
                            // Skipped on the first frame, when no scale has been applied yet,
                            // which also avoids dividing by zero.
                            if (0.0f != mScaleFactor) {
                                mCapturedImageGalleryView.scaleByFactor(1.0f / mScaleFactor);
                            }
                            mCapturedImageGalleryView.scaleByFactor(scaleFactor);
                            mRotatedAngle = angle;
                            mScaleFactor = scaleFactor;
                        }
                    });

                    animator.addListener(new AnimatorListenerAdapter() {
                        @Override
                        public void onAnimationEnd(Animator animation) {
                            LOG.debug("Did rotate by 90 degree.");
                            // Posting defers rotating the stored image until this end callback has
                            // returned, on the same looper thread.
                            Handler handler = new Handler(Looper.myLooper());
                            handler.post(() -> {
                                mScannedImageProvider.doRotateCurrentImageAboutAngle((int) ROTATION_ANGLE);
                            });

                            // Here mScaleFactor is the fragment's field. Storing its reciprocal
                            // makes the next quarter turn scale back the other way: a fit factor
                            // of 0.75 becomes about 1.333, so two turns restore the original size.
                            mScaleFactor = 1.0f / mScaleFactor;
                            mIsRotating = false;
                            View view = mCapturedImageGalleryView;
                            // Restores gesture handling that was removed just before the animation
                            // started.
                            view.setOnTouchListener(mCapturedImageGalleryView);
                            super.onAnimationEnd(animation);
                        }

                    });
                    mCapturedImageGalleryView.setOnTouchListener(null);
                    animator.start();
                }
            }
        });

        mFooterLayout.addFooterButton(mRotateButton);

        mSavePageButton = fragmentView.findViewById(ViewIds.save_page_button);
        mSavePageButton.setAnimation(AnimationUtils.loadAnimation(DSContext.getApplicationContext(), AnimRes.floating_button_animation));
        mSavePageButton.setContentDescription(getString(StringRes.save_page_button_content_description));
        mSavePageButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showSavePageSpinner();
                // createPage runs off the UI thread. Its result reaches this fragment through the
                // delegate callbacks registered in initializeProvider, and those callbacks hide
                // the spinner.
                DSThreadHelper.runInBackgroundThread(new RunnableListener() {
                    @Override
                    public void startRunInThread() {
                        mDocumentProvider.createPage();
                    }
                });
            }
        });

        mRedoButton = fragmentView.findViewById(ViewIds.redo_button);
        configureRedoButton();

        mRedoButton.setContentDescription(getString(StringRes.redo_button_content_description));

        updateTutorialVisibility();

        return fragmentView;
    }

    private void configureRedoButton() {
        // The redo button gets the same floating-button animation as the save button, and its tap
        // is handled by RedoClickListener.
        mRedoButton.setAnimation(AnimationUtils.loadAnimation(DSContext.getApplicationContext(), AnimRes.floating_button_animation));
        RedoClickListener redoClickListener = new RedoClickListener();
        mRedoButton.setOnClickListener(redoClickListener);
    }

    @Override
    public void onHardwareBackPressed() {
        // Leaving by the back button re-arms the tutorial and clears the capture state held by the
        // scan service.
        mShouldShowTutorial = true;
        DSScanService.resetCaptureStates();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == ViewIds.action_cancel_document_creation) {
            showCancelDocumentCreationAlert();
        }
        // Every menu item is reported as handled, including IDs other than the cancel action.
        return true;
    }

    @Override
    public void onPause() {
        super.onPause();
        mDocumentProvider.viewDisappeared();
        mScannedImageProvider.viewDisappeared();
        // Frees the displayed bitmap while paused; onResume draws it again through
        // loadCurrentImage.
        DSUiUtils.recycleImageViewBitmap(mCapturedImageGalleryView.getImageView());
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);
        MenuItem cancelDocumentCreationMenuItem = menu.findItem(ViewIds.action_cancel_document_creation);

        DSToolbarHelper.getInstance().setTintColorForMenuItem(cancelDocumentCreationMenuItem);
    }

    @Override
    public void onResume() {
        super.onResume();

        // mDocument is first assigned here, and loadCurrentImage and
        // showCancelDocumentCreationAlert both read it, so they rely on onResume having run.
        mDocument = mDocumentProvider.currentDocument();
        mDocumentProvider.viewAppeared();
        mScannedImageProvider.viewAppeared();
        DSToolbarHelper.getInstance().setCurrentToolbarTitle(DSAssetHelper.getString(StringRes.image_edit_title));
        DSLogic.getInstance().getCurrentActivity().hideHomeButton();
        loadCurrentImage();
        // Clears the keep-screen-on flag on the current activity's window while this screen is
        // shown.
        DSLogic.getInstance().getCurrentActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }

    private void initializeProvider() {
        mScannedImageProvider = new DSScannedImageProviderBuilder().createProvider();
        DSDocumentProviderBuilder documentProviderBuilder = new DSDocumentProviderBuilder();
        // Registering this fragment as delegate is what routes the add-page success and error
        // callbacks back here.
        documentProviderBuilder.withProviderDelegate(this);
        documentProviderBuilder.withUseDocumentIdFromSession(true);
        mDocumentProvider = documentProviderBuilder.createProvider();
    }

    private void loadCurrentImage() {
        // The document id is the task's key. When canStartTask refuses, nothing is loaded and the
        // view keeps its current drawable.
        if (BitmapLoadingTask.canStartTask(mDocument.getId(), mCapturedImageGalleryView.getImageView())) {
            // The task holds the image view only weakly, so onPostExecute checks that the view is
            // still there before using it.
            final WeakReference<ImageView> imageViewReference = new WeakReference<>(mCapturedImageGalleryView.getImageView());
            final BitmapLoadingTask bitmapLoadingTask = new BitmapLoadingTask(new BitmapLoadingTaskListener() {
                @Override
                public Bitmap doInBackground(Integer... params) {
                    mCapturedImageMat = mScannedImageProvider.currentImage();

                    // No current image yields a null bitmap, and onPostExecute then leaves the
                    // view untouched.
                    if (null == mCapturedImageMat) {
                        return null;
                    }

                    return DSUiUtils.convertMatToBitmap(mCapturedImageMat);
                }


                @Override
                public void onPostExecute(Bitmap bitmap) {
                    if (null != bitmap && null != imageViewReference.get()) {
                        // A new bitmap discards any previous rotation state, so the fit factor is
                        // recomputed on the next rotate tap.
                        mScaleFactor = 0.0f;
                        mCapturedImageGalleryView.reset();
                        // The bitmap is set while the scale type is CENTER_INSIDE and then
                        // switched to MATRIX, the type under which an ImageView draws through its
                        // image matrix, which the gallery view's rotate and scale calls change.
                        imageViewReference.get().setScaleType(ImageView.ScaleType.CENTER_INSIDE);
                        imageViewReference.get().setImageBitmap(bitmap);
                        imageViewReference.get().setScaleType(ImageView.ScaleType.MATRIX);
                    }
                }
            }, imageViewReference);
            // A black placeholder bound to the task is shown while the bitmap loads.
            final BitmapLoadingTaskPlaceholderDrawable placeholderDrawable = new BitmapLoadingTaskPlaceholderDrawable(Color.BLACK, bitmapLoadingTask);
            mCapturedImageGalleryView.getImageView().setImageDrawable(placeholderDrawable);
            // We create the AsyncTask taking the document's id as a key
            bitmapLoadingTask.execute(mDocument.getId());
        }
    }

    private void onPageAddedSuccessfully() {
        // A successful save re-arms the tutorial, closes the spinner, hands control to the
        // workflow and clears the scan service's capture state.
        mShouldShowTutorial = true;
        hideSavePageSpinner();
        DSWorkflow.getInstance().onPageSavedSuccessfully();
        DSScanService.resetCaptureStates();
    }

    private void onPageAddedWithError() {
        // On failure only the spinner is closed, so the user stays on this screen with the same
        // image.
        hideSavePageSpinner();
    }

    private void setupTutorialView() {
        DSTutorialProvider tutorialProvider = new DSTutorialProvider();
        mTutorialWebViewAdapter = tutorialProvider.getScannedImageTutorialAdapter(this);
        mWebViewPager.setAdapter(mTutorialWebViewAdapter);
        // Up to five tutorial pages on each side of the visible one are kept alive by the pager.
        mWebViewPager.setOffscreenPageLimit(5);

        CirclePageIndicator pageIndicator = fragmentView.findViewById(ViewIds.tutorial_page_indicator);
        pageIndicator.setViewPager(mWebViewPager);
        pageIndicator.setCentered(true);
        pageIndicator.setRadius(13);
        pageIndicator.setSnap(true);
        // Fill and stroke use the current-page color, and the page color marks inactive pages.
        pageIndicator.setFillColor(DSConfigurationUtils.tutorialPageIndicatorCurrentPageColor());
        pageIndicator.setStrokeColor(DSConfigurationUtils.tutorialPageIndicatorCurrentPageColor());
        pageIndicator.setPageColor(DSConfigurationUtils.tutorialPageIndicatorInactivePageColor());

        View relativeLayout = fragmentView.findViewById(ViewIds.tutorial_page_indicator_layout);
        relativeLayout.setBackgroundColor(Color.TRANSPARENT);

        // A one-page tutorial needs no indicator, so its whole layout is hidden.
        if (mTutorialWebViewAdapter.getCount() == 1) {
            relativeLayout.setVisibility(View.GONE);
        }
    }

    private void showCancelDocumentCreationAlert() {
        String emptyDocumentText = DSAssetHelper.getString(StringRes.cancel_document_alert_message_no_pages);
        String text;
        // A document with at least one page gets the regular cancel message; an empty one gets the
        // no-pages message.
        if (mDocument.getPagesCount() > 0) {
            text = DSAssetHelper.getString(StringRes.cancel_document_alert_message);
        } else {
            text = emptyDocumentText;
        }

        String title = DSAssetHelper.getString(StringRes.cancel_document_alert_title);
        String negativeText = DSAssetHelper.getString(StringRes.cancel_document_alert_dismiss_button);
        String neutralText = DSAssetHelper.getString(StringRes.cancel_document_alert_confirm_button);
        // This listener does nothing. Only the neutral listener below acts, passing the document
        // to the workflow's cancel handling and clearing capture state.
        DialogInterface.OnClickListener positiveListener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

            }
        };
        DialogInterface.OnClickListener neutralClickListener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                DSWorkflow.getInstance().onDocumentCreationCanceled(mDocument);
                DSScanService.resetCaptureStates();
            }
        };
        DSAlertHelper.showAlert(title, text, null, null, negativeText, positiveListener, neutralText, neutralClickListener);
    }

    private void showSavePageSpinner() {
        LOG.debug("Show save page spinner");
        String title = DSAssetHelper.getString(StringRes.save_page_spinner_title);
        String message = DSAssetHelper.getString(StringRes.save_page_spinner_message);
        CircularProgressDialogHelper.showProgressSpinnerDialog(title, message);
    }

    private void hideSavePageSpinner() {
        CircularProgressDialogHelper.hideProgressSpinnerDialog();

    }

    @Override
    public void documentProviderDidAddImageToPage(DSPage newPage) {
        // Called by the document provider after createPage succeeds.
        LOG.debug("Successfully added a page: " + newPage.getId());
        onPageAddedSuccessfully();
    }

    @Override
    public void documentProviderDidAddImageToPageWithError(DSPage pageAttemptedToAdd) {
        // Called by the document provider when createPage fails for the page it tried to add.
        LOG.warn("Error while adding a page: " + pageAttemptedToAdd.getId());
        onPageAddedWithError();
    }

    protected void updateTutorialVisibility() {
        // The tutorial is shown only when the flag is armed, the configuration enables it and both
        // stored preference checks pass. Showing it disarms the flag, so later calls hide it until
        // it is re-armed.
        if (mShouldShowTutorial && DSConfigurationUtils.isCaptureTutorialEnabled()
                && DSSharedPreferencesUtil.shouldShowCaptureTutorial.get()
                && DSSharedPreferencesUtil.shouldShowCapturingTutorialView()) {
            mImageEditTutorialView.setVisibility(View.VISIBLE);
            mShouldShowTutorial = false;
        } else {
            mImageEditTutorialView.setVisibility(View.GONE);
        }
    }

    /**
     * Asks for confirmation and then leaves this screen so the image can be captured again. The
     * empty listener only closes the dialog, and the neutral one re-arms the tutorial, resets
     * capture state and pops this fragment.
     */
    private class RedoClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            String title = DSAssetHelper.getString(StringRes.redo_alert_title);
            String message = DSAssetHelper.getString(StringRes.redo_alert_message);
            String negativeText = DSAssetHelper.getString(StringRes.redo_alert_dismiss_button);
            String positiveText = DSAssetHelper.getString(StringRes.redo_alert_confirm_button);
            DialogInterface.OnClickListener positiveListener = new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {

                }
            };

            DialogInterface.OnClickListener neutralClickListener = new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    mShouldShowTutorial = true;
                    DSScanService.resetCaptureStates();
                    // getActivity returns null once the fragment is detached, and in that case the
                    // pop is skipped.
                    DSBaseActivity activity = (DSBaseActivity) getActivity();

                    if (null != activity) {
                        activity.popFragment(ImageEditFragment.this);
                    }
                }
            };
            DSAlertHelper.showAlert(title, message, null, null, negativeText, positiveListener, positiveText, neutralClickListener);
        }
    }
}
