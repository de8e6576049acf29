/*
 * Binds the teaser card. The title, body text and link row each show only when their string is
 * non-blank, and each is cleared when hidden. The first media entry fills the image, and the
 * visible strings are joined into one description for the clickable layout. A click logs the link
 * and forwards it to the StartPageListener with the 2FA flag set to false.
 */
package de.solsavia.meinesbk.ui.startpage.elements

import android.view.View
import android.widget.ImageView
import androidx.constraintlayout.widget.ConstraintLayout
import de.solsavia.meinesbk.R
import de.solsavia.meinesbk.extension.view.setImage
import de.solsavia.meinesbk.shared.datamodel.startpage.api.SCAPIStartPageTeaser
import de.solsavia.meinesbk.shared.logic.common.SCLog
import de.solsavia.meinesbk.ui.custom.AccessibilityClickableConstraintLayout
import de.solsavia.meinesbk.ui.custom.TextView
import de.solsavia.meinesbk.ui.startpage.StartPageListener

class StartPageTeaserViewHolder(itemView: View) : StartPageViewHolder(itemView) {

    companion object {
        private const val LOG_TAG = "StartPageTeaserViewHolder"
    }

    private val layout = itemView.findViewById<AccessibilityClickableConstraintLayout>(R.id.layout_startPageTeaser)
    private val contentText = itemView.findViewById<TextView>(R.id.text_startPageTeaserContent)
    private val image = itemView.findViewById<ImageView>(R.id.image_startPageTeaser)
    private val title = itemView.findViewById<TextView>(R.id.text_startPageTeaserTitle)
    private val linkText = itemView.findViewById<TextView>(R.id.text_startPageTeaserLinkText)
    private val linkLayout = itemView.findViewById<ConstraintLayout>(R.id.layout_startPageTeaserLink)

    fun bind(item: SCAPIStartPageTeaser, callback: StartPageListener) {
        // Parts are joined with a space and a newline only after earlier text exists, so a teaser
        // with only the link text "More" gets the description "More" with no leading separator.
        var contentDescription = ""

        if (item.header.isNotBlank()) {
            title.visibility = View.VISIBLE
            title.text = item.header
            contentDescription += item.header
        } else {
            title.visibility = View.GONE
            // Text is cleared as well as hidden because holders are reused and would otherwise
            // keep the previous teaser's values.
            title.text = null
        }

        if (item.text.isNotBlank()) {
            contentText.visibility = View.VISIBLE
            contentText.text = item.text
            if (contentDescription.isNotBlank()) {
                contentDescription += " \n"
            }
            contentDescription += item.text
        } else {
            contentText.visibility = View.GONE
            contentText.text = null
        }

        // The whole link row is hidden, not only its text view.
        if (item.linkText.isNotBlank()) {
            linkLayout.visibility = View.VISIBLE
            linkText.text = item.linkText
            if (contentDescription.isNotBlank()) {
                contentDescription += " \n"
            }
            contentDescription += item.linkText
        } else {
            linkLayout.visibility = View.GONE
            linkText.text = null
        }


        // image
        image.setImageDrawable(null)
        // Only the first media entry is used; with none, the image view is hidden, not just
        // emptied.
        val newImage = item.media?.firstOrNull()
        if (newImage != null) {
            image.visibility = View.VISIBLE
            image.setImage(newImage.image)
        } else {
            image.visibility = View.GONE
        }

        // set listener
        layout.contentDescription = contentDescription
        layout.setOnClickListener(TeaserClickListener(item, callback))
    }

    private class TeaserClickListener(
        private val teaser: SCAPIStartPageTeaser,
        private val callback: StartPageListener
    ) : View.OnClickListener {
        override fun onClick(view: View) {
            SCLog.d(LOG_TAG, "setupViewHolder#onClick: ${teaser.link}")
            // A teaser click always passes false for the 2FA flag, unlike content rows, which pass
            // their own show2FAIcon.
            callback.onFilterChanged(teaser.link, false)
        }
    }
}
