/*
 * Draws a speech bubble outline as five straight lines in the primary color. The lines are the
 * left and bottom edges, a diagonal tail at the bottom right, and then a right edge and top that
 * are set in from the right.
 */
package de.solsavia.meinesbk.ui.startpage.elements

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.util.AttributeSet
import android.view.View
import de.solsavia.meinesbk.R

class StartPageSpeechBubbleView @JvmOverloads constructor(
    context: Context?,
    attrs: AttributeSet,
    defStyleAttr: Int = 0
) : View(context, attrs, defStyleAttr) {

    companion object

    private val paint: Paint = Paint().apply {
        this.strokeWidth = 4.0f
        // Without a context, the paint keeps its default color.
        context?.getColor(R.color.colorPrimary)?.let { this.color = it }
    }

    override fun onDraw(canvas: Canvas?) {
        val height = height.toFloat()
        val width = width.toFloat()
        // The tail size scales with height: a view 150 px tall gives an offset of 20 px.
        val lineOffset: Float = height / 7.5f

        // left
        canvas?.drawLine(4.0f, 4.0f, 4.0f, height - 4.0f, paint)
        // bottom
        canvas?.drawLine(4.0f, height - 4.0f, width - 4.0f, height - 4.0f, paint)
        // balloon line 1
        canvas?.drawLine(width - 4.0f, height - 4.0f, width - lineOffset, height - lineOffset, paint)
        // balloon line 2
        canvas?.drawLine(width - lineOffset, height - lineOffset, width - lineOffset, 4.0f, paint)
        // top
        canvas?.drawLine(width - lineOffset, 4.0f, 4.0f, 4.0f, paint)

        super.onDraw(canvas)
    }
}
