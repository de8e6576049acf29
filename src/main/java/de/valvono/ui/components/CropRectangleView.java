/*
 * Draws an editable crop quadrilateral and forwards touch gestures to a crop image provider. The
 * corner points arrive through setPoints. onDraw joins them with a closed dashed outline, draws a
 * filled circle with a ring at each corner, and draws a smaller circle at the midpoint of each
 * edge. Touches reach the provider as begin, move and end calls, and moves are forwarded only
 * while the begin call reported a corner hit. reset empties the points, so nothing is drawn until
 * new points are set.
 */
package de.valvono.ui.components;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

import de.valvono.DSConfigurationUtils;
import de.valvono.provider.cropImage.DSCropImageProvider;
import de.valvono.provider.cropImage.DSCropImageProviderBuilder;
import de.valvono.ui.objects.Point;
import de.valvono.utils.DSLogUtils;

import org.slf4j.Logger;

public class CropRectangleView extends View {
    /**
     * Radius of the ring, one pixel larger than the filled corner circle so the ring sits around
     * it.
     */
    private static final int CIRCLE_RADIUS_CONTOUR_CORNER_POINTS = 26;
    private static final int CIRCLE_RADIUS_CORNER_POINTS = 25;
    private static final int CIRCLE_RADIUS_MIDDLE_POINTS = 20;
    private static final int DASHED_LINE_WIDTH = 5;

    /**
     * Recomputed from mPoints on every draw, so it holds only the values from the last onDraw.
     */
    private Point[] mMiddlePoints;
    /**
     * Corner points in drawing order: each joins the next, and the last joins back to the first.
     * drawMiddlePoints reads indexes 0 to 3, so four points are expected.
     */
    private Point[] mPoints;

    private Paint mCirclePaint;
    private Paint mCircleBorderPaint;
    private Paint mLinePaint;
    private Path mPath;

    /**
     * Holds the provider's answer to the begin call. It gates whether move events reach the
     * provider and is cleared on ACTION_UP.
     */
    private boolean mIsTouchingCornerPoint = false;

    private DSCropImageProvider mCropImageProvider;

    protected Logger LOG = DSLogUtils.getLogger(getClass());

    public CropRectangleView(Context context, AttributeSet attrs) {
        super(context, attrs);

        mPath = new Path();

        mLinePaint = new Paint();
        mCirclePaint = new Paint();
        mCircleBorderPaint = new Paint();

        mCropImageProvider = new DSCropImageProviderBuilder().createProvider();

        // Starts with four null slots, so onDraw draws nothing until setPoints supplies points.
        initializePoints();

        setFocusable(true);
        setFocusableInTouchMode(true);

        setupLinePaint();
        setupCirclePaint();
        setupCircleBorderPaint();

        setDrawingCacheEnabled(true);
    }

    /**
     * Adds half the difference to the first point. For example, (0,0) and (100,50) give (50,25).
     * Swapping the arguments gives the same result.
     */
    private Point calculateMiddlePoint(final Point firstPoint, final Point secondPoint) {
        Point middlePoint = new Point(firstPoint.getX() +
                                              (secondPoint.getX() - firstPoint.getX()) / 2f,
                                      firstPoint.getY() +
                                              (secondPoint.getY() - firstPoint.getY()) / 2f);
        LOG.debug("middle point x=" + middlePoint.getX() + ", y=" + middlePoint.getY());

        return middlePoint;
    }

    private void drawCornerPoints(Canvas canvas) {
        LOG.info("drawing CornerPoints");

        for (Point cornerPoint : mPoints) {
            canvas.drawCircle(cornerPoint.getX(),
                              cornerPoint.getY(),
                              CIRCLE_RADIUS_CORNER_POINTS,
                              mCirclePaint);
            canvas.drawCircle(cornerPoint.getX(),
                              cornerPoint.getY(),
                              CIRCLE_RADIUS_CONTOUR_CORNER_POINTS,
                              mCircleBorderPaint);
        }
    }

    private void drawLines(Canvas canvas) {
        LOG.info("drawing Lines");

        // The path object is reused across draws, so it is cleared before new segments are added.
        mPath.reset();

        Point startPoint = null;
        for (int i = 0; i < mPoints.length; i++) {
            Point currentPoint = mPoints[i];
            if (i == 0) {
                mPath.moveTo(currentPoint.getX(),
                             currentPoint.getY());
                startPoint = currentPoint;
            }
            else {
                mPath.lineTo(currentPoint.getX(),
                             currentPoint.getY());
            }
        }
        // Closes the outline by returning to the first point. startPoint stays null only when the
        // array is empty.
        if (startPoint != null) {
            mPath.lineTo(startPoint.getX(),
                         startPoint.getY());
        }

        canvas.drawPath(mPath,
                        mLinePaint);
    }

    private void drawMiddlePoints(Canvas canvas) {
        LOG.info("drawing Middlepoints");

        // Edge midpoints in order: 0–1, 1–2, 2–3 (passed as 3 then 2, which gives the same
        // midpoint), and 3–0.
        mMiddlePoints[0] = calculateMiddlePoint(mPoints[0],
                                                mPoints[1]);
        mMiddlePoints[1] = calculateMiddlePoint(mPoints[1],
                                                mPoints[2]);
        mMiddlePoints[2] = calculateMiddlePoint(mPoints[3],
                                                mPoints[2]);
        mMiddlePoints[3] = calculateMiddlePoint(mPoints[3],
                                                mPoints[0]);
        for (Point middlePoint : mMiddlePoints) {
            canvas.drawCircle(middlePoint.getX(),
                              middlePoint.getY(),
                              CIRCLE_RADIUS_MIDDLE_POINTS,
                              mCirclePaint);
        }
    }

    private void initializePoints() {
        mPoints = new Point[4];
        mMiddlePoints = new Point[4];
    }

    /**
     * Ring drawn over each corner fill in the outline color.
     */
    private void setupCircleBorderPaint() {
        mCircleBorderPaint.reset();
        mCircleBorderPaint.setAntiAlias(true);
        mCircleBorderPaint.setStyle(Paint.Style.STROKE);
        mCircleBorderPaint.setStrokeWidth(DASHED_LINE_WIDTH);
        mCircleBorderPaint.setColor(DSConfigurationUtils.cropOverlayLineColor());
    }

    /**
     * Fill used for both the corner circles and the middle circles.
     */
    private void setupCirclePaint() {
        mCirclePaint.reset();
        mCirclePaint.setAntiAlias(true);
        mCirclePaint.setStyle(Paint.Style.FILL);
        mCirclePaint.setStrokeWidth(DSConfigurationUtils.liveEdgeLineWidth());
        mCirclePaint.setColor(DSConfigurationUtils.cropOverlayFillColor());
    }

    private void setupLinePaint() {
        mLinePaint.reset();
        mLinePaint.setAntiAlias(true);
        mLinePaint.setStyle(Paint.Style.STROKE);
        mLinePaint.setStrokeWidth(DASHED_LINE_WIDTH);
        mLinePaint.setColor(DSConfigurationUtils.cropOverlayLineColor());
        // Dashes of 10 pixels with gaps of 20, starting at phase 0.
        mLinePaint.setPathEffect(new DashPathEffect(new float[]{10, 20}, 0));
    }

    /**
     * Returns the stored array itself, so writing into it changes what the next draw shows.
     */
    public Point[] getPoints() {
        LOG.info("returning current points, length is=" + mPoints.length);

        return mPoints;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // A single null point skips the whole draw, which covers the state after construction or
        // reset.
        for (Point point : mPoints) {
            if (point == null) {
                return;
            }
        }
        // The order sets the layering: the outline first, then the circles on top of it.
        drawLines(canvas);
        drawCornerPoints(canvas);
        drawMiddlePoints(canvas);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Coordinates are cut to whole pixels before they reach the provider.
        int x = (int) event.getX();
        int y = (int) event.getY();

        boolean handled = false;
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                LOG.info("began touching points");

                // The provider decides whether the touch hit a corner, and its answer controls the
                // move events that follow.
                mIsTouchingCornerPoint = mCropImageProvider.doHandleTouchesBegan(x,
                                                                                 y);

                // Each down event is consumed and reported as a click, so the view receives the
                // rest of the gesture.
                performClick();
                handled = true;

                break;
            case MotionEvent.ACTION_MOVE:
                System.out.println("ACTION_MOVE");

                // Moves are handled only when the gesture started on a corner. Otherwise the event
                // is reported as not handled.
                if (mIsTouchingCornerPoint) {
                    LOG.info("moving cornerpoint");

                    mCropImageProvider.doHandleTouchesMoved(x,
                                                            y);
                    handled = true;
                }
                break;
            case MotionEvent.ACTION_UP:
                // Ending the gesture clears the corner flag and notifies the provider. The event
                // itself is reported as not handled.
                mIsTouchingCornerPoint = false;
                LOG.info("ended touching points");

                mCropImageProvider.doHandleTouchesEnded();
                break;
        }

        return handled;
    }

    @Override
    public boolean performClick() {
        return super.performClick();
    }

    /**
     * Clears the path and points, schedules a redraw that draws nothing, and drops the drawing
     * cache enabled in the constructor.
     */
    public void reset() {
        if (mPath != null) {
            mPath.reset();
        }
        initializePoints();
        invalidate();
        destroyDrawingCache();
    }

    /**
     * Sizes the view to the given pixels, centered in its parent through FrameLayout layout
     * params, then schedules a redraw.
     */
    public void setFrame(int width, int height) {
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(width, height);
        layoutParams.gravity = Gravity.CENTER;
        setLayoutParams(layoutParams);
        invalidate();
    }

    /**
     * Stores the given array itself, without copying, and schedules a redraw. The array is drawn
     * once no entry is null.
     */
    public void setPoints(Point[] points) {
        LOG.info("new points will be set, length is=" + points.length);
        mPoints = points;
        invalidate();
    }
}
