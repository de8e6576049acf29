package de.solsavia.meinesbk.utils

import android.os.Bundle
import de.solsavia.meinesbk.shared.datamodel.json.SCJson
import de.solsavia.meinesbk.shared.datamodel.office.SCAPIOffice

/**
 * Additional static extension function within the companion object of [SCAPIOffice] to convert the given [Bundle] back
 * to an instance of [SCAPIOffice].
 *
 * @param bundle To use for extracting the [SCAPIOffice] from
 * @return The initialized [SCAPIOffice] from the [Bundle] or null if it can't be extracted
 */
fun SCAPIOffice.Companion.fromBundle(bundle: Bundle): SCAPIOffice? {
    // A missing key yields the empty default, so both absent and blank data return null below
    // rather than reaching the decoder.
    val jsonData = bundle.getString("KEY_OFFICE_DATA", "")

    if (jsonData.isBlank())
        return null

    return SCJson.decodeFromString(SCAPIOffice.serializer(), jsonData)
}

/**
 * Extension function to convert the given [SCAPIOffice] to a [Bundle].
 */
internal fun SCAPIOffice.toBundle(): Bundle {
    val bundle = Bundle()
    // This key must stay identical to the one fromBundle reads.
    bundle.putString("KEY_OFFICE_DATA", SCJson.encodeToString(SCAPIOffice.serializer(), this))
    return bundle
}
