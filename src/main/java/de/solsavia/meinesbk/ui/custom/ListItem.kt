package de.solsavia.meinesbk.ui.custom

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.ImageView

import androidx.appcompat.widget.AppCompatTextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat

import de.solsavia.meinesbk.R
import de.solsavia.meinesbk.StyleableIds

/**
 * Row showing a text value, preceded either by an image or by an order label, depending on ordered
 * and orderItem.
 */
class ListItem : ConstraintLayout {

    // region - controls & properties

    private lateinit var rootLayout: View
    private lateinit var imageViewOrder: ImageView
    private lateinit var textViewOrder: AppCompatTextView
    private lateinit var textViewValue: AppCompatTextView

    // endregion

    // region - constructor & Common

    constructor(context: Context) : super(context) {
        initViews()
    }

    /**
     * initViews must run before initAttributes, because the property setters write to the child
     * views and would hit unset lateinit fields otherwise.
     */
    constructor(context: Context, attrs: AttributeSet) : super(context, attrs) {
        initViews()
        initAttributes(context, attrs, 0)
    }

    constructor(context: Context, attrs: AttributeSet, defStyle: Int) : super(context, attrs, defStyle) {
        initViews()
        initAttributes(context, attrs, defStyle)
    }

    /**
     * Set the attributes (constructor).
     *
     * @param context The context of the list item.
     * @param attrs   The attributes of the XML tag that is inflating the view.
     * @param defStyle An attribute in the current theme that contains a reference to a style resource
     *                   that supplies default values for the view. Can be 0 to not look for defaults.
     */
    private fun initAttributes(context: Context, attrs: AttributeSet? = null, defStyle: Int = 0) {
        val attribute = context.theme.obtainStyledAttributes(
                attrs,
                StyleableIds.styleableSet106,
                defStyle, 0)

        // The finally block returns the TypedArray even if a getter throws.
        try {
            // get attributes
            text = attribute.getString(2)
            // ordered is applied before orderItem because setting ordered to false resets
            // orderItem to null; in the other order the label from XML would be wiped.
            ordered = attribute.getBoolean(0, false)
            orderItem = attribute.getString(1)

        } finally {
            attribute.recycle()
        }

    }

    /**
     * Initialize the view (constructor).
     */
    private fun initViews() {
        rootLayout = inflate(context, R.layout.view_list_item, this)

        imageViewOrder = rootLayout.findViewById(R.id.view_list_item_order_image)
        textViewOrder = rootLayout.findViewById(R.id.view_list_item_order_text)
        textViewValue = rootLayout.findViewById(R.id.view_list_item_text)
    }

    // endregion

    // region - setter & getter

    var text: CharSequence?
        get() = textViewValue.text
        set(text) {
            textViewValue.text = text
        }

    var orderItem: CharSequence?
        get() = textViewOrder.text
        set(text) {
            // The image shows only when there is no label and the item is not ordered; an ordered
            // item with a null label shows an empty text view instead.
            if (text == null && !ordered) {
                imageViewOrder.visibility = VISIBLE
                textViewOrder.visibility = GONE

            } else {
                imageViewOrder.visibility = GONE
                textViewOrder.visibility = VISIBLE
                textViewOrder.text = text

            }
            // The label colour is reapplied on every assignment, whichever branch ran.
            textViewOrder.setTextColor(ContextCompat.getColor(context, R.color.blue_form_label))
        }

    /**
     * Turning ordering off clears the label and brings back the image; turning it on changes no
     * visibility until orderItem is set.
     */
    var ordered: Boolean = false
        set(value) {
            field = value

            if (!field) {
                orderItem = null
            }
        }

    // endregion

}
