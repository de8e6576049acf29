/*
 * Converts a whole dp value to pixels with the context's display density, dropping any fraction.
 */
package de.solsavia.meinesbk.helper.common

import android.content.Context
import android.util.TypedValue

class DimensionUtils {

    companion object {

        fun dpToPx(context: Context, dp: Int): Int {
            // At density 2.625, 3 dp gives 7.875, which toInt() truncates to 7.
            return TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP,
                dp.toFloat(), context.resources.displayMetrics
            ).toInt()
        }
    }
}
