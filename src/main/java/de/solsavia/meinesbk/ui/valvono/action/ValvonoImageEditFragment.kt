/*
 * Image edit step of the scan flow: it records a DocumentEdit view, tints the save button with the
 * app colors and replaces the redo button's click handling. Hardware back and the toolbar home
 * item do not leave directly. Both open a yes/no alert, and only "yes" navigates up, tells the
 * workflow the document was cancelled and resets capture states. Redo opens its own alert. Its
 * retry resets capture states and launches the page-added action state, which the live scan
 * fragment checks after a capture.
 */
package de.solsavia.meinesbk.ui.valvono.action

import android.content.DialogInterface
import android.content.res.ColorStateList
import android.os.Bundle
import android.view.LayoutInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import de.valvono.actionhandler.DSActionManager
import de.valvono.actionhandler.DSActionState
import de.valvono.services.DSScanService
import de.valvono.singleton.DSWorkflow
import de.valvono.ui.ImageEditFragment
import de.valvono.utils.DSAlertHelper
import de.valvono.utils.DSAssetHelper
import de.solsavia.meinesbk.R
import de.solsavia.meinesbk.extension.view.trackingManager
import de.solsavia.meinesbk.shared.datamodel.privacy.SCTrackingView
import de.solsavia.meinesbk.shared.logic.common.SCLog
import de.solsavia.meinesbk.ui.base.BackNavigationListener
import de.solsavia.meinesbk.ui.valvono.ValvonoActivity

class ValvonoImageEditFragment : ImageEditFragment(), BackNavigationListener {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        trackingManager()?.trackView(SCTrackingView.DocumentEdit)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val result = super.onCreateView(inflater, container, savedInstanceState)
        // Set after super.onCreateView so that it replaces whatever listener the base view
        // assigned to the redo button.
        mRedoButton.setOnClickListener(RedoFabClickListener)
        return result
    }

    override fun onHardwareBackPressed() {
        // The base back handling is not called; leaving happens only through the alert's positive
        // button.
        showCancelDocumentCreationAlert()
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        super.onOptionsItemSelected(item)

        // Only the home (up) item is consumed and returns true; every other item returns false so
        // processing continues.
        return if (item.itemId == android.R.id.home) {
            showCancelDocumentCreationAlert()
            true
        } else {
            false
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        val colorPrimary = resources.getColor(R.color.colorPrimary, null)
        val colorPrimaryDark = resources.getColor(R.color.colorPrimaryDark, null)
        mSavePageButton.backgroundTintList = ColorStateList.valueOf(colorPrimary)
        mSavePageButton.setRippleColor(ColorStateList.valueOf(colorPrimaryDark))
    }

    private fun showCancelDocumentCreationAlert() {
        // The message depends on pages already saved: with 2 pages the multiple-pages text is
        // used, with 0 pages the single-document text.
        val message: String? = if (mDocument.pagesCount > 0) {
            DSAssetHelper.getString(R.string.document_creation_cancel_alert_message_multiple_pages)
        } else {
            DSAssetHelper.getString(R.string.document_creation_cancel_alert_message)
        }
        val title = DSAssetHelper.getString(R.string.document_creation_cancel_alert_title)
        val buttonNegativeLabel = DSAssetHelper.getString(R.string.action_no)
        val buttonPositiveLabel = DSAssetHelper.getString(R.string.action_yes)

        val cancelClickListener = object : DialogInterface.OnClickListener {
            // "No" runs no code, so the document and capture states stay as they are.
            override fun onClick(dialogInterface: DialogInterface, i: Int) {}
        }
        val okClickListener = object : DialogInterface.OnClickListener {
            override fun onClick(dialogInterface: DialogInterface, i: Int) {
                (activity as? ValvonoActivity)?.navigateUp()
                DSWorkflow.getInstance().onDocumentCreationCanceled(mDocument)
                DSScanService.resetCaptureStates()
            }
        }

        DSAlertHelper.showAlert(
            title,
            message,
            null,
            null,
            buttonNegativeLabel,
            cancelClickListener,
            buttonPositiveLabel,
            okClickListener
        )
    }

    /**
     * A single stateless object shared by every instance of this fragment; it reads no fragment
     * fields, so it holds no reference to a view or document.
     */
    object RedoFabClickListener : View.OnClickListener {
        override fun onClick(view: View) {
            SCLog.d("ValvonoImageEditFragment", "#onClick: redo fab")

            val redoCancelClickListener = object : DialogInterface.OnClickListener {
                override fun onClick(dialogInterface: DialogInterface, i: Int) {}
            }

            val redoRetryClickListener = object : DialogInterface.OnClickListener {
                override fun onClick(dialogInterface: DialogInterface, i: Int) {
                    DSScanService.resetCaptureStates()
                    // The page-added state makes ValvonoLiveScanFragment navigate up when the next
                    // photo is captured.
                    DSActionManager.createActionForState(DSActionState.ACTION_STATE_PAGE_ADDED)
                }
            }

            DSAlertHelper.showAlert(
                DSAssetHelper.getString(R.string.document_creation_redo_title),
                DSAssetHelper.getString(R.string.document_creation_redo_message),
                null,
                null,
                DSAssetHelper.getString(R.string.action_cancel),
                redoCancelClickListener,
                DSAssetHelper.getString(R.string.common_retry),
                redoRetryClickListener
            )
        }
    }

    companion object
}
