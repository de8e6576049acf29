/*
 * Shows a screen of service phone numbers and web links, where each of five rows, once wired up
 * after the view exists, sends a click through tracking and then either dials a number or opens a
 * URL. A click stores the chosen action as a pending lambda. When a user with a non-empty username
 * is present, an app-leaving dialog activity is launched first and the stored action runs when its
 * result comes back; otherwise the action runs at once. The pending lambda is the only state
 * shared between the click path and the result path, and it is cleared after each run. The options
 * menu also depends on the login state.
 */
package de.solsavia.meinesbk.ui.servicenumber

import android.content.Intent
import android.graphics.Paint
import android.os.Bundle
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.View
import android.view.ViewGroup
import de.solsavia.meinesbk.R
import de.solsavia.meinesbk.extension.view.sbkApplication
import de.solsavia.meinesbk.extension.view.trackingManager
import de.solsavia.meinesbk.helper.common.ActionUtils
import de.solsavia.meinesbk.shared.datamodel.privacy.SCTrackingEvent
import de.solsavia.meinesbk.shared.datamodel.privacy.SCTrackingView
import de.solsavia.meinesbk.ui.base.BaseFragment
import de.solsavia.meinesbk.ui.custom.AccessibilityClickableLinearLayout
import de.solsavia.meinesbk.ui.custom.TextView
import de.solsavia.meinesbk.ui.dialog.AppLeavingDialogActivity

class ServiceNumbersFragment : BaseFragment(),
                               View.OnClickListener {

    /**
     * Holds the action chosen by the last click until it is run; null means nothing is waiting. It
     * is set in handleAction and set back to null right after it is invoked in proceedWithAction
     * or onActivityResult.
     */
    private var pendingAction: (() -> Unit)? = null

    /**
     * The event is tracked with the link as its value before the activity check, so tracking
     * happens even when the fragment is detached and no action follows. The activity is captured
     * inside the lambda, so the later run uses the activity present at click time.
     */
    private fun handleAction(event: SCTrackingEvent, link: String) {
        trackingManager()?.trackEvent(section = SCTrackingView.Servicenumbers, event = event, value = link)
        activity?.let { activity ->
            when (event) {
                SCTrackingEvent.OpenURl -> {
                    pendingAction = { ActionUtils.openUrl(activity, link) }
                }
                SCTrackingEvent.Call -> {
                    pendingAction = { ActionUtils.dialPhone(activity, link) }
                }
                else -> {
                    // ignore
                }
            }
            // For any event other than OpenURl or Call, pendingAction keeps its earlier value,
            // which is null unless an earlier action is still waiting for the dialog result.
            pendingAction?.let {
                proceedWithAction()
            }
        }
    }

    /**
     * Must run after the view exists, because requireView throws otherwise. The underline flag is
     * OR-ed into the existing paint flags, so other flags stay set. Each content description fills
     * one number or text into a shared format string, either the phone template or the URL
     * template.
     */
    private fun setTextsAndDescriptions() {
        requireView().findViewById<TextView>(R.id.service_numbers_appointment_online_text).apply {
            paintFlags = (paintFlags or Paint.UNDERLINE_TEXT_FLAG)
        }
        requireView().findViewById<TextView>(R.id.service_numbers_contacts_text).apply {
            paintFlags = (paintFlags or Paint.UNDERLINE_TEXT_FLAG)
        }
        requireView().findViewById<AccessibilityClickableLinearLayout>(R.id.service_numbers_medical_questions).apply {
            contentDescription = String.format(getString(R.string.accessibility_service_number_phone),
                                               getString(R.string.service_number_medical_phone))
        }
        requireView().findViewById<AccessibilityClickableLinearLayout>(R.id.service_numbers_from_abroad).apply {
            contentDescription = String.format(getString(R.string.accessibility_service_number_phone),
                                               getString(R.string.service_number_abroad_phone))
        }
        requireView().findViewById<AccessibilityClickableLinearLayout>(R.id.service_numbers_appointment_service).apply {
            contentDescription = String.format(getString(R.string.accessibility_service_number_phone),
                                               getString(R.string.service_number_date_phone))
        }
        requireView().findViewById<AccessibilityClickableLinearLayout>(R.id.service_numbers_appointment_online).apply {
            contentDescription = String.format(getString(R.string.accessibility_service_number_url),
                                               getString(R.string.service_number_date_online))
        }
        requireView().findViewById<AccessibilityClickableLinearLayout>(R.id.service_numbers_contacts).apply {
            contentDescription = String.format(getString(R.string.accessibility_service_number_url),
                                               getString(R.string.service_number_contact))
        }
        setClickListeners()
    }

    /**
     * The same fragment listens on all five rows, and onClick tells them apart by view id.
     */
    private fun setClickListeners() {
        requireView().findViewById<AccessibilityClickableLinearLayout>(R.id.service_numbers_medical_questions).apply {
            setOnClickListener(this@ServiceNumbersFragment)
        }
        requireView().findViewById<AccessibilityClickableLinearLayout>(R.id.service_numbers_from_abroad).apply {
            setOnClickListener(this@ServiceNumbersFragment)
        }
        requireView().findViewById<AccessibilityClickableLinearLayout>(R.id.service_numbers_appointment_service).apply {
            setOnClickListener(this@ServiceNumbersFragment)
        }
        requireView().findViewById<AccessibilityClickableLinearLayout>(R.id.service_numbers_appointment_online).apply {
            setOnClickListener(this@ServiceNumbersFragment)
        }
        requireView().findViewById<AccessibilityClickableLinearLayout>(R.id.service_numbers_contacts).apply {
            setOnClickListener(this@ServiceNumbersFragment)
        }
    }

    /**
     * Yields false when the application, user manager, user data or username is null, and also
     * when the username is empty.
     */
    private fun hasUsername(): Boolean {
        return sbkApplication()?.userManager?.userData?.username?.isNotEmpty() ?: false
    }

    /**
     * With a username, only the dialog is launched and the action stays pending for
     * onActivityResult. If the context is null in that branch, nothing is launched and the action
     * stays stored. Without a username, the action runs and is cleared at once.
     */
    private fun proceedWithAction() {
        if (hasUsername()) {
            context?.let {
                launchIntentOnce(Intent(it, AppLeavingDialogActivity::class.java),
                                 REQUEST_CODE_APP_LEAVING_DIALOG_ACTIVITY)
            }
        } else {
            pendingAction?.invoke()
            pendingAction = null
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // The stored action runs for this request code whatever resultCode the dialog returns.
        // Other request codes only reach the base class.
        if (requestCode == REQUEST_CODE_APP_LEAVING_DIALOG_ACTIVITY) {
            pendingAction?.invoke()
            pendingAction = null
        }
    }

    // OnClickListener

    override fun onClick(view: View?) {
        // A null view or an unlisted id does nothing. The URL rows pass the link resources, not
        // the display texts used in their content descriptions.
        when (view?.id) {
            R.id.service_numbers_medical_questions -> {
                handleAction(SCTrackingEvent.Call, getString(R.string.service_number_medical_phone))
            }
            R.id.service_numbers_from_abroad -> {
                handleAction(SCTrackingEvent.Call, getString(R.string.service_number_abroad_phone))
            }
            R.id.service_numbers_appointment_service -> {
                handleAction(SCTrackingEvent.Call, getString(R.string.service_number_date_phone))
            }
            R.id.service_numbers_appointment_online -> {
                handleAction(SCTrackingEvent.OpenURl, getString(R.string.service_number_date_online_link))
            }
            R.id.service_numbers_contacts -> {
                handleAction(SCTrackingEvent.OpenURl, getString(R.string.service_number_contact_link))
            }
        }
    }

    // Lifecycle

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Turns on onCreateOptionsMenu for this fragment; the screen view is tracked once for each
        // creation.
        setHasOptionsMenu(true)
        trackingManager()?.trackView(section = SCTrackingView.Servicenumbers)
    }

    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        // The search menu is added only for logged-in users outside the interested user group, and
        // before the service menu. The service menu is always added.
        sbkApplication()?.userManager?.let { userManager ->
            if (userManager.isLoggedIn() && !userManager.isInInterestedUserGroup()) {
                inflater.inflate(R.menu.menu_search, menu)
            }
        }
        inflater.inflate(R.menu.menu_service, menu)
        super.onCreateOptionsMenu(menu, inflater)
    }

    override fun onCreateView(inflater: LayoutInflater,
                              container: ViewGroup?,
                              savedInstanceState: Bundle?): View? {
        // attachToRoot is false because the fragment machinery attaches the returned view itself.
        return inflater.inflate(R.layout.fragment_service_numbers, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setTextsAndDescriptions()
    }

    /**
     * Only delegates to the base class; no field holds a view, so nothing needs releasing here.
     */
    override fun onDestroyView() {
        super.onDestroyView()
    }

    companion object {

        /**
         * Lets onActivityResult recognise the result that comes back from the app-leaving dialog.
         */
        private const val REQUEST_CODE_APP_LEAVING_DIALOG_ACTIVITY = 260
    }
}
