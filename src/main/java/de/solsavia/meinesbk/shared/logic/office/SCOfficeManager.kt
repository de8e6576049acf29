package de.solsavia.meinesbk.shared.logic.office

import de.solsavia.meinesbk.shared.datamodel.office.SCAPIOffice

/**
 * Delivers the offices from the backend or from the cache.
 */
interface SCOfficeManager {

    interface SCOfficeCallback {
        fun onReceivedOffices(offices: List<SCAPIOffice>)
        fun onError(t: Throwable)
    }

    fun getOffices(isOnline: Boolean, callback: SCOfficeCallback)
}
