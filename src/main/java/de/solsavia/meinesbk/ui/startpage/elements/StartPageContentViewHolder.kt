/*
 * Binds one start page content row: the header becomes the title, the highlight and 2FA flags show
 * or hide the warning and lock icons, and the first media entry, if any, fills the icon. It also
 * builds one spoken description for the whole clickable layout, ending with the row's place in the
 * list. It installs a listener that passes the item's link and 2FA flag to the StartPageListener.
 */
package de.solsavia.meinesbk.ui.startpage.elements

import android.view.View
import android.widget.ImageView
import com.google.android.material.imageview.ShapeableImageView
import de.solsavia.meinesbk.R
import de.solsavia.meinesbk.extension.view.setImage
import de.solsavia.meinesbk.shared.datamodel.navigation.SCNavigationItemPosition
import de.solsavia.meinesbk.shared.datamodel.startpage.api.SCAPIStartPageContent
import de.solsavia.meinesbk.ui.custom.AccessibilityClickableConstraintLayout
import de.solsavia.meinesbk.ui.custom.TextView
import de.solsavia.meinesbk.ui.startpage.StartPageListener

class StartPageContentViewHolder(itemView: View) : StartPageViewHolder(itemView) {

    private val layout = itemView.findViewById<AccessibilityClickableConstraintLayout>(R.id.layout_startPageContent)
    private val icon = itemView.findViewById<ShapeableImageView>(R.id.image_startPageHolderContentIcon)
    private val warningIcon = itemView.findViewById<ImageView>(R.id.image_startPageHolderContentIconWarning)
    private val lockIcon = itemView.findViewById<ShapeableImageView>(R.id.image_startPageHolderContentLock)
    private val title = itemView.findViewById<TextView>(R.id.text_startPageHolderTitle)

    fun bind(item: SCAPIStartPageContent, callback: StartPageListener, position: SCNavigationItemPosition) {

        // set content
        title.text = item.header
        // The description grows part by part, and a ", " separator is added only once the text is
        // non-blank. So a blank header with highlight set yields just the warning label, while the
        // header "Mail" yields "Mail, " followed by that label.
        var contentDescription = "" + item.header

        // warning icon
        if (item.highlight){
            warningIcon.visibility = View.VISIBLE
            if (contentDescription.isNotBlank()){
                contentDescription += ", "
            }
            contentDescription += itemContext.getString(R.string.accessibility_startpage_description_icon_warning)
        } else {
            warningIcon.visibility = View.GONE
        }

        // lock icon
        if (item.show2FAIcon){
            lockIcon.visibility = View.VISIBLE
            if (contentDescription.isNotBlank()){
                contentDescription += ", "
            }
            contentDescription += itemContext.getString(R.string.accessibility_startpage_description_icon_lock)
        } else {
            lockIcon.visibility = View.GONE
        }

        // image
        icon.setImageDrawable(null)
        // The icon is cleared just above because holders are reused, so a row without media never
        // keeps an earlier row's image.
        item.media?.firstOrNull()?.let { icon.setImage(it.image) }

        if (contentDescription.isNotBlank()){
            contentDescription += ", "
        }
        val linkDescription = itemContext.getString(R.string.accessibility_startpage_link_in_list)
        // The index is shifted by one, so index 0 in a list with a count of 5 passes 1 and 5 to
        // the format string.
        contentDescription += String.format(linkDescription, position.index + 1, position.count)

        // set listener
        layout.contentDescription = contentDescription
        layout.setOnClickListener(ContentClickListener(callback, item))
    }

    private class ContentClickListener(
        private val callback: StartPageListener,
        private val content: SCAPIStartPageContent
    ) : View.OnClickListener {
        override fun onClick(view: View) {
            callback.onFilterChanged(content.link, content.show2FAIcon)
        }
    }
}
