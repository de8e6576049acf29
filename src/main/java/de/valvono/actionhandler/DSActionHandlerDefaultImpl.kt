/*
 * Maps each action state to an SDK fragment and shows it in the activity that DSLogic reports as
 * current. DSActionManager calls defaultFragmentForState and then passes its result to
 * executeActionForState on the main thread. Subclasses may override either step. mCurrentFragment
 * keeps the fragment of the latest execution. The start state launches DSMainActivity instead of
 * showing a fragment.
 */
package de.valvono.actionhandler

import android.content.Intent
import de.valvono.DSContext
import de.valvono.app.DSBaseFragment
import de.valvono.listener.RunnableListener
import de.valvono.singleton.DSLogic
import de.valvono.ui.ContractsFragment
import de.valvono.ui.CropFragment
import de.valvono.ui.DSMainActivity
import de.valvono.ui.DocumentFragment
import de.valvono.ui.ImageEditFragment
import de.valvono.ui.LiveScanFragment
import de.valvono.ui.MyDocumentsFragment
import de.valvono.ui.model.DSCategoryContractsSelectionModel
import de.valvono.ui.model.DSContractContractsSelectionModel
import de.valvono.utils.DSLogUtils
import de.valvono.utils.DSThreadHelper

/**
 * The SDK's own screen flow: each action state opens the matching SDK screen inside the current
 * SDK activity. Apps subclass it to route states to their own screens.
 */
open class DSActionHandlerDefaultImpl {

    /**
     * Set on every executeActionForState call, to null as well when a state has no screen;
     * subclasses read and reset it.
     */
    protected var mCurrentFragment: DSBaseFragment? = null

    /**
     * The SDK screen that belongs to a state, or null for states without one.
     */
    open fun defaultFragmentForState(state: DSActionState): DSBaseFragment? {
        // This when has no else branch, so it must name every DSActionState; a new state does not
        // compile until it is mapped here.
        return when (state) {
            DSActionState.ACTION_STATE_IMAGE_SCAN_PRECONDITION_FULFILLED,
            DSActionState.ACTION_STATE_PAGE_ADDED -> LiveScanFragment()
            DSActionState.ACTION_STATE_IMAGE_SCANNED,
            DSActionState.ACTION_STATE_IMAGE_CROPPED -> ImageEditFragment()
            DSActionState.ACTION_STATE_IMAGE_PREPARED_FOR_CROPPING -> CropFragment()
            DSActionState.ACTION_STATE_IMAGE_SAVED,
            DSActionState.ACTION_STATE_DOCUMENT_SELECTED,
            DSActionState.ACTION_STATE_CONTRACT_SELECTED -> DocumentFragment()
            DSActionState.ACTION_STATE_DOCUMENTS_LISTED,
            DSActionState.ACTION_STATE_IMAGE_SCANS_LISTED,
            DSActionState.ACTION_STATE_DOCUMENT_CREATION_COMPLETED -> MyDocumentsFragment()
            // Both list states use ContractsFragment; only the selection model given to it differs
            // between them.
            DSActionState.ACTION_STATE_CONTRACTS_LISTED -> ContractsFragment().apply {
                mContractsSelectionModel = DSContractContractsSelectionModel()
            }
            DSActionState.ACTION_STATE_CATEGORIES_LISTED -> ContractsFragment().apply {
                mContractsSelectionModel = DSCategoryContractsSelectionModel()
            }
            // No fragment here: the start state opens an activity in executeActionForState, and
            // the PDF state falls to the else branch there with null, so nothing is shown.
            DSActionState.ACTION_STATE_START_MAIN_ACTIVITY,
            DSActionState.ACTION_STATE_DOCUMENT_PAGE_PDF_SELECTED -> null
        }
    }

    open fun executeActionForState(state: DSActionState, nextFragment: DSBaseFragment?): DSBaseFragment? {
        // Stored before branching, so the return value is the fragment passed in even when the
        // start activity is launched or nothing is shown.
        mCurrentFragment = nextFragment
        // Any other state with a fragment goes through showFragment with doNotReplace, which keeps
        // the back stack and sets the fragment-manager flag.
        when (state) {
            DSActionState.ACTION_STATE_START_MAIN_ACTIVITY -> startMainActivity()
            // the lists and the document after a saved page start a new back stack
            DSActionState.ACTION_STATE_DOCUMENTS_LISTED,
            DSActionState.ACTION_STATE_IMAGE_SCANS_LISTED,
            DSActionState.ACTION_STATE_DOCUMENT_CREATION_COMPLETED,
            DSActionState.ACTION_STATE_IMAGE_SAVED -> nextFragment?.let { showFragment(it) }
            else -> nextFragment?.let { showFragment(it, doNotReplace = true) }
        }
        return mCurrentFragment
    }

    /**
     * Shows the fragment in the current SDK activity, on the main thread. Without doNotReplace the
     * back stack is emptied first.
     */
    fun showFragment(fragment: DSBaseFragment, doNotReplace: Boolean = false, mustBeManagedByFragmentManager: Boolean = false) {
        // The activity is looked up inside the runnable, so the fragment goes to whichever
        // activity is current when it runs, not when showFragment was called.
        DSThreadHelper.runInMainThread(object : RunnableListener {
            override fun startRunInThread() {
                val activity = DSLogic.getInstance().currentActivity
                // With no current activity the fragment is dropped after a warning, and nothing
                // retries it later.
                if (activity == null) {
                    LOG.warn("no activity to show " + fragment.javaClass.simpleName)
                    return
                }
                // Example of the two flags: the defaults pass (true, false), which empties the
                // back stack; doNotReplace = true passes (false, true);
                // mustBeManagedByFragmentManager alone passes (true, true).
                activity.loadContentFragment(fragment, !doNotReplace, doNotReplace || mustBeManagedByFragmentManager)
            }
        })
    }

    protected open fun startMainActivity() {
        // If DSContext has no application context yet, the start state does nothing.
        val context = DSContext.getApplicationContext() ?: return
        val intent = Intent(context, DSMainActivity::class.java)
        // NEW_TASK is needed because an application context starts the activity. CLEAR_TOP reuses
        // a running DSMainActivity in the task and closes the activities above it.
        intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TOP
        context.startActivity(intent)
    }

    companion object {
        private val LOG = DSLogUtils.getLogger(DSActionHandlerDefaultImpl::class.java)
    }
}
