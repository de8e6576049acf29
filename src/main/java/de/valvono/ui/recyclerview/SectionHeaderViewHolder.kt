/*
 * Binds a section title to a header row: blank titles hide the label with GONE, any other title is
 * shown, and the label's text color is set once from configuration when the holder is created.
 */
package de.valvono.ui.recyclerview

import android.view.View
import android.widget.TextView

import de.valvono.DSConfigurationUtils

import app.resource.ids.ResourceIdGroupF

class SectionHeaderViewHolder(itemView: View) : BaseViewHolder<String>(itemView) {
    override fun bind(item: String) {
        if (item.isNotBlank()) {
            label.text = item
            label.visibility = View.VISIBLE
        } else {
            label.visibility = View.GONE
        }
    }

    private var label: TextView = itemView.findViewById(ResourceIdGroupF.documents_section_header)

    init {
        label.setTextColor(DSConfigurationUtils.commonViewTextColor())
    }
}
