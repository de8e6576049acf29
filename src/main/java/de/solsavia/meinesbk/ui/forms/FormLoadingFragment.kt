/*
 * Inflates fragment_form_loading and does nothing else; it holds no state, and its onDestroyView
 * only calls the base implementation.
 */
package de.solsavia.meinesbk.ui.forms

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import de.solsavia.meinesbk.R

/**
 * A simple [Fragment] subclass.
 */
class FormLoadingFragment : Fragment() {

    override fun onCreateView(
            inflater: LayoutInflater,
            container: ViewGroup?,
            savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_form_loading, container, false)
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
