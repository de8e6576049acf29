/*
 * Crop step of the scan flow: it records a DocumentCrop view when created. A hardware back press
 * runs the base handling and then crops the captured image.
 */
package de.solsavia.meinesbk.ui.valvono.action

import android.os.Bundle
import android.view.MenuItem
import de.valvono.ui.CropFragment
import de.solsavia.meinesbk.extension.view.trackingManager
import de.solsavia.meinesbk.shared.datamodel.privacy.SCTrackingView
import de.solsavia.meinesbk.shared.logic.common.SCLog
import de.solsavia.meinesbk.ui.base.BackNavigationListener

class ValvonoImageCropFragment : CropFragment(), BackNavigationListener {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        trackingManager()?.trackView(SCTrackingView.DocumentCrop)
    }

    override fun onHardwareBackPressed() {
        super.onHardwareBackPressed()
        SCLog.d("ValvonoImageCropFragment", "onHardwareBackPressed: ")
        mCropImageProvider.doCropCapturedImage()
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        super.onOptionsItemSelected(item)
        // Returns false whatever the base class returns, so menu selection processing continues
        // past this fragment.
        return false
    }

    companion object
}
