/*
 * A LinearLayout that shows one hint, made of title text and an image, and animates every change
 * with 375 ms linear alpha fades. setHintViewModel is the entry point. A hidden view fades in as a
 * whole, while a shown view fades its text and image out, swaps the content and fades them back
 * in. fadeOutHint fades the whole view away and leaves it INVISIBLE, which sends the next change
 * down the fade-in path. isAnimating is raised when a change starts and cleared by the end
 * listeners.
 */
package de.valvono.ui.components.hint

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.view.animation.AlphaAnimation
import android.view.animation.Animation
import android.view.animation.LinearInterpolator
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import app.resource.ids.LayoutIds
import app.resource.ids.ViewIds

class HintView : LinearLayout {

    companion object {
        private const val ANIMATION_DURATION = 375L
    }

    private lateinit var titleTextView: TextView
    private lateinit var imageView: ImageView

    /**
     * Exposes the 375 ms fade length to callers.
     */
    val animationDuration = ANIMATION_DURATION

    /**
     * True from the moment setHintViewModel or fadeOutHint starts a change until the matching end
     * listener clears it; only this class can write it.
     */
    var isAnimating: Boolean = false
        private set

    constructor(context: Context?) : super(context) {
        init(context)
    }

    constructor(context: Context?, attributeSet: AttributeSet?) : super(context, attributeSet) {
        init(context)
    }

    constructor(context: Context?, attributeSet: AttributeSet?, defStyleAttr: Int) : super(context, attributeSet, defStyleAttr) {
        init(context)
    }

    /**
     * Each call builds a fresh animation, so a listener set on one fade is never attached to
     * another.
     */
    private fun createAlphaAnimation(alphaFrom: Float, alphaTo: Float): AlphaAnimation {
        val animation = AlphaAnimation(alphaFrom, alphaTo)
        animation.interpolator = LinearInterpolator()
        animation.duration = ANIMATION_DURATION
        return animation
    }

    /**
     * The view is made visible and filled with the new content before the 0-to-1 fade, so the hint
     * appears from full transparency; here the whole view is animated, not the children.
     */
    private fun fadeInHint(viewModel: HintViewModel) {
        visibility = View.VISIBLE
        titleTextView.text = viewModel.title
        imageView.setImageDrawable(viewModel.image)
        val animation = createAlphaAnimation(0f, 1f)
        animation.setAnimationListener(object : AnimationEndListener {
            override fun onAnimationEnd(animation: Animation?) {
                isAnimating = false
            }
        })
        startAnimation(animation)
    }

    /**
     * Inflates the hint layout with this view as parent and binds the two lateinit children; every
     * constructor calls it, so both are set before any other method runs.
     */
    private fun init(context: Context?) {
        val inflater = LayoutInflater.from(context)
        val view = inflater.inflate(LayoutIds.hint_view, this)
        imageView = view.findViewById(ViewIds.hint_image_view)
        titleTextView = view.findViewById(ViewIds.hint_text)
    }

    /**
     * The same fade-out and fade-in objects run on both children; text and image are swapped only
     * in the fade-out end listener, so the old hint stays until it has faded, and isAnimating
     * clears when the fade-in ends.
     */
    private fun transitionToNextHint(viewModel: HintViewModel) {
        val fadeOutAnimation = createAlphaAnimation(1f, 0f)
        val fadeInAnimation = createAlphaAnimation(0f, 1f)

        fadeOutAnimation.setAnimationListener(object : AnimationEndListener {
            override fun onAnimationEnd(animation: Animation?) {
                titleTextView.text = viewModel.title
                imageView.setImageDrawable(viewModel.image)
                titleTextView.startAnimation(fadeInAnimation)
                imageView.startAnimation(fadeInAnimation)
            }
        })

        fadeInAnimation.setAnimationListener(object : AnimationEndListener {
            override fun onAnimationEnd(animation: Animation?) {
                isAnimating = false
            }
        })

        titleTextView.startAnimation(fadeOutAnimation)
        imageView.startAnimation(fadeOutAnimation)
    }

    /**
     * Does nothing unless the view is VISIBLE.
     */
    fun fadeOutHint() {
        if (visibility == View.VISIBLE) {
            isAnimating = true
            val animation = createAlphaAnimation(1f, 0f)
            animation.setAnimationListener(object : AnimationEndListener {
                override fun onAnimationEnd(animation: Animation?) {
                    isAnimating = false
                    visibility = View.INVISIBLE
                }
            })
            startAnimation(animation)
        }
    }

    fun setHintViewModel(viewModel: HintViewModel) {
        // An unchanged title on a shown hint starts no animation and leaves isAnimating as it is.
        if (titleTextView.text == viewModel.title && visibility != View.INVISIBLE) return

        // Set before either path starts its animation; only their end listeners clear it.
        isAnimating = true

        // Only INVISIBLE counts as hidden, so a GONE view takes the transition path and stays
        // GONE.
        if (visibility == View.INVISIBLE)
            fadeInHint(viewModel)
        else
            transitionToNextHint(viewModel)
    }
}
