package de.solsavia.meinesbk.utils

import de.solsavia.meinesbk.R
import de.solsavia.meinesbk.shared.datamodel.office.SCAPIBusinessHours
import de.solsavia.meinesbk.ui.office.OfficeHoursItem

/**
 * Convert [SCAPIBusinessHours] to a more simple list of [OfficeHoursItem]s, one for each day of the week
 * starting with Monday at index 0.
 *
 * @return The list of [OfficeHoursItem]s
 */
internal fun SCAPIBusinessHours.getList(): List<OfficeHoursItem> {
    val list = mutableListOf<OfficeHoursItem>()
    // The index runs from 0 for Monday to 6 for Sunday, matching each item's position in the list.
    list.add(OfficeHoursItem(0, R.string.Mo, mondayOpen))
    list.add(OfficeHoursItem(1, R.string.Tu, tuesdayOpen))
    list.add(OfficeHoursItem(2, R.string.We, wednesdayOpen))
    list.add(OfficeHoursItem(3, R.string.Th, thursdayOpen))
    list.add(OfficeHoursItem(4, R.string.Fr, fridayOpen))
    list.add(OfficeHoursItem(5, R.string.Sa, saturdayOpen))
    list.add(OfficeHoursItem(6, R.string.Su, sundayOpen))
    // toList returns a read-only copy, so the mutable builder list is never handed out.
    return list.toList()
}
