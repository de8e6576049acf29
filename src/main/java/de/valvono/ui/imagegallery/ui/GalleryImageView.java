/*
 * Wraps one ImageView in a RelativeLayout, with a small progress spinner while the image loads,
 * and lets the user pinch-zoom and drag the image by rewriting its image matrix. onTouch runs a
 * small state machine (NONE, DRAGGING, ZOOMING) on the raw motion events. Each new matrix comes
 * from the matrix saved at gesture start plus the finger offset or the change in finger spacing.
 * The matrix seen at the first touch becomes the default, and a gesture that ends smaller than it
 * is reset by animateSmallImage with a short scale and move animation. isZoomed lets
 * GalleryViewPager decide whether a swipe pans the image or turns the page. showProgress must run
 * before hideProgressAndSetImage, which expects a spinner to exist.
 */
package de.valvono.ui.imagegallery.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.PorterDuff;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import de.valvono.DSConfigurationUtils;
import de.valvono.utils.DSLogUtils;

import org.slf4j.Logger;

//------------------------------------------------------------------------------
// Class: GalleryImageView
//------------------------------------------------------------------------------
public class GalleryImageView extends RelativeLayout implements View.OnTouchListener {
private static final Logger LOG = DSLogUtils.getLogger(GalleryImageView.class);
/**
 * Length of the snap-back animation in milliseconds.
 */
private static final int ZOOM_ANIMATION_TIME = 100;
/** Maximal time in MS between down and up for a touch to count as click. */
private static final int CLICK_INTERVAL = 500;
/**
 * Kept to create the child ImageView and ProgressBar.
 */
private Context mContext;
/**
 * Image matrix the image returns to after being zoomed out too far; it is captured on the first
 * touch and again after each rotate or scale call.
 */
private Matrix mDefaultMatrix = new Matrix();
/**
 * True until the next touch records the current matrix as the default; reset() sets it back to
 * true.
 */
private boolean mFirstTouch = true;
/**
 * Set when a two-finger gesture starts with the fingers more than 5 px apart. Single-finger drags
 * move the image only while it is true, and GalleryViewPager lets the pager swipe only while it is
 * false.
 */
private boolean mIsZoomed = false;
/**
 * Set once a move actually drags or zooms the image, so lifting the finger afterwards is not
 * reported as a click.
 */
private boolean mDidConsumeEvent = false;
private ImageView mImageView;
/**
 * Wall-clock time of the last ACTION_DOWN, used to measure how long the press lasted against
 * CLICK_INTERVAL.
 */
private long mDownTime = 0;
/**
 * Total rotation in whole degrees, kept within -359..359 by the modulo; used to rotate matrices
 * back before their scales are compared.
 */
private int mRotation = 0;
private Bitmap mBitmap;
private ProgressBar mProgressBar;
private Point mOriginalImageSize = null;

//-------------------------------------------------------------------------
// MARK: - Matrix
//-------------------------------------------------------------------------
/** Matrix saved at the start of a gesture. */
private Matrix mSavedMatrix = new Matrix();
/** On click listener. */
private OnClickListener mOnClickListener = null;
/**
 * Describes the current touch mode of the user. DRAGGING for
 * moving the image, ZOOMING for zooming. ZOOMING is triggered
 * by two fingers touching the display.
 */
private ImageTouchMode mTouchMode = ImageTouchMode.NONE;
/** Position of the first touch. */
private PointF mStartPoint = new PointF();
/** Middle position of two touches. */
private PointF mMidPoint = new PointF();
/** Old distance between two touches. */
private float mOldDistance = 1f;

//------------------------------------------------------------------------------
// Constructor
//------------------------------------------------------------------------------
public GalleryImageView(Context context) {
	super(context);
	mContext = context;
	this.setOnTouchListener(this);
	// -1 is LayoutParams.MATCH_PARENT, so the wrapper and its image view fill the parent.
	doInitialise(-1, -1);
}

//------------------------------------------------------------------------------
// Constructor
//------------------------------------------------------------------------------
public GalleryImageView(Context context, AttributeSet attrs) {
	super(context, attrs);
	mContext = context;
	this.setOnTouchListener(this);
	doInitialise(-1, -1);
}

//------------------------------------------------------------------------------
// Constructor
//------------------------------------------------------------------------------
public GalleryImageView(Context context, AttributeSet attrs, int defStyle) {
	super(context, attrs, defStyle);
	mContext = context;
	this.setOnTouchListener(this);
	doInitialise(-1, -1);
}

//------------------------------------------------------------------------------
// Method: getScaleXPosition
//------------------------------------------------------------------------------
private int getScaleXPosition() {
	// Index of the x scale among the nine values from Matrix.getValues (Matrix.MSCALE_X).
	return 0;
}

//------------------------------------------------------------------------------
// Method: getScaleYPosition
//------------------------------------------------------------------------------
private int getScaleYPosition() {
	// Index of the y scale (Matrix.MSCALE_Y).
	return 4;
}

//------------------------------------------------------------------------------
// Method: getTranslateXPosition
//------------------------------------------------------------------------------
private int getTranslateXPosition() {
	// Index of the x translation (Matrix.MTRANS_X).
	return 2;
}

//------------------------------------------------------------------------------
// Method: getTranslateYPosition
//------------------------------------------------------------------------------
private int getTranslateYPosition() {
	// Index of the y translation (Matrix.MTRANS_Y).
	return 5;
}

//------------------------------------------------------------------------------
// Method: animateSmallImage
//------------------------------------------------------------------------------
private boolean animateSmallImage(Matrix finalMatrix) {
	// Works on copies, so rotating them leaves the stored matrices untouched.
	Matrix saveDefaultMatrix = new Matrix(mDefaultMatrix);
	Matrix saveFinalMatrix = new Matrix(finalMatrix);
	// Both copies are rotated back by the total rotation around the view center, so their scale
	// entries show the zoom level alone. At 90 degrees, the raw x scale entry of a rotated matrix
	// would be near 0.
	if (mRotation != 0) {
		saveDefaultMatrix.postRotate(-mRotation, getImageView().getWidth() / 2,
				mImageView.getHeight() / 2);
		saveFinalMatrix.postRotate(-mRotation, getImageView().getWidth() / 2,
				mImageView.getHeight() / 2);
	}
	// Only a gesture that ended smaller than the default is reset; a larger image keeps its zoom.
	boolean animatedOrResetImage = checkIfImageSmaller(saveFinalMatrix, saveDefaultMatrix);
	if (animatedOrResetImage) {
		LOG.info("Should animate image");
		float[] fMatrix = this.getMatrixValues(saveFinalMatrix);
		final float[] cMatrix = this.getMatrixValues(saveDefaultMatrix);
		// The default matrix is applied at once, and the animation only plays the visual move from
		// the old zoom to it.
		mImageView.setImageMatrix(mDefaultMatrix);
		// Both arrays need nine entries and nonzero scales, because the animation divides by the
		// default scales. If the check fails, the image still snaps to the default, just without
		// animation.
		if (checkValuesArray(fMatrix) == true && checkValuesArray(cMatrix) == true) {
			AnimationSet set = new AnimationSet(true);
			set.setDuration(ZOOM_ANIMATION_TIME);
			// Scale runs from the ratio of final to default scale back to 1: a default x scale of
			// 2 and a final x scale of 1 start the animation at 0.5.
			ScaleAnimation scaleChange = new ScaleAnimation(fMatrix[this.getScaleXPosition()]
					/ cMatrix[this.getScaleXPosition()], 1.f, fMatrix[this.getScaleYPosition
					()] / cMatrix[this.getScaleYPosition()], 1.f);
			LOG.info("Should animate scale from: " + fMatrix[this.getScaleXPosition()] +
					"/" + fMatrix[this.getScaleYPosition()] + " to " + cMatrix[this.getScaleXPosition
					()] + "/" + cMatrix[this.getScaleYPosition()]);
			set.addAnimation(scaleChange);
			for (int i = 0; i < fMatrix.length; i++) {
				LOG.info("Value: " + fMatrix[i] + " at: " + i);
			}

			// The start offset is the final translation minus the default translation times the
			// same ratio, so the first frame lines up with where the image was. Translations of
			// 100 and 40 with scales of 1 and 2 give 100 - 40 * 1 / 2 = 80 px, which eases to 0.
			TranslateAnimation scaleTranslate = new TranslateAnimation(
					Animation.ABSOLUTE, fMatrix[this.getTranslateXPosition()] - cMatrix[this
					.getTranslateXPosition()] * fMatrix[this.getScaleXPosition()] / cMatrix[this
					.getScaleXPosition()], Animation.ABSOLUTE, 0, Animation.ABSOLUTE,
					fMatrix[this.getTranslateYPosition()] - cMatrix[this.getTranslateYPosition()]
					* fMatrix[this.getScaleYPosition()] / cMatrix[this.getScaleYPosition()],
					Animation.ABSOLUTE, 0);
			LOG.info("Should animate translation from: " + fMatrix[this
					.getTranslateXPosition()] + "/" + fMatrix[this.getTranslateYPosition()] +
					" to " + cMatrix[this.getTranslateXPosition()] + "/" + cMatrix[this
					.getTranslateYPosition()]);
			set.addAnimation(scaleTranslate);
			mImageView.startAnimation(set);
		}
		animatedOrResetImage = true;
		// Whether or not the animation ran, the image is back at its default, so it no longer
		// counts as zoomed.
		mIsZoomed = false;
	} else {
		LOG.info("Did not animate image it is to big");
	}
	// True tells onTouch not to apply the touched matrix, which would overwrite the default that
	// was just set.
	return animatedOrResetImage;
}

//------------------------------------------------------------------------------
// Method: checkIfImageSmaller
//------------------------------------------------------------------------------
private boolean checkIfImageSmaller(Matrix finalMatrix, Matrix startMatrix) {
	float[] fMatrix = this.getMatrixValues(finalMatrix);
	float[] cMatrix = this.getMatrixValues(startMatrix);
	boolean checkZoom = false;
	// Compares absolute x scales, so a negative scale left by a 180 degree rotation counts by its
	// size: a final 0.8 against a default 1.2 gives true. The length check always passes for the
	// nine-entry arrays.
	if (fMatrix.length > this.getScaleXPosition() && cMatrix.length > this.getScaleXPosition()) {
		checkZoom = Math.abs(fMatrix[this.getScaleXPosition()]) < Math.abs(cMatrix[this
				.getScaleXPosition()]) ? true : false;
	}
	return checkZoom;
}

//------------------------------------------------------------------------------
// Method: checkValuesArray
//------------------------------------------------------------------------------
private boolean checkValuesArray(float[] values) {
	boolean checkOne, checkTwo;
	// A nine-entry array and nonzero x and y scales are required before either scale is used as a
	// divisor.
	checkOne = values != null && values.length > 8;
	checkTwo = checkOne && values[this.getScaleXPosition()] != 0f && values[this
			.getScaleYPosition()] != 0f ? true : false;
	return checkTwo;
}

//------------------------------------------------------------------------------
// Method: determineTouchSpacing
//------------------------------------------------------------------------------
private float determineTouchSpacing(MotionEvent event) {
	// Euclidean distance between the first two pointers; the event must hold at least two
	// pointers.
	float x = event.getX(0) - event.getX(1);
	float y = event.getY(0) - event.getY(1);
	return (float) Math.sqrt(x * x + y * y);
}

//-------------------------------------------------------------------------
// MARK: - Public Methods
//-------------------------------------------------------------------------
public float calculateScaleFactor() {
	float scaledWidth, scaledHeight;
	// Requires a drawable. A zero intrinsic size makes the float divisions below give infinity or
	// NaN rather than throw.
	float heightO = this.getImageView().getHeight();
	float widthO = this.getImageView().getWidth();
	float heightI = this.getImageView().getDrawable().getIntrinsicHeight();
	float widthI = this.getImageView().getDrawable().getIntrinsicWidth();
	float heightD = heightO / heightI;
	float widthD = widthO / widthI;
	// heightD and widthD are the factors that would fit the drawable to the view's height or to
	// its width. The smaller one wins, as in a fit-center scale, and gives the fitted size.
	if (heightD <= widthD) {
		scaledWidth = widthI * heightD;
		scaledHeight = heightO;
	} else {
		scaledHeight = heightI * widthD;
		scaledWidth = widthO;
	}
	// Relates the view to the fitted size with width and height swapped. A 1000 x 2000 view and a
	// 1000 x 500 drawable fit at 1000 x 500, and min(2000 / 1000, 1000 / 500) gives 2.
	return Math.min(heightO / scaledWidth, widthO / scaledHeight);
}

//------------------------------------------------------------------------------
// Method: doInitialise
//------------------------------------------------------------------------------
public void doInitialise(int width, int height) {
	// Sets this wrapper's size and replaces any earlier image view with a new, empty one of the
	// same size centered in it, so a previously shown bitmap and matrix are dropped.
	this.setLayoutParams(new LayoutParams(width, height));
	this.setGravity(RelativeLayout.CENTER_VERTICAL);
	removeView(mImageView);
	mImageView = new ImageView(mContext);
	LayoutParams vpl = new LayoutParams(width, height);
	vpl.addRule(RelativeLayout.CENTER_IN_PARENT);
	mImageView.setLayoutParams(vpl);
	addView(mImageView);
}

//------------------------------------------------------------------------------
// Method: getImageView
//------------------------------------------------------------------------------
public ImageView getImageView() {
	return mImageView;
}

//------------------------------------------------------------------------------
// Method: getTouchMidPosition
//------------------------------------------------------------------------------
private void getTouchMidPosition(PointF pointF, MotionEvent event) {
	float x = event.getX(0) + event.getX(1);
	float y = event.getY(0) + event.getY(1);
	// Midpoint of the first two pointers, written into the given point; it serves as the pivot for
	// pinch scaling.
	pointF.set(x / 2, y / 2);
}

//------------------------------------------------------------------------------
// Method: hideProgressAndSetImage
//------------------------------------------------------------------------------
public void hideProgressAndSetImage(Bitmap bitmap) {
	mBitmap = bitmap;
	// Hides the spinner. mProgressBar stays null until showProgress creates it, so that call must
	// come first.
	manipulateProgressBar(false);
	this.mImageView.setVisibility(View.VISIBLE);
	this.mImageView.setImageBitmap(mBitmap);
}

//------------------------------------------------------------------------------
// Method: isZoomed
//------------------------------------------------------------------------------
public boolean isZoomed() {
	return mIsZoomed;
}

//------------------------------------------------------------------------------
// Method: manipulateProgressBar
//------------------------------------------------------------------------------
public void manipulateProgressBar(boolean hasToProgress) {
	int visibility = View.INVISIBLE;
	// Each call with true removes the previous spinner and adds a fresh one tinted with the main
	// color, so repeated calls never stack spinners.
	if (hasToProgress == true) {
		visibility = View.VISIBLE;
		removeView(mProgressBar);
		mProgressBar = new ProgressBar(mContext, null, android.R.attr.progressBarStyleSmall);
		mProgressBar.getIndeterminateDrawable().setColorFilter(DSConfigurationUtils.mainColor(),
				PorterDuff.Mode.MULTIPLY);
		RelativeLayout.LayoutParams lParams = new RelativeLayout.LayoutParams(LayoutParams
				.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		lParams.addRule(CENTER_IN_PARENT);
		mProgressBar.setLayoutParams(lParams);
		addView(mProgressBar);
	}
	// With false, the existing spinner is only made invisible, not removed.
	mProgressBar.setVisibility(visibility);
}

//------------------------------------------------------------------------------
// Method: onTouch
//------------------------------------------------------------------------------
@Override
public boolean onTouch(View v, MotionEvent event) {
	// Matrix scale type lets the code below move and scale the image freely.
	mImageView.setScaleType(ImageView.ScaleType.MATRIX);
	boolean should = true;
	// Works on a copy; the new matrix is applied at the end, and only when should stays true.
	Matrix view = new Matrix(mImageView.getImageMatrix());
	// The matrix present at the very first touch becomes the snap-back default.
	if (mFirstTouch == true) {
		mDefaultMatrix.set(view);
		mFirstTouch = false;
	}
	// 0x00ff is MotionEvent.ACTION_MASK; it strips the pointer index from the action so pointer
	// down and up events match their cases.
	int mask = 0x00ff;
	switch (mask & event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			mSavedMatrix.set(view);
			// Anchors a possible drag at the first finger and starts timing a possible click.
			mStartPoint.set(event.getX(), event.getY());
			mTouchMode = ImageTouchMode.DRAGGING;
			mDownTime = System.currentTimeMillis();
			// Reports the press to the framework's click handling. The gallery's own listener is
			// never reached this way, because setOnClickListener stores it locally and only
			// ACTION_UP calls it.
			this.performClick();
			break;

		case MotionEvent.ACTION_POINTER_DOWN:
			mOldDistance = determineTouchSpacing(event);
			// Fingers closer than 5 px are ignored, which keeps the later division by mOldDistance
			// away from tiny values.
			if (mOldDistance > 5f) {
				mIsZoomed = true;
				mSavedMatrix.set(view);
				getTouchMidPosition(mMidPoint, event);
				mTouchMode = ImageTouchMode.ZOOMING;
			}
			break;

		case MotionEvent.ACTION_POINTER_UP:
			if (mTouchMode == ImageTouchMode.ZOOMING) {
				mSavedMatrix.set(view);
				// Uses the finger that stays down as the new drag anchor, so the image does not
				// jump when one finger lifts: lifting index 0 keeps index 1, and lifting any other
				// index keeps 0.
				int remaining = event.getActionIndex() == 0 ? 1 : 0;
				mStartPoint.set(event.getX(remaining), event.getY(remaining));
				mTouchMode = ImageTouchMode.DRAGGING;
			}
			break;

		case MotionEvent.ACTION_UP:
			// A press shorter than CLICK_INTERVAL counts as a click: 300 ms qualifies, 600 ms does
			// not.
			final boolean shortClick = System.currentTimeMillis() - mDownTime < CLICK_INTERVAL ? true : false;
			// No click is reported after a drag or zoom moved the image.
			if (mDidConsumeEvent == false && mOnClickListener != null && shortClick == true) {
				mOnClickListener.onClick(v);
			}
			mDidConsumeEvent = false;
			mTouchMode = ImageTouchMode.NONE;
			// After a zoom, the matrix checked is the one saved at the last gesture start or
			// finger lift, not the latest frame.
			if (mIsZoomed == true) {
				// Keep the default matrix set by the animation instead of the touched one.
				should = !animateSmallImage(mSavedMatrix);
			}
			break;

		case MotionEvent.ACTION_MOVE:
			// Single-finger moves pan the image only while it is zoomed; otherwise the matrix
			// stays put and GalleryViewPager may take the swipe as a page turn.
			if (mTouchMode == ImageTouchMode.DRAGGING && mIsZoomed == true) {
				view.set(mSavedMatrix);
				// Each frame is computed from the saved matrix and anchor, so it depends only on
				// the gesture start and not on earlier frames.
				view.postTranslate(event.getX() - mStartPoint.x, event.getY() - mStartPoint.y);
				mDidConsumeEvent = true;
			} else if (mTouchMode == ImageTouchMode.ZOOMING) {
				float zoomDistance = determineTouchSpacing(event);
				if (zoomDistance > 5f) {
					view.set(mSavedMatrix);
					// Scale is relative to the spacing when the gesture started: fingers that
					// started 200 px apart and are now 300 px apart scale the saved matrix by 1.5
					// around the starting midpoint.
					float scale = (zoomDistance / mOldDistance);
					view.postScale(scale, scale, mMidPoint.x, mMidPoint.y);
					mDidConsumeEvent = true;
				}
			}
			break;
	}
	if (should == true) {
		LOG.debug("Set new image matrix");
		mImageView.setImageMatrix(view);
	}
	// Always consumes the event, so this view receives the rest of each gesture.
	return true;
}

//------------------------------------------------------------------------------
// Method: performClick
//------------------------------------------------------------------------------
@Override
public boolean performClick() {
	return super.performClick();
}

//------------------------------------------------------------------------------
// Method: reset
//------------------------------------------------------------------------------
public void reset() {
	// A fresh default and mFirstTouch make the next touch record a new default; the image's
	// current matrix is not changed.
	mDefaultMatrix = new Matrix();
	mFirstTouch = true;
	mIsZoomed = false;
}

//------------------------------------------------------------------------------
// Method: resetDefaultImagePosition
//------------------------------------------------------------------------------
private void resetDefaultImagePosition() {
	// Makes the current matrix, after a rotate or scale, the new snap-back target.
	mDefaultMatrix.set(mImageView.getImageMatrix());
}

//------------------------------------------------------------------------------
// Method: rotateByAngle
//------------------------------------------------------------------------------
public void rotateByAngle(float angle) {
	mImageView.setScaleType(ImageView.ScaleType.MATRIX);
	if (mOriginalImageSize == null) {
		// Records this view's size on the first rotation; later calls keep that first value.
		mOriginalImageSize = new Point(this.getWidth(), this.getHeight());
	}
	// The total is truncated to whole degrees: 270 plus 180 gives 450, which the modulo turns into
	// 90.
	mRotation = (int) (mRotation + angle);
	mRotation = mRotation % 360;
	Matrix slide = new Matrix(mImageView.getImageMatrix());
	// Rotates around the image view's measured center, so the view must already have been
	// measured.
	slide.postRotate(angle, mImageView.getMeasuredWidth() / 2.0f, mImageView.getMeasuredHeight() / 2.0f);
	mImageView.setImageMatrix(slide);
	this.resetDefaultImagePosition();
}

//------------------------------------------------------------------------------
// Method: scaleByFactor
//------------------------------------------------------------------------------
public void scaleByFactor(float scaleFactor) {
	Matrix slide = new Matrix(mImageView.getImageMatrix());
	// Scales around the image view's measured center; as with rotation, the result becomes the new
	// default.
	slide.postScale(scaleFactor, scaleFactor, mImageView.getMeasuredWidth() / 2.0f, mImageView
			.getMeasuredHeight() / 2.0f);
	mImageView.setImageMatrix(slide);
	this.resetDefaultImagePosition();
}

//------------------------------------------------------------------------------
// Method: setDefaultImagePosition
//------------------------------------------------------------------------------
public void setDefaultImagePosition() {
	// Only a zoomed image is reset; otherwise nothing changes.
	if (mIsZoomed) {
		mIsZoomed = false;
		mImageView.setImageMatrix(mDefaultMatrix);
	}
}

//------------------------------------------------------------------------------
// Method: setMatchParent
//------------------------------------------------------------------------------
public void setMatchParent() {
	LayoutParams viewPagerLayout = new LayoutParams(LayoutParams
			.MATCH_PARENT, LayoutParams.MATCH_PARENT);
	viewPagerLayout.addRule(RelativeLayout.CENTER_IN_PARENT);
	// Makes the image view fill this wrapper, centered, in place of the size set by doInitialise.
	mImageView.setLayoutParams(viewPagerLayout);
	mImageView.invalidate();
}

//------------------------------------------------------------------------------
// Method: setOnClickListener
//------------------------------------------------------------------------------
@Override
public void setOnClickListener(OnClickListener l) {
	// Kept here rather than passed to View, so the listener fires only through the short-press
	// check in onTouch.
	mOnClickListener = l;
}

//------------------------------------------------------------------------------
// Method: showProgress
//------------------------------------------------------------------------------
public void showProgress() {
	manipulateProgressBar(true);
	// The image stays hidden while the spinner shows, until hideProgressAndSetImage makes it
	// visible again.
	this.mImageView.setVisibility(View.INVISIBLE);
}

//-------------------------------------------------------------------------
// MARK: - Matrix Helpers
//-------------------------------------------------------------------------

//------------------------------------------------------------------------------
// Method: getMatrixValues
//------------------------------------------------------------------------------
private float[] getMatrixValues(Matrix matrix) {
	// Matrix.getValues fills a row-major 3x3 array, hence nine entries.
	float[] f = new float[9];
	matrix.getValues(f);

	return f;
}

//-------------------------------------------------------------------------
// MARK: - Touch Helpers
//-------------------------------------------------------------------------
/**
 * Describes different interaction modes.
 *
 */
private enum ImageTouchMode {
	/**
	 * NONE between gestures, DRAGGING for one finger, and ZOOMING once a second finger lands more
	 * than 5 px from the first.
	 */
	NONE,
	ZOOMING,
	DRAGGING
	;
}
}
