/*
 * Layout announced as a button, which inflates an image and a label into itself and fills both
 * from XML attributes at construction. The setters take either resource ids or direct values.
 */
package de.solsavia.meinesbk.ui.custom

import android.content.Context
import android.graphics.drawable.Drawable
import android.util.AttributeSet
import android.view.View
import android.widget.ImageView

import androidx.annotation.DrawableRes
import androidx.annotation.StringRes

import de.solsavia.meinesbk.R
import de.solsavia.meinesbk.StyleableIds

class ImageButton : AccessibilityClickableLinearLayout {

    private lateinit var imageView: ImageView
    private lateinit var textView: TextView

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs) {
        initViews()
        applyAttributes(context, attrs)
    }

    constructor(context: Context, attrs: AttributeSet, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        initViews()
        applyAttributes(context, attrs, defStyleAttr)
    }

    private fun initViews() {
        val inflatedView = inflate(context, R.layout.view_image_button, this)
        imageView = inflatedView.findViewById<View>(R.id.view_image_button_image) as ImageView
        textView = inflatedView.findViewById<View>(R.id.view_image_button_text) as TextView
    }

    private fun applyAttributes(context: Context, attrs: AttributeSet, defStyleAttr: Int = 0) {
        val styledAttributes = context.theme.obtainStyledAttributes(attrs,
                StyleableIds.ImageButton, defStyleAttr, 0)

        try {
            // Index 0 supplies the drawable; getDrawable yields null when the attribute is
            // missing, which clears the image.
            setImage(styledAttributes.getDrawable(0))
            // Index 1 supplies the text. Because getString returns String?, this resolves to the
            // String? overload, and a missing attribute clears the label.
            setText(styledAttributes.getString(1))
        } finally {
            styledAttributes.recycle()
        }
    }

    fun setImage(@DrawableRes img: Int) {
        // The image is set as the ImageView's background, not its source, so it is stretched to
        // the view's bounds.
        imageView.setBackgroundResource(img)
    }

    fun setText(@StringRes text: Int) {
        textView.setText(text)
    }

    fun setImage(img: Drawable?) {
        imageView.background = img
    }

    fun setText(text: String?) {
        textView.text = text
    }
}
