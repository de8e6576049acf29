/*
 * Success screen after sending feedback: its close button performs one back press, while reset
 * marks it not ready and then performs two back presses in a row.
 */
package de.solsavia.meinesbk.ui.feedback

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import de.solsavia.meinesbk.R
import de.solsavia.meinesbk.ResourceIds
import de.solsavia.meinesbk.f.lifecycle.Resettable
import de.solsavia.meinesbk.ui.base.BackNavigationListener
import de.solsavia.meinesbk.ui.base.BaseFragment

class FeedbackSuccessFragment : BaseFragment(), BackNavigationListener, Resettable {
    /**
     * Starts true and changes only through setBackEnabled, which reset uses.
     */
    private var backEnabled: Boolean = true

    /**
     * Mirrors backEnabled, which reset clears before it pops.
     */
    override fun isReady(): Boolean = backEnabled

    fun setBackEnabled(backEnabled: Boolean) {
        this.backEnabled = backEnabled
    }

    override fun reset() {
        // Cleared before the presses so isReady already reports false while they run.
        setBackEnabled(false)
        activity?.onBackPressed()
        activity?.onBackPressed()
    }

    override fun onCreateView(
            inflater: LayoutInflater,
            container: ViewGroup?,
            savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_feedback_success, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Nullable lookup: without a view with this id no close listener is set.
        val closeBtn: Button? = requireView().findViewById(ResourceIds.closeButton)
        closeBtn?.apply {
            setOnClickListener {
                activity?.onBackPressed()
            }
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
