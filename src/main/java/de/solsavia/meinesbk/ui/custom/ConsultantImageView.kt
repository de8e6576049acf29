/*
 * Image view that crops large bitmaps before showing them. A bitmap taller than 900 and wider than
 * 1400 pixels becomes its top 1350×900 region, starting 50 pixels in from the left. Smaller
 * bitmaps and null pass through unchanged.
 */
package de.solsavia.meinesbk.ui.custom

import android.content.Context
import android.graphics.Bitmap
import android.util.AttributeSet

import androidx.appcompat.widget.AppCompatImageView

class ConsultantImageView : AppCompatImageView {

    companion object {
        private const val HEIGHT_TO_CROP = 900
        private const val WIDTH_TO_CROP = 1400

        private const val CROP_WIDTH: Int = 1350
        private const val CROP_START_X: Int = 50
    }

    override fun setImageBitmap(bm: Bitmap?) {
        // Example: a 2000×1200 bitmap keeps columns 50–1399 and rows 0–899. Requiring a width
        // above 1400 keeps 50+1350 inside the bitmap.
        val croppedBitmap = if (bm != null && bm.height > HEIGHT_TO_CROP && bm.width > WIDTH_TO_CROP) {
            Bitmap.createBitmap(bm, CROP_START_X, 0, CROP_WIDTH, HEIGHT_TO_CROP, null, true)
        } else {
            bm
        }

        super.setImageBitmap(croppedBitmap ?: bm)
    }

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs)

    constructor(context: Context, attrs: AttributeSet, defStyleAttr: Int) : super(context, attrs, defStyleAttr)
}
