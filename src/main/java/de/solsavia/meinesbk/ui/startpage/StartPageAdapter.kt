/*
 * Feeds one SCAPIStartPage into a RecyclerView as a flat list: a header at position 0, a teaser at
 * position 1 only when shouldHandleTeaser() is true, then one row per content entry. Layout
 * resource ids double as view types, so onCreateViewHolder inflates the view type id directly and
 * wraps it in the matching holder, which onBindViewHolder then fills from the same page.
 */
package de.solsavia.meinesbk.ui.startpage

import android.content.Context
import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import de.solsavia.meinesbk.R
import de.solsavia.meinesbk.shared.datamodel.navigation.SCNavigationItemPosition
import de.solsavia.meinesbk.shared.datamodel.startpage.api.SCAPIStartPage
import de.solsavia.meinesbk.ui.startpage.elements.StartPageContentViewHolder
import de.solsavia.meinesbk.ui.startpage.elements.StartPageHeaderViewHolder
import de.solsavia.meinesbk.ui.startpage.elements.StartPageTeaserViewHolder
import de.solsavia.meinesbk.ui.startpage.elements.StartPageViewHolder

class StartPageAdapter(private val startPage: SCAPIStartPage,
                       private val callback: StartPageListener
) : RecyclerView.Adapter<StartPageViewHolder>() {

    override fun getItemCount(): Int {
        // One slot is added for the header and one more for the teaser; with three content entries
        // that is 5 items with a teaser and 4 without.
        return if (startPage.shouldHandleTeaser()) startPage.content.size + 2 else startPage.content.size + 1
    }

    override fun getItemViewType(position: Int): Int {
        return when {
            position == 0 -> R.layout.layout_startpage_header
            position == 1 && startPage.shouldHandleTeaser() -> R.layout.layout_startpage_teaser
            else -> R.layout.layout_startpage_content
        }
    }

    override fun onBindViewHolder(holder: StartPageViewHolder, position: Int) {
        when {
            // Safe casts leave a holder of an unexpected type unbound instead of throwing; the
            // flag passed is true when no teaser row follows the header.
            position == 0 -> (holder as? StartPageHeaderViewHolder)?.bind(startPage.header, !startPage.shouldHandleTeaser())
            position == 1 && startPage.shouldHandleTeaser() -> (holder as? StartPageTeaserViewHolder)?.bind(startPage.teaser!!, callback)
            else -> {
                // The index is shifted past the header and optional teaser, so position 4 maps to
                // content index 2 with a teaser, and position 3 does without one.
                val index = if (startPage.shouldHandleTeaser()) position - 2 else position - 1
                if (index >= startPage.content.size) {
                    return
                }
                (holder as? StartPageContentViewHolder)?.bind(startPage.content[index], callback, SCNavigationItemPosition(index, startPage.content.size))
            }
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): StartPageViewHolder {
        val inflater = parent.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
        val view = inflater.inflate(viewType, parent, false)

        return when (viewType) {
            R.layout.layout_startpage_header -> StartPageHeaderViewHolder(view)
            R.layout.layout_startpage_teaser -> StartPageTeaserViewHolder(view)
            else -> StartPageContentViewHolder(view)
        }
    }
}
