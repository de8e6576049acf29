package de.valvono.ui;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.hardware.display.DisplayManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.view.HapticFeedbackConstants;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.widget.FrameLayout;
import android.widget.ImageButton;

import androidx.viewpager.widget.ViewPager;

import com.viewpagerindicator.CirclePageIndicator;

import de.valvono.DSConfigurationUtils;
import de.valvono.app.DSBaseFragment;
import de.valvono.listener.RunnableListener;
import de.valvono.permission.manager.PermissionManager;
import de.valvono.permission.manager.PermissionManagerListener;
import de.valvono.provider.liveScan.DSLiveScanProvider;
import de.valvono.provider.liveScan.DSLiveScanProviderBuilder;
import de.valvono.provider.liveScan.DSLiveScanProviderListener;
import de.valvono.provider.tutorial.DSTutorialProvider;
import de.valvono.services.DSScanService;
import de.valvono.singleton.DSLogic;
import de.valvono.singleton.DSWorkflow;
import de.valvono.ui.camera.LiveScanCamera;
import de.valvono.ui.camera.LiveScanCameraCallback;
import de.valvono.ui.camera.LiveScanCameraFactory;
import de.valvono.ui.components.AnimatedRectangle;
import de.valvono.ui.components.AnimatedRectangleCoordinator;
import de.valvono.ui.components.CameraPreviewFrame;
import de.valvono.ui.components.circularProgressViewDialog.CircularProgressDialogHelper;
import de.valvono.ui.components.hint.HintView;
import de.valvono.ui.components.hint.HintViewModel;
import de.valvono.ui.objects.Point;
import de.valvono.ui.webview.CustomWebViewUrlListener;
import de.valvono.ui.webview.WebViewPagerAdapter;
import de.valvono.utils.DSAlertHelper;
import de.valvono.utils.DSAssetHelper;
import de.valvono.utils.DSSharedPreferencesUtil;
import de.valvono.utils.DSThreadHelper;
import de.valvono.utils.DSToolbarHelper;
import de.valvono.utils.DSUiUtils;
import de.valvono.utils.DSUtils;

import app.resource.ids.AnimRes;
import app.resource.ids.DrawableRes;
import app.resource.ids.LayoutIds;
import app.resource.ids.MenuIds;
import app.resource.ids.StringRes;
import app.resource.ids.ViewIds;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Objects;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

import org.opencv.android.Utils;
import org.opencv.core.Mat;
import org.opencv.imgproc.Imgproc;

/**
 * The edge detection view.
 *
 */
public class LiveScanFragment extends DSBaseFragment implements DSLiveScanProviderListener, CustomWebViewUrlListener,
		DisplayManager.DisplayListener, LiveScanCameraCallback, AnimatedRectangleCoordinator {

	public static final int PERMISSION_REQUEST_CODE_LIVE_SCAN_FRAGMENT = 1;
	public final static int ANIMATION_DELAY_TAKE_PICTURE = 20; // Milliseconds

	public boolean mIsCaptureCanceled = false;
	// Set mMutex to null to prevent sending further images to be processed for rectangle detection.
	private Lock mMutex = new ReentrantLock(true);

	private ViewPager mWebViewPager;
    private WebViewPagerAdapter mTutorialWebViewAdapter;

	private int mCurrentOrientation = -1;

	private Handler mHideHintsHandler;
	private Runnable mHideHintsRunnable;

	private Handler mResetRectangleHandler;
	private Runnable mResetRectangleRunnable;

	private long mLastClickButtonTime = 0;

	private LiveScanCamera mLiveScanCamera;

	public MenuItem menuItemLightningOn;
	public MenuItem menuItemLightningOff;
	public MenuItem menuItemLightningAuto;

	public View mFragmentView;
	public View mLiveScanTutorialView;
	public FrameLayout mCameraPreviewFrameLayout;
	public ImageButton mReleaserImageButton;
	private HintView mHintView;
	public DSLiveScanProvider mLiveScanProvider;
	public CameraPreviewFrame mCameraPreviewFrame;
	public AnimatedRectangle mAnimatedRectangle;
	public ImageButton mImportPdfButton;

	/**
	 * Shows only the Lightning MenuItem (on, off, auto) matching the current flash mode in actionbar
	 */
	private void adjustMenuItemFlashMode() {
		// Exactly one flash item is visible when the device has a flash, and none otherwise. The
		// three items are non-null only after onPrepareOptionsMenu has assigned them.
		if (DSUtils.deviceHasFlash()) {
			switch (DSLogic.getInstance().getCurrentFlashMode()) {
				case FLASH_ON:
					menuItemLightningOn.setEnabled(true).setVisible(true);
					menuItemLightningOff.setEnabled(false).setVisible(false);
					menuItemLightningAuto.setEnabled(false).setVisible(false);
					break;
				case FLASH_OFF:
					menuItemLightningOn.setEnabled(false).setVisible(false);
					menuItemLightningOff.setEnabled(true).setVisible(true);
					menuItemLightningAuto.setEnabled(false).setVisible(false);
					break;
				case FLASH_AUTO:
					menuItemLightningOn.setEnabled(false).setVisible(false);
					menuItemLightningOff.setEnabled(false).setVisible(false);
					menuItemLightningAuto.setEnabled(true).setVisible(true);
					break;
			}
		} else {
			menuItemLightningOn.setEnabled(false).setVisible(false);
			menuItemLightningOff.setEnabled(false).setVisible(false);
			menuItemLightningAuto.setEnabled(false).setVisible(false);
		}
	}

	/**
	 * Changes the color of the edge detection rectangle when taking a picture in automatic mode starts
	 */
	private void changeRectangleColorOnStartAutomaticCapture() {
		mAnimatedRectangle.setRectangleColor(Color.GREEN);
		mAnimatedRectangle.invalidate();
	}

	/**
	 * Disable the capture button, indicating that it can't be pressed
	 */
	private void disableReleaseButton() {
		mReleaserImageButton.setEnabled(false);
		mReleaserImageButton.setClickable(false);
		mReleaserImageButton.setVisibility(View.GONE);
	}

	/**
	 * Start the capturing animation
	 * - animate the capture button
	 * - change images bitmap in capture button
	 */
	private void doCaptureAnimation() {
		startAnimation();

		DSThreadHelper.runDelayedInMainThread(new RunnableListener() {

			@Override
			public void startRunInThread() {
				mReleaserImageButton.setImageResource(DrawableRes.ic_ds_button_release_semi_transparent);
			}
		}, ANIMATION_DELAY_TAKE_PICTURE);
	}

	/**
	 * Enable the capture button if manual capturing is enabled
	 */
	private void enableReleaseButton() {
		if(DSConfigurationUtils.isManualCapturingEnabled() && !mReleaserImageButton.isEnabled()) {
			mReleaserImageButton.setEnabled(true);
			mReleaserImageButton.setClickable(true);
			mReleaserImageButton.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Connect views in xml with private members.
	 * @param inflater The inflater to inflate the fragment view
	 * @param container The view group to attach the fragment view to
	 */
	private void findViewsById(LayoutInflater inflater, ViewGroup container) {
		mFragmentView = inflater.inflate(LayoutIds.fragment_live_scan, container, false);
		mCameraPreviewFrameLayout = (FrameLayout)(mFragmentView.findViewById(ViewIds.frameLayout_cameraPreviewFrame));
		mAnimatedRectangle = (AnimatedRectangle)(mFragmentView.findViewById(ViewIds.animatedRectangle));
		mReleaserImageButton = (ImageButton)(mFragmentView.findViewById(ViewIds.releaserImageButton));
		mLiveScanTutorialView = mFragmentView.findViewById(ViewIds.liveScanTutorialView);
		mWebViewPager = (ViewPager)(mFragmentView.findViewById(ViewIds.webViewPager));
		mHintView = (HintView)(mFragmentView.findViewById(ViewIds.hintView_hint));
		mCameraPreviewFrame = (CameraPreviewFrame)(mFragmentView.findViewById(ViewIds.cameraPreviewFrame_previewFrame));
		mImportPdfButton = (ImageButton)(mFragmentView.findViewById(ViewIds.pdf_import_button));
	}

	/**
	 * The countdown to hide the hint view has fired. Re-initialize the state and hide the hint view
	 */
	private void hideHintSchedulerFired() {
		resetHideHintScheduler();
		hideHints();
	}

	/**
	 * Now it's time to fade the hints view out.
	 */
	private void hideHints() {
		LOG.info("LiveScan#hideHints");
		mHintView.fadeOutHint();
	}

	/**
	 * Hide the full screen spinner view.
	 */
	private void hideOnCaptureSpinner() {
		LOG.info("LiveScan#hideOnCaptureSpinner");

		CircularProgressDialogHelper.hideProgressSpinnerDialog();
	}

	/**
	 * Creates the {@link de.valvono.provider.liveScan.DSLiveScanProvider} for the edge detection.
	 */
	private void initProviders() {
		DSLiveScanProviderBuilder builder = new DSLiveScanProviderBuilder();
		builder.withProviderDelegate(this);
		builder.withCaptureDeviceHasFlash(DSScanService.deviceHasFlash());

		this.mLiveScanProvider = builder.createProvider();
	}

	/**
	 * Forces regeneration of the options menu
	 */
	private void invalidateOptionsMenu() {
		LOG.info("LiveScan#invalidateOptionsMenu");
		Activity activity = getActivity();
		// getActivity is null while the fragment is detached.
		if (activity != null) {
			activity.invalidateOptionsMenu();
		}
	}

	/**
	 * Something unexpected happened while taking the picture.
	 */
	private void onCaptureCanceled() {
		// The state is written on every call, including duplicates, so restoreProcessState can
		// replay the cancel after a resume.
		DSScanService.setsCaptureProcessState(DSScanService.CaptureProcessState.CAPTURE_CANCELED);

		// Flag this to prevent duplicate calls
		if (!mIsCaptureCanceled) {
			// The flag stays set until a button of the unsharp alert clears it. Meanwhile onPause
			// keeps the camera running and onResume does not restart it.
			mIsCaptureCanceled = true;

			LOG.info("LiveScan#onCaptureCanceled");
			hideOnCaptureSpinner();
			DSScanService.resetCapturePhotoState();

			showCaptureUnsharpAlert();

			mLiveScanCamera.takePictureCancelled();
		}
	}

	/**
	 * We have the picture already. Hide the spinner and jump to the editor view.
	 */
	private void onCaptureCompleted() {
		LOG.info("LiveScan#onCaptureCompleted");
		DSScanService.setsCaptureProcessState(DSScanService.CaptureProcessState.CAPTURE_COMPLETED);

		hideOnCaptureSpinner();
		onContinueToImageEdit();
	}

	/**
	 * Take a picture with the current flash mode.
	 */
	private void onCapturePhoto() {
		LOG.info("LiveScan#onCapturePhoto");

		// The state is recorded before the camera is asked for a picture, so restorePhotoState can
		// retry if the fragment resumes before a result arrives.
		DSScanService.setsCapturePhotoState(DSScanService.CapturePhotoState.CAPTURE_PHOTO);
		// The provider's flash mode is applied right before the shot so the picture uses the
		// current mode.
		mLiveScanCamera.setFlashMode(mLiveScanProvider.flashMode());
		mLiveScanCamera.takePicture();
	}

	/**
	 * Continue to the image editor.
	 */
	private void onContinueToImageEdit() {
		LOG.info("LiveScan#onContinueToImageEdit");
		DSWorkflow.getInstance().onImageCaptured();
	}

	/**
	 * Hide the edge detection rectangle and reset its color.
	 */
	private void onHideRectangle() {
		LOG.info("LiveScan#onHideRectangle");
		mAnimatedRectangle.setVisibility(View.INVISIBLE);
		resetAnimatedRectangleColor();
	}

	/**
	 * Run edge detection on the preview image and release the mutex for the next one
	 * @param bitmap The preview image
	 */
	private void onPostRotateEdgeDetectionImage(Bitmap bitmap) {
		// A null bitmap releases the lock taken by tryLock in isAcceptingPreviewImages before
		// returning. Any exception thrown before the unlock below leaves the lock held.
		if (bitmap == null) {
			if (mMutex != null) {
				mMutex.unlock();
			}
			return;
		}

		Mat tempMat = new Mat();
		Utils.bitmapToMat(bitmap, tempMat);

		try {
			Mat RGBAMat = new Mat();
			// The OpenCV bitmap conversion yields channels in RGB order, and this swaps red and
			// blue before the frame is handed to the provider.
			Imgproc.cvtColor(tempMat, RGBAMat, Imgproc.COLOR_RGB2BGR);
			tempMat.release();
			float scalingFactor = getPreviewScalingFactor();
			// The view size is divided back into preview coordinates. For example, a 1080 px wide
			// frame with a scaling factor of 1.5 gives 720.
			float previewWidth = mCameraPreviewFrame.getWidth() / scalingFactor;
			float previewHeight = mCameraPreviewFrame.getHeight() / scalingFactor;
			mLiveScanProvider.edgeDetectionForImage(RGBAMat, 0, 0, previewWidth, previewHeight);
			RGBAMat.release();

			// Releasing the lock lets isAcceptingPreviewImages accept the next frame.
			// ReentrantLock.unlock requires the calling thread to hold the lock, so this must run
			// on the thread that called tryLock. A null mMutex means live scanning was stopped and
			// nothing is released.
			if (mMutex != null) {
				mMutex.unlock();
			}

		} catch(Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * The flash button was selected. Switch to the next flash mode.
	 */
	private void onSelectedFlashButton() {
		LOG.info("LiveScan#onSelectedFlashButton");
		DSLiveScanProvider.FlashMode mode = mLiveScanProvider.nextFlashMode();

		// The mode is stored in DSLogic as well as in the provider, because the menu and
		// liveScanProviderDeviceGetCurrentFlashMode read it from DSLogic.
		DSLogic.getInstance().setCurrentFlashMode(mode);
		mLiveScanProvider.setFlashMode(mode);
	}

	/**
	 * Animate the capture button while automatic capture runs.
	 */
	private void onStartCapture() {
		Animation animation = DSAssetHelper.getAnimation(AnimRes.release_button_capture);
		mReleaserImageButton.startAnimation(animation);
	}

	/**
	 * Stop the capture button animation.
	 */
	private void onStopCapture() {
		mReleaserImageButton.clearAnimation();
	}

	/**
	 * Updates the edge detection rectangle line color to the previously set value.
	 */
	private void resetAnimatedRectangleColor() {
		mAnimatedRectangle.setRectangleColor(DSConfigurationUtils.liveEdgeDetectionLineColor());
		mAnimatedRectangle.invalidate();
	}

	/**
	 * Reset the hide hint timer.
	 */
	private void resetHideHintScheduler() {
		if (mHideHintsHandler != null) {
			mHideHintsHandler.removeCallbacks(mHideHintsRunnable);
			// Clearing both fields stops a later reset from removing a stale runnable, and it lets
			// scheduleHideHintScheduler start from a clean state.
			mHideHintsHandler = null;
			mHideHintsRunnable = null;
		}
	}

	/**
	 * Restore a capture process state after resuming the fragment.
	 */
	private void restoreCaptureProcessStates() {
		// The process state is restored before the photo state, so a recorded result is handled
		// before a pending photo request is retried. Each state is reset after its replay, so it
		// runs only once per record.
		restoreProcessState();
		restorePhotoState();
	}

	/**
	 * Restore the photo capturing process state. E.g. Take a photo.
	 */
	private void restorePhotoState() {
		DSScanService.CapturePhotoState captureState = DSScanService.getCurrentCapturePhotoState();

		// Only CAPTURE_PHOTO, which onCapturePhoto sets, causes a retake. Every other recorded
		// value is just cleared.
		if (captureState != DSScanService.CapturePhotoState.NOT_INITIALIZED) {
			switch (captureState) {
				case CAPTURE_PHOTO:
					LOG.info("restoring capture photo state, should take photo");
					onCapturePhoto();
					break;
				default:
					LOG.info("tried to restore previous capture photo state, but has no valid state");
					break;
			}

			DSScanService.resetCapturePhotoState();
		}
	}

	/**
	 * Restore the capture process state. E.g. completed or canceled.
	 */
	private void restoreProcessState() {
		DSScanService.CaptureProcessState captureState = DSScanService.getCurrentCaptureProcessState();

		if (captureState != DSScanService.CaptureProcessState.NOT_INITIALIZED) {
			switch (captureState) {
				case CAPTURE_COMPLETED:
					LOG.info("restoring capture process state, capturing was completed");
					onCaptureCompleted();
					break;
				case CAPTURE_CANCELED:
					LOG.info("restoring capture process state, capturing was canceled");
					onCaptureCanceled();
					break;
				default:
					LOG.info("tried to restore previous capture process state, but has no valid state");
					break;
			}

			DSScanService.resetCaptureProcessState();
		}
	}

	/**
	 * Scheduler to hide the hint view.
	 */
	private void scheduleHideHintScheduler() {
		resetHideHintScheduler();
		// The handler is bound to the looper of the calling thread, so this must be called on a
		// thread that has one.
		mHideHintsHandler = new Handler(Looper.myLooper());
		mHideHintsRunnable = new Runnable() {
			@Override
			public void run() {
				hideHintSchedulerFired();
			}
		};

		// wait as long as the hint display duration + the animation duration
		long delay = (long)(mHintView.getAnimationDuration() + DSConfigurationUtils.getEdgeDetectionDurationHintDisplay() * 1000);
		mHideHintsHandler.postDelayed(mHideHintsRunnable, delay);
	}

	/**
	 * Set onClickListener for release button.
	 */
	private void setClickListener() {
		mReleaserImageButton.setOnClickListener(v -> {
			// Disabling on click blocks repeated manual captures until enableReleaseButton runs
			// again.
			mReleaserImageButton.setEnabled(false);
			mLiveScanProvider.doManualCapture();
		});

		// The button stays hidden until startLiveScan calls enableReleaseButton.
		// enableReleaseButton re-enables it only when manual capturing is configured and the
		// button is disabled.
		disableReleaseButton();

		mCameraPreviewFrameLayout.getViewTreeObserver().addOnGlobalLayoutListener(
				new ViewTreeObserver.OnGlobalLayoutListener() {
					@Override
					public void onGlobalLayout() {
						mCameraPreviewFrameLayout.getViewTreeObserver().removeGlobalOnLayoutListener(this);
					}
				});

		boolean isCameraPermissionGranted = PermissionManager.getInstance().isPermissionGranted(DSLogic.getInstance().getCurrentActivity(), Manifest.permission.CAMERA);
		// The permission request starts only when the camera permission is missing.
		if (!isCameraPermissionGranted) {
			setPermissionsForClickListener();
		}
	}

	/**
	 * Starts requesting camera permission without checking, if it is already granted. If the user denied the permission, it shows the documents overview
	 */
	private void setPermissionsForClickListener() {
		PermissionManagerListener permissionManagerListener = new PermissionManagerListener() {
			@Override
			public void onPermissionsGranted(String[] permissions, int[] grantResults) {
				mFragmentView.invalidate();
				mCameraPreviewFrameLayout.invalidate();
				mAnimatedRectangle.invalidate();
				mReleaserImageButton.invalidate();
				mCameraPreviewFrame.invalidate();
				mHintView.invalidate();

				if(getView() != null) {
					getView().invalidate();
				}
			}

			@Override
			public void onPermissionsDenied(String[] permissions, int[] grantResults) {
				// The app navigates to the document list only if this fragment is still the
				// current one when the denial arrives.
				if (DSLogic.getInstance().getCurrentFragment().equals(LiveScanFragment.this)) {
					DSWorkflow.getInstance().showMyDocuments();
				}
			}

			@Override
			public void onIsAlreadyGranted() {
				// nothing to do
			}

			@Override
			public Activity getActivity() {
				return DSLogic.getInstance().getCurrentActivity();
			}

			@Override
			public String[] getDesiredPermissions() {
				return new String[] {Manifest.permission.CAMERA};
			}

			@Override
			public String getPermissionRequestMessage() {
				return DSAssetHelper.getString(StringRes.camera_permission_message);
			}

			@Override
			public int getRequestCode() {
				return PERMISSION_REQUEST_CODE_LIVE_SCAN_FRAGMENT;
			}
		};
		PermissionManager.getInstance().requestPermission(permissionManagerListener);
	}

	/**
	 * Sets the themed tint colors
	 */
	private void setTintColorForMenuItem() {
		DSToolbarHelper.getInstance().setTintColorForMenuItem(menuItemLightningOn);
		DSToolbarHelper.getInstance().setTintColorForMenuItem(menuItemLightningOff);
		DSToolbarHelper.getInstance().setTintColorForMenuItem(menuItemLightningAuto);
	}

	/**
	 * Sets up the pdf import button
	 */
	private void setupPdfImport() {
		boolean pdfImportButtonVisible = DSConfigurationUtils.isPdfImportEnabled() && DSLogic.getInstance().getPdfService().isPdfImportEnabled();
		mImportPdfButton.setVisibility(pdfImportButtonVisible ? View.VISIBLE : View.GONE);
		mImportPdfButton.setOnClickListener(v -> {
			if (!shouldButtonClickBeIgnored()) {
				mLastClickButtonTime = SystemClock.elapsedRealtime();
				DSLogic.getInstance().getPdfService().requestPdfImport(this);
			}
		});
	}

	/**
	 * Setup the runnable to reset the edge detection rectangle.
	 */
	private void setupResetRectangleRunnable() {
		mResetRectangleHandler = new Handler(Looper.myLooper());
		mResetRectangleRunnable = this::onHideRectangle;
	}

	/**
	 * Create a new {@link WebViewPagerAdapter} and add it to the relevant views.
	 */
	private void setupTutorialView() {
		DSTutorialProvider tutorialProvider = new DSTutorialProvider();
		mTutorialWebViewAdapter = tutorialProvider.getCaptureTutorialAdapter(this);
		mWebViewPager.setAdapter(mTutorialWebViewAdapter);
		// Keeps up to five tutorial pages alive on each side so their web views are not reloaded
		// while swiping.
		mWebViewPager.setOffscreenPageLimit(5);

		CirclePageIndicator circlePageIndicator = (CirclePageIndicator)mFragmentView.findViewById(ViewIds.webViewPageIndicator);

		circlePageIndicator.setViewPager(mWebViewPager);
		circlePageIndicator.setCentered(true);
		circlePageIndicator.setRadius(13);
		circlePageIndicator.setSnap(true);
		circlePageIndicator.setFillColor(DSConfigurationUtils.tutorialPageIndicatorCurrentPageColor());
		circlePageIndicator.setStrokeColor(DSConfigurationUtils.tutorialPageIndicatorCurrentPageColor());
		circlePageIndicator.setPageColor(DSConfigurationUtils.tutorialPageIndicatorInactivePageColor());

		View topShadow = mFragmentView.findViewById(ViewIds.topShadow);
		topShadow.setBackgroundColor(Color.TRANSPARENT);

		// The top shadow is hidden when the tutorial has a single page.
		if(mTutorialWebViewAdapter.getCount() == 1) {
			topShadow.setVisibility(View.GONE);
		}
	}

	/**
	 * Prevents double and continued clicking within one second.
	 * @return True if the click should be ignored.
	 */
	private boolean shouldButtonClickBeIgnored() {
		// elapsedRealtime is monotonic, so clock changes do not affect the one-second window. The
		// timestamp is updated only for accepted clicks, so the window always counts from the last
		// accepted click.
		long timeSinceLastClick = SystemClock.elapsedRealtime() - mLastClickButtonTime;
		return timeSinceLastClick < 1000;
	}

	/**
	 * Draw a rectangle for the auto-capture process.
	 * @param pointList The points describing the outer boundary of the rectangle
	 */
	private void shouldDrawRectangle(ArrayList<Point> pointList) {
		// Removing the pending hide keeps a hide requested by an earlier frame from hiding a
		// rectangle that was just detected again.
		mResetRectangleHandler.removeCallbacks(mResetRectangleRunnable);

		mAnimatedRectangle.setVisibility(View.VISIBLE);
		mAnimatedRectangle.setPointList(pointList);
		mAnimatedRectangle.invalidate();
	}

	/**
	 * Show an alert asking if the captured image is good enough.
	 */
	private void showCaptureUnsharpAlert() {
		DSAlertHelper.showAlert(DSAssetHelper.getString(StringRes.capture_unsharp_title),
				DSAssetHelper.getString(StringRes.capture_unsharp_message),
				null, null,
				DSAssetHelper.getString(StringRes.capture_unsharp_retake),
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// Retake clears the recorded cancel so onResume does not replay it, then
						// restarts the camera.
						mIsCaptureCanceled = false;
						DSScanService.resetCaptureProcessState();
						mLiveScanCamera.startCamera();
					}
				},
				DSAssetHelper.getString(StringRes.capture_unsharp_continue),
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// Continue keeps the captured image and goes to the editor, so the camera
						// is not restarted.
						mIsCaptureCanceled = false;
						onContinueToImageEdit();
					}
				});
	}

	/**
	 * Shows a hint text with an image relayed from `DSLiveScanProvider`.
	 *
	 * @param text  The hint text.
	 * @param image The hint text image.
	 */
	private void showHintWithTextAndImage(String text, Drawable image) {
		LOG.debug("LiveScan#showHintWithTextAndImage");
		// Hints that arrive during a fade are dropped. Otherwise the hide timer restarts for each
		// new hint.
		if(mHintView.isAnimating()) {
			return;
		}

		mHintView.setHintViewModel(new HintViewModel(text, image));
		scheduleHideHintScheduler();
	}

	/**
	 * Show the full screen spinner view.
	 */
	private void showOnCaptureSpinner() {
		LOG.info("LiveScan#showOnCaptureSpinner");
		CircularProgressDialogHelper.showProgressSpinnerDialog(DSAssetHelper.getString(StringRes.capture_spinner_title), DSAssetHelper.getString(StringRes.capture_spinner_message));
	}

	/**
	 * Updates the capture button bitmap
	 */
	private void startAnimation() {
		mReleaserImageButton.setImageResource(DrawableRes.ic_ds_button_release);
	}

	/**
	 * Start live scanning and accept preview images again.
	 */
	private void startLiveScan() {
		mLiveScanProvider.startLiveScan();
		// A fresh lock replaces the old one or null, so a hold left over from a frame taken before
		// the stop is dropped rather than unlocked.
		mMutex = new ReentrantLock(true);
		enableReleaseButton();
	}

	/**
	 * Disable the capture button and stop the camera
	 */
	private void stopCamera() {
		disableReleaseButton();
		mLiveScanCamera.stopCamera();
	}

	/**
	 * Shows the tutorial view in case it should be displayed and stops live scanning meanwhile, otherwise hides it.
	 */
	private void updateTutorialVisibility() {
		if(DSConfigurationUtils.isCaptureTutorialEnabled() && DSSharedPreferencesUtil.shouldShowCaptureTutorial.get() && DSSharedPreferencesUtil.shouldShowCapturingTutorialView()) {
			// Only the switch to visible stops live scanning, so repeated calls while the tutorial
			// is shown do not stop it again.
			if (mLiveScanTutorialView.getVisibility() != View.VISIBLE) {
				mLiveScanProvider.stopLiveScan();
				// Nulling the lock makes isAcceptingPreviewImages refuse every frame until
				// startLiveScan creates a new one.
				mMutex = null;
				mLiveScanTutorialView.setVisibility(View.VISIBLE);
			}
		} else {
			mLiveScanTutorialView.setVisibility(View.GONE);
		}
	}

	/**
	 * The tutorial was closed, start live scanning.
	 */
	public void didCloseLiveScanTutorial() {
		startLiveScan();
		mLiveScanProvider.viewAppeared();
	}

	/**
	 * The current preview height, without re-scaling by the screen display density.
	 *
	 * @return The preview height.
	 */
	public int getActualPreviewHeight() {
		return mLiveScanCamera.getPreviewHeight();
	}

	/**
	 * The current preview width, without re-scaling by the screen display density.
	 *
	 * @return The preview width.
	 */
	public int getActualPreviewWidth() {
		return mLiveScanCamera.getPreviewWidth();
	}

	/**
	 * Ratio used for scaling coordinates of edge detector from preview size to display size.
	 *
	 * @return The scaling factor.
	 */
	@Override
	public float getPreviewScalingFactor() {
		return mLiveScanCamera.getPreviewScalingFactor();
	}

	public int greatestCommonFactor(int width, int height) {
		// Euclid's algorithm. For example, (1920, 1080) goes to (1080, 840), (840, 240), (240,
		// 120) and (120, 0), giving 120. A zero height returns the width, and (0, 0) returns 0.
		return (height == 0) ? width : greatestCommonFactor(height, width % height);
	}

	/**
	 * The webView inside the LiveScan Tutorial has spotted an extern link.
	 * @param url An URL to process
	 * @return Was it possible to handle the URL load?
	 */
	@Override
	public boolean handleUrlLoading(String url) {
		//carry on as if "didCloseLiveScanTutorial" was pressed
		didCloseLiveScanTutorial();
		mLiveScanTutorialView.setVisibility(View.GONE);
		// Returning true reports the URL as handled.
		return true;
	}

	/**
	 * The current state of the camera
	 * @return Can a new preview image be processed now?
	 */
	@Override
	public boolean isAcceptingPreviewImages() {
		// Frames are taken only while the provider accepts them, mMutex is set, and no other frame
		// holds the lock. A successful tryLock stays held until onPostRotateEdgeDetectionImage
		// unlocks it.
		return mLiveScanProvider.acceptsNewImageForEdgeDetection() && mMutex != null && mMutex.tryLock();
	}

	/**
	 * The camera has set up a preview image view.
	 * @return Is it healthy?
	 */
	@Override
	public boolean isPreviewAvailable() {
		// A child in the frame layout means the camera has attached its preview view.
		return mCameraPreviewFrameLayout.getChildCount() > 0;
	}

	/**
	 * Query the flash mode.
	 * @return The current flash mode
	 */
	@Override
	public DSLiveScanProvider.FlashMode liveScanProviderDeviceGetCurrentFlashMode() {
		// Converts between the two flash mode types by value, so the values of both enums must
		// match.
		return DSLiveScanProvider.FlashMode.valueOf(DSLogic.getInstance().getCurrentFlashMode().getValue());
	}

	/**
	 * Query if there is a torch available and available to us.
	 * @return Is the APK allowed to access the torch and does the device have one?
	 */
	@Override
	public boolean liveScanProviderDeviceHasLightsEnabled() {
		return DSUtils.deviceHasFlash() && DSLogic.getInstance().hasLightsEnabled();
	}

	/**
	 * The photo capture has succeeded.
	 */
	@Override
	public void liveScanProviderDidCapturePhoto() {
		onCaptureCompleted();
	}

	/**
	 * The photo capture has failed.
	 */
	@Override
	public void liveScanProviderDidCapturePhotoWithError() {
		onCaptureCanceled();
	}

	/**
	 * Reset the rectangle edge line color and stop the capture button animation.
	 */
	@Override
	public void liveScanProviderDidFinishAutomaticCapture() {
		resetAnimatedRectangleColor();
		onStopCapture();
	}

	/**
	 * Switch the edge line color.
	 */
	@Override
	public void liveScanProviderDidStartAutomaticCapture() {
		changeRectangleColorOnStartAutomaticCapture();
		onStartCapture();
	}

	/**
	 * Tell the advanced camera to snap a photo.
	 */
	@Override
	public void liveScanProviderShouldCapturePhoto() {
		onCapturePhoto();
	}

	/**
	 * Tell the advanced camera to disable the torch.
	 */
	@Override
	public void liveScanProviderShouldDisableLights() {
		mLiveScanCamera.disableTorch();
	}

	/**
	 * Draw the edge detection rectangle. The bounds are relative to the full preview width/height.
	 * @param rectangle An array including 4 vertices, with quadrilateral-like structure
	 */
	@Override
	public void liveScanProviderShouldDrawEdgeRectangle(Point[] rectangle) {
		ArrayList<Point> points = new ArrayList<>();
		Collections.addAll(points, rectangle);
		shouldDrawRectangle(points);
	}

	/**
	 * Turn on the flash light.
	 */
	@Override
	public void liveScanProviderShouldEnableLights() {
		mLiveScanCamera.enableTorch();
	}

	/**
	 * Hide the edge detection rectangle after a short delay.
	 */
	@Override
	public void liveScanProviderShouldHideEdgeRectangle() {
		// Each call posts another hide. All of them are removed again once shouldDrawRectangle
		// sees a new rectangle.
		mResetRectangleHandler.postDelayed(mResetRectangleRunnable, 500);
	}

	/**
	 * Hide the hint actionbar view.
	 */
	@Override
	public void liveScanProviderShouldResetHints() {
		hideHints();
	}

	/**
	 * Change the torch mode. The UI will be adjusted next time the UI is invalidated.
	 * @param mode The new torch mode
	 */
	@Override
	public void liveScanProviderShouldSetFlashMode(DSLiveScanProvider.FlashMode mode) {
		mLiveScanCamera.setFlashMode(mode);
	}

	/**
	 * Show the hint view if a hint is given.
	 * @param hint A hint with localized text and image
	 */
	@Override
	public void liveScanProviderShouldShowHintWithInfo(DSLiveScanProviderListener.DSLiveScanProviderHint hint) {
		if (hint != null) {
			showHintWithTextAndImage(hint.getLocalizedHintText(), hint.getHintImage());
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		DSLogic.getInstance().getPdfService().handleActivityResult(requestCode, resultCode, data);
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onCameraStarted() {
		// While the tutorial is visible, live scanning starts from didCloseLiveScanTutorial or
		// handleUrlLoading instead.
		if (mLiveScanTutorialView.getVisibility() != View.VISIBLE) {
			startLiveScan();
		}
	}

	@Override
	public void onCameraStopped() {
	}

	/**
	 * Restart the camera when the device orientation has changed.
	 * @param newConfig The new configuration
	 */
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		// mCurrentOrientation starts at -1, so the first configuration change always restarts the
		// camera. The camera is stopped before it starts again.
		if (newConfig.orientation != mCurrentOrientation) {
			mCurrentOrientation = newConfig.orientation;
			stopCamera();
			mLiveScanCamera.startCamera();
		}
	}

	/**
	 * Create the provider.
	 * @param savedInstanceState Saved instance data from a previous run
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		LOG.info("LiveScan#onCreate");
		// The provider is created before any view exists, because onCreateView and the camera
		// callbacks use it.
		initProviders();
		mLiveScanProvider.viewLoaded();

		setHasOptionsMenu(true);

		// Clearing the service states here keeps onResume from replaying a capture result recorded
		// for an earlier fragment.
		DSScanService.resetCaptureStates();
		DSLogic.getInstance().setCurrentFlashMode(mLiveScanProvider.flashMode());
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		super.onCreateOptionsMenu(menu, inflater);
		LOG.info("LiveScan#onCreateOptionsMenu");
		inflater.inflate(MenuIds.live_scan_menu, menu);
	}

	/**
	 * Inflate the views, set them up and create the camera.
	 * @param inflater The inflater to inflate the fragment view
	 * @param container The layout that the fragment's own UI should be attached to
	 * @param savedInstanceState Saved instance data from a previous run
	 * @return The fragment view
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		LOG.info("LiveScan#onCreateView");
		findViewsById(inflater, container);
		setupTutorialView();
		// This needs mLiveScanProvider from onCreate and the tutorial adapter set up just above.
		updateTutorialVisibility();
		mAnimatedRectangle.invalidate();
		mAnimatedRectangle.setPreviewCoordinator(this);
		setClickListener();
		setupResetRectangleRunnable();
		setupPdfImport();

		// The camera is created after every view is set up, since its callbacks reach
		// mCameraPreviewFrameLayout, mAnimatedRectangle and the release button.
		mLiveScanCamera = LiveScanCameraFactory.INSTANCE.createLiveScanCamera(getContext(), mCameraPreviewFrameLayout);
		mLiveScanCamera.setCameraCallback(this);

		return mFragmentView;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Pending hide callbacks are removed so they cannot touch views after destruction.
		mResetRectangleHandler.removeCallbacks(mResetRectangleRunnable);
		resetHideHintScheduler();
		stopCamera();
	}

	@Override
	public void onDisplayAdded(int displayId) {

	}

	@Override
	public void onDisplayChanged(int displayId) {
		LOG.info("LiveScan#onDisplayChanged");
	}

	@Override
	public void onDisplayRemoved(int displayId) {

	}

	@Override
	public void onFlashChanged(DSLiveScanProvider.FlashMode mode) {
		// The options menu is rebuilt so onPrepareOptionsMenu shows the item for the new mode.
		invalidateOptionsMenu();
	}

	/**
	 * The actionbar has registered a button click. The torch mode has changed.
	 * @param item Something about which button has been pressed
	 * @return Was this the kind of button that the activity and/or fragment considered?
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		LOG.info("LiveScan#onOptionsItemSelected");

		if (item.getItemId() == ViewIds.action_flashlightOn) {
			onSelectedFlashButton();
		} else if (item.getItemId() == ViewIds.action_flashlightOff) {
			onSelectedFlashButton();
		} else if (item.getItemId() == ViewIds.action_flashlightAuto) {
			onSelectedFlashButton();
		}

		invalidateOptionsMenu();

		return true;
	}

	/**
	 * The user has left the app. Shut down the edge detection for now.
	 */
	@Override
	public void onPause() {
		DisplayManager displayManager = (DisplayManager) requireActivity().getSystemService(Context.DISPLAY_SERVICE);
		Objects.requireNonNull(displayManager).unregisterDisplayListener(this);

		LOG.info("LiveScan#onPause");
		// During a pending cancel the camera is left as it is, matching onResume.
		if (!mIsCaptureCanceled) {
			stopCamera();
		}
		mLiveScanProvider.viewDisappeared();

		super.onPause();
	}

	/**
	 * The camera has a picture. Hand it to the provider and stop the camera.
	 * @param bitmap The captured picture
	 */
	@Override
	public void onPictureTaken(Bitmap bitmap) {
		// The bitmap is recycled right after conversion, so it must not be used after this line.
		Mat mat = DSUiUtils.convertBitmapToMat(bitmap);
		bitmap.recycle();

		this.mLiveScanProvider.processCapturedImage(mat);
		stopCamera();
	}

	/**
	 * The menu is about to be shown. Adjust the flash menu items.
	 * @param menu The menu to be adjusted
	 */
	@Override
	public void onPrepareOptionsMenu(Menu menu) {
		super.onPrepareOptionsMenu(menu);
		LOG.info("LiveScan#onPrepareOptionsMenu");
		this.menuItemLightningOn = menu.findItem(ViewIds.action_flashlightOn);
		this.menuItemLightningOff = menu.findItem(ViewIds.action_flashlightOff);
		this.menuItemLightningAuto = menu.findItem(ViewIds.action_flashlightAuto);

		setTintColorForMenuItem();
		adjustMenuItemFlashMode();
	}

	/**
	 * A preview image is ready for edge detection.
	 */
	@Override
	public void onProcessedPreviewImage(Bitmap bitmap) {
		onPostRotateEdgeDetectionImage(bitmap);
	}

	@Override
	public void onProcessingPicture() {
		// The focal length is passed to the provider before the spinner is shown for the captured
		// image.
		mLiveScanProvider.setCaptureDeviceFocalLength(mLiveScanCamera.getFocalLength());
		showOnCaptureSpinner();
	}

	/**
	 * Pick up the edge detection in case it was running in the past.
	 */
	@Override
	public void onResume() {
		super.onResume();

		DisplayManager displayManager = (DisplayManager) requireActivity().getSystemService(Context.DISPLAY_SERVICE);
		Handler uiThreadHandler = new Handler(Looper.getMainLooper());
		// Display callbacks are delivered on the main thread. The listener is unregistered again
		// in onPause.
		Objects.requireNonNull(displayManager).registerDisplayListener(this, uiThreadHandler);

		this.mLiveScanProvider.viewAppeared();
		LOG.info("LiveScan#onResume");
		DSToolbarHelper.getInstance().setCurrentToolbarTitle(DSAssetHelper.getString(StringRes.live_scan_title));
		DSLogic.getInstance().getCurrentActivity().hideHomeButton();
		// Do not start the camera while a canceled capture is still pending
		if (!mIsCaptureCanceled) {
			mLiveScanCamera.startCamera();
		}
		restoreCaptureProcessStates();
		DSLogic.getInstance().setCurrentFlashMode(mLiveScanProvider.flashMode());
		Window window = DSLogic.getInstance().getCurrentActivity().getWindow();
		// The flag is added on every resume so the screen stays on while scanning.
		window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
	}

	/**
	 * The camera is starting. Reset the rectangle color.
	 */
	@Override
	public void onStartingCamera() {
		resetAnimatedRectangleColor();
	}

	/**
	 * The shutter button has been clicked or automatic capture is on and there's a good photo chance. Take a photo now.
	 */
	@Override
	public void onTakingPicture() {
		doCaptureAnimation();
		// getView is null once the view has been destroyed.
		if (getView() != null) {
			getView().performHapticFeedback(HapticFeedbackConstants.VIRTUAL_KEY);
		}
	}

}
