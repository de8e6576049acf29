package de.valvono.actionhandler

import androidx.fragment.app.FragmentManager
import de.valvono.app.DSBaseFragment
import de.valvono.singleton.DSLogic
import de.valvono.ui.ContractsFragment

/**
 * Taken in for as long as the category / contract of an existing document is being changed:
 * it shows the selection lists and, once a contract is chosen or the choice is cancelled, goes
 * back to the document and hands the flow back to the main handler.
 */
class DSChangeCategoryActionHandler : DSActionHandlerDefaultImpl() {

    override fun executeActionForState(state: DSActionState, nextFragment: DSBaseFragment?): DSBaseFragment? {
        return when (state) {
            DSActionState.ACTION_STATE_CATEGORIES_LISTED,
            DSActionState.ACTION_STATE_CONTRACTS_LISTED -> {
                mCurrentFragment = nextFragment
                nextFragment?.let { showFragment(it, doNotReplace = true, mustBeManagedByFragmentManager = true) }
                mCurrentFragment
            }
            DSActionState.ACTION_STATE_CONTRACT_SELECTED -> {
                // back to the document the selection was started from
                DSActionManager.unregisterTemporaryActionHandler()
                DSLogic.getInstance().currentActivity?.supportFragmentManager?.popBackStack(
                    ContractsFragment::class.java.name, FragmentManager.POP_BACK_STACK_INCLUSIVE)
                mCurrentFragment = null
                mCurrentFragment
            }
            else -> {
                DSActionManager.unregisterTemporaryActionHandler()
                DSActionManager.getActionHandler().executeActionForState(state, nextFragment)
            }
        }
    }
}
