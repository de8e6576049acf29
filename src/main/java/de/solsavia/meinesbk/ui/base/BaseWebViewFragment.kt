/*
 * Provides a Resettable web view base whose readiness check reports the private backHandled flag,
 * which starts false, and whose reset writes a debug log entry.
 */
package de.solsavia.meinesbk.ui.base

import de.solsavia.meinesbk.f.lifecycle.Resettable
import de.solsavia.meinesbk.shared.logic.common.SCLog

open class BaseWebViewFragment : BaseFragment(), Resettable {

    override fun isReady(): Boolean {
        return backHandled
    }

    private var backHandled = false

    override fun reset() {
        SCLog.d(REFACTOR_TAG, "handleBackPressed")
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    companion object {
        private const val REFACTOR_TAG = "BaseWebViewFragment"
    }
}
