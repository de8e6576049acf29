/*
 * Builds a list form element. configureListView shows the optional label, then rebuilds one
 * ListItem view per entry, numbered when the style is ORDERED_LIST and plain otherwise. Alongside
 * the views it composes one string for the whole list and sets it as the root layout's
 * accessibility description, so screen readers read the list as one unit.
 */
package de.solsavia.meinesbk.ui.forms.element

import android.view.View
import android.widget.LinearLayout

import de.solsavia.meinesbk.R
import de.solsavia.meinesbk.shared.datamodel.forms.api.SCAPIFormElementList
import de.solsavia.meinesbk.shared.datamodel.forms.api.SCAPIFormElementListStyle
import de.solsavia.meinesbk.shared.datamodel.forms.data.SCFormViewDataList
import de.solsavia.meinesbk.shared.datamodel.forms.view.SCFormListView
import de.solsavia.meinesbk.ui.custom.ListItem
import de.solsavia.meinesbk.ui.custom.TextView

/*
View to show List
 */
class ListViewHolder(itemView: View, callback: FormElementListener) : FormElementViewHolder(itemView, callback), SCFormListView {

    private var listData: SCFormViewDataList? = null
    private val rootLayout: LinearLayout = itemView.findViewById(R.id.form_list_root)
    private val titleView: TextView = itemView.findViewById(R.id.form_list_text)
    private val groupLayout: LinearLayout = itemView.findViewById(R.id.form_list_group)

    override fun configureListView(data: SCFormViewDataList) {
        listData = data
        val list = data.element as SCAPIFormElementList

        // Accessibility text. For label "Steps" and ordered entries "A" and "B" it ends as "Steps,
        // 1. A, 2. B". With a blank label it starts with ", ".
        var listText = ""
        if (list.label.isBlank()) {
            titleView.text = null
            titleView.visibility = View.GONE
        } else {
            titleView.text = list.label
            titleView.visibility = View.VISIBLE
            listText += list.label
        }

        // Clears entry views from an earlier bind so a recycled holder does not keep old rows.
        groupLayout.removeAllViews()

        var index = 0
        list.entries.forEach {
            val item = ListItem(itemContext)

            item.id = View.generateViewId()
            item.text = it

            index += 1
            if (list.style === SCAPIFormElementListStyle.ORDERED_LIST) {
                item.ordered = true
                val orderNumber = "$index."
                item.orderItem = orderNumber
                listText += ", $orderNumber $it"
            } else {
                item.ordered = false
                listText += ", $it"
            }

            groupLayout.addView(item)
        }
        rootLayout.importantForAccessibility = View.IMPORTANT_FOR_ACCESSIBILITY_YES
        rootLayout.contentDescription = listText
    }
}
