/*
 * A View that paints a background bar across its full size and, on top of it, a bar from the left
 * edge whose width is the stored percentage of the view width. setProgressForProgressbar stores
 * the value and requests a redraw.
 */
package de.valvono.ui.components;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import de.valvono.DSConfigurationUtils;

/**
 * A thin bar that fills from left to right with the upload progress.
 */
public class UploadProgressbar extends View {
    private final Paint mBackgroundPaint = new Paint();
    private final Paint mProgressPaint = new Paint();
    private double mProgress = 0;

    public UploadProgressbar(Context context) {
        super(context);
        setup();
    }

    public UploadProgressbar(Context context, AttributeSet attrs) {
        super(context, attrs);
        setup();
    }

    public UploadProgressbar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setup();
    }

    private void setup() {
        if (!isInEditMode()) {
            mBackgroundPaint.setColor(DSConfigurationUtils.progressBarBackgroundColor());
            mProgressPaint.setColor(DSConfigurationUtils.progressBarStepColor());
        }
    }

    /**
     * @param percent 0 to 100
     */
    public void setProgressForProgressbar(double percent) {
        // Clamps to the range 0 to 100, so 150 becomes 100 and -5 becomes 0. This keeps the bar
        // inside the view.
        mProgress = Math.max(0, Math.min(100, percent));
        invalidate();
    }

    public double getProgress() {
        return mProgress;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        canvas.drawRect(0, 0, getWidth(), getHeight(), mBackgroundPaint);
        // The width scales linearly: at 40 percent on a 500 px wide view, the bar ends at x = 200.
        canvas.drawRect(0, 0, (float) (getWidth() * mProgress / 100.0), getHeight(), mProgressPaint);
    }
}
