package de.solsavia.meinesbk.ui.custom

import android.content.Context
import android.util.AttributeSet
import android.view.View

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.ConstraintSet
import androidx.core.content.ContextCompat
import androidx.core.view.children

import de.solsavia.meinesbk.R
import de.solsavia.meinesbk.StyleableIds
import de.solsavia.meinesbk.shared.logic.common.SCLog

/**
 * The user interface consists of:
 * - a progress bar (document: form_progress_bar)
 * - the step layout on the view (document: form_step_layout)
 */
class ProgressBarLayout : ConstraintLayout {

    // region - controls & properties

    private lateinit var layout: ConstraintLayout
    private lateinit var progressBar: ProgressBar
    private var animated: Boolean = true

    // endregion

    // region - setter & getter

    val step: Int
        get() = progressBar.mCurrentStep

    val countOfSteps: Int
        get() = progressBar.mCountOfSteps

    // endregion

    // region - constructor & Common
    companion object {
        private const val TAG = "ProgressBarLayout"
    }

    constructor(context: Context) : super(context) {
        initViews()
    }

    /**
     * initViews must run before applyAttributes, which uses progressBar and layout.
     */
    constructor(context: Context, attrs: AttributeSet) : super(context, attrs) {
        initViews()
        applyAttributes(context, attrs)
    }

    constructor(context: Context, attrs: AttributeSet, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        initViews()
        applyAttributes(context, attrs, defStyleAttr)
    }

    /**
     * Apply the attributes (constructor).
     *
     * @param context The context of the progress bar.
     * @param attrs   The attributes of the XML tag that is inflating the view.
     * @param defStyle An attribute in the current theme that contains a reference to a style resource
     *                   that supplies default values for the view. Can be 0 to not look for defaults.
     */
    private fun applyAttributes(context: Context, attrs: AttributeSet? = null, defStyle: Int = 0) {

        val attribute = context.theme.obtainStyledAttributes(
                attrs,
                StyleableIds.styleableSet107,
                defStyle, 0)

        try {
            // get attributes
            val currentStep = attribute.getInt(1, 0)
            // XML defaults: 4 steps, current step 0, progress 0.
            val countOfSteps = attribute.getInt(0, 4)
            val progress = attribute.getInt(2, 0)

            // apply attributes
            progressBar.progress = progress
            // setProgress then sets the bar for the step and count; only a current step and count
            // of 0 leave the progress attribute shown.
            setProgress(currentStep, countOfSteps)

        } finally {
            attribute.recycle()
        }
    }

    /**
     * Create one view per step and chain the steps horizontally in the step layout (document: form_step_layout).
     *
     * @param countOfSteps The number of steps in the progress.
     */
    private fun setupLayout(countOfSteps: Int) {
        // Removes the old step views without requesting layout; one layout request follows at the
        // end.
        layout.removeAllViewsInLayout()
        /*
            - get/set size of step.
            - create step depending on countOfSteps, tagged with its number.
         */

        val stepSize = resources.getDimensionPixelSize(R.dimen.progress_bar_step_size)
        // The same drawable object becomes the background of every step view.
        val stepDrawable = ContextCompat.getDrawable(context, R.drawable.view_progress_step)

        // set each step by step (constraint depending on prev, current and next (plus start/center/end) step position)
        var previousStepView: View? = null

        for (step in 1..countOfSteps) {
            val stepView = View(context)
            stepView.layoutParams = LayoutParams(stepSize, stepSize)
            stepView.background = stepDrawable
            // The 1-based step number is stored as the tag so later steps can tell whether their
            // predecessor is the first one.
            stepView.tag = step
            // ConstraintSet connects views by id, so each step view needs a unique one.
            stepView.id = View.generateViewId()
            layout.addView(stepView)

            val set = ConstraintSet()
            // The set is cloned after addView so it includes the new view, and is applied once per
            // step.
            set.clone(layout)

            // set constraints (if previous valid = 7=>6 (end=>start), else 6=>6 (start=>start))

            set.connect(
                stepView.id,
                ConstraintSet.TOP,
                layout.id,
                ConstraintSet.TOP)

            set.connect(
                stepView.id,
                ConstraintSet.BOTTOM,
                layout.id,
                ConstraintSet.BOTTOM)

            // The first step is pinned to the parent start. With a single step only this branch
            // runs, so that step has no end constraint.
            if (step == 1) {
                // first step
                set.connect(
                    stepView.id,
                    ConstraintSet.START,
                    layout.id,
                    ConstraintSet.START)
            } else if (step == countOfSteps) {
                // last step
                if (previousStepView != null && (previousStepView.tag as? Int)?.let { it != 1 } == true) {
                    set.connect(
                        previousStepView.id,
                        ConstraintSet.END,
                        stepView.id,
                        ConstraintSet.START)
                }

                set.connect(
                    stepView.id,
                    ConstraintSet.END,
                    layout.id,
                    ConstraintSet.END)
            } else if (previousStepView != null) {
                // center step
                if ((previousStepView.tag as? Int)?.let { it != 1 } == true) {
                    set.connect(
                        previousStepView.id,
                        ConstraintSet.END,
                        stepView.id,
                        ConstraintSet.START)
                }

                // Every middle step starts where its predecessor ends.
                set.connect(
                    stepView.id,
                    ConstraintSet.START,
                    previousStepView.id,
                    ConstraintSet.END)
            }
            set.applyTo(layout)

            previousStepView = stepView
        }

        layout.requestLayout()
    }

    /**
     * Initialize the elements of the progress bar view (constructor).
     */
    private fun initViews() {
        val rootLayout = inflate(context, R.layout.view_progress_bar, this)
        layout = rootLayout.findViewById(R.id.form_step_layout)
        progressBar = rootLayout.findViewById(R.id.form_progress_bar)

        // accessibility
        importantForAccessibility = IMPORTANT_FOR_ACCESSIBILITY_YES
        // Focusable, so the bar is read as one element using the content description set below.
        isFocusable = true
    }

    // endregion

    // region - class functions

    /**
     * Sets the step layout with the desired step and the progress.
     * Every step up to the current one will be marked as active.
     *
     * @param currentStep The currently selected step.
     * @param countOfSteps The number of steps.
     * @param animated "true" if the progress step is animated.
     */
    fun setProgress(currentStep: Int, countOfSteps: Int, animated: Boolean = true) {
        SCLog.d(TAG, "setupView: $currentStep/$countOfSteps")
        this.animated = animated

        // create/update layout (every step in it)
        if (countOfSteps != this.countOfSteps) {
            setupLayout(countOfSteps)
        }

        // set progress to step (progress bar) and mark every step in layout which has been set before
        if (currentStep != step || countOfSteps != this.countOfSteps) {
            updateProgressDisplay(currentStep, countOfSteps, animated)
        }
    }

    override fun getAccessibilityClassName(): CharSequence {
        // Reported as a platform ProgressBar so accessibility services announce it as one.
        return android.widget.ProgressBar::class.java.name
    }

    override fun onLayout(changed: Boolean, left: Int, top: Int, right: Int, bottom: Int) {
        super.onLayout(changed, left, top, right, bottom)

        // Runs on every layout pass so the bar can use its width; the markers and content
        // description are refreshed too.
        updateProgressDisplay(step, countOfSteps, animated)
    }

    private fun updateProgressDisplay(currentStep: Int, countOfSteps: Int, animated: Boolean) {
        SCLog.d(TAG, "setProgress: $currentStep/$countOfSteps")

        // set progress to step (progress bar)
        progressBar.setStepProgress(currentStep, countOfSteps, animated)

        // mark every step in layout which has been set before
        val accessible = layout.children
        // Markers change only when currentStep does not exceed the number of step views. Example:
        // step 2 of 4 marks children 0 and 1 active and 2 and 3 inactive.
        if (currentStep <= accessible.count()) {
            var childCount = 0
            accessible.forEach {
                if (childCount > currentStep - 1) {
                    it.background = ContextCompat.getDrawable(context, R.drawable.view_progress_step)

                } else {
                    it.background = ContextCompat.getDrawable(context, R.drawable.view_progress_step_active)
                }

                childCount++
            }
        }

        // update accessibility elements for a11y
        val pbarA11yLabel = context.getString(R.string.accessibility_progressbar_name)
        // The format string receives the current step, then the step count.
        val pbarA11yValue = String.format(context.getString(R.string.accessibility_progressbar_value), currentStep, countOfSteps)
        contentDescription = "$pbarA11yLabel, $pbarA11yValue"
    }

    // endregion

}
