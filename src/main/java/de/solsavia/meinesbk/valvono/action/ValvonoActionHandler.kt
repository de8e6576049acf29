/*
 * Decides, for each DSActionState, which screen to show next or what to do with the current
 * activity, and returns the fragment to continue with. The incoming fragment is stored in
 * mCurrentFragment first and returned after any handled state; unhandled states go to the default
 * implementation, whose result is returned instead. The edit, crop and live scan screens are shown
 * through the inherited showFragment with doNotReplace set, and the live scan path also drops
 * DSLogic's stored edit fragment. Starting the main screen clears DSLogic's fragments and opens
 * OnlineActivity in a new task that carries the constructor flags.
 */
package de.solsavia.meinesbk.valvono.action

import android.content.Intent
import android.os.Bundle
import de.valvono.DSContext
import de.valvono.actionhandler.DSActionHandlerDefaultImpl
import de.valvono.actionhandler.DSActionState
import de.valvono.app.DSBaseFragment
import de.valvono.singleton.DSLogic
import de.solsavia.meinesbk.shared.datamodel.push.SCPushSetting
import de.solsavia.meinesbk.shared.logic.common.SCLog
import de.solsavia.meinesbk.ui.valvono.ValvonoActivity
import de.solsavia.meinesbk.ui.valvono.action.ValvonoImageCropFragment
import de.solsavia.meinesbk.ui.valvono.action.ValvonoImageEditFragment
import de.solsavia.meinesbk.ui.valvono.action.ValvonoLiveScanFragment
import de.solsavia.meinesbk.ui.online.OnlineActivity

/**
 * Maps valvono action states to this app's screens. The constructor flags are passed on to
 * OnlineActivity only when the main activity is started.
 */
class ValvonoActionHandler(
    private val showInitialActivation: Boolean,
    private val showSecureRiskDialog: Boolean,
    private val loginPushSetting: SCPushSetting?
) : DSActionHandlerDefaultImpl() {

    override fun executeActionForState(
        state: DSActionState, nextFragment: DSBaseFragment?
    ): DSBaseFragment? {

        SCLog.d(TAG, "executeActionForState: $state")
        // Set before the branch, so a handled state returns this field as it stands after its
        // helper has run.
        mCurrentFragment = nextFragment

        when (state) {
            DSActionState.ACTION_STATE_IMAGE_SAVED -> {
                resetValvonoActivityView()
            }
            DSActionState.ACTION_STATE_IMAGE_SCANS_LISTED,
            DSActionState.ACTION_STATE_DOCUMENTS_LISTED,
            DSActionState.ACTION_STATE_DOCUMENT_SELECTED,
            DSActionState.ACTION_STATE_CONTRACT_SELECTED,
            DSActionState.ACTION_STATE_DOCUMENT_CREATION_COMPLETED -> {
                reloadValvonoActivityView()
            }
            DSActionState.ACTION_STATE_START_MAIN_ACTIVITY -> {
                startOnlineActivity()
            }
            DSActionState.ACTION_STATE_IMAGE_SCANNED -> {
                // A fresh scan and a finished crop (below) both lead to the edit screen, managed
                // by the fragment manager.
                showEditFragment(mustBeManagedByFragmentManager = true)
            }
            DSActionState.ACTION_STATE_IMAGE_PREPARED_FOR_CROPPING -> {
                showCropFragment(mustBeManagedByFragmentManager = true)
            }
            DSActionState.ACTION_STATE_IMAGE_CROPPED -> {
                showEditFragment(mustBeManagedByFragmentManager = true)
            }
            DSActionState.ACTION_STATE_PAGE_ADDED -> {
                // Both this state and the fulfilled scan precondition open live scan, using the
                // default of false for mustBeManagedByFragmentManager.
                showLiveScanFragment()
            }
            DSActionState.ACTION_STATE_IMAGE_SCAN_PRECONDITION_FULFILLED -> {
                showLiveScanFragment()
            }
            else -> {
                // Returns straight away, so for states not listed here the default result replaces
                // mCurrentFragment.
                return super.executeActionForState(state, nextFragment)
            }
        }

        return mCurrentFragment
    }

    /**
     * Does nothing unless the current activity is a ValvonoActivity.
     */
    private fun reloadValvonoActivityView() {
        (DSLogic.getInstance().currentActivity as? ValvonoActivity)?.cancel()
    }

    private fun resetValvonoActivityView() {
        (DSLogic.getInstance().currentActivity as? ValvonoActivity)?.onFinishRequested()
    }

    private fun showLiveScanFragment(mustBeManagedByFragmentManager: Boolean = false) {
        // Dropped each time live scan opens, so DSLogic no longer refers to the edit fragment of
        // an earlier page.
        DSLogic.getInstance().imageEditFragment = null

        showFragment(
            ValvonoLiveScanFragment(),
            doNotReplace = true,
            mustBeManagedByFragmentManager = mustBeManagedByFragmentManager
        )
    }

    private fun showEditFragment(mustBeManagedByFragmentManager: Boolean = false) {

        showFragment(
            ValvonoImageEditFragment(),
            doNotReplace = true,
            mustBeManagedByFragmentManager = mustBeManagedByFragmentManager
        )
    }

    private fun showCropFragment(mustBeManagedByFragmentManager: Boolean = false) {

        showFragment(
            ValvonoImageCropFragment(),
            doNotReplace = true,
            mustBeManagedByFragmentManager = mustBeManagedByFragmentManager
        )
    }

    private fun startOnlineActivity() {
        val bundle = Bundle()
        bundle.putBoolean("ARGS_KEY_SHOULD_SHOW_INITIAL_ACTIVATION", showInitialActivation)
        bundle.putBoolean("ARGS_KEY_SHOULD_SHOW_SECURE_RISK_DIALOG", showSecureRiskDialog)
        // The push setting key is present only when a setting was given; the two boolean keys are
        // always set.
        loginPushSetting?.let {
            bundle.putString("ARGS_KEY_LOGIN_PUSH_SETTING", it.serialized())
        }

        DSLogic.getInstance().resetFragments()

        val intent = Intent(DSContext.getApplicationContext(), OnlineActivity::class.java)
        intent.putExtras(bundle)
        // NEW_TASK is required when starting from the application context, and together with
        // CLEAR_TASK it removes the existing task so that OnlineActivity becomes its root.
        intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_CLEAR_TASK
        DSContext.getApplicationContext().startActivity(intent)
    }

    companion object {
        private const val TAG = "ValvonoActionHandler"
    }
}
