/*
 * Turns SCAPIBusinessHours records into list rows, one row per run of consecutive selected days
 * with that record's time span, plus a spoken summary for accessibility. setBusinessHours drives
 * everything: buildEntries fills the shared entries list through addDayRanges and sorts it with
 * EntryComparator. The summary is then built from those rows into announcement, and replaceEntries
 * puts the rows back and refreshes the list. onBindViewHolder reads rows by position and hands
 * their two texts to DayViewHolder.
 */
package de.solsavia.meinesbk.ui.office

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import de.solsavia.meinesbk.R
import de.solsavia.meinesbk.util.accessibility.OpeningHoursAccessibility
import de.solsavia.meinesbk.utils.getList
import de.solsavia.meinesbk.shared.datamodel.office.SCAPIBusinessHours
import de.solsavia.meinesbk.ui.custom.TextView

class BusinessHoursAdapter(private val context: Context) : RecyclerView.Adapter<BusinessHoursAdapter.DayViewHolder>() {

    /**
     * Backing rows for the list; buildEntries also uses it as its working buffer, so it is cleared
     * and refilled there before replaceEntries copies the finished rows back.
     */
    private val entries = arrayListOf<DayEntry>()

    /**
     * Null until setBusinessHours has run; the hosting screen reads it right after that call.
     */
    var announcement: String? = null
        private set

    override fun getItemCount(): Int {
        return entries.count()
    }

    override fun onBindViewHolder(holder: DayViewHolder, position: Int) {
        entries[position].run { holder.bind(days, time) }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): DayViewHolder {
        val view = LayoutInflater.from(context).inflate(
            R.layout.view_business_hours_item,
            parent, false
        )
        return DayViewHolder(view)
    }

    fun setBusinessHours(mBusinessHours: List<SCAPIBusinessHours>) {
        val newEntries = buildEntries(mBusinessHours)
        var openingHours = ""
        newEntries.forEach {
            // Each call receives the text built so far and returns it extended by one row, so rows
            // are described in their sorted order.
            openingHours = OpeningHoursAccessibility.describeOpeningHours(context, openingHours, it.days, it.time)
        }
        announcement = String.format(context.getString(R.string.accessibility_office_opening), openingHours)
        replaceEntries(newEntries)
    }

    private fun buildEntries(businessHours: List<SCAPIBusinessHours>?): List<DayEntry> {
        // Cleared first so rows from an earlier call do not survive; a null list yields no rows.
        entries.clear()
        businessHours?.run {
            // group by time entries
            forEach {
                addDayRanges(it )
            }
            sortEntries()
        }
        // A copy, so replaceEntries can clear entries without losing these rows.
        return entries.toList()
    }

    private fun replaceEntries(newEntries: List<DayEntry>) {
        entries.clear()
        entries.addAll(newEntries)
        notifyDataSetChanged()
    }

    /**
     * Merges consecutive selected days into one entry, e.g. Mon, Tue, Wed selected and Thu not
     * gives "Mon - Wed". A single day gives just its name. The entry takes the first day's order,
     * and it is added when an unselected day follows the run or when the list ends.
     */
    private fun addDayRanges(item: SCAPIBusinessHours) {
        var previousOrder = -1
        var startRangeLabel: String? = null
        var endRangeLabel: String? = null

        item.getList().forEach {
            if (it.isSelected) {
                if (startRangeLabel != null) {
                    // Every further selected day overwrites this, so it ends up naming the last
                    // day of the run.
                    endRangeLabel = context.getString(it.dayNameRes)
                } else {
                    previousOrder = it.dayOrder
                    startRangeLabel = context.getString(it.dayNameRes)
                }
            } else {
                if (startRangeLabel != null) {
                    var startLabel = startRangeLabel
                    if (endRangeLabel != null) {
                        startLabel += " - $endRangeLabel"
                    }
                    entries.add(
                        DayEntry(
                            previousOrder,
                            startLabel!!,
                            "${item.startTime!!.padTime()} - ${item.endTime!!.padTime()}"
                        )
                    )
                    endRangeLabel = null
                    startRangeLabel = null
                }
            }
        }
        // Flushes a run that reaches the end of the day list, since no unselected day follows it
        // inside the loop.
        startRangeLabel?.let { start ->
            val label = if (endRangeLabel != null) "$start - $endRangeLabel" else start
            entries.add(DayEntry(previousOrder, label, "${item.startTime!!.padTime()} - ${item.endTime!!.padTime()}"))
        }
    }

    private fun sortEntries() {
        entries.sortWith(EntryComparator.ORDER)
    }

    /**
     * Adds one leading zero to strings shorter than five characters, e.g. "8:00" becomes "08:00"
     * while "14:00" stays, so times compare correctly as text.
     */
    private fun String.padTime(): String {
        return if (length < 5 ) "0$this" else this
    }

    class DayEntry(val dayOrder: Int, val days: String, val time: String)

    class DayViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

        private val daysView: TextView = itemView.findViewById(R.id.view_business_hours_days)
        private val timeView: TextView = itemView.findViewById(R.id.view_business_hours_time)

        fun bind(days: String, time: String) {
            daysView.text = days
            timeView.text = time
        }
    }

    private class EntryComparator: Comparator<DayEntry> {

        /**
         * Sorts by the run's first day, then by time text ignoring case; padded "08:00 - 12:00"
         * comes before "14:00 - 18:00", whereas unpadded "8:00" would sort after "14:00".
         */
        override fun compare(first: DayEntry, second: DayEntry): Int {
            return if (first.dayOrder == second.dayOrder ) {
                first.time.compareTo(second.time, true )
            } else {
                first.dayOrder - second.dayOrder
            }
        }

        companion object {
            val ORDER = EntryComparator()
        }
    }
}
