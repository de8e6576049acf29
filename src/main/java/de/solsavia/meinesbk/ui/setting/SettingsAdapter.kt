/*
 * Flattens a list of setting groups into RecyclerView rows: each group gives a header row followed
 * by its item rows. getItemViewType returns the layout resource id itself as the view type, so
 * onCreateViewHolder can inflate it directly. onBindViewHolder walks the positions the same way to
 * find which header or item to fill.
 */
package de.solsavia.meinesbk.ui.setting

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.lifecycle.MutableLiveData
import androidx.recyclerview.widget.RecyclerView
import de.solsavia.meinesbk.R
import de.solsavia.meinesbk.shared.datamodel.setting.SCSetting

internal class SettingsAdapter(private val settings: List<SettingSection>, private val dialogListener: SettingItem.SettingItemListener, private val settingData: MutableLiveData<SCSetting>) : RecyclerView.Adapter<SettingsAdapter.SettingViewHolder>() {

    override fun getItemCount(): Int {
        // Each group counts its header plus its items.
        return settings.sumBy { it.itemCount }
    }

    /**
     * Counts the position down through each group's header and items. For example, with groups of
     * one and two items, position 0 is the first header, 1 its item, 2 the second header, and 3
     * the first item of the second group.
     */
    override fun getItemViewType(position: Int): Int {
        var pos = position
        settings.forEach {
            if (pos == 0) {
                return R.layout.setting_section_header
            }
            pos--

            for (settingView in it.views) {
                if (pos == 0) {
                    return settingView.layoutId
                }
                pos--
            }
        }
        // Reached only for a position at or beyond getItemCount.
        throw IndexOutOfBoundsException("Could not find matching layout")
    }

    override fun onBindViewHolder(holder: SettingViewHolder, position: Int) {
        var pos = position

        // Every row starts out marked as not important for accessibility before its header or item
        // is bound.
        holder.itemView.importantForAccessibility = View.IMPORTANT_FOR_ACCESSIBILITY_NO
        settings.forEach {
            if (pos == 0) {
                val view = holder.itemView.findViewById<TextView>(R.id.setting_text_title)
                view.setText(it.titleRes)
                return
            }
            pos--

            it.views.indices.forEach { settingsIndex ->
                val setting = it.views[settingsIndex]
                if (pos == 0) {
                    // Hands the item this holder's view, the fragment's dialog listener and the
                    // shared settings LiveData.
                    setting.bind(holder.itemView, dialogListener, settingData)
                    // the last item of a section has no bottom separator line
                    if (settingsIndex == it.views.size - 1) {
                        // Resource id 0 clears the background, so the last row of a group has no
                        // grey bottom line.
                        setting.view?.setBackgroundResource(0)
                    } else {
                        setting.view?.setBackgroundResource(R.drawable.background_bottom_line_grey)
                    }
                    return
                }
                pos--
            }
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): SettingViewHolder {
        val layoutInflater = LayoutInflater.from(parent.context)
        val view = layoutInflater.inflate(viewType, parent, false)
        return SettingViewHolder(view)
    }

    internal class SettingViewHolder(view: View) : RecyclerView.ViewHolder(view)

}
