/*
 * Hosts the screens reachable without a session (login, office, service numbers, settings and
 * similar) in a drawer layout driven by a Navigation component controller. onCreate takes shared
 * managers from the application object, registers a receiver for a transaction broadcast, and
 * builds the drawer list and action bar wiring. onResume attaches destination and drawer
 * listeners, registers a maintenance receiver and routes any pending universal link; onPause
 * detaches them again. Login runs through LoginManager with a LoginCallbackImpl kept in
 * loginCallback, to which results and errors are forwarded while a loading overlay is toggled.
 * Back and up presses first close the drawer, then let a Resettable fragment reset itself, and
 * only then fall back to default handling.
 */
package de.solsavia.meinesbk.ui.offline

import android.content.Intent
import android.content.IntentFilter
import android.os.Bundle
import android.os.Handler
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager

import androidx.appcompat.app.AppCompatActivity
import androidx.drawerlayout.widget.DrawerLayout
import androidx.fragment.app.Fragment
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import androidx.navigation.NavController
import androidx.navigation.NavDestination
import androidx.navigation.NavOptions
import androidx.navigation.findNavController
import androidx.navigation.ui.AppBarConfiguration
import androidx.navigation.ui.navigateUp
import androidx.navigation.ui.setupActionBarWithNavController
import androidx.navigation.ui.setupWithNavController
import androidx.recyclerview.widget.RecyclerView
import androidx.transition.Fade
import androidx.transition.TransitionManager

import com.google.android.material.navigation.NavigationView

import de.solsavia.meinesbk.R
import de.solsavia.meinesbk.ast.AstEventHandler
import de.solsavia.meinesbk.f.codec.DefaultToggleState
import de.solsavia.meinesbk.f.codec.ToggleState
import de.solsavia.meinesbk.f.lifecycle.Resettable
import de.solsavia.meinesbk.datamodel.common.LoginCredential
import de.solsavia.meinesbk.extension.view.navigationToFragment
import de.solsavia.meinesbk.extension.view.navigateUpToFragment
import de.solsavia.meinesbk.extension.view.registerMaintenanceBroadcastReceiver
import de.solsavia.meinesbk.extension.view.sbkApplication
import de.solsavia.meinesbk.helper.common.ActionUtils
import de.solsavia.meinesbk.logic.authentication.LoginCallback
import de.solsavia.meinesbk.logic.authentication.LoginCallbackImpl
import de.solsavia.meinesbk.logic.authentication.LoginManager
import de.solsavia.meinesbk.logic.fcm.FCMBroadcastReceiver
import de.solsavia.meinesbk.logic.maintenance.MaintenanceBroadcastReceiver
import de.solsavia.meinesbk.navigation.NavigationAdapter
import de.solsavia.meinesbk.shared.datamodel.authentication.SCAPILoginResponse
import de.solsavia.meinesbk.shared.datamodel.maintenance.SCMaintenanceFeature
import de.solsavia.meinesbk.shared.datamodel.navigation.SCNavigationItem
import de.solsavia.meinesbk.shared.datamodel.navigation.SCNavigationLocation
import de.solsavia.meinesbk.shared.datamodel.privacy.SCTrackingEvent
import de.solsavia.meinesbk.shared.datamodel.privacy.SCTrackingView
import de.solsavia.meinesbk.shared.datamodel.push.SCPushSetting
import de.solsavia.meinesbk.shared.helper.SCTextValidator
import de.solsavia.meinesbk.shared.logic.autologout.SCAutoLogoutManager
import de.solsavia.meinesbk.shared.logic.common.SCLocalizedUrlManager
import de.solsavia.meinesbk.shared.logic.common.SCLog
import de.solsavia.meinesbk.shared.logic.privacy.SCTrackingManager
import de.solsavia.meinesbk.shared.logic.universallink.SCUniversalLinkManager
import de.solsavia.meinesbk.shared.logic.user.SCUserManager
import de.solsavia.meinesbk.shared.network.common.SCBackendConfiguration
import de.solsavia.meinesbk.ui.base.BackNavigationListener
import de.solsavia.meinesbk.ui.base.DrawerListenerAdapter
import de.solsavia.meinesbk.ui.dialog.ServiceNumberDialogActivity
import de.solsavia.meinesbk.ui.login.LoginFragment
import de.solsavia.meinesbk.ui.office.OfficeFragment
import de.solsavia.meinesbk.ui.setting.SettingsFragment
import de.solsavia.meinesbk.utils.createOfflineNavigation
import de.solsavia.meinesbk.utils.createOfflinePrivacyNavigation

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class OfflineActivity : AppCompatActivity(), LoginCallback, NavigationAdapter.ItemClickListener, FCMBroadcastReceiver.IntentCallback, NavController.OnDestinationChangedListener {

    /**
     * Assigned only inside the sbkApplication() block of onCreate; reading one before that
     * assignment throws UninitializedPropertyAccessException.
     */
    lateinit var autoLogoutManager: SCAutoLogoutManager
    lateinit var userManager: SCUserManager
    lateinit var urlManager: SCLocalizedUrlManager
    lateinit var backendConfiguration: SCBackendConfiguration
    lateinit var linkManager: SCUniversalLinkManager
    /**
     * Nullable, unlike its siblings, so tracking calls use ?. and are skipped when no manager was
     * provided.
     */
    private var trackingManager: SCTrackingManager? = null
    /**
     * Reassigned on every onResume and unregistered in onPause, so it refers to the receiver of
     * the current resumed period.
     */
    lateinit var maintenanceBroadcastReceiver: MaintenanceBroadcastReceiver

    /**
     * This field and the three below are set by setupNavigation from onCreate; onPause, onResume
     * and onSupportNavigateUp depend on them being initialized.
     */
    private lateinit var appBarConfiguration: AppBarConfiguration
    private lateinit var navController: NavController
    private lateinit var drawer: DrawerLayout
    private lateinit var navigationAdapter: NavigationAdapter

    /**
     * Holds the LoginCallbackImpl of the login in progress; it is cleared on error and on logout,
     * so later forwarded results reach nothing.
     */
    private var loginCallback: LoginCallback? = null
    /**
     * Set by onActivityResult when returning from a launched activity. onResume then skips
     * enabling sessionStore once and resets the flag.
     */
    private var activityResultReceived: Boolean = false
    /**
     * True for 500 ms after startActivityOnce launches something, so repeated taps within that
     * window start nothing.
     */
    private var launchingActivity: Boolean = false
    /**
     * Enabled whenever the login fragment is navigated to and on every resume that was not caused
     * by an activity result.
     */
    val sessionStore: ToggleState = DefaultToggleState()

    /**
     * Registered in onCreate and unregistered in onDestroy, so it listens for the whole activity
     * lifetime, not only while resumed.
     */
    private val fcmReceiver = FCMBroadcastReceiver(this)
    private val drawerListener = DrawerListenerAdapter()

    companion object {
        private const val TAG = "OfflineActivity"
    }

    /**
     * Fades offline_loading in or out over the platform short animation time. The transition is
     * scoped to the view's parent and targeted at this view only, so siblings are not animated.
     */
    private fun showLoading(value: Boolean) {
        val loadingView: View = findViewById(R.id.offline_loading)
        TransitionManager.beginDelayedTransition(loadingView.parent as ViewGroup, Fade().apply {
            setDuration(resources.getInteger(android.R.integer.config_shortAnimTime).toLong())
            addTarget(loadingView)
        })

        loadingView.visibility = if (value) View.VISIBLE else View.GONE
    }

    /**
     * Takes the last entry of the nav host's child fragments as the displayed fragment; returns
     * null when the host fragment is not found.
     */
    private fun getCurrentFragment(): Fragment? {
        supportFragmentManager.findFragmentById(R.id.nav_host_fragment_offline)?.let { navHostFragment ->
            return navHostFragment.childFragmentManager?.fragments?.last()
        }

        return null
    }

    /**
     * Returns true only after resetting a Resettable fragment that reports isReady(); false tells
     * callers to fall back to default back or up handling.
     */
    private fun handleFragmentBack() =
        when (val currentFragment = getCurrentFragment()) {
            is Resettable -> {
                if (currentFragment.isReady()) {
                    currentFragment.reset()
                    true
                } else {
                    false
                }
            }
            else -> false
        }

    /**
     * Clears the pending location first; handleUniversalLink runs on every onResume, so otherwise
     * returning from the browser would open the same URL again.
     */
    private fun openExternalLink(url: String) {
        linkManager.pendingNavigationLocation = null
        ActionUtils.openUrl(this, url)
    }

    /**
     * Navigates only when the office screen is not already shown, so no duplicate destination is
     * stacked. The settings and web handlers below follow the same rule.
     */
    private fun handleOfficeLink() {
        SCLog.d(TAG, "handleOfficeLink:")
        val currentFragment = getCurrentFragment()
        if (currentFragment !is OfficeFragment) {
            navigateTo(R.id.officeFragment)
        }
    }

    private fun handleSettingsLink() {
        SCLog.d(TAG, "handleSettingsLink:")
        val currentFragment = getCurrentFragment()
        if (currentFragment !is SettingsFragment) {
            navigateTo(R.id.settingsFragment)
        }
    }

    /**
     * Routes the location left pending in linkManager: all web-style locations lead to login,
     * while office and settings open their own fragments. Does nothing when nothing is pending.
     */
    private fun handleUniversalLink() {
        linkManager.pendingNavigationLocation?.let {
            when (it.location) {
                SCNavigationLocation.MAIN, SCNavigationLocation.WEB, SCNavigationLocation.REGISTRATION,
                SCNavigationLocation.REGISTRATION_ACTIVATION, SCNavigationLocation.PASSWORD_FORGET,
                SCNavigationLocation.PASSWORD_FORGET_CONFIRMATION, SCNavigationLocation.LOGIN -> handleWebLink()
                SCNavigationLocation.EXTERNAL_LINK -> openExternalLink(it.urlAbsoluteString)
                SCNavigationLocation.OFFICE -> handleOfficeLink()
                SCNavigationLocation.SETTINGS -> handleSettingsLink()
                else -> SCLog.d(TAG, "handleUniversalLink: unhandled link ${it.urlAbsoluteString}")
            }
        }
    }

    private fun handleWebLink() {
        SCLog.d(TAG, "handleWebLink:")
        val currentFragment = getCurrentFragment()
        if (currentFragment !is LoginFragment) {
            navigateTo(R.id.loginFragment)
        }
    }

    private fun setupNavigation() {
        // The privacy entries are appended after the offline entries in a mutable copy, so drawer
        // positions follow that order.
        val offlineNavigation =
                SCNavigationItem.createOfflineNavigation(this).toMutableList().apply {
                    addAll(SCNavigationItem.createOfflinePrivacyNavigation(this@OfflineActivity))
                }

        navigationAdapter = NavigationAdapter(this, false, offlineNavigation, this)
        findViewById<RecyclerView>(R.id.nav_items_list_offline).apply {
            adapter = navigationAdapter
        }

        setSupportActionBar(findViewById(R.id.toolbar))

        drawer = findViewById(R.id.drawer_layout_offline)
        val navView: NavigationView = findViewById(R.id.nav_view_offline)

        navController = findNavController(R.id.nav_host_fragment_offline)

        // The destinations listed here are top level: the toolbar shows the drawer toggle instead
        // of an up arrow for them, and onDestinationChanged syncs drawer selection only for them.
        appBarConfiguration =
            AppBarConfiguration(
                setOf(
                    R.id.loginFragment, R.id.officeFragment, R.id.serviceNumbersFragment, R.id.settingsFragment,
                    R.id.helpFragment, R.id.privacyFragment, R.id.accessibilityStatementFragment, R.id.feedbackFragment
                ),
                drawer
            )

        setupActionBarWithNavController(navController, appBarConfiguration)
        navView.setupWithNavController(navController)
    }

    /**
     * Expands every level named in breadCrumb, but selects an item only when there are at least
     * two entries. For ["a","b"], size - 1 = 1 > 0, so the visible position of "b" is selected; a
     * one-entry list expands but selects nothing.
     */
    private fun expandNavigationItems(breadCrumb: List<String>) {
        // 1) open navigation items to show deep link destination
        SCNavigationItem.expandItems(navigationAdapter.items, breadCrumb)

        // 2) select deep link destination
        if (breadCrumb.size - 1 > 0) {
            val position = SCNavigationItem.getVisibleItemPosition(navigationAdapter.items, breadCrumb[breadCrumb.size - 1])
            navigationAdapter.selectItem(position)
        }
    }

    /**
     * A breadcrumb takes precedence; the id is used only when breadCrumb is null, and nothing
     * happens when both are null.
     */
    private fun selectNavigationItem(breadCrumb: List<String>?, id: String?) {
        breadCrumb?.let {
            expandNavigationItems(breadCrumb)
        } ?: run {
            id?.let {
                val index = SCNavigationItem.getVisibleItemPosition(navigationAdapter.items, id)
                navigationAdapter.selectItem(index)
            }
        }
    }

    /**
     * For the login destination, sessionStore is enabled and the form is reset. This happens only
     * if the fragment found after the navigation call is a LoginFragment.
     */
    private fun navigateTo(id: Int, arguments: Bundle? = null, navOptions: NavOptions? = null) {
        navigationToFragment(R.id.nav_host_fragment_offline, id, arguments, navOptions)

        if (id == R.id.loginFragment) {
            sessionStore.enable()

            getCurrentFragment()?.let { fragment ->
                if (fragment is LoginFragment) {
                    fragment.resetLoginForm()
                }
            }
        }
    }

    /**
     * Hides the keyboard even when the launch is suppressed. The Handler() posts the flag reset to
     * this thread's looper after 500 ms.
     */
    private fun startActivityOnce(intent: Intent, requestCode: Int) {
        ActionUtils.hideKeyboard(this)
        if (!launchingActivity) {
            launchingActivity = true
            startActivityForResult(intent, requestCode)

            Handler().postDelayed({ launchingActivity = false }, 500L)
        }
    }

    // region LoginCallback

    fun performLogin(credential: LoginCredential, followForcedPasswordChange: Boolean) {
        // The event is tracked only when a tracking manager exists; the overlay is then shown and
        // stays until an error or a callback stops it.
        trackingManager?.trackEvent(SCTrackingView.Login, SCTrackingEvent.Login)
        startLoading()

        // The cast on the next line holds because loginCallback was just assigned a
        // LoginCallbackImpl. The username's isValidNewInsuranceNumber result is passed to
        // LoginManager as a flag.
        loginCallback = LoginCallbackImpl(this, credential, followForcedPasswordChange)
        LoginManager.login(this, userManager, autoLogoutManager, loginCallback as LoginCallbackImpl, AstEventHandler(), credential,
                           SCTextValidator.isValidNewInsuranceNumber(credential.username), followForcedPasswordChange
        )
    }

    fun performLogout(withoutLoginNavigation : Boolean, startedWithIntro: Boolean, pushSetting: SCPushSetting?) {
        // Dropped before logging out, so results from a login still in flight are not forwarded.
        loginCallback = null
        LoginManager.loginFromActivity(this, withoutLoginNavigation, startedWithIntro, pushSetting)
    }

    fun startLoading() {
        // Posting to the main dispatcher lets callers on any thread toggle the overlay; each call
        // builds its own scope.
        CoroutineScope(Dispatchers.Main).launch {
            showLoading(true)
        }
    }

    fun stopLoading() {
        CoroutineScope(Dispatchers.Main).launch {
            showLoading(false)
        }
    }

    override fun onLoginResult(forceChangePassword: Boolean, startedWithIntro: Boolean, loginResponse: SCAPILoginResponse) {
        // Only forwards; the loading overlay and loginCallback are left as they are, unlike in
        // onLoginError.
        loginCallback?.onLoginResult(forceChangePassword, startedWithIntro, loginResponse)
    }

    override fun onLoginError(startedWithIntro: Boolean, breadCrumb: String?, response: SCAPILoginResponse) {
        // Stops the overlay before forwarding, then clears the callback so a repeated error
        // reaches nothing.
        stopLoading()
        loginCallback?.onLoginError(startedWithIntro, breadCrumb, response)
        loginCallback = null
    }

    // endregion

    // region NavigationAdapter.ItemClickListener

    override fun onItemClick(navItem: SCNavigationItem?) {
        // The drawer closes for every click. Only STATIC items with a link navigate, and the link
        // string is parsed as a destination resource id; toInt throws NumberFormatException for
        // non-numeric links.
        findViewById<DrawerLayout>(R.id.drawer_layout_offline).closeDrawers()

        when (navItem?.type) {
            SCNavigationItem.Type.STATIC -> {
                navItem?.link?.let {
                    navigateTo(it.toInt())
                }
            }
            else -> {
            }
        }
    }

    // endregion

    // region FCMBroadcastReceiver.IntentCallback

    override fun onIntentReceived(intent: Intent) {
        SCLog.d(TAG, "onMessage: showing login fragment")
        // Any broadcast matching the registered action returns the user to the login fragment.
        navigateUpToFragment(R.id.nav_host_fragment_offline, R.id.loginFragment)
    }

    // endregion

    // region Activity Overrides

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        // onActivityResult runs before onResume on return, so the flag is already set when
        // onResume checks it.
        activityResultReceived = true
    }

    /**
     * Order matters: an open drawer is closed first, then the fragment may reset itself, and only
     * if neither applies does the activity handle back normally.
     */
    override fun onBackPressed() {
        val drawer = findViewById<DrawerLayout>(R.id.drawer_layout_offline)
        val navView = findViewById<NavigationView>(R.id.nav_view_offline)
        if (drawer.isDrawerOpen(navView)) {
            drawer.closeDrawer(navView)
        } else if (!handleFragmentBack()) {
            super.onBackPressed()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_offline)

        sbkApplication()?.let {
            autoLogoutManager = it.autoLogoutManager
            userManager = it.userManager
            urlManager = it.urlManager
            backendConfiguration = it.backendConfiguration
            linkManager = it.linkManager
            trackingManager = it.trackingManager
        }

        // Listens only for the transaction action; onIntentReceived handles every match.
        registerReceiver(fcmReceiver, IntentFilter().apply {
            addAction("de.solsavia.meinesbk.fcm.action.TRANSACTION")
        })

        // FLAG_SECURE, when the resource enables it, keeps the window contents out of screenshots
        // and non-secure displays.
        if (resources.getBoolean(R.bool.use_secure_window)) {
            window.addFlags(WindowManager.LayoutParams.FLAG_SECURE)
        }

        // Must follow setContentView, because setupNavigation looks up views and the nav host from
        // the inflated layout.
        setupNavigation()
    }

    override fun onDestroy() {
        super.onDestroy()

        unregisterReceiver(fcmReceiver)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            R.id.action_service -> {
                val args = Bundle().apply {
                    // The service number URL is derived by the backend configuration from the
                    // localized login URL and passed to the dialog activity as an extra.
                    putString("ARGS_KEY_URL", backendConfiguration.serviceNumberUrlForEnvironment(urlManager.getLoginUrl()))
                }

                val serviceNumberDialog = Intent(this, ServiceNumberDialogActivity::class.java)
                serviceNumberDialog.putExtra("ARG_DIALOG_REQUEST_CODE", 259)
                serviceNumberDialog.putExtras(args)

                // Routed through startActivityOnce, so double taps on the menu item open the
                // dialog only once.
                startActivityOnce(serviceNumberDialog, 256)
                return true
            }

            android.R.id.home -> {
                // For a BackNavigationListener fragment, the reset result is returned directly: a
                // non-Resettable or unready fragment yields false without default up handling.
                return when (getCurrentFragment()) {
                    is BackNavigationListener -> handleFragmentBack()
                    else -> super.onOptionsItemSelected(item)
                }
            }

            else -> {
                return super.onOptionsItemSelected(item)
            }
        }
    }

    override fun onPause() {
        super.onPause()

        // Mirrors onResume, so listeners and the maintenance receiver are attached only while the
        // activity is resumed.
        navController.removeOnDestinationChangedListener(this)
        drawer.removeDrawerListener(drawerListener)

        LocalBroadcastManager.getInstance(this).unregisterReceiver(maintenanceBroadcastReceiver)
    }

    override fun onResume() {
        super.onResume()

        navController.addOnDestinationChangedListener(this)
        drawer.addDrawerListener(drawerListener)

        // Covers both whole-app and login maintenance features; the returned receiver is kept so
        // onPause can unregister it.
        maintenanceBroadcastReceiver = registerMaintenanceBroadcastReceiver(SCMaintenanceFeature.WholeApp, SCMaintenanceFeature.Login)

        // Enables sessionStore on every resume except the one directly after an activity result;
        // the flag is then cleared for the next resume.
        if (!activityResultReceived) {
            sessionStore.enable()
        }

        activityResultReceived = false
        // Runs last, so the destination listener is already attached when a link triggers
        // navigation.
        handleUniversalLink()
    }

    override fun onSupportNavigateUp(): Boolean {
        // navigateUp with appBarConfiguration opens the drawer on top-level destinations; super is
        // consulted only when the controller handles nothing.
        return navController.navigateUp(appBarConfiguration)
                || super.onSupportNavigateUp()
    }

    // endregion

    // region OnDestinationChangedListener

    override fun onDestinationChanged(controller: NavController, destination: NavDestination, arguments: Bundle?) {
        // The destination id is converted to a string because drawer items are matched by string
        // id in selectNavigationItem.
        if (appBarConfiguration.topLevelDestinations.contains(destination.id)) {
            selectNavigationItem(null, destination.id.toString())
        }
    }

    // endregion
}
