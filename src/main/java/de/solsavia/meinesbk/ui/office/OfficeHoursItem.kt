package de.solsavia.meinesbk.ui.office

import androidx.annotation.StringRes

/**
 * One weekday of an office's business hours: its position in the week (0 = Monday), the short day
 * name and whether the office is open on that day.
 */
data class OfficeHoursItem(
    val dayOrder: Int,
    @StringRes val dayNameRes: Int,
    val isSelected: Boolean
)
