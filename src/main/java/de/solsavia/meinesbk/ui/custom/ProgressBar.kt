package de.solsavia.meinesbk.ui.custom

import android.animation.ObjectAnimator
import android.content.Context
import android.util.AttributeSet

import de.solsavia.meinesbk.R
import de.solsavia.meinesbk.shared.logic.common.SCLog

import kotlin.math.roundToInt

/**
 * Step progress bar whose fill ends at the centre of the current step marker; the first step is
 * centred one margin in from the left edge.
 */
class ProgressBar : android.widget.ProgressBar {
    // region - setter & getter

    var mCurrentStep: Int = 0
        private set

    var mCountOfSteps: Int = 0
        private set

    var animated: Boolean = true
        private set

    // endregion

    // region - constructor & Common
    companion object {

        private const val TAG = "ProgressBar"
    }

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs)

    constructor(context: Context, attrs: AttributeSet, defStyle: Int) : super(context, attrs, defStyle)

    /**
     * Set the step and count of steps of the progress
     *
     * @param step The number of the step we want to mark as current step.
     * @param countOfSteps The number of steps in the progress.
     */
    fun setStepProgress(step: Int, countOfSteps: Int, isAnimated: Boolean) {
        SCLog.d(TAG, "setStepProgress: $step/$countOfSteps")
        // An unchanged step and count return early, so a new isAnimated value is not stored
        // either.
        if (step == mCurrentStep && countOfSteps == mCountOfSteps) {
            return
        }

        mCurrentStep = step
        mCountOfSteps = countOfSteps
        animated = isAnimated

        when {
            // The last step fills the bar completely and needs no width.
            mCurrentStep == countOfSteps -> {
                if (isAnimated) {
                    setProgressAnimated(100)

                } else {
                    progress = 100
                }
            }
            // Steps between 1 and the last depend on the view width; any other step, such as 0,
            // empties the bar.
            1 <= mCurrentStep && mCountOfSteps > mCurrentStep -> {
                updateProgress(isAnimated)
            }
            else -> {
                if (isAnimated) {
                    setProgressAnimated(0)

                } else {
                    progress = 0
                }
            }
        }
    }

    override fun onLayout(changed: Boolean, left: Int, top: Int, right: Int, bottom: Int) {
        super.onLayout(changed, left, top, right, bottom)

        // Width is only known after layout, so progress is recomputed on each layout pass.
        updateProgress(animated)
    }

    /**
     * Set the progress to the position of the current step, relative to the width of the view.
     * Nothing is done as long as the view has no width.
     *
     * The change is animated if [isAnimated] is set.
     */
    private fun updateProgress(isAnimated: Boolean) {
        SCLog.d(TAG, "calculateProgress:")
        if (mCurrentStep < 1 || mCurrentStep >= mCountOfSteps) {
            return
        }

        val width = width
        if (width <= 0) {
            return
        }

        // calculate x-coordinate to center 1st step
        val stepMargin = resources.getDimensionPixelSize(R.dimen.progress_bar_step_margin)
        val stepSize = resources.getDimensionPixelSize(R.dimen.progress_bar_step_size).toFloat()
        val maxProgress = stepSize + stepMargin * 2
        val currentStepForX = width - stepMargin * 2f
        // Example: width 1000, margin 20, step size 30, 4 steps, step 2: 960 / 3 * 1 = 320, plus
        // 30 + 2 * 20 = 70, gives 390 px, which is 39 %.
        val currentStepForY = currentStepForX / (mCountOfSteps - 1) * (mCurrentStep - 1)
        val relativeProgress = currentStepForY + maxProgress

        val progressInt = calculateRelativeProgress(relativeProgress)

        if (isAnimated) {
            setProgressAnimated(progressInt)

        } else {
            progress = progressInt
        }
    }

    private fun calculateRelativeProgress(relativeProgress: Float): Int {
        val width: Int = width
        // Pixel position as a percentage of the view width, matching the 0 and 100 used for the
        // first and last cases.
        val progress = relativeProgress / width * 100

        val progressInt = progress.roundToInt()
        SCLog.d(TAG, "calculateRelativeProgress: $relativeProgress | $progressInt")
        return progressInt
    }

    private fun setProgressAnimated(value: Int) {
        // Animates the progress property by name over 500 ms.
        ObjectAnimator.ofInt(this, "progress", value).apply {
            duration = 500
        }.start()
    }

    // endregion

}
