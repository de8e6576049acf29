package de.valvono.ui.components;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.Region;
import android.util.AttributeSet;
import android.view.View;

import de.valvono.utils.DSAssetHelper;
import de.valvono.utils.DSUtils;

import app.resource.ids.ColorRes;
import app.resource.ids.DimenRes;

/**
 * Frame which builds up the way to center the document
 */
public class CameraPreviewFrame extends View {

    /**
     * The percentage length the corner line will cover.
     */
    private static final double CORNER_LINE_LENGTH_PERCENTAGE = 0.05;

    /**
     * The margin between the view border and the inner frame
     */
    private int mRectMargin = 0;

    /**
     * the thickness of the drawn lines
     */
    private int mStrokeWidth = 0;

    /**
     * The boundaries of the light region
     */
    Rect mInnerRect = new Rect();

    /**
     * The boundaries of the dark region
     */
    Rect mOuterRect = new Rect();

    /**
     * the paint used for drawing the border lines
     */
    Paint mLinePaint = new Paint();

    /**
     * the upper left point
     */
    Point mInnerTopLeftPoint = new Point();

    /**
     * the lower right point.
     */
    Point mInnerBottomRightPoint = new Point();

    /**
     * background color which fills the empty canvas
     */
    int mCanvasBackgroundColor = DSAssetHelper.getColor(ColorRes.previewFrameBackground);

    public CameraPreviewFrame(Context context) {
        super(context);
        convertDpToPx(context);
    }

    public CameraPreviewFrame(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
        convertDpToPx(context);
    }

    private void convertDpToPx(Context context) {
        // The margin in pixels comes from a dimension resource.
        mRectMargin = DSAssetHelper.getDimen(DimenRes.previewFrameMargin);
        mStrokeWidth = DSUtils.convertDpToPixel(mStrokeWidth, context);
    }

    /**
     * Draws the darkened region around the inner frame.
     *
     * @param canvas the canvas on which the background will be drawn
     */
    @Override
    public void onDraw(Canvas canvas) {

        int canvasWidth = canvas.getWidth();
        int canvasHeight = canvas.getHeight();

        // The inner frame is inset by the margin on every side. Example: a 1080x1920 canvas with a
        // margin of 48 gives an inner rectangle from (48,48) to (1032,1872).
        mInnerTopLeftPoint.set(mRectMargin, mRectMargin);
        mInnerBottomRightPoint.set(canvasWidth - mRectMargin, canvasHeight - mRectMargin);

        mInnerRect.set(mInnerTopLeftPoint.x,
                mInnerTopLeftPoint.y,
                mInnerBottomRightPoint.x,
                mInnerBottomRightPoint.y);
        mOuterRect.set(0, 0, canvasWidth, canvasHeight);

        // exclude the inner rectangle from drawing
        canvas.clipRect(mInnerRect, Region.Op.DIFFERENCE);

        // draw the background
        canvas.drawColor(mCanvasBackgroundColor);

        canvas.save();
        canvas.clipRect(mOuterRect.left, mOuterRect.top, mOuterRect.right, mOuterRect.bottom);
        canvas.restore();

        mLinePaint.setColor(mCanvasBackgroundColor);
        mLinePaint.setStrokeWidth(mStrokeWidth);
        mLinePaint.setStyle(Paint.Style.STROKE);

        // The stroke is centered on the inner rectangle's edge. Because the difference clip is
        // still active, only the part outside the inner rectangle appears, in the same color as
        // the band.
        canvas.drawRect(mInnerRect, mLinePaint);
    }
}
