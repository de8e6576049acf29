/*
 * An image view that resizes itself to the A4 ratio of 210 by 297: it takes its height from layout
 * and derives its width from it. It shows its image through a matrix enlarged by 1.1 around the
 * view center. All this happens in onLayout, and the stored size keeps the work from repeating
 * once the view has the target size.
 */
package de.valvono.ui.components;

import android.content.Context;
import android.graphics.Matrix;
import android.util.AttributeSet;
import android.view.ViewGroup;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.constraintlayout.widget.ConstraintLayout;

public class DinA4ImageView extends AppCompatImageView {
    private static final int FORMAT_A4_WIDTH = 210;
    private static final int FORMAT_A4_HEIGHT = 297;

    /**
     * Height divided by width, about 1.414.
     */
    private static final float FORMAT_A4_FACTOR = (float) FORMAT_A4_HEIGHT / (float) FORMAT_A4_WIDTH;

    private static final float SCALE = 1.1F;

    private int mHeight = 0;
    private int mWidth = 0;

    public DinA4ImageView(Context context) {
        super(context);
        initializeImageView();
    }

    public DinA4ImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initializeImageView();
    }

    public DinA4ImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initializeImageView();
    }

    private void initializeImageView() {
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        // keep the view in A4 aspect ratio, derived from its height
        final int height = getHeight();
        // For example, a height of 594 gives 594 / 1.414, which is 420.
        final int width = (int) (height / FORMAT_A4_FACTOR);

        // setLayoutParams below requests another layout. On that pass the size matches the stored
        // one, so the block is skipped and layout does not loop.
        if(mHeight != height || mWidth != width) {
            Matrix matrix = new Matrix();
            matrix.postScale(
                    SCALE,
                    SCALE,
                    getWidth() / 2f,
                    getHeight() / 2);

            setImageMatrix(matrix);

            mHeight = height;
            mWidth = width;

            // The existing params are reused, so constraints and margins from the parent are kept.
            ViewGroup.LayoutParams params = getLayoutParams();
            params.width = mWidth;
            params.height = mHeight;
            setLayoutParams(params);
            invalidate();
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }
}
