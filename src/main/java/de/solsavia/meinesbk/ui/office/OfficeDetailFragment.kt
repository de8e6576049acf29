/*
 * Shows one office's name, address, opening hours and notice, and offers call and route buttons
 * that act outside the app. The office is read from the fragment arguments in onCreate;
 * onViewCreated attaches a BusinessHoursAdapter to the hours list before bindOfficeDetails fills
 * the views, and that order matters because announceBusinessHours looks the adapter up on the
 * list. Both buttons store their outside action in pendingLeaveAction and call launchLeaveFlow:
 * logged-in users first see AppLeavingDialogActivity and the action runs from onActivityResult,
 * while others get the action at once.
 */
package de.solsavia.meinesbk.ui.office

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.text.method.ScrollingMovementMethod
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.accessibility.AccessibilityEvent
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import de.solsavia.meinesbk.AppHelper
import de.solsavia.meinesbk.R
import de.solsavia.meinesbk.ResourceIds
import de.solsavia.meinesbk.utils.fromBundle
import de.solsavia.meinesbk.extension.view.sbkApplication
import de.solsavia.meinesbk.extension.view.trackingManager
import de.solsavia.meinesbk.office.OfficeHelper
import de.solsavia.meinesbk.helper.common.ActionUtils
import de.solsavia.meinesbk.helper.common.HtmlTextFormatter
import de.solsavia.meinesbk.helper.common.StringHelper
import de.solsavia.meinesbk.shared.datamodel.common.SCLanguageCode
import de.solsavia.meinesbk.shared.datamodel.office.SCAPIBusinessHours
import de.solsavia.meinesbk.shared.datamodel.office.SCAPIOffice
import de.solsavia.meinesbk.shared.datamodel.privacy.SCTrackingEvent
import de.solsavia.meinesbk.shared.datamodel.privacy.SCTrackingView
import de.solsavia.meinesbk.shared.logic.common.SCLog
import de.solsavia.meinesbk.ui.base.BaseFragment
import de.solsavia.meinesbk.ui.dialog.AppLeavingDialogActivity

class OfficeDetailFragment : BaseFragment() {

    /**
     * Stays null without arguments; bindOfficeDetails then binds nothing and no button gets a
     * listener.
     */
    private var office: SCAPIOffice? = null

    /**
     * Each button click replaces it; onActivityResult runs and clears it.
     */
    private var pendingLeaveAction: (() -> Unit)? = null

    /**
     * Holds the adapter so a refresh can be posted and run after the current main-thread work.
     */
    private class NotifyAdapterRunnable(private val adapter: BusinessHoursAdapter) : Runnable {

        override fun run() {
            adapter.notifyDataSetChanged()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        arguments?.let {
            office = SCAPIOffice.fromBundle(it)
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_office_detail, container, false )
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Must be set before bindOfficeDetails, since announceBusinessHours casts this list's
        // adapter and skips everything if it is missing.
        requireView().findViewById<RecyclerView>(ResourceIds.officeDetailsBusinessHours)?.run {
            setHasFixedSize(true )
            adapter = BusinessHoursAdapter(context)
            layoutManager = LinearLayoutManager(context)
        }
        bindOfficeDetails()
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    private fun announceBusinessHours(list: List<SCAPIBusinessHours>, address: String) {
        val adapter = requireView().findViewById<RecyclerView>(ResourceIds.officeDetailsBusinessHours)?.adapter as? BusinessHoursAdapter
        adapter?.run {
            setBusinessHours(list)
            // announcement was set by the call above, so address and hours summary form one spoken
            // text.
            val description = "$address $announcement"
            SCLog.d(TAG, description )
            requireView().findViewById<TextView>(ResourceIds.officeDetailsOffice).contentDescription = description
            // The focus event makes accessibility services announce the description just put on
            // the office name view.
            requireView().findViewById<TextView>(ResourceIds.officeDetailsOffice).sendAccessibilityEvent(AccessibilityEvent.TYPE_VIEW_FOCUSED)
            // A second refresh, run later on the main thread, after setBusinessHours has already
            // refreshed once.
            Handler(Looper.getMainLooper()).post(NotifyAdapterRunnable(this))
        }
    }

    private fun initCallButton(phone: String) {
        requireView().findViewById<ImageView>(ResourceIds.officeDetailsCall)?.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                trackingManager()?.trackEvent(SCTrackingView.OfficeFinder, SCTrackingEvent.Call, "Office" )
                // Stored rather than run so it can wait for the leave dialog; the number is
                // normalized only when the action runs.
                pendingLeaveAction = {
                    activity?.run {
                        ActionUtils.dialPhone(this, StringHelper.normalizePhoneNumber(baseContext, phone))
                    }
                }
                launchLeaveFlow(context)
            }
        })
    }

    private fun bindOfficeDetails() {
        // supply data to views
        office?.run {
            bindAddress(shortDescription, street, zipCode, city, businessHours ?: emptyList(), hinweis)
            val location = OfficeHelper.createLocation(longitude, latitude)
            // Without a valid location the route button gets no listener, so tapping it does
            // nothing.
            if (!OfficeHelper.isInvalidLocation(location)) {
                bindRouteButton(latitude, longitude)
            }
            initCallButton(phoneNumber ?: "" )
        }
    }

    private fun bindNotice(notice: String?) {
        if (notice.isNullOrBlank()) {
            requireView().findViewById<TextView>(ResourceIds.officeDetailsHint).visibility = View.GONE
        } else {
            requireView().findViewById<TextView>(ResourceIds.officeDetailsHint).run {
                visibility = View.VISIBLE
                movementMethod = ScrollingMovementMethod()
                // Any language other than German shows the default notice text; the office's own
                // notice is used only for German.
                val content =  if (AppHelper.getLanguageCode(this@OfficeDetailFragment.context) != SCLanguageCode.DE) {
                    getString(R.string.office_notice_default)
                } else {
                    notice
                }
                // The notice is inserted into the office_notice format string and parsed as HTML,
                // and the same text serves as content description.
                val text = HtmlTextFormatter.fromHtml(String.format(getString(R.string.office_notice), content))
                setText(text)
                contentDescription = text
                isSelected = true
            }
        }
    }

    private fun bindAddress(name: String?, street: String?, zipCode: String?, city: String?, businessHours: List<SCAPIBusinessHours>, notice: String? ) {
        requireView().findViewById<TextView>(ResourceIds.officeDetailsOffice).text = name
        requireView().findViewById<de.solsavia.meinesbk.ui.custom.TextView>(
            ResourceIds.officeDeatilsStreet
        ).text = street
        requireView().findViewById<de.solsavia.meinesbk.ui.custom.TextView>(
            ResourceIds.officeDeatilsCity
        ).text = String.format("%s %s", zipCode ?: "", city ?: "" )
        // The spoken address passed on to announceBusinessHours, which prefixes it to the hours
        // summary; bindNotice runs afterwards.
        val address = String.format(getString(R.string.accessibility_office_address), name, "$zipCode $city", street)
        announceBusinessHours(businessHours, address )
        bindNotice(notice)
    }

    private fun bindRouteButton(latitude: Double, longitude: Double) {
        requireView().findViewById<ImageView>(ResourceIds.officeDetailsRoute)?.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                trackingManager()?.trackEvent(SCTrackingView.OfficeFinder, SCTrackingEvent.NavigateTo)
                pendingLeaveAction = {
                    activity?.run {
                        ActionUtils.openMap(this, latitude, longitude)
                    }
                }
                launchLeaveFlow(context)
            }
        })
    }

    private fun isLoggedIn(): Boolean {
        // let rather than ?.let passes a null username on, and isNullOrEmpty turns it into false,
        // as does a missing application, user manager or user data.
        return sbkApplication()?.userManager?.userData?.username.let {
            !it.isNullOrEmpty()
        }
    }

    private fun launchLeaveFlow(context: Context?) {
        context?.run {
            // Logged-in users confirm leaving in AppLeavingDialogActivity, which gets
            // LEAVE_APP_REQUEST_CODE as an extra; guests get the action at once, and it stays
            // stored until the next click replaces it.
            if (isLoggedIn()) {
                val intent = Intent(this, AppLeavingDialogActivity::class.java ).putExtra("ARG_DIALOG_REQUEST_CODE", LEAVE_APP_REQUEST_CODE )
                launchIntentOnce(intent, 256 )
            } else {
                pendingLeaveAction?.invoke()
            }
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        // A request code carried in the result data wins over the one passed in; missing data or a
        // missing extra falls back to requestCode.
        val dialogRequestCode = data?.extras?.getInt(
            "ARG_DIALOG_REQUEST_CODE", requestCode )
            ?: requestCode
        // Only LEAVE_APP_REQUEST_CODE runs the pending action, and resultCode is not consulted, so
        // any result the dialog returns runs it.
        when (dialogRequestCode) {
            LEAVE_APP_REQUEST_CODE -> {
                pendingLeaveAction?.invoke()
                pendingLeaveAction = null
            }
        }
    }

    companion object {

        private const val TAG = "OfficeDetailFragment"
        private const val LEAVE_APP_REQUEST_CODE = 260
    }
}
