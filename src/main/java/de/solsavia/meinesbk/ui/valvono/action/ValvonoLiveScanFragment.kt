/*
 * Live scan step of the scan flow: it records a DocumentScan view when created. When the latest
 * launched action state is page-added, as set by the edit screen's redo retry, a capture first
 * navigates up before the base capture handling. Hardware back cancels the whole activity.
 */
package de.solsavia.meinesbk.ui.valvono.action

import android.os.Bundle
import android.view.MenuItem
import de.valvono.actionhandler.DSActionManager
import de.valvono.actionhandler.DSActionState
import de.valvono.ui.LiveScanFragment
import de.solsavia.meinesbk.extension.view.trackingManager
import de.solsavia.meinesbk.shared.datamodel.privacy.SCTrackingView
import de.solsavia.meinesbk.ui.base.BackNavigationListener
import de.solsavia.meinesbk.ui.valvono.ValvonoActivity

class ValvonoLiveScanFragment : LiveScanFragment(), BackNavigationListener {

    override fun liveScanProviderDidCapturePhoto() {
        // Navigation comes before super, so the base capture handling runs after the fragment has
        // navigated up.
        if (DSActionManager.getLatestLaunchedState() == DSActionState.ACTION_STATE_PAGE_ADDED) {
            (activity as? ValvonoActivity)?.navigateUp()
        }
        super.liveScanProviderDidCapturePhoto()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        trackingManager()?.trackView(SCTrackingView.DocumentScan)
    }

    override fun onHardwareBackPressed() {
        (activity as? ValvonoActivity)?.cancel()
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        super.onOptionsItemSelected(item)
        // Returns false whatever the base class returns, so menu selection processing continues
        // past this fragment.
        return false
    }
}
