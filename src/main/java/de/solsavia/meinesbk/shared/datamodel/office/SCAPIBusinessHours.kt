/*
 * Holds one start and end time plus an open flag for each weekday, serializable with
 * kotlinx.serialization.
 */
package de.solsavia.meinesbk.shared.datamodel.office

import kotlinx.serialization.Serializable

/**
 * Times are unvalidated strings, and the same pair applies to every open day.
 */
@Serializable
data class SCAPIBusinessHours(
    val startTime: String,
    val endTime: String,
    val mondayOpen: Boolean,
    val tuesdayOpen: Boolean,
    val wednesdayOpen: Boolean,
    val thursdayOpen: Boolean,
    val fridayOpen: Boolean,
    val saturdayOpen: Boolean,
    val sundayOpen: Boolean
)
