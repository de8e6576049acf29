/*
 * Binds the header row of the start page. It flattens the card when more rows follow and shows the
 * consultant picture or a fallback image. It fills the consultant line from a gender-specific
 * template rendered as HTML. It greets the customer by title and salutation, or with a fallback
 * greeting when no customer is present.
 */
package de.solsavia.meinesbk.ui.startpage.elements

import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.constraintlayout.widget.ConstraintLayout
import de.solsavia.meinesbk.R
import de.solsavia.meinesbk.extension.view.setImage
import de.solsavia.meinesbk.helper.common.HtmlTextFormatter
import de.solsavia.meinesbk.shared.datamodel.common.SCGender
import de.solsavia.meinesbk.shared.datamodel.startpage.api.SCAPIStartPageHeader
import de.solsavia.meinesbk.ui.custom.ConsultantImageView
import de.solsavia.meinesbk.ui.custom.TextView

class StartPageHeaderViewHolder(itemView: View) : StartPageViewHolder(itemView) {

    private val layout = itemView.findViewById<ConstraintLayout>(R.id.layout_startPageHeader)
    private val consultantImage = itemView.findViewById<ConsultantImageView>(R.id.image_startPageHeaderConsultant)
    private val consultantFallbackImage = itemView.findViewById<ImageView>(R.id.image_startPageHeaderConsultantFallback)
    private val consultantText = itemView.findViewById<TextView>(R.id.text_startPageHeaderConsultant)
    private val customerText = itemView.findViewById<TextView>(R.id.text_startPageHeaderCustomer)

    /**
     * When isLast is false, the elevation and bottom margin are cleared so the header joins the
     * rows below; when it is true, they are left as they are.
     */
    fun bind(item: SCAPIStartPageHeader, isLast: Boolean) {

        // remove layout "card" elevation if this is not the last element
        if (!isLast) {
            layout.elevation = 0.0f

            // reduce margin
            val params = layout.layoutParams
            if (params is ViewGroup.MarginLayoutParams) {
                params.bottomMargin = 0
            }
            // Reassigning the params makes the changed bottom margin take effect, since editing
            // the object alone does not request a new layout.
            layout.layoutParams = params
        }

        // image
        val consultant = item.consultant
        // check if consultant image is empty or the placeholder from the api
        val consultantImageUrl = consultant?.picture ?: ""
        // logo object provided by api as placeholder if real image is missing
        val noConsultantImgStr = "no-consultantImg.svg"

        // A missing picture becomes an empty string, and a URL naming the API placeholder is
        // treated the same way, so both show the fallback image instead.
        if (consultantImageUrl.isNotBlank() && !consultantImageUrl.contains(noConsultantImgStr)) {
            consultantFallbackImage.visibility = View.GONE
            consultantImage.visibility = View.VISIBLE
            consultantImage.setImage(consultantImageUrl)
        } else {
            consultantFallbackImage.visibility = View.VISIBLE
            consultantImage.visibility = View.GONE
        }


        // consultant and customer text
        if (consultant != null) {
            consultantText.visibility = View.VISIBLE
            // This when is used as a value without an else branch, so MALE and FEMALE cover every
            // SCGender case.
            val template = when (consultant.getGender()) {
                SCGender.MALE -> itemContext.getString(R.string.startpage_consultant_male)
                SCGender.FEMALE -> itemContext.getString(R.string.startpage_consultant_female)
            }
            // The template takes the first name and then the last name, and it is then parsed as
            // HTML, so markup in the string resource shows as styling.
            val consultantName = String.format(template, consultant.firstName, consultant.lastName)
            val spannedText = HtmlTextFormatter.fromHtml(consultantName)
            consultantText.text = spannedText
        } else {
            consultantText.visibility = View.GONE
        }


        val customer = item.customer
        if (customer != null) {
            val welcome = itemContext.getString(R.string.startpage_welcome)
            val title = when (customer.getGender()) {
                SCGender.MALE -> itemContext.getString(R.string.startpage_title_male)
                SCGender.FEMALE -> itemContext.getString(R.string.startpage_title_female)
            }

            // The welcome string receives the gender title first and the salutation second.
            val filledText = String.format(welcome, title, customer.salutation)
            customerText.text = filledText
        } else {
            customerText.text = itemContext.getString(R.string.startpage_welcome_fallback)
        }
    }
}
