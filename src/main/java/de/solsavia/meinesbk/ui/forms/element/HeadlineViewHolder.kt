/*
 * Renders a form headline element. configureHeadlineView stores the data, uses the label as both
 * text and accessibility description, and picks a text appearance from the element's numeric
 * style. Codes 1 and 2 each get their own appearance, 3 and 4 share one, and any other value falls
 * back to the plain form style.
 */
package de.solsavia.meinesbk.ui.forms.element

import android.os.Build
import android.view.View

import de.solsavia.meinesbk.R
import de.solsavia.meinesbk.shared.datamodel.forms.api.SCAPIFormElementHeadline
import de.solsavia.meinesbk.shared.datamodel.forms.data.SCFormViewDataHeadline
import de.solsavia.meinesbk.shared.datamodel.forms.view.SCFormHeadlineView
import de.solsavia.meinesbk.ui.custom.TextView

/*
View to show Headline
 */
class HeadlineViewHolder(itemView: View,  callback: FormElementListener) : FormElementViewHolder(itemView, callback), SCFormHeadlineView {

    private var headlineData: SCFormViewDataHeadline? = null

    private val headlineView: TextView = itemView.findViewById(R.id.form_headline)


    override fun configureHeadlineView(data: SCFormViewDataHeadline) {
        headlineData = data
        // Unchecked cast: the data's element must be a headline element, otherwise this throws
        // ClassCastException.
        val headline = data.element as SCAPIFormElementHeadline

        val headlineLabel = headline.label
        headlineView.text = headlineLabel
        headlineView.contentDescription = headlineLabel
        // headline style codes mapped to text appearances
        val style = when (headline.style) {
            1 -> {
                R.style.TextView_Caption_Title_Form
            }
            2 -> {
                R.style.TextView_Large_Title_Form
            }
            3, 4 -> {
                R.style.TextView_Normal_Title_Form
            }
            else -> {
                R.style.TextView_Normal_Form
            }
        }

        // The setTextAppearance overload that takes only a resource exists from API 23. Older
        // devices need the overload that also takes a context.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            headlineView.setTextAppearance(style)
        } else {
            headlineView.setTextAppearance(itemContext, style)
        }
    }
}
