/*
 * Gives the flow a content view inflated from fragment_translucent without attaching it to the
 * container; ValvonoActivity navigates here before showing the add-page dialog.
 */
package de.solsavia.meinesbk.ui.valvono

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import de.valvono.app.DSBaseFragment
import de.solsavia.meinesbk.R

class TranslucentFragment : DSBaseFragment() {

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?,
    ): View? {
        return inflater.inflate(R.layout.fragment_translucent, container, false)
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
