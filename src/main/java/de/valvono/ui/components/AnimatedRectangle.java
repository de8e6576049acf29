/*
 * Draws a filled, outlined quadrilateral over the live scan preview and animates it from one set
 * of four corners to the next. setPointList keeps the first list as mPointList; each later list
 * becomes the new target while the previous target becomes the start. A 300 ms ValueAnimator then
 * moves every corner of mPointList in place and redraws each frame. onDraw copies the points,
 * scales them by the coordinator's preview scaling factor and joins them in list order. The
 * coordinator must be set before the first draw.
 */
package de.valvono.ui.components;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.PropertyValuesHolder;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.AccelerateInterpolator;

import de.valvono.DSConfigurationUtils;
import de.valvono.ui.objects.Point;
import de.valvono.utils.DSUiUtils;
import de.valvono.utils.DSUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Rectangle which draws itself on a view on live scan ui.
 */
public class AnimatedRectangle extends View {

    // Animation parameters
    private static final String PROPERTY_TOP_LEFT_X = "top_left_x";
    private static final String PROPERTY_TOP_LEFT_Y = "top_left_y";
    private static final String PROPERTY_TOP_RIGHT_X = "top_right_x";
    private static final String PROPERTY_TOP_RIGHT_Y = "top_right_y";
    private static final String PROPERTY_BOTTOM_LEFT_X = "bottom_left_x";
    private static final String PROPERTY_BOTTOM_LEFT_Y = "bottom_left_y";
    private static final String PROPERTY_BOTTOM_RIGHT_X = "bottom_right_x";
    private static final String PROPERTY_BOTTOM_RIGHT_Y = "bottom_right_y";
    /**
     * Fill alpha out of 255, so the fill is translucent while the border stays opaque.
     */
    private static final int ALPHA_CONSTANT_TRANSPARENT = 130;
    private static final int ALPHA_CONSTANT_SOLID = 255;
    /**
     * onDraw reads this without a null check, so it must be set before the view first draws.
     */
    private AnimatedRectangleCoordinator mPreviewCoordinator;
    /**
     * The first list passed to setPointList, kept by reference. The animator writes new
     * coordinates into its Point objects. It is null until the first call, and drawing is skipped
     * until then.
     */
    private List<Point> mPointList;
    private Path mPath = new Path();
    private int mRectangleColor = DSConfigurationUtils.liveEdgeDetectionLineColor();
    private Paint mPaintBorder = new Paint();
    private Paint mPaintFill = new Paint();
    /**
     * True from animation start until onAnimationEnd. While it is true, setPointList drops
     * incoming lists.
     */
    private boolean inAnimation;
    private List<Point> oldRect;
    private List<Point> newRect;

    public AnimatedRectangle(Context context) {
        super(context);
        init();
    }

    public AnimatedRectangle(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void animateRectangle() {

        // Each corner coordinate gets its own float holder, running from its value in oldRect to
        // its value in newRect. Both lists need at least four points.
        ValueAnimator valueAnimator = new ValueAnimator();
        // point indices: 0 top right, 1 bottom left, 2 bottom right, 3 top left
        valueAnimator.setValues(
                PropertyValuesHolder.ofFloat(PROPERTY_TOP_LEFT_X, oldRect.get(3).getX(), newRect.get(3).getX()),
                PropertyValuesHolder.ofFloat(PROPERTY_TOP_LEFT_Y, oldRect.get(3).getY(), newRect.get(3).getY()),
                PropertyValuesHolder.ofFloat(PROPERTY_TOP_RIGHT_X, oldRect.get(0).getX(), newRect.get(0).getX()),
                PropertyValuesHolder.ofFloat(PROPERTY_TOP_RIGHT_Y, oldRect.get(0).getY(), newRect.get(0).getY()),
                PropertyValuesHolder.ofFloat(PROPERTY_BOTTOM_LEFT_X, oldRect.get(1).getX(), newRect.get(1).getX()),
                PropertyValuesHolder.ofFloat(PROPERTY_BOTTOM_LEFT_Y, oldRect.get(1).getY(), newRect.get(1).getY()),
                PropertyValuesHolder.ofFloat(PROPERTY_BOTTOM_RIGHT_X, oldRect.get(2).getX(), newRect.get(2).getX()),
                PropertyValuesHolder.ofFloat(PROPERTY_BOTTOM_RIGHT_Y, oldRect.get(2).getY(), newRect.get(2).getY())
        );

        // Lasts 300 ms and speeds up toward the end.
        valueAnimator.setDuration(300);
        valueAnimator.setStartDelay(0);
        valueAnimator.setInterpolator(new AccelerateInterpolator());

        valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float mTopLeftXPoint = (float) animation.getAnimatedValue(PROPERTY_TOP_LEFT_X);
                float mTopLeftYPoint = (float) animation.getAnimatedValue(PROPERTY_TOP_LEFT_Y);
                float mTopRightXPoint = (float) animation.getAnimatedValue(PROPERTY_TOP_RIGHT_X);
                float mTopRightYPoint = (float) animation.getAnimatedValue(PROPERTY_TOP_RIGHT_Y);

                float mBottomLeftXPoint = (float) animation.getAnimatedValue(PROPERTY_BOTTOM_LEFT_X);
                float mBottomLeftYPoint = (float) animation.getAnimatedValue(PROPERTY_BOTTOM_LEFT_Y);
                float mBottomRightXPoint = (float) animation.getAnimatedValue(PROPERTY_BOTTOM_RIGHT_X);
                float mBottomRightYPoint = (float) animation.getAnimatedValue(PROPERTY_BOTTOM_RIGHT_Y);

                // Writes each animated value back to the same index it came from, so mPointList
                // keeps the index layout described above.
                mPointList.get(0).setX(mTopRightXPoint);
                mPointList.get(0).setY(mTopRightYPoint);
                mPointList.get(1).setX(mBottomLeftXPoint);
                mPointList.get(1).setY(mBottomLeftYPoint);
                mPointList.get(2).setX(mBottomRightXPoint);
                mPointList.get(2).setY(mBottomRightYPoint);
                mPointList.get(3).setX(mTopLeftXPoint);
                mPointList.get(3).setY(mTopLeftYPoint);

                // Triggers onDraw and also, through the invalidate override, reapplies the paints.
                invalidate();

            }
        });

        valueAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                // Fires when the animation finishes or is cancelled; either way, the next point
                // list is accepted.
                inAnimation = false;
            }
        });

        valueAnimator.start();
    }

    private void init() {
        // Ensures onDraw is called for this view.
        setWillNotDraw(false);
        setupPaint(mPaintBorder, Paint.Style.STROKE, ALPHA_CONSTANT_SOLID);
        setupPaint(mPaintFill, Paint.Style.FILL, ALPHA_CONSTANT_TRANSPARENT);
    }


    /**
     * Builds the path on copies, so scaling never changes the stored or animated points. It only
     * appends to mPath, so callers reset the path first.
     */
    private void setUpPath() {
        List<Point> pointList = new ArrayList<>();
        for (Point point : mPointList) {
            pointList.add(new Point(point.getX(), point.getY()));
        }
        // Adapts the points to the preview through the coordinator's scaling factor.
        DSUiUtils.scalePoints(pointList, mPreviewCoordinator.getPreviewScalingFactor());

        for (int i = 0; i < pointList.size(); i++) {
            Point point = pointList.get(i);
            if (i == 0) {
                mPath.moveTo(point.getX(), point.getY());
            } else {
                mPath.lineTo(point.getX(), point.getY());
            }
        }
        mPath.close();
    }

    /**
     * Reads mRectangleColor on every call, so a new color shows on the next invalidate. The alpha
     * is set after the color because setColor also replaces the alpha.
     */
    private void setupPaint(Paint paint, Paint.Style style, Integer alpha) {
        paint.reset();
        paint.setAntiAlias(true);
        paint.setStyle(style);
        // Converts the configured width in dp to pixels; the cast drops any fractional dp.
        paint.setStrokeWidth(DSUtils.convertDpToPixel((int) DSConfigurationUtils.liveEdgeLineWidth(),
                getContext()));
        paint.setColor(mRectangleColor);
        paint.setAlpha(alpha);
    }

    public List<Point> getPointList() {
        return mPointList;
    }

    @Override
    public void invalidate() {
        super.invalidate();
        // Re-runs init on every redraw request, which refreshes color, alpha and stroke width.
        init();
    }

    public boolean isInAnimation() {
        return inAnimation;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Draws nothing until the preview is available and a point list exists.
        if (!mPreviewCoordinator.isPreviewAvailable() || mPointList == null) {
            return;
        }

        // Reset first, because setUpPath only appends to the path.
        mPath.reset();
        setUpPath();
        // Border first, then the translucent fill on top.
        canvas.drawPath(mPath, mPaintBorder);
        canvas.drawPath(mPath, mPaintFill);
    }

    /**
     * Set the list of points which builds up the rectangle.
     *
     * @param pointList the points which builds up the rectangle
     */
    public void setPointList(List<Point> pointList) {

        if (mPointList == null) {
            // First list: it is shown directly with no animation. newRect gets its own list
            // holding the same Point objects.
            newRect = new ArrayList<>();
            newRect.addAll(pointList);
            mPointList = pointList;
        } else {
            // Lists arriving during an animation are dropped, not queued.
            if (!isInAnimation()) {
                oldRect = newRect;
                newRect = new ArrayList<>();
                newRect.addAll(pointList);
                animateRectangle();
                inAnimation = true;
            }
        }
    }

    public void setPreviewCoordinator(AnimatedRectangleCoordinator previewCoordinator) {
        mPreviewCoordinator = previewCoordinator;
    }

    /**
     * Sets the color to draw with
     *
     * @param rectangleColor the color to draw with
     */
    public void setRectangleColor(int rectangleColor) {
        // Takes effect on the next invalidate, when init rebuilds the paints.
        mRectangleColor = rectangleColor;
    }
}
