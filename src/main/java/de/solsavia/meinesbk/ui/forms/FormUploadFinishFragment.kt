/*
 * Base screen shown after a form upload. It reads the upload result from its arguments and takes
 * the form handler from the hosting OnlineActivity. It inflates a fixed layout and the service
 * menu. Subclasses fill the view in setUpViews, which runs from onViewCreated, so formHandler and
 * uploadResult are already set by then. Back navigation is gated by backEnabled: navigateBack
 * clears it before starting the back press, so isReady reports false from then on.
 */
package de.solsavia.meinesbk.ui.forms

import android.os.Bundle
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.View
import android.view.ViewGroup
import de.solsavia.meinesbk.R
import de.solsavia.meinesbk.f.lifecycle.Resettable
import de.solsavia.meinesbk.shared.datamodel.forms.request.SCFormUploadResult
import de.solsavia.meinesbk.shared.logic.common.SCLog
import de.solsavia.meinesbk.shared.logic.forms.handler.SCFormHandler
import de.solsavia.meinesbk.ui.base.BackNavigationListener
import de.solsavia.meinesbk.ui.base.BaseFragment
import de.solsavia.meinesbk.ui.online.OnlineActivity

/**
 * Formular hochgeladen
 */
abstract class FormUploadFinishFragment : BaseFragment(), BackNavigationListener, Resettable {

    protected var formHandler: SCFormHandler? = null
        private set
    var backEnabled: Boolean = true

    /**
     * Starts as FAILED, so a fragment without arguments keeps the failed state.
     */
    protected var uploadResult = SCFormUploadResult.FAILED
        private set

    override fun isReady(): Boolean {
        return backEnabled
    }

    override fun navigateBack() {
        // Cleared before the back press, so isReady answers false while the activity handles it
        // and afterwards.
        backEnabled = false
        activity?.onBackPressed()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setHasOptionsMenu(true)

        arguments?.let {
            // A bundle without the key falls back to FAILED's int, so a missing key also maps back
            // to FAILED through fromValue.
            val uploadResultValue = it.getInt(ARGS_KEY_UPLOAD_RESULT, SCFormUploadResult.FAILED.value)
            uploadResult = SCFormUploadResult.fromValue(uploadResultValue)
        }
        (activity as? OnlineActivity)?.let {
            // If the host is not an OnlineActivity, only an error is logged and formHandler stays
            // null, so subclasses must cope with null.
            formHandler = it.formHandler
        } ?: run {
            SCLog.e(TAG, "onCreate: can't access activity as OnlineActivity")
        }
    }

    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        inflater.inflate(R.menu.menu_service, menu)
        super.onCreateOptionsMenu(menu, inflater)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        return inflater.inflate(R.layout.fragment_form_upload_finish, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setUpViews()
    }

    /**
     * Hook for subclasses, called once per created view after the layout is inflated; empty by
     * default.
     */
    open fun setUpViews() {}

    override fun onDestroyView() {
        super.onDestroyView()
    }

    /**
     * Arguments
     */
    companion object {
        const val ARGS_KEY_UPLOAD_RESULT = "ARGS_KEY_UPLOAD_RESULT"

        private const val TAG = "FormUploadFinishFragment"
    }
}
