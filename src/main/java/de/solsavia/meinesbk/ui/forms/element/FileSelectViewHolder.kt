/*
 * Shows one uploaded file's name in a list row and forwards taps on its delete button to an
 * ElementValidationVisitor. The holder passes itself, so the receiver can read its current item.
 * Assigning item refreshes the name text and the delete button's spoken description together.
 */
package de.solsavia.meinesbk.ui.forms.element

import android.view.View
import android.widget.ImageButton

import androidx.recyclerview.widget.RecyclerView

import de.solsavia.meinesbk.R
import de.solsavia.meinesbk.shared.datamodel.forms.data.SCFormViewDataFileUploadItem
import de.solsavia.meinesbk.ui.custom.TextView

/*
Selectable view item for uploaded files
 */


class FileSelectViewHolder(
        itemView: View,
        private val callback: ElementValidationVisitor
) : RecyclerView.ViewHolder(itemView) {
    
    private val fileNameView: TextView = itemView.findViewById(R.id.form_text_file_select_name)
    private val deleteButton: ImageButton = itemView.findViewById(R.id.form_button_file_select_delete)
    
    /**
     * Starts with a default item. The setter runs on every assignment, so rebinding a recycled
     * holder updates both views.
     */
    var item: SCFormViewDataFileUploadItem = SCFormViewDataFileUploadItem()
        set(value) {
            field = value
            showFileName(value.filename)
        }
    
    
    init {
        deleteButton.setOnClickListener {
            callback.onElementValidated(this)
        }
    }
    
    
    private fun showFileName(fileName: String) {
        fileNameView.text = fileName
        
        val string: String = itemView.context.getString(R.string.accessibility_valvono_delete_document)
        deleteButton.contentDescription = String.format(string, fileName)
    }
    
}
