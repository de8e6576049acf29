/*
 * Runs the office finder screen: a map of offices driven by an OfficeMapPresenter, a search panel,
 * a locate button and a detail panel for the selected office. onViewCreated takes the managers
 * from the application, checks cached maintenance, creates the presenter only when Play services
 * are present, and asks the office manager for offices. Results come back through the
 * SCOfficeCallback methods, which pass them to the presenter on the main thread. The presenter
 * reports map events through OfficeMapCallback, and those handlers show or hide the locate button,
 * the search panel and an OfficeDetailFragment child. Lifecycle methods forward to the presenter,
 * and the maintenance receiver is registered in onResume and unregistered in onPause.
 */
package de.solsavia.meinesbk.ui.office

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.content.Intent
import android.content.IntentFilter
import android.content.pm.PackageManager
import android.content.res.ColorStateList
import android.graphics.Color
import android.graphics.drawable.Drawable
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.text.Editable
import android.text.TextWatcher
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewAnimationUtils
import android.view.ViewGroup
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.annotation.ColorInt
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat
import androidx.core.graphics.drawable.DrawableCompat
import androidx.fragment.app.Fragment
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import com.google.android.material.floatingactionbutton.FloatingActionButton
import de.solsavia.meinesbk.R
import de.solsavia.meinesbk.AppHelper
import de.solsavia.meinesbk.utils.toBundle
import de.solsavia.meinesbk.extension.view.sbkApplication
import de.solsavia.meinesbk.extension.view.trackingManager
import de.solsavia.meinesbk.permission.PermissionHelper
import de.solsavia.meinesbk.helper.common.ActionUtils
import de.solsavia.meinesbk.helper.common.DialogFactory
import de.solsavia.meinesbk.helper.common.DialogResult
import de.solsavia.meinesbk.logic.maintenance.MaintenanceBroadcastReceiver
import de.solsavia.meinesbk.shared.datamodel.maintenance.SCMaintenanceFeature
import de.solsavia.meinesbk.shared.datamodel.maintenance.SCMaintenanceInfo
import de.solsavia.meinesbk.shared.datamodel.office.SCAPIOffice
import de.solsavia.meinesbk.shared.datamodel.privacy.SCTrackingEvent
import de.solsavia.meinesbk.shared.datamodel.privacy.SCTrackingView
import de.solsavia.meinesbk.shared.logic.common.SCLog
import de.solsavia.meinesbk.shared.logic.maintenance.SCMaintenanceManager
import de.solsavia.meinesbk.shared.logic.office.SCOfficeManager
import de.solsavia.meinesbk.ui.base.BaseFragment
import de.solsavia.meinesbk.ui.dialog.maintenance.MaintenanceDialogActivity
import java.lang.ref.WeakReference

class OfficeFragment : BaseFragment(),
    OfficeMapPresenter.OfficeMapCallback,
    SCOfficeManager.SCOfficeCallback {

    /**
     * Both managers are filled in onViewCreated from the application object; if sbkApplication()
     * gives null they stay null and every call through them is skipped.
     */
    private var officeManager: SCOfficeManager? = null
    private var maintenanceManager: SCMaintenanceManager? = null

    /**
     * A new receiver is created and registered on each onResume and unregistered in onPause, so
     * only one is active while the fragment is resumed.
     */
    private var maintenanceReceiver: MaintenanceBroadcastReceiver? = null
    /**
     * Stays null until the search action is first chosen, so the accessibility title updates in
     * the reveal helpers do nothing before then.
     */
    private var searchMenuItem: MenuItem? = null
    /**
     * Null when Play services are missing and after onDestroyView, so every presenter call goes
     * through a safe call and becomes a no-op in those states.
     */
    private var presenter: OfficeMapPresenter? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        trackingManager()?.trackView(SCTrackingView.OfficeFinder)
    }

    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        inflater.inflate(R.menu.menu_office_finder, menu)
        inflater.inflate(R.menu.menu_service, menu)
        super.onCreateOptionsMenu(menu, inflater)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // Any open detail panel is removed first so the search panel is not shown on top of an
        // office's details.
        if (item.itemId == R.id.action_office_search) {
            searchMenuItem = item
            removeOfficeDetails()
            toggleSearchPanel()
            return true
        }
        return super.onOptionsItemSelected(item)
    }
    /**
     * Called by the presenter once the map is ready; without permission the location is requested
     * only later, from onRequestPermissionsResult.
     */
    override fun onReady() {
        // Make sure we have the location permission before we request the last location.
        if (!hasLocationPermission()) {
            requestLocationPermission()
        } else {
            presenter?.requestLastLocation()
        }
    }

    override fun onZoomStateChanged(isZoomedIn: Boolean) {
        setLocateButtonActive(isZoomedIn)
    }

    /**
     * The snackbar is anchored to the fragment's view, so nothing is shown once the view is gone.
     */
    override fun onNoOffices() {
        view?.let { view ->
            val context = view.context
            DialogFactory.showPrimarySnackbar(context, view, context.getString(R.string.error_no_offices))
        }
    }

    override fun onLocationUnavailable() {
        view?.let { view ->
            val context = view.context
            DialogFactory.showErrorSnackbar(context, view, context.getString(R.string.permission_rationale_location_message))
        }
    }

    override fun onCameraMovedByUser() {
        removeOfficeDetails()
        showFloatingActionButton()
    }

    override fun onMapLoaded() {
        showFloatingActionButton()
        setLocateButtonActive(false)
    }

    override fun onMapClicked() {
        removeOfficeDetails()
        hideSearchPanel()
        showFloatingActionButton()
    }

    /**
     * The hide helpers below call requireView(), which throws without a view, so a callback
     * arriving after the view is destroyed returns here instead.
     */
    override fun onOfficeSelected(office: SCAPIOffice?) {
        view ?: return
        hideFloatingActionButton()
        hideSearchPanel()
        showOfficeDetails(office)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_office, container, false)
    }

    /**
     * The order matters: the managers must be set before checkMaintenance and getOffices use them,
     * and the presenter must exist before presenter?.onCreate receives the saved state.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        sbkApplication()?.let {
            officeManager = it.officeManager
            maintenanceManager = it.maintenanceManager
        }

        checkMaintenance()

        activity?.let { activity ->
            if (ActionUtils.checkPlayServices(WeakReference(activity))) {
                SCLog.d(TAG, "play services available, loading map")
                presenter = OfficeMapPresenter(
                    activity,
                    view.findViewById(R.id.mapView),
                    this
                )
            } else {
                SCLog.d(TAG, "play services unavailable, don't load map")
            }
        }

        presenter?.onCreate(savedInstanceState)
        // Runs after the layout is inflated because it looks up views through requireView().
        setupSearchViews()
        setHasOptionsMenu(true)

        val loadingView: View = view.findViewById(R.id.office_loading)
        // The loading indicator stays visible until onReceivedOffices or onError hides it.
        loadingView.visibility = View.VISIBLE

        // Load the offices.
        context?.let { context ->
            officeManager?.getOffices(AppHelper.isNetworkAvailable(context), this)
        }
    }

    /**
     * A non-null cached status for OfficeSearch means the feature is under maintenance; the dialog
     * is then started with its request code stored as an extra so onActivityResult can recognise
     * the reply.
     */
    private fun checkMaintenance() {
        val cachedStatus: SCMaintenanceInfo? = maintenanceManager?.getCachedStatus(SCMaintenanceFeature.OfficeSearch)
        if (cachedStatus == null) {
            SCLog.d(TAG, "assertOfficeServiceAvailability: no maintenance for offices")
        } else {
            SCLog.d(TAG, "assertOfficeServiceAvailability: office service is under maintenance")
            val args = DialogFactory.createMaintenanceDialog(
                null,
                cachedStatus.message ?: "",
                cachedStatus.feature.value,
                true
            )
            val intent = Intent(activity, MaintenanceDialogActivity::class.java)
            // The extra carries 258 while the intent is launched with 256; onActivityResult
            // prefers the extra when the result data holds it, so both paths end in the
            // REQUEST_CODE_MAINTENANCE branch.
            intent.putExtra("ARG_DIALOG_REQUEST_CODE", REQUEST_CODE_MAINTENANCE)
            intent.putExtras(args)

            launchIntentOnce(intent, REQUEST_CODE_OFFICE_MAINTENANCE)
        }
    }

    override fun onResume() {
        presenter?.onResume()
        super.onResume()

        activity?.let {
            // The receiver listens for maintenance of both the office search and the whole app,
            // through the local broadcast action below.
            maintenanceReceiver = MaintenanceBroadcastReceiver(it, arrayOf(SCMaintenanceFeature.OfficeSearch, SCMaintenanceFeature.WholeApp))
            val localBroadcastManager = LocalBroadcastManager.getInstance(it)
            localBroadcastManager.registerReceiver(maintenanceReceiver!!, IntentFilter("de.solsavia.meinesbk.MAINTENANCE_ACTION"))
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // The request code inside the returned data takes precedence. For example, with
        // requestCode 256 and data holding ARG_DIALOG_REQUEST_CODE 258, the value used is 258;
        // with no data it stays 256.
        val realRequestCode = if (data != null) {
            data.getIntExtra("ARG_DIALOG_REQUEST_CODE", requestCode)
        } else {
            requestCode
        }

        when (realRequestCode) {
            REQUEST_CODE_MAINTENANCE -> {
                val result = DialogResult.fromValue(resultCode)
                when (result) {
                    // A canceled maintenance dialog dispatches a back press on the host activity
                    // instead of leaving the user on this screen.
                    DialogResult.CANCELED -> {
                        val activity = activity
                        activity?.onBackPressedDispatcher?.onBackPressed()
                    }

                    else -> {
                        // Nothing to do for other results.
                    }
                }
            }

            else -> {}
        }
    }

    override fun onDestroyView() {
        presenter?.onDestroy()
        // Clearing the presenter makes any late map or office callbacks skip their presenter
        // calls.
        presenter = null
        super.onDestroyView()
    }

    override fun onDestroy() {
        presenter?.onDestroy()
        super.onDestroy()
    }

    override fun onPause() {
        presenter?.onPause()
        super.onPause()

        // Disable the active state immediately
        setLocateButtonActive(false)

        // Unregister the maintenance receiver if present
        maintenanceReceiver?.let { receiver ->
            activity?.let { activity ->
                val localBroadcastManager = LocalBroadcastManager.getInstance(activity)
                localBroadcastManager.unregisterReceiver(receiver)
            }
        }
    }

    override fun onReceivedOffices(offices: List<SCAPIOffice>) {
        // The view and map are touched only on the main thread, whichever thread the office
        // manager calls back on.
        Handler(Looper.getMainLooper()).post {
            presenter?.setOffices(offices)

            // The view may already be destroyed when this runs, so the lookup is null-safe.
            val loadingView: View? = view?.findViewById(R.id.office_loading)
            loadingView?.visibility = View.GONE
        }
    }

    override fun onError(t: Throwable) {
        SCLog.e(TAG, "error while get offices", t)

        // The loading indicator is hidden and the error shown on the main thread, skipped if the
        // view is gone by then.
        Handler(Looper.getMainLooper()).post {
            val loadingView: View? = view?.findViewById(R.id.office_loading)
            loadingView?.visibility = View.GONE

            view?.let { view ->
                val context = view.context
                DialogFactory.showErrorSnackbar(context, view, context.getString(R.string.error_cant_load_offices))
            }
        }
    }

    override fun onSearchError() {
        view?.let { view ->
            val context = view.context
            DialogFactory.showPrimarySnackbar(context, view, context.getString(R.string.error_cant_load_offices))
        }
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray
    ) {
        // Only the first result is checked, which belongs to ACCESS_FINE_LOCATION, the first
        // permission in the request.
        if (requestCode == REQUEST_CODE_LOCATION_PERMISSION) {

            if (grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                SCLog.d(TAG, "location permission granted")
                presenter?.requestLastLocation()
            } else {
                SCLog.d(TAG, "location permission request cancelled")
                view?.let { view ->
                    val context = view.context
                    DialogFactory.showPrimarySnackbar(context, view, context.getString(R.string.permission_rationale_location))
                }
            }
        } else {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        }
    }

    private fun requestLocationPermission() {
        PermissionHelper.requestPermissionsFromFragment(this, arrayOf(android.Manifest.permission.ACCESS_FINE_LOCATION, android.Manifest.permission.ACCESS_COARSE_LOCATION), REQUEST_CODE_LOCATION_PERMISSION)
    }

    /**
     * Both fine and coarse location must be granted; when the fragment is not attached to an
     * activity the answer is false.
     */
    private fun hasLocationPermission(): Boolean {
        return activity?.let { activity ->
            PermissionHelper.hasPermissions(activity, android.Manifest.permission.ACCESS_FINE_LOCATION)
                && PermissionHelper.hasPermissions(activity, android.Manifest.permission.ACCESS_COARSE_LOCATION)
        } ?: false
    }

    /**
     * Active means white background with a primary-coloured icon; inactive swaps the two colours.
     * Nothing happens while the fragment has no context.
     */
    private fun setLocateButtonActive(isActive: Boolean) {
        context?.let { context ->
            val primaryColor = ContextCompat.getColor(context, R.color.colorPrimary)

            if (isActive) {
                tintLocateButton(Color.WHITE, primaryColor)
            } else {
                tintLocateButton(primaryColor, Color.WHITE)
            }
        }
    }

    private fun tintLocateButton(@ColorInt backgroundColor: Int, @ColorInt iconColor: Int) {
        val button = view?.findViewById<FloatingActionButton>(R.id.officeLocationButton)
        if (button != null) {
            button.backgroundTintList = ColorStateList.valueOf(backgroundColor)
            // The drawable is wrapped through DrawableCompat so the tint can be set on it and
            // applied back to the button.
            val drawable: Drawable = DrawableCompat.wrap(button.drawable)
            DrawableCompat.setTintList(drawable, ColorStateList.valueOf(iconColor))
            button.setImageDrawable(drawable)
        }
    }

    private fun showFloatingActionButton() {
        val button: FloatingActionButton =
            requireView().findViewById(R.id.officeLocationButton)

        showWithCircularReveal(button)
    }

    private fun hideFloatingActionButton() {
        val button: FloatingActionButton =
            requireView().findViewById(R.id.officeLocationButton)

        hideWithCircularReveal(button)
    }

    /**
     * Nothing happens if the view is already visible. The circle grows from the view's centre to
     * the larger side: a 56 by 56 button is revealed from (28, 28) with radius 0 up to 56.
     */
    private fun showWithCircularReveal(target: View) {
        if (target.visibility != View.VISIBLE) {
            val x = target.width / 2
            val y = target.height / 2
            val startRadius = 0
            val endRadius = Math.max(target.width, target.height)
            val circularReveal = ViewAnimationUtils.createCircularReveal(target, x, y, startRadius.toFloat(), endRadius.toFloat())
            circularReveal.addListener(object : AnimatorListenerAdapter() {
                override fun onAnimationEnd(animation: Animator) {
                    super.onAnimationEnd(animation)
                    // Every finished reveal, of the search panel as well as the locate button,
                    // sets the locate button's click listener again, which the hide path had
                    // removed.
                    target.isEnabled = true

                    setupLocateButton()
                }
            })
            // The view must be visible before the animation starts, or the reveal would not be
            // seen.
            target.visibility = View.VISIBLE
            circularReveal.duration = 1000

            circularReveal.start()

            val context = target.context
            // Only the search panel changes the search menu item's accessibility title to opened.
            if (target.id == R.id.search_layout) searchMenuItem?.title = context.getString(R.string.accessibility_office_search_opened)
        }
    }

    /**
     * Nothing happens unless the view is visible. The circle shrinks from the larger side to 0
     * around the centre, and the view is disabled and its click listener removed right away so it
     * cannot be tapped while it disappears.
     */
    private fun hideWithCircularReveal(target: View) {
        if (target.visibility == View.VISIBLE) {
            val x = target.width / 2
            val y = target.height / 2
            val startRadius = Math.max(target.width, target.height)
            val endRadius = 0
            val circularReveal = ViewAnimationUtils.createCircularReveal(target, x, y, startRadius.toFloat(), endRadius.toFloat())
            target.isEnabled = false
            target.setOnClickListener(null)

            circularReveal.duration = 1000

            // The view is set INVISIBLE after 675 ms, before the 1000 ms animation ends; it is not
            // set GONE, so it keeps its place in the layout.
            Handler(Looper.getMainLooper()).postDelayed(HideViewRunnable(target), 675L)

            circularReveal.start()

            val context = target.context
            searchMenuItem?.title = context.getString(R.string.accessibility_office_search_closed)
        }
    }

    private fun toggleSearchPanel() {
        val view = requireView().findViewById<RelativeLayout>(R.id.search_layout)
        // The current visibility decides the direction, so repeated calls alternate between
        // showing and hiding.
        if (view!!.visibility == View.VISIBLE) {
            hideSearchPanel()
        } else {
            showSearchPanel()
        }
    }

    private fun hideSearchPanel() {
        ActionUtils.hideKeyboard(activity)
        val searchArea = requireView().findViewById<RelativeLayout>(R.id.search_layout)
        hideWithCircularReveal(searchArea)
    }

    private fun showSearchPanel() {
        val searchArea = requireView().findViewById<RelativeLayout>(R.id.search_layout)
        showWithCircularReveal(searchArea)
        // Focus and keyboard are delayed by 1000 ms, the length of the reveal animation; the view
        // may be gone by then, so the lookup is null-safe.
        Handler(Looper.getMainLooper()).postDelayed(object : Runnable {
            override fun run() {
                val text: EditText? = view?.findViewById(R.id.search_input_office_finder_frag)
                if (text != null) {
                    text.requestFocus()
                }
                ActionUtils.toggleKeyboard(context)
            }
        }, 1000)
    }

    private fun setupSearchViews() {
        // init search area.
        val searchArea: RelativeLayout = requireView().findViewById(R.id.search_layout)

        // Starting invisible makes the first toggleSearchPanel call reveal the panel.
        searchArea.visibility = View.INVISIBLE

        requireView().findViewById<ImageView>(R.id.clearSearchText)!!.setOnClickListener(
            object : View.OnClickListener {
                override fun onClick(v: View?) {
                    val sterm: EditText? = view?.findViewById(R.id.search_input_office_finder_frag)
                    sterm!!.text.clear()
                }
            }
        )
        // Searching tracks the term, hands it to the presenter and then toggles the panel, which
        // closes it because it is open when the icon is tapped.
        requireView().findViewById<ImageView>(R.id.searchIcon)!!.setOnClickListener(
            object : View.OnClickListener {
                override fun onClick(v: View?) {
                    removeOfficeDetails()
                    ActionUtils.hideKeyboard(context)
                    removeOfficeDetails()
                    val sterm: EditText? = view?.findViewById(R.id.search_input_office_finder_frag)
                    val searchTerm: String = sterm!!.text.toString()
                    trackingManager()?.trackEvent(SCTrackingView.OfficeFinder, SCTrackingEvent.Search, searchTerm)
                    presenter?.searchOffices(searchTerm)
                    toggleSearchPanel()
                }
            }
        )
        val sterm: EditText? = view?.findViewById(R.id.search_input_office_finder_frag)
        sterm!!.addTextChangedListener(
            object : TextWatcher {
                override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {
                }

                // The clear icon is shown only while the field holds text and is removed from the
                // layout when the field is empty.
                override fun onTextChanged(str: CharSequence?, start: Int, before: Int, count: Int) {
                    if (str == null || str.isEmpty()) {
                        requireView().findViewById<ImageView>(R.id.clearSearchText)!!.visibility = View.GONE
                    } else {
                        requireView().findViewById<ImageView>(R.id.clearSearchText)!!.visibility = View.VISIBLE
                    }
                }

                override fun afterTextChanged(s: Editable) {
                }
            }
        )
        sterm.setOnEditorActionListener(
            object : TextView.OnEditorActionListener {
                override fun onEditorAction(v: TextView?, actionId: Int, event: KeyEvent?
                ): Boolean {
                    // With the usual precedence this reads (event present and Enter) or the Done
                    // action, so a Done action starts a search even when no key event is given.
                    if (event != null && event.keyCode == KeyEvent.KEYCODE_ENTER || actionId == EditorInfo.IME_ACTION_DONE) {
                        removeOfficeDetails()
                        ActionUtils.hideKeyboard(context)
                        removeOfficeDetails()
                        val sterm: EditText? = view?.findViewById(R.id.search_input_office_finder_frag)
                        val searchTerm: String = sterm!!.text.toString()
                        trackingManager()?.trackEvent(SCTrackingView.OfficeFinder, SCTrackingEvent.Search, searchTerm)
                        presenter?.searchOffices(searchTerm)
                        toggleSearchPanel()
                    }
                    // Returning false leaves the event unconsumed, so the field's default handling
                    // still runs.
                    return false
                }
            }
        )
    }

    /**
     * Binds the locate button to track the event, close the detail panel and move the map to the
     * current location.
     */
    private fun setupLocateButton() {
        val locateButton: ImageButton? = view?.findViewById(R.id.officeLocationButton)
        locateButton?.setOnClickListener {
            trackingManager()?.apply {
                trackEvent(SCTrackingView.OfficeFinder, SCTrackingEvent.LocateOffice)
            }
            removeOfficeDetails()
            presenter?.showCurrentLocation()
        }
    }

    private fun showOfficeDetails(office: SCAPIOffice?) {
        if (office != null) {
            val args: Bundle = office.toBundle()
            showOfficeDetailFragment(args)
        } else {
            SCLog.e(TAG, "Cant init panel content: no office given")
        }
    }

    /**
     * Any detail fragment already shown is removed before the new one is added, so at most one
     * sits in officeDetailsView.
     */
    private fun showOfficeDetailFragment(args: Bundle) {
        val prevFragment: Fragment? = childFragmentManager.findFragmentById(R.id.officeDetailsView)
        if (prevFragment != null && prevFragment is OfficeDetailFragment) {
            childFragmentManager.beginTransaction().setCustomAnimations(R.anim.slide_up, R.anim.slide_down).remove(prevFragment).commit()
        }
        val fragment = OfficeDetailFragment()
        fragment.arguments = args
        childFragmentManager.beginTransaction().setCustomAnimations(R.anim.slide_up, R.anim.slide_down).add(R.id.officeDetailsView, fragment).commit()

        // After 300 ms, giving the new fragment time to be laid out, the map is recentred on the
        // selected marker using the action bar height (0 when there is none) and the detail panel
        // height; this is skipped if the view is gone.
        Handler(Looper.getMainLooper()).postDelayed({
            var actionBarHeight = 0
            activity?.let { activity ->
                (activity as? AppCompatActivity)?.supportActionBar?.let { actionBar ->
                    actionBarHeight = actionBar.height
                }
            }
            val detailsView = view?.findViewById<FrameLayout>(R.id.officeDetailsView) ?: return@postDelayed
            presenter?.recenterOnSelectedMarker(actionBarHeight, detailsView.height)
        }, 300)
    }

    /**
     * Map padding is reset even when no detail fragment is present.
     */
    private fun removeOfficeDetails() {
        presenter?.resetMapPadding()
        val prevFragment: Fragment? = childFragmentManager.findFragmentById(R.id.officeDetailsView)
        if (prevFragment != null && prevFragment is OfficeDetailFragment) {
            childFragmentManager.beginTransaction().setCustomAnimations(R.anim.slide_up, R.anim.slide_down).remove(prevFragment).commit()
        }
    }

    companion object {
        private const val TAG = "OfficeFragment"
        /**
         * The two maintenance codes differ: 256 is passed to launchIntentOnce, and 258 travels
         * inside the intent and is the value onActivityResult matches on.
         */
        private const val REQUEST_CODE_LOCATION_PERMISSION = 2
        private const val REQUEST_CODE_MAINTENANCE = 258
        private const val REQUEST_CODE_OFFICE_MAINTENANCE = 256
    }
}
