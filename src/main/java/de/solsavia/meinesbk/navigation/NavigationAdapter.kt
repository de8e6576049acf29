/*
 * Shows a navigation drawer list built from a tree of SCNavigationItem objects, where
 * SCNavigationItem's static helpers turn a flat visible position into an item and its position
 * info. Selection and expansion are stored as flags on the items themselves, so the holder reads
 * them back on each bind. Clicks are passed to the ItemClickListener, then the clicked entry is
 * selected and the list is redrawn. setItemsIfChanged swaps in a new tree only when it differs
 * from the current one, and can reselect an entry afterwards.
 */
package de.solsavia.meinesbk.navigation

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Typeface
import android.os.Handler
import android.os.Looper
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import de.solsavia.meinesbk.R
import de.solsavia.meinesbk.helper.common.DimensionUtils
import de.solsavia.meinesbk.shared.datamodel.navigation.SCNavigationItem
import de.solsavia.meinesbk.ui.custom.AccessibilityClickableLinearLayout
import de.solsavia.meinesbk.ui.custom.TextView
import de.solsavia.meinesbk.utils.LOGOUT_TAG

class NavigationAdapter(private var context: Context, private var online: Boolean, items: List<SCNavigationItem>, private var clickListener: ItemClickListener) : RecyclerView.Adapter<NavigationAdapter.NavItemViewHolder>() {

    interface ItemClickListener {
        fun onItemClick(item: SCNavigationItem?)
    }

    var items: List<SCNavigationItem> = items
        private set

    override fun getItemCount(): Int {
        return SCNavigationItem.countVisibleItems(items)
    }

    /**
     * The returned value is a layout resource id, which onCreateViewHolder inflates directly. Only
     * an item whose link equals LOGOUT_TAG gets the logout layout.
     */
    override fun getItemViewType(position: Int): Int {
        val item = SCNavigationItem.getItem(items, position)
        if (item != null) {
            item.link?.let { link ->
                if (SCNavigationItem.LOGOUT_TAG == link) {
                    return R.layout.nav_item_logout
                }
            }
        }
        return R.layout.nav_item
    }

    /**
     * Recurses into children so selection is cleared at every depth. Every children list reached
     * must be non-null.
     */
    private fun deselectAll(l: List<SCNavigationItem>?) {
        for (i in l!!) {
            i.isSelected = false
            deselectAll(i.children)
        }
    }

    private fun updateItems(l: List<SCNavigationItem>, selectedVisiblePosition: Int) {
        items = l
        // The refresh is posted to the main looper, so this may be called from any thread;
        // selectItem then posts a second refresh.
        Handler(Looper.getMainLooper()).post { notifyDataSetChanged() }
        if (selectedVisiblePosition >= 0) {
            selectItem(selectedVisiblePosition)
        }
    }

    /**
     * Clears all selection flags first, so at most one item is selected afterwards. If the
     * position maps to no item, every item stays deselected.
     */
    fun selectItem(visiblePosition: Int) {
        deselectAll(items)
        val itemWithPosition = SCNavigationItem.getVisibleItem(items, visiblePosition)
        if (itemWithPosition != null) {
            itemWithPosition.item.isSelected = true
        }
        Handler(Looper.getMainLooper()).post { notifyDataSetChanged() }
    }

    /**
     * Compares element by element with equals. For example, old [A, B] and new [A, C] update; two
     * equal lists, or two empty ones, leave the items and the selection untouched.
     */
    fun setItemsIfChanged(l: List<SCNavigationItem>, selectedVisiblePosition: Int) {
        if (l.size == items.size) {
            for (i in l.indices) {
                if (items[i] != l[i]) {
                    updateItems(l, selectedVisiblePosition)
                    break
                }
            }
        } else {
            updateItems(l, selectedVisiblePosition)
        }
    }

    @SuppressLint("RecyclerView")
    override fun onBindViewHolder(holder: NavItemViewHolder, position: Int) {
        // position counts visible rows only, not raw list indices.
        val itemWithPosition = SCNavigationItem.getVisibleItem(items, position)
        itemWithPosition?.let { itemP ->
            val item = itemP.item
            holder.item = item
            holder.title.text = item.key
            val itemPosition = itemP.position
            // The spoken label is key + (selected or plain entry text, formatted with index and
            // count) + (sub-list text for PARENT/CHILD, list text otherwise).
            holder.title.contentDescription = ((item.key ?: "")
                    + (if (item.isSelected) context.getString(R.string.accessibility_menu_entry_selected).format(itemPosition.index, itemPosition.count) else context.getString(R.string.accessibility_menu_entry).format(itemPosition.index, itemPosition.count))
                    + (if (item.type == SCNavigationItem.Type.CHILD || item.type == SCNavigationItem.Type.PARENT) context.getString(R.string.accessibility_menu_sub_list) else context.getString(R.string.accessibility_menu_list)))
            // The click handler captures the bind-time position and passes it to selectItem.
            holder.itemView.setOnClickListener { //delegate click
                clickListener.onItemClick(item)
                //select
                selectItem(position)
            }

            // The logout row stops here, so it gets no separator, padding, typeface, selection
            // colours or expand button.
            if (SCNavigationItem.LOGOUT_TAG == item.link) {
                return
            }

            //set borders between sections
            val settingsLink = if (online) R.id.settingsFragmentOnline else R.id.settingsFragment
            // A link matches when it equals the settings destination id written as a string; the
            // id used depends on the online flag.
            if (settingsLink.toString() == item.link) {
                holder.separator?.let { it.visibility = View.VISIBLE }
            } else {
                holder.separator?.let { it.visibility = View.GONE }
            }

            //padding
            var offset = 16
            if (item.type == SCNavigationItem.Type.CHILD) {
                offset = 24
            }
            val padding = DimensionUtils.dpToPx(context, offset)
            holder.title.setPadding(padding, 0, 0, 0)

            //bold for static and top-level entries
            holder.title.typeface = if (item.type == SCNavigationItem.Type.STATIC || item.type == SCNavigationItem.Type.TOP_LEVEL)
                Typeface.DEFAULT_BOLD
            else
                Typeface.DEFAULT

            // updateSelection reads holder.item and title.text, so both must be set first, as they
            // are above.
            holder.updateSelection(item.isSelected)
            if (item.hasChildren()) {
                holder.button.visibility = View.VISIBLE
                // Flipping isExpanded changes which items are visible, so the whole data set is
                // refreshed to recompute the count and positions.
                holder.button.setOnClickListener { //toggle expansion
                    holder.item?.let { holderItem ->
                        holderItem.isExpanded = !holderItem.isExpanded
                    }
                    notifyDataSetChanged()
                }
            } else {
                holder.button.visibility = View.GONE
            }
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): NavItemViewHolder {
        val inflater = parent.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
        val view = inflater.inflate(viewType, parent, false)
        return NavItemViewHolder(view, viewType)
    }

    /**
     * separator is nullable because not every inflated layout is expected to contain
     * separatorView.
     */
    class NavItemViewHolder(itemView: View, viewType: Int) : RecyclerView.ViewHolder(itemView) {
        val title: TextView
        val button: AccessibilityClickableLinearLayout
        private val buttonImage: ImageView
        private val container: ConstraintLayout
        val separator: View?
        var item: SCNavigationItem? = null
        /**
         * A selected row gets white text on a primary background, an unselected one primary text
         * on grey. The arrow icon and spoken expand/collapse label follow item.isExpanded, so item
         * must be set.
         */
        fun updateSelection(selected: Boolean) {
            val colorPrimary = ContextCompat.getColor(itemView.context, if (selected) R.color.commonWhite else R.color.colorPrimary)
            val colorGrey = ContextCompat.getColor(itemView.context, if (selected) R.color.colorPrimary else R.color.grey)
            title.setTextColor(colorPrimary)
            container.setBackgroundColor(colorGrey)
            if (item!!.isExpanded) {
                val icon = if (selected) R.drawable.ic_arrow_close_outline else R.drawable.ic_arrow_close_fulled
                buttonImage.setImageResource(icon)
                button.contentDescription = itemView.context.getString(R.string.accessibility_menu_collapse).format(title.text.toString())
            } else {
                val icon = if (selected) R.drawable.ic_arrow_open_outline else R.drawable.ic_arrow_open_fulled
                buttonImage.setImageResource(icon)
                button.contentDescription = itemView.context.getString(R.string.accessibility_menu_expand).format(title.text.toString())
            }
        }

        init {
            title = itemView.findViewById(R.id.nav_item_title)
            button = itemView.findViewById(R.id.nav_item_button)
            buttonImage = itemView.findViewById(R.id.nav_item_button_image)
            separator = itemView.findViewById(R.id.separatorView)
            container = itemView.findViewById(R.id.nav_item_container)
        }
    }
}
