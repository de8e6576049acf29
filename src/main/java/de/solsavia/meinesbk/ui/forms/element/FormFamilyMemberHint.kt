/*
 * A compound view that inflates a fixed layout into itself and fills its single text view with a
 * string resource rendered as HTML. Both constructors run the same setup, so the text is set as
 * soon as the view is created.
 */
package de.solsavia.meinesbk.ui.forms.element

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.LinearLayout
import de.solsavia.meinesbk.R
import de.solsavia.meinesbk.helper.common.HtmlTextFormatter
import de.solsavia.meinesbk.ui.custom.TextView

class FormFamilyMemberHint : LinearLayout {

    private lateinit var rootLayout: View

    private lateinit var textView: TextView

    /**
     * Both constructors require a non-null AttributeSet, so this view can only be created through
     * layout inflation with attributes.
     */
    constructor(context: Context, attrs: AttributeSet)
        : super(context, attrs) {
        initViews()
    }

    constructor(context: Context, attrs: AttributeSet, defStyleAttr: Int)
        : super(context, attrs, defStyleAttr) {
        initViews()
    }

    private fun initViews() {
        // With this view as root, inflate attaches the layout to it and returns this view, so the
        // lookup below searches the inflated children.
        rootLayout = inflate(context, R.layout.view_form_family_member_hint, this)
        textView = rootLayout.findViewById(R.id.form_family_member_hint_title)

        val label = context.getString(R.string.form_family_member_hint)
        val titleText = HtmlTextFormatter.fromHtml(label)

        textView.text = titleText
    }
}
