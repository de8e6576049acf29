/*
 * Feeds a list of uploaded-file items into a RecyclerView, creating FileSelectViewHolder rows that
 * report delete taps back to this adapter. The adapter acts as the rows' ElementValidationVisitor
 * and relays each tap unchanged to its ElementChangeHandler, which receives the tapped holder and
 * can read its item.
 */
package de.solsavia.meinesbk.ui.forms.element

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import de.solsavia.meinesbk.R
import de.solsavia.meinesbk.shared.datamodel.forms.data.SCFormViewDataFileUploadItem

/*
List of selectable Files
 */


class FileUploadAdapter(
        private val context: Context,
        private val callback: ElementChangeHandler
) : RecyclerView.Adapter<FileSelectViewHolder>(), ElementValidationVisitor {
    
    /**
     * Replacing this list triggers no notify call here, so callers must refresh the RecyclerView
     * themselves.
     */
    var items: List<SCFormViewDataFileUploadItem> = emptyList()
    
    
    override fun onElementValidated(itemViewHolder: FileSelectViewHolder) {
        callback.onElementChanged(itemViewHolder)
    }
    
    
    override fun getItemCount(): Int {
        return items.size
    }
    
    
    override fun onBindViewHolder(holder: FileSelectViewHolder, position: Int) {
        if (position > -1 && position < items.size) {
            holder.item = items[position]
        }
    }
    
    
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): FileSelectViewHolder {
        val view: View = LayoutInflater.from(context).inflate(R.layout.view_form_file_select_item, parent, false)
        return FileSelectViewHolder(view, this)
    }
    
}
