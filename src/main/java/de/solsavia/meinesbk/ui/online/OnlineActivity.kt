/*
 * Hosts the signed-in part of the app: one activity owns the navigation graph in the content
 * frame, the drawer menu, the bottom tab bar, a loading overlay and the native form flow. On a
 * fresh start, onCreate takes its managers from the application object, and handleIntentExtras
 * then begins a setup chain: activation or the secure-risk dialog, then the biometric prompt, then
 * push setup. The chain ends in onSetupFinished, which sets the Content state and opens a
 * transaction or rating dialog. Links queued on the shared link manager are consumed in onResume
 * only in the Content state, and every logout path in this class goes through performLogout, which
 * ends by opening the offline activity. Destination changes come back through
 * onDestinationChanged, which keeps the tab bar, the form progress bar and the drawer selection in
 * step.
 */
package de.solsavia.meinesbk.ui.online

import android.content.Intent
import android.content.IntentFilter
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.webkit.CookieManager
import android.widget.LinearLayout
import androidx.annotation.IdRes
import androidx.annotation.StringRes
import androidx.appcompat.widget.Toolbar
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
import androidx.transition.Transition
import androidx.transition.TransitionManager
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.google.android.material.navigation.NavigationView
import com.google.android.material.snackbar.Snackbar
import com.selrira.midapp.ast.api.enums.AstConfirmation
import com.selrira.midapp.ast.api.enums.AstStatus
import de.valvono.singleton.DSLogic
import de.valvono.utils.DSToolbarHelper
import de.solsavia.meinesbk.R
import de.solsavia.meinesbk.helper.common.ActionUtils
import de.solsavia.meinesbk.navigation.NavigationAdapter
import de.solsavia.meinesbk.AppHelper
import de.solsavia.meinesbk.cookies.logCookies
import de.solsavia.meinesbk.utils.createOfflineNavigation
import de.solsavia.meinesbk.utils.createOfflinePrivacyNavigation
import de.solsavia.meinesbk.utils.LOGOUT_TAG
import de.solsavia.meinesbk.ast.AstSession
import de.solsavia.meinesbk.forms.android.AndroidCssProvider
import de.solsavia.meinesbk.forms.android.AndroidFileReader
import de.solsavia.meinesbk.forms.android.NoOpHtmlFactory
import de.solsavia.meinesbk.f.lifecycle.Resettable
import de.solsavia.meinesbk.notification.SystemPushSettingManager
import de.solsavia.meinesbk.platform.store.RatingLauncher
import de.solsavia.meinesbk.helper.common.DialogFactory
import de.solsavia.meinesbk.helper.common.DialogResult
import de.solsavia.meinesbk.extension.view.navigationToFragment
import de.solsavia.meinesbk.extension.view.registerMaintenanceBroadcastReceiver
import de.solsavia.meinesbk.extension.view.sbkApplication
import de.solsavia.meinesbk.logic.ast.AstCallback
import de.solsavia.meinesbk.logic.ast.AstManager
import de.solsavia.meinesbk.logic.ast.transaction.TransactionManager.ConfirmationHandler
import de.solsavia.meinesbk.logic.authentication.LoginManager
import de.solsavia.meinesbk.logic.fcm.FCMBroadcastReceiver
import de.solsavia.meinesbk.logic.maintenance.MaintenanceBroadcastReceiver
import de.solsavia.meinesbk.network.upload.AndroidFileUploadManager
import de.solsavia.meinesbk.shared.datamodel.authentication.SCLogoutCause
import de.solsavia.meinesbk.shared.datamodel.authentication.SCLogoutInformation
import de.solsavia.meinesbk.shared.datamodel.forms.request.SCAPIFormReceiptRequestResponse
import de.solsavia.meinesbk.shared.datamodel.json.SCJson
import de.solsavia.meinesbk.shared.datamodel.maintenance.SCMaintenanceFeature
import de.solsavia.meinesbk.shared.datamodel.navigation.SCNavigationItem
import de.solsavia.meinesbk.shared.datamodel.navigation.SCNavigationLocation
import de.solsavia.meinesbk.shared.datamodel.navigation.SCNavigationLocationInformation
import de.solsavia.meinesbk.shared.datamodel.navigation.SCNavigationTab
import de.solsavia.meinesbk.shared.datamodel.privacy.SCTrackingEvent
import de.solsavia.meinesbk.shared.datamodel.privacy.SCTrackingView
import de.solsavia.meinesbk.shared.datamodel.push.SCPushSetting
import de.solsavia.meinesbk.shared.datamodel.user.SCUserData
import de.solsavia.meinesbk.shared.logic.common.SCLocalizedUrlManager
import de.solsavia.meinesbk.shared.logic.common.SCLog
import de.solsavia.meinesbk.shared.logic.forms.factory.SCFormFactoryImpl
import de.solsavia.meinesbk.shared.logic.forms.factory.SCFormViewDataFactoryImpl
import de.solsavia.meinesbk.shared.logic.forms.factory.SCFormViewDataValidatorFactoryImpl
import de.solsavia.meinesbk.shared.logic.forms.handler.SCFormHandler
import de.solsavia.meinesbk.shared.logic.forms.handler.SCFormHandlerCallback
import de.solsavia.meinesbk.shared.logic.forms.handler.SCFormHandlerImpl
import de.solsavia.meinesbk.shared.logic.forms.helper.SCFileNameGenerator
import de.solsavia.meinesbk.shared.logic.forms.helper.SCFileSizeCalculator
import de.solsavia.meinesbk.shared.logic.forms.helper.SCHTMLWrapperImpl
import de.solsavia.meinesbk.shared.logic.forms.parser.SCFormParserImpl
import de.solsavia.meinesbk.shared.logic.navigation.tab.SCNavigationTabManagerImpl
import de.solsavia.meinesbk.shared.logic.privacy.SCTrackingManager
import de.solsavia.meinesbk.shared.logic.pushnotification.SCPushNotificationSetupManager
import de.solsavia.meinesbk.shared.logic.pushnotification.SCPushNotificationSetupManagerCallback
import de.solsavia.meinesbk.shared.logic.pushnotification.SCPushNotificationSetupManagerImpl
import de.solsavia.meinesbk.shared.logic.rating.SCRatingManager
import de.solsavia.meinesbk.shared.logic.uiconfiguration.SCTabBarConfiguration
import de.solsavia.meinesbk.shared.logic.uiconfiguration.SCTabBarConfigurationImpl
import de.solsavia.meinesbk.shared.logic.universallink.SCUniversalLinkManager
import de.solsavia.meinesbk.shared.logic.user.SCUserManager
import de.solsavia.meinesbk.shared.network.authentication.SCLogoutClientCallback
import de.solsavia.meinesbk.shared.network.common.SCBackendConfiguration
import de.solsavia.meinesbk.shared.network.forms.request.SCFormRequestManagerImpl
import de.solsavia.meinesbk.shared.network.forms.upload.SCFileUploadConverterRequestManagerImpl
import de.solsavia.meinesbk.shared.network.forms.upload.SCFormDataUploadManagerImpl
import de.solsavia.meinesbk.shared.network.forms.upload.SCFormUploadManagerImpl
import de.solsavia.meinesbk.shared.network.forms.validator.SCFormPageValidationManagerImpl
import de.solsavia.meinesbk.shared.network.pushnotification.SCPushNotificationSettingRequestManagerImpl
import de.solsavia.meinesbk.shared.persistance.file.SCAndroidAssetFileStore
import de.solsavia.meinesbk.util.biometric.BiometricLoginHelper
import de.solsavia.meinesbk.e.callbacks.KeyboardVisibilityDetector
import de.solsavia.meinesbk.e.callbacks.ViewActionListener
import de.solsavia.meinesbk.e.callbacks.ToggleListener
import de.solsavia.meinesbk.ui.accessibilitystatement.AccessibilityStatementFragment
import de.solsavia.meinesbk.ui.base.BackNavigationListener
import de.solsavia.meinesbk.ui.base.DrawerListenerAdapter
import de.solsavia.meinesbk.ui.custom.ProgressBarLayout
import de.solsavia.meinesbk.ui.dialog.DialogActivity
import de.solsavia.meinesbk.ui.dialog.ServiceNumberDialogActivity
import de.solsavia.meinesbk.ui.dialog.feedback.FeedbackNowDialogActivity
import de.solsavia.meinesbk.ui.dialog.selrira.SelriraSecureRiskDialogActivity
import de.solsavia.meinesbk.ui.dialog.pushnotification.PushNotificationDialogActivity
import de.solsavia.meinesbk.ui.feedback.FeedbackFragment
import de.solsavia.meinesbk.ui.forms.FormLoadingFragment
import de.solsavia.meinesbk.ui.help.HelpFragment
import de.solsavia.meinesbk.ui.selrira.ActivationActivity
import de.solsavia.meinesbk.ui.office.OfficeFragment
import de.solsavia.meinesbk.ui.offline.OfflineActivity
import de.solsavia.meinesbk.ui.online.webview.HomeWebViewFragment
import de.solsavia.meinesbk.ui.online.webview.MailboxWebViewFragment
import de.solsavia.meinesbk.ui.online.webview.OGSWebViewFragment
import de.solsavia.meinesbk.ui.online.webview.ProfileWebViewFragment
import de.solsavia.meinesbk.ui.online.webview.UploadWebViewFragment
import de.solsavia.meinesbk.ui.privacy.PrivacyFragment
import de.solsavia.meinesbk.ui.search.SearchActivity
import de.solsavia.meinesbk.ui.servicenumber.ServiceNumbersFragment
import de.solsavia.meinesbk.ui.setting.SettingsFragment
import de.solsavia.meinesbk.ui.startpage.StartPageFragment
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.launch

/**
 * Central Activity which holds all authenticated parts
 */
class OnlineActivity : AutoLogoutActivity(),
    NavigationAdapter.ItemClickListener,
    AstCallback,
    NavController.OnDestinationChangedListener,
    BottomNavigationView.OnNavigationItemSelectedListener,
    FCMBroadcastReceiver.IntentCallback,
    SCPushNotificationSetupManagerCallback,
    ToggleListener,
    SCFormHandlerCallback {

    /**
     * Drawer list adapter, filled with the offline and privacy items in onCreate; its selection is
     * moved by syncNavigationSelection each time a top-level destination is shown.
     */
    private lateinit var navigationAdapter: NavigationAdapter
    /**
     * Assigned in onCreate only when the application object is available; startPushSetup and
     * handlePushSetupResult use it.
     */
    private lateinit var pushSetupManager: SCPushNotificationSetupManager
    /**
     * Replaced by a fresh registration in every onResume and unregistered in onPause, so it refers
     * to a live registration only between those two calls.
     */
    private lateinit var maintenanceBroadcastReceiver: MaintenanceBroadcastReceiver
    /**
     * Last keyboard state accepted by onToggled; a repeated report of the same state is dropped by
     * comparing against it.
     */
    private var bottomNavHidden: Boolean = false
    /**
     * Set only by forced visibility changes. While it is true, a non-forced request to show the
     * bar is ignored, so a keyboard closing cannot re-show a bar that a forced GONE hid.
     */
    private var bottomNavGone: Boolean = false
    /**
     * Indicator added to the fragment frame while a form page is shown; null when none is
     * attached, which showProgressLayout checks to avoid adding a second one.
     */
    private var progressLayout: View? = null
    /**
     * Id-to-view map filled by findCachedView; entries live as long as the activity and refer to
     * views of the layout set in onCreate.
     */
    private val viewCache = HashMap<Int, View?>()
    /**
     * Nullable because it is copied from the application object only when that object is
     * reachable; each tracking call checks for null first.
     */
    private var trackingManager: SCTrackingManager? = null

    /**
     * Public so other code can read the signed-in user's data; set in onCreate from the
     * application object.
     */
    lateinit var userManager: SCUserManager
    private lateinit var urlManager: SCLocalizedUrlManager
    private lateinit var backendConfiguration: SCBackendConfiguration
    private lateinit var linkManager: SCUniversalLinkManager
    private lateinit var ratingManager: SCRatingManager
    private lateinit var tabBarConfiguration: SCTabBarConfiguration
    private lateinit var appBarConfiguration: AppBarConfiguration
    private lateinit var navController: NavController
    private lateinit var drawer: DrawerLayout
    private lateinit var bottomNavView: BottomNavigationView
    /**
     * Starts as Content and is moved to Activation or Biometric as each setup step begins.
     * onSetupFinished moves it back to Content, and handleUniversalLink refuses to act in any
     * other state.
     */
    private var setupState: SetupState = SetupState.Content

    /**
     * Attached to the drawer in onResume and detached in onPause.
     */
    private val drawerListener = DrawerListenerAdapter()
    /**
     * Registered in onCreate for the transaction action and unregistered in onDestroy; its
     * callback onIntentReceived only logs.
     */
    private val fcmReceiver = FCMBroadcastReceiver(this)

    /**
     * Built on first access, so onCreate must already have set backendConfiguration and
     * userManager. The non-null assertion on the application throws if it is unavailable. The
     * handler gets this activity as its callback, which is how form events reach the formHandler*
     * methods below.
     */
    val formHandler: SCFormHandler by lazy {
        val app = sbkApplication()!!
        // Page validation goes through the authorized request manager, like the form request and
        // data upload below.
        val formViewValidator = SCFormPageValidationManagerImpl(
            app.authorizedRequestManager, backendConfiguration
        )
        // Builds view data for form pages; the file helpers get this activity as their context.
        val formViewFactory = SCFormFactoryImpl(
            SCFormViewDataFactoryImpl(
                SCFileSizeCalculator(this@OnlineActivity),
                SCFileNameGenerator(this@OnlineActivity),
                AndroidFileReader(this@OnlineActivity)
            ),
            SCFormViewDataValidatorFactoryImpl(),
            NoOpHtmlFactory()
        )
        // Parser shared by the request manager and the data upload manager, so both read forms
        // with the same HTML wrapper and CSS provider.
        val formParser = SCFormParserImpl(
            SCHTMLWrapperImpl(
                AndroidCssProvider(this@OnlineActivity)
            )
        )
        // The language code is read once, when the handler is created, and is not refreshed while
        // the handler exists.
        val formRequestManager = SCFormRequestManagerImpl(
            formParser,
            app.authorizedRequestManager,
            backendConfiguration,
            AppHelper.getLanguageCode(app),
            userManager
        )
        val formDataUploadManager = SCFormDataUploadManagerImpl(
            formParser,
            app.authorizedRequestManager,
            backendConfiguration,
            userManager
        )
        // File uploads use the plain request manager through the converter, while validation, form
        // requests and data upload use the authorized one.
        val networkUtilsUploadManager = AndroidFileUploadManager(
            this@OnlineActivity,
            backendConfiguration,
            userManager,
            SCFileUploadConverterRequestManagerImpl(
                app.requestManager, backendConfiguration
            )
        )
        // Combines file uploads and form-data uploads into the single upload manager the handler
        // sees.
        val formUploadManager = SCFormUploadManagerImpl(
            networkUtilsUploadManager, formDataUploadManager
        )
        // The handler reports every state change back through SCFormHandlerCallback, so navigation
        // for forms happens only in this activity's callbacks.
        SCFormHandlerImpl(
            this@OnlineActivity,
            formRequestManager,
            formUploadManager,
            formViewValidator,
            formViewFactory
        )
    }

    /**
     * Main-thread handler shared with onToggled; calling removeCallbacks on it cancels a delayed
     * show that has not run yet.
     */
    private val handler = Handler(Looper.getMainLooper())
    /**
     * Posted with a 250 ms delay by onToggled when the keyboard closes. It posts once more to the
     * main looper and then asks for a non-forced VISIBLE, which setBottomNavVisibility ignores
     * while bottomNavGone is set.
     */
    private val hideNavRunnable = Runnable {
        Handler(Looper.getMainLooper()).post { setBottomNavVisibility(View.VISIBLE, false) }
    }

    /**
     * Reports keyboard changes to onToggled, because this activity is the ToggleListener. It is
     * attached to the activity layout in onCreate, and onAction is called on it in onDestroy.
     */
    private val loadingHelper: ViewActionListener = KeyboardVisibilityDetector(this)

    /**
     * Consumes the link manager's pending location. The link stays queued when setup is unfinished
     * or an auto logout is due, so a later onResume can try again. It is cleared only just before
     * an in-app location is dispatched.
     */
    private fun handleUniversalLink() {
        if (setupState != SetupState.Content) {
            SCLog.d(TAG, "handleUniversalLink: login setup not finished, not handling links")
            return
        }
        val link = linkManager.pendingNavigationLocation
        if (link != null) {
            // The tab is selected before the location is inspected, so even a logout link first
            // moves the bar selection.
            selectNavigationTab(link.tab)
            // handle logout / external first
            when (link.location) {
                // These locations belong to signed-out flows and are answered by logging out. The
                // pending location is not cleared in this branch, so it is still on the link
                // manager when the logout completes.
                SCNavigationLocation.LOGIN,
                SCNavigationLocation.LOGOUT,
                SCNavigationLocation.REGISTRATION,
                SCNavigationLocation.PASSWORD_FORGET,
                SCNavigationLocation.REGISTRATION_ACTIVATION,
                SCNavigationLocation.PASSWORD_FORGET_CONFIRMATION -> {
                    val information = SCLogoutInformation(SCLogoutCause.USER, "link user log out")
                    performLogout(information)
                    return
                }
                // openExternalLink clears the pending location itself before opening the URL.
                SCNavigationLocation.EXTERNAL_LINK -> {
                    openExternalLink(link.urlAbsoluteString)
                    return
                }
                else -> {}
            }
            // all other links require active session
            if (autoLogoutManager.shouldAutoLogout()) {
                SCLog.d(TAG, "handleUniversalLink: not handling link because of auto logout")
                return
            }
            // only remove when we are going to handle this
            linkManager.pendingNavigationLocation = null
            // remaining links
            handleOnlineNavigationLocation(link)
        }
    }

    /**
     * Returns false, so handleOnlineNavigationLocation leaves the loading overlay as it is for web
     * locations.
     */
    private fun handleWebLink(link: SCNavigationLocationInformation): Boolean {
        SCLog.d(TAG, "handleWebLink:")
        loadUrlOrNavigate(link.urlAbsoluteString)
        return false
    }

    /**
     * Needs tabBarConfiguration, so onCreate must call it after that field is set.
     */
    private fun initNavController() {
        drawer = findViewById(R.id.drawer_layout_online)
        val navView: NavigationView = findViewById(R.id.nav_view_online)
        navController = findNavController(R.id.content_frame)

        // add top level destinations here
        val topLevelDestinations = setOf(
            R.id.startPageFragment,
            R.id.homeWebViewFragment,
            R.id.profileWebViewFragment,
            R.id.uploadWebViewFragment,
            R.id.mailboxWebViewFragment,
            R.id.officeFragmentOnline,
            R.id.serviceNumbersFragmentOnline,
            R.id.settingsFragmentOnline,
            R.id.helpFragmentOnline,
            R.id.privacyFragmentOnline,
            R.id.accessibilityStatementFragmentOnline,
            R.id.feedbackFragmentOnline
        )
        // back button
        appBarConfiguration = AppBarConfiguration.Builder(topLevelDestinations)
            .setDrawerLayout(drawer)
            .setFallbackOnNavigateUpListener(OnlineTopLevelCondition(AlwaysFalseCondition))
            .build()
        // Top-level destinations get the drawer icon instead of an up arrow. The fallback listener
        // is consulted when navigateUp has nothing to pop.
        setupActionBarWithNavController(navController, appBarConfiguration)

        // Drawer menu items whose ids match destinations navigate through the controller.
        navView.setupWithNavController(navController)

        // bottom navigation
        bottomNavView = findViewById(R.id.online_bottom_nav)
        // With a hidden tab bar no listener is attached, so item taps never reach
        // onNavigationItemSelected.
        if (tabBarConfiguration.isHidden) {
            bottomNavView.visibility = View.GONE
        } else {
            bottomNavView.visibility = View.VISIBLE
            bottomNavView.setOnNavigationItemSelectedListener(this)
        }
    }

    /**
     * Setting selectedItemId fires the item-selected listener, so the listener is detached around
     * the change. Otherwise selecting a tab for a destination would navigate again. Both branches
     * force the visibility, which also resets or sets bottomNavGone.
     */
    private fun selectNavigationTab(tab: SCNavigationTab) {
        if (tabBarConfiguration.isHidden) {
            setBottomNavVisibility(View.GONE)
        } else {
            bottomNavView.setOnNavigationItemSelectedListener(null)
            setBottomNavVisibility(View.VISIBLE)
            when (tab) {
                SCNavigationTab.MAILBOX -> bottomNavView.selectedItemId = R.id.online_navigation_mailbox
                SCNavigationTab.UPLOAD -> bottomNavView.selectedItemId = R.id.online_navigation_upload
                SCNavigationTab.PROFILE -> bottomNavView.selectedItemId = R.id.online_navigation_profile
                // DEFAULT maps to the home item; any other tab value leaves the current selection
                // unchanged.
                SCNavigationTab.DEFAULT -> bottomNavView.selectedItemId = R.id.online_navigation_home
                else -> {}
            }
            bottomNavView.setOnNavigationItemSelectedListener(this)
        }
    }

    /**
     * Expands the drawer groups along an identifier path and selects the last entry. Example:
     * ["A", "B"] expands both and selects the visible position of "B". An empty list only expands
     * and keeps the old selection.
     */
    private fun expandNavigationItems(identifiers: List<String>) {
        SCNavigationItem.expandItems(navigationAdapter.items, identifiers)
        if (identifiers.isNotEmpty()) {
            val position =
                SCNavigationItem.getVisibleItemPosition(navigationAdapter.items, identifiers.last())
            navigationAdapter.selectItem(position)
        }
    }

    // true when the loading view already has the requested visibility
    private fun isLoadingVisibilityDifferent(visible: Boolean): Boolean {
        val isVisible = findCachedView(R.id.online_loading)!!.visibility == View.VISIBLE
        // Example: the view is VISIBLE and visible is true, so this returns true and
        // setLoadingVisible stops early. The view is GONE and visible is true, so it returns false
        // and the fade runs. INVISIBLE counts as not visible.
        return (isVisible && visible) || (!isVisible && !visible)
    }

    /**
     * With allowsExternalLoad, loadUrlOrNavigate may reuse the web view already shown. Otherwise
     * the URL always goes through a navigation. The only caller in this class uses the default,
     * true.
     */
    private fun handleUrl(url: String, allowsExternalLoad: Boolean = true) {
        if (allowsExternalLoad) {
            loadUrlOrNavigate(url)
        } else {
            openUrlInNavigation(url)
        }
    }

    /**
     * The resolved location is stored as pending before navigating. No URL is put into the
     * navigation arguments, so the link manager is the only place this target is kept.
     */
    private fun openUrlInNavigation(url: String) {
        val location = linkManager.targetLocationForUrl(url, userManager)
        linkManager.pendingNavigationLocation = location
        val id = when (location.tab) {
            SCNavigationTab.PROFILE -> R.id.profileWebViewFragment
            SCNavigationTab.MAILBOX -> R.id.mailboxWebViewFragment
            SCNavigationTab.UPLOAD -> R.id.uploadWebViewFragment
            else -> R.id.homeWebViewFragment
        }
        // Tabs other than profile, mailbox and upload open the home web view.
        navigateToDestination(id, null, null)
    }

    /**
     * Shared entry for drawer items and link handlers; it navigates inside the content frame's nav
     * host.
     */
    fun navigateToDestination(id: Int, args: Bundle? = null, navOptions: NavOptions? = null) {
        navigationToFragment(R.id.content_frame, id, args, navOptions)
    }

    /**
     * The offline activity is started before this one finishes; its flags clear the task, so this
     * activity does not stay behind it.
     */
    private fun openOfflineAndFinish() {
        openOfflineActivity()
        finish()
    }

    /**
     * End of the setup chain. It is reached from push setup finishing, posted to the main looper,
     * and directly from onCreate when state is restored. It resumes the start flow of whichever
     * start fragment is shown, then offers a waiting transaction before any rating prompt.
     */
    private fun onSetupFinished() {
        SCLog.d(TAG, "onSetupFinish:")
        setupState = SetupState.Content
        val startPage = currentFragment()
        if (startPage is OGSWebViewFragment) {
            startPage.proceedStartFlow()
        } else if (startPage is StartPageFragment) {
            startPage.proceedStartFlow()
        }
        // A pending executor means a transaction confirmation arrived during setup; the rating
        // dialog is skipped on that pass.
        if (AstSession.hasExecutor()) {
            showTransactionDialog()
        } else {
            showRatingDialogIfNeeded()
        }
    }

    /**
     * Chooses the first setup step from the launch extras. Activation wins over the secure-risk
     * dialog, and the biometric prompt is the default. Example: both flags true starts activation
     * only; no extras at all goes straight to the biometric prompt.
     */
    private fun handleIntentExtras() {
        val extras = intent.extras
        if (extras != null) {

            val shouldShowInitialActivation = extras.getBoolean(
                "ARGS_KEY_SHOULD_SHOW_INITIAL_ACTIVATION",
                false
            )
            val shouldShowSecureRiskDialog =
                extras.getBoolean("ARGS_KEY_SHOULD_SHOW_SECURE_RISK_DIALOG", false)
            when {
                shouldShowInitialActivation -> startActivation()
                shouldShowSecureRiskDialog -> showSecureRiskDialog()
                else -> showBiometricLogin()
            }
        } else {
            showBiometricLogin()
        }
    }

    /**
     * Returns early when an indicator is already recorded, so repeated destination changes between
     * form pages add only one. If the frame is missing, the indicator is still recorded but not
     * attached.
     */
    private fun showProgressLayout() {
        if (getProgressLayout() != null) {
            return
        }
        val indicator = ProgressBarLayout(this)
        (findCachedView(R.id.fragment_frame_layout_id) as LinearLayout?)?.addView(indicator)
        this.progressLayout = indicator
    }

    /**
     * The field is cleared even if the frame lookup fails, so the next show creates a new
     * indicator.
     */
    private fun hideProgressLayout() {
        progressLayout?.let {
            (findCachedView(R.id.fragment_frame_layout_id) as LinearLayout?)?.removeView(it)
        }
        progressLayout = null
    }

    /**
     * Marks the Biometric step so links wait. The username falls back to LoginManager when the
     * user manager has no data yet. onActivityResult code 262 continues the chain through
     * onBiometricFinished.
     */
    private fun showBiometricLogin() {
        setupState = SetupState.Biometric
        val userData: SCUserData? = userManager.userData
        val username = userData?.username ?: LoginManager.username
        BiometricLoginHelper.promptBiometricAfterLogin(this, username)
    }

    /**
     * The dialog carries code 264, which onActivityResult routes to handleLogoutResult; the
     * activity itself is started with request code 256 like the other dialogs.
     */
    private fun showConfirmationDialog() {
        val arguments = DialogFactory.createLogoutConfirmDialog(null, this@OnlineActivity)
        val intent = Intent(this@OnlineActivity, DialogActivity::class.java)
        intent.putExtra("ARG_DIALOG_REQUEST_CODE", 264)
        intent.putExtras(arguments)
        startGuardedActivityForResult(intent, 256)
    }

    /**
     * The launch extras are forwarded. The clear-task and new-task flags make the offline activity
     * the only one in the new task.
     */
    private fun openOfflineActivity() {
        val intent = Intent(this, OfflineActivity::class.java)
        val extras = this.intent.extras
        if (null != extras) {
            intent.putExtras(extras)
        }
        intent.addFlags(
            Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK
        )
        startActivity(intent)
    }

    /**
     * Forced calls set the visibility and record whether it is GONE. Non-forced calls may hide
     * freely but cannot show after a forced GONE. Example: forced GONE, then non-forced VISIBLE,
     * leaves the bar gone. A non-forced GONE hides the bar without touching bottomNavGone.
     */
    private fun setBottomNavVisibility(visibility: Int, force: Boolean = true) {
        if (force) {
            bottomNavView.visibility = visibility
            bottomNavGone = visibility == View.GONE
        } else {
            // a forced hide is not undone by a non-forced show
            if (visibility != View.VISIBLE || !bottomNavGone) {
                bottomNavView.visibility = visibility
            }
        }
    }

    /**
     * Used to show snackbar on whatever window after failure of action
     */
    private fun showFailureSnackBar(@StringRes message: Int) {
        // The non-null assertion throws if the content frame has no fragment.
        val navHost: Fragment =
            supportFragmentManager.findFragmentById(R.id.content_frame)!!
        val currentFragment = navHost.view

        if (currentFragment != null) {
            // MainScope runs on the main dispatcher, so the snackbar is shown on the UI thread
            // even when a form callback arrives elsewhere.
            MainScope().launch {
                showSnackBarForFailure(currentFragment, message)
            }
        } else {
            SCLog.e(TAG, "showSnackBarForFailure: can not access view")
        }
    }

    /**
     * Sets the Activation state so queued links wait while the activation screen is open.
     */
    private fun startActivation() {
        setupState = SetupState.Activation
        val intent = Intent(this, ActivationActivity::class.java)
        intent.putExtra("ARG_DIALOG_REQUEST_CODE", 304)
        startGuardedActivityForResult(intent, 256)
    }

    /**
     * Touches views, so callers reach it through runOnUiThread. The fade lasts the platform's
     * short animation time and targets only the loading view.
     */
    private fun setLoadingVisible(visible: Boolean) {
        // do not apply changes twice
        if (isLoadingVisibilityDifferent(visible)) return
        val animation: Transition = Fade()
        animation.duration = this.resources.getInteger(android.R.integer.config_shortAnimTime).toLong()
        animation.addTarget(findCachedView(R.id.online_loading)!!)
        // The scene root is the loading view's parent, so the view's own fade is shown.
        TransitionManager.beginDelayedTransition(
            findViewById<View>(R.id.online_loading).parent as ViewGroup,
            animation
        )
        // The visibility change comes after beginDelayedTransition, so the transition captures the
        // change and animates it.
        findCachedView(R.id.online_loading)!!
            .visibility = if (visible) View.VISIBLE else View.GONE
    }

    /**
     * The dialog carries code 336, handled by handleRatingDialogResult.
     */
    private fun showRatingDialogIfNeeded() {
        if (ratingManager.shouldAskForRating()) {
            // show rating dialog
            val arguments = DialogFactory.createRatingLikeDialog(null, this@OnlineActivity)
            val intent = Intent(this@OnlineActivity, DialogActivity::class.java)
            intent.putExtra("ARG_DIALOG_REQUEST_CODE", 336)
            intent.putExtras(arguments)
            startGuardedActivityForResult(intent, 256)
        }
    }

    /**
     * With launch extras, the push setting comes from the login extra when present, with null read
     * as an empty string, and falls back to the defaults otherwise. The manager then calls back
     * either to show the activation page or to report that it has finished. Without extras, setup
     * is reported finished at once.
     */
    private fun startPushSetup() {
        val extras = intent.extras
        if (null != extras) {
            val pushSettings = if (extras.containsKey("ARGS_KEY_LOGIN_PUSH_SETTING")) {
                SCPushSetting(extras.getString("ARGS_KEY_LOGIN_PUSH_SETTING") ?: "")
            } else {
                SCPushSetting.defaults
            }
            pushSetupManager.startSetup(pushSettings, this@OnlineActivity)
        } else {
            this.pushSetupManagerDidFinishSetup(pushSetupManager)
        }
    }

    /**
     * Returns quietly when there is no application or no user data, leaving the offline items in
     * the drawer. Otherwise the menu is built on the Default dispatcher.
     */
    private fun createNavigationMenu() {
        val app = sbkApplication() ?: return
        val userData = app.userManager.userData
        if (null != userData) {
            val fileStore = SCAndroidAssetFileStore(this)
            val languageCode = AppHelper.getLanguageCode(this)
            CoroutineScope(Dispatchers.Default).launch {
                buildNavigationMenu(fileStore, userData, languageCode)
            }
        }
    }

    /**
     * The dialog uses code 312; its result goes to handleSecureRiskDialogResult, where cancelling
     * continues with the biometric prompt.
     */
    private fun showSecureRiskDialog() {
        setupState = SetupState.Activation
        startGuardedActivityForResult(createSecureRiskIntent(), 256)
    }

    /**
     * Takes the first child fragment of the nav host. It returns null when the content frame has
     * no nav host or that host has no children.
     */
    private fun currentFragment(): Fragment? {
        val navHost: Fragment? =
            supportFragmentManager.findFragmentById(R.id.content_frame)
        val childFragment = navHost?.childFragmentManager?.fragments
        if (childFragment != null) {
            return childFragment.firstOrNull()
        }
        return null
    }

    /**
     * Returns true only when a Resettable fragment consumed the back press; any other fragment
     * leaves back handling to the caller.
     */
    private fun handleBackInsideFragment(): Boolean {
        val fragment = currentFragment()
        if (fragment is Resettable) {
            // Back is consumed only by a Resettable fragment reporting isReady, which is reset instead.
            if (fragment.isReady()) {
                fragment.reset()
                return true
            }
        }
        return false
    }

    /**
     * A form already being requested is not loaded again. Example: requestedFormId "42" and formId
     * "42" returns early; another id, or no request, proceeds. The loading screen is pushed first;
     * the formHandler* callbacks replace it later.
     */
    fun tryToLoadForm(formId: String, formUrl: String) {
        SCLog.d(TAG, "tryToLoadForm: for id $formId with $formUrl")
        // skip when this form is already requested
        val requestedId = formHandler.requestedFormId
        if (requestedId != null && formId == requestedId) {
            SCLog.d(TAG, "tryToLoadForm: canceled")
            return
        }
        runOnUiThread {
            findNavController(R.id.content_frame).navigate(R.id.formLoadingFragment)
        }
        formHandler.displayFormForId(formId, formUrl)
    }

    /**
     * This and the other page-link handlers below navigate only when the page is not already
     * shown. They return true so that handleOnlineNavigationLocation hides the loading overlay.
     */
    private fun handleAccessibilityStatementLink(): Boolean {
        SCLog.d(TAG, "handleAccessibilityStatementLink:")
        val current = currentFragment()
        if (current !is AccessibilityStatementFragment) {
            navigateToDestination(R.id.accessibilityStatementFragmentOnline, null, null)
        }
        return true
    }

    /**
     * Clearing first keeps a later onResume from opening the same external link again.
     */
    private fun openExternalLink(urlString: String) {
        linkManager.pendingNavigationLocation = null
        ActionUtils.openUrl(this, urlString)
    }

    /**
     * Like maps to the store prompt (338) and dislike to the feedback prompt (337); cancel
     * postpones the question, and other results do nothing.
     */
    private fun handleRatingDialogResult(result: DialogResult) {
        when (result) {
            DialogResult.POSITIVE -> {
                // user likes app, ask for store rating
                val intent = Intent(this, FeedbackNowDialogActivity::class.java)
                intent.putExtra("ARG_DIALOG_REQUEST_CODE", 338)
                startGuardedActivityForResult(intent, 256)
            }
            DialogResult.NEGATIVE -> {
                // user dislikes app, ask for feedback
                val arguments = DialogFactory.createRatingFeedbackDialog(null, this@OnlineActivity)
                val intent = Intent(this@OnlineActivity, DialogActivity::class.java)
                intent.putExtra("ARG_DIALOG_REQUEST_CODE", 337)
                intent.putExtras(arguments)
                startGuardedActivityForResult(intent, 256)
            }
            DialogResult.CANCELED -> {
                // ask later for rating
                ratingManager.setAskLaterForRating()
            }
            else -> {
                // nothing to do
            }
        }
    }

    /**
     * The flag is false here and true in the rating flow, so the feedback page can tell whether
     * the rating dialogs opened it.
     */
    private fun handleFeedbackLink(): Boolean {
        SCLog.d(TAG, "handleFeedbackLink:")
        val current = currentFragment()
        if (current !is FeedbackFragment) {
            val bundle = Bundle()
            bundle.putBoolean("ARGS_KEY_OPENED_BY_FEEDBACK_FLOW", false)
            navigateToDestination(R.id.feedbackFragmentOnline, bundle, null)
        }
        return true
    }

    /**
     * Second rating step after a dislike: accepting opens feedback from the flow, declining turns
     * rating off, and cancel postpones it.
     */
    private fun handleRatingResultAfterFeedback(result: DialogResult) {
        when (result) {
            DialogResult.POSITIVE -> {
                // open feedback
                val bundle = Bundle()
                bundle.putBoolean("ARGS_KEY_OPENED_BY_FEEDBACK_FLOW", true)
                navigateToDestination(R.id.feedbackFragmentOnline, bundle, null)
            }
            DialogResult.NEGATIVE -> {
                // disable rating
                ratingManager.disableAppRating()
            }
            DialogResult.CANCELED -> {
                // ask later for rating
                ratingManager.setAskLaterForRating()
            }
            else -> {
                // nothing to do
            }
        }
    }

    /**
     * Last rating step: accepting opens the store entry through RatingLauncher, declining turns
     * rating off, and cancel postpones it.
     */
    private fun handleStoreRatingResult(result: DialogResult) {
        when (result) {
            DialogResult.POSITIVE -> {
                // open store entry
                val launcher = RatingLauncher(this)
                ratingManager.openStoreEntry(launcher)
            }
            DialogResult.NEGATIVE -> {
                // disable rating
                ratingManager.disableAppRating()
            }
            DialogResult.CANCELED -> {
                // ask later for rating
                ratingManager.setAskLaterForRating()
            }
            else -> {
                // nothing to do
            }
        }
    }

    private fun handleHelpLink(): Boolean {
        SCLog.d(TAG, "handleHelpLink:")
        val current = currentFragment()
        if (current !is HelpFragment) {
            navigateToDestination(R.id.helpFragmentOnline, null, null)
        }
        return true
    }

    /**
     * Imprint and privacy share PrivacyFragment and differ only in selected_item (0 here, 1 for
     * privacy). Because the check is by fragment type, a link to the other page does not switch it
     * when the fragment is already shown.
     */
    private fun handleImprintLink(): Boolean {
        SCLog.d(TAG, "handleImprintLink:")
        val current = currentFragment()
        if (current !is PrivacyFragment) {
            val bundle = Bundle()
            bundle.putInt("selected_item", 0)
            navigateToDestination(R.id.privacyFragmentOnline, bundle, null)
        }
        return true
    }

    /**
     * Result of code 310: a returned flag shows the secure-risk dialog again; otherwise setup
     * moves on to the biometric prompt. Missing data counts as no flag.
     */
    private fun handleSecureRiskResult(data: Intent?) {
        val extras = data?.extras
        val shouldShowSecureRiskDialog = extras?.getBoolean("ARGS_KEY_SHOULD_SHOW_SECURE_RISK_DIALOG", false) ?: false
        if (shouldShowSecureRiskDialog) {
            showSecureRiskDialog()
        } else {
            showBiometricLogin()
        }
    }

    /**
     * Only a positive answer to the back-press confirmation logs out; any other result keeps the
     * session.
     */
    private fun handleLogoutResult(result: DialogResult) {
        if (result == DialogResult.POSITIVE) {
            val information = SCLogoutInformation(SCLogoutCause.USER, "back user log out")
            performLogout(information)
        }
    }

    private fun handleOfficeLink(): Boolean {
        SCLog.d(TAG, "handleOfficeLink:")
        val current = currentFragment()
        if (current !is OfficeFragment) {
            navigateToDestination(R.id.officeFragmentOnline, null, null)
        }
        return true
    }

    private fun handlePrivacyLink(): Boolean {
        SCLog.d(TAG, "handlePrivacyLink:")
        val current = currentFragment()
        if (current !is PrivacyFragment) {
            val bundle = Bundle()
            bundle.putInt("selected_item", 1)
            navigateToDestination(R.id.privacyFragmentOnline, bundle, null)
        }
        return true
    }

    /**
     * The push dialog returns its settings as a string, and an empty string is passed on when the
     * extra is missing. The manager then reports the finished setup through the same callback as
     * startPushSetup.
     */
    private fun handlePushSetupResult(pushSettings: String) {
        SCLog.d(TAG, "handlePushNotificationSetupDialogResult")
        val settings = SCPushSetting(pushSettings)
        pushSetupManager.onActivationPageResult(settings)
    }

    private fun handleServiceNumberLink(): Boolean {
        SCLog.d(TAG, "handleServiceNumberLink:")
        val current = currentFragment()
        if (current !is ServiceNumbersFragment) {
            navigateToDestination(R.id.serviceNumbersFragmentOnline, null, null)
        }
        return true
    }

    private fun handleSettingsLink(): Boolean {
        SCLog.d(TAG, "handleSettingsLink:")
        val current = currentFragment()
        if (current !is SettingsFragment) {
            navigateToDestination(R.id.settingsFragmentOnline, null, null)
        }
        return true
    }

    /**
     * Returns false, unlike the other page handlers, so the loading overlay is not hidden by the
     * caller.
     */
    private fun handleStartPageLink(): Boolean {
        SCLog.d(TAG, "handleStartPageLink:")
        val current = currentFragment()
        if (current !is StartPageFragment) {
            navigateToDestination(R.id.startPageFragment, null, null)
        }
        return false
    }

    /**
     * The confirm dialog carries code 320; handleTransactionResult answers the waiting AstSession.
     */
    private fun showTransactionDialog() {
        val arguments = DialogFactory.createTransactionConfirmDialog(null, this)
        val intent = Intent(this, DialogActivity::class.java)
        intent.putExtra("ARG_DIALOG_REQUEST_CODE", 320)
        intent.putExtras(arguments)
        startGuardedActivityForResult(intent, 256)
    }

    /**
     * Only POSITIVE confirms. Every other result, including cancel, tracks a deny and sends
     * CANCEL, so the session always gets an answer. The success dialog uses code 257.
     */
    private fun handleTransactionResult(result: DialogResult) {
        if (result == DialogResult.POSITIVE) {
            trackingManager?.let {
                it.trackEvent(SCTrackingView.Webpage, SCTrackingEvent.TransactionConfirm)
            }
            AstSession.sendConfirmation(AstConfirmation.OK)
            val arguments = DialogFactory.createTransactionSuccessDialog(null, this)
            val intent = Intent(this, DialogActivity::class.java)
            intent.putExtra("ARG_DIALOG_REQUEST_CODE", 257)
            intent.putExtras(arguments)
            startGuardedActivityForResult(intent, 256)
        } else {
            trackingManager?.let {
                it.trackEvent(SCTrackingView.Webpage, SCTrackingEvent.TransactionDeny)
            }
            AstSession.sendConfirmation(AstConfirmation.CANCEL)
        }
    }

    /**
     * Reuses the web view already shown when it belongs to the URL's tab. Example: on
     * MailboxWebViewFragment with a URL mapped to MAILBOX, the URL loads in place. The same URL
     * mapped to PROFILE goes through openUrlInNavigation instead.
     */
    fun loadUrlOrNavigate(url: String) {
        SCLog.d(TAG, "loadUrlOrNavigateToWebViewFragmentFor: $url")

        // try to load url if the current fragment is already webviewfragment
        val currentFragment = currentFragment()
        // A new tab manager is built on each call from the URL manager, so the mapping follows the
        // current URL configuration.
        val tabManager = SCNavigationTabManagerImpl(urlManager)
        val tab = tabManager.navigationTabFor(url)
        when {
            (currentFragment is ProfileWebViewFragment && tab == SCNavigationTab.PROFILE) ||
                    (currentFragment is MailboxWebViewFragment && tab == SCNavigationTab.MAILBOX) ||
                    (currentFragment is UploadWebViewFragment && tab == SCNavigationTab.UPLOAD) ||
                    (currentFragment is HomeWebViewFragment && tab == SCNavigationTab.DEFAULT) -> {
                (currentFragment as OGSWebViewFragment).handleTargetUrl(url)
            }
            else -> {
                openUrlInNavigation(url)
            }
        }
    }

    /**
     * Logs cookies before anything else, with an error line when user data is missing or
     * logCookies returns null. It then shows the overlay and starts the logout; LogoutCallback
     * hides the overlay and opens the offline activity.
     */
    override fun performLogout(logoutInformation: SCLogoutInformation) {
        SCLog.d(
            TAG,
            "startLogout: ${logoutInformation.cause} by ${logoutInformation.debugInfo}"
        )

        val userData = userManager.userData
        if (userData != null) {
            val cookieManager = CookieManager.getInstance()
            if (cookieManager.logCookies(backendConfiguration, userData) == null)
                SCLog.e(TAG, "startLogout: missing user data for logging cookies")
        } else {
            SCLog.e(TAG, "startLogout: missing user data for logging cookies")
        }

        showLoadingOverlay()
        LoginManager.logout(logoutInformation, LogoutCallback())
    }

    /**
     * An identifier path takes precedence over a single identifier; when both are null, the
     * selection stays as it is.
     */
    fun syncNavigationSelection(identifiers: List<String>?, identifier: String?) {
        if (identifiers != null) {
            expandNavigationItems(identifiers)
        } else if (identifier != null) {
            val position = SCNavigationItem.getVisibleItemPosition(navigationAdapter.items, identifier)
            navigationAdapter.selectItem(position)
        }
    }

    /**
     * Called after the biometric prompt returns through code 262; push setup is the next step of
     * the chain.
     */
    fun onBiometricFinished() {
        SCLog.d(TAG, "onBiometricFinish:")
        startPushSetup()
    }

    /**
     * True only once setup has reached the Content state.
     */
    fun isContentSetup(): Boolean {
        return setupState == SetupState.Content
    }

    /**
     * runOnUiThread lets form handler callbacks and other callers use this from any thread.
     */
    fun showLoadingOverlay() {
        runOnUiThread { setLoadingVisible(true) }
    }

    fun hideLoadingOverlay() {
        runOnUiThread { setLoadingVisible(false) }
    }

    /**
     * bottom navigation
     */
    override fun onNavigationItemSelected(item: MenuItem): Boolean {
        // The home tab leads to the start page, not to the home web view, so tapping it while on
        // the home web view navigates to the start page.
        val destinationId = when (item.itemId) {
            R.id.online_navigation_home -> R.id.startPageFragment
            R.id.online_navigation_mailbox -> R.id.mailboxWebViewFragment
            R.id.online_navigation_profile -> R.id.profileWebViewFragment
            R.id.online_navigation_upload -> R.id.uploadWebViewFragment
            else -> null
        }
        return if (destinationId != null) {
            // Navigates only when the tab's destination differs from the current one; re-selecting
            // a tab keeps the back stack.
            if (destinationId != navController.currentDestination?.id) {
                navController.navigate(destinationId, null, null)
            } else {
                // when web view tab is reselected, return to default url
                val fragment = currentFragment()
                // On a re-selected web view tab, the tab's start URL loads again unless it is
                // already shown.
                if (fragment is OGSWebViewFragment) {
                    val defaultUrl = fragment.getStartUrl()
                    if (fragment.getCurrentUrl() != defaultUrl) {
                        fragment.handleTargetUrl(defaultUrl)
                    }
                }
            }
            true
        } else {
            false
        }
    }

    /**
     * Public so the secure-risk dialog can be started with code 312 from outside this class too.
     */
    fun createSecureRiskIntent(): Intent {
        val intent = Intent(this, SelriraSecureRiskDialogActivity::class.java)
        intent.putExtra("ARG_DIALOG_REQUEST_CODE", 312)
        return intent
    }

    /**
     * Exposes the drawer adapter to code in the same module.
     */
    internal fun navigationAdapterOf(): NavigationAdapter = navigationAdapter

    /**
     * The safe cast returns null when no indicator is attached.
     */
    fun getProgressLayout(): ProgressBarLayout? {
        return progressLayout as? ProgressBarLayout
    }

    /**
     * Navigation goes through the nav controller, so fragment replacement requests from the base
     * class do nothing here.
     */
    override fun replaceFragment(
        viewId: Int,
        fragment: Fragment?,
        clearHistory: Boolean,
        useLeftRightAnimation: Boolean
    ) {
        // replacing / pushing nav fragments has no effect
    }

    /**
     * Delegates to replaceFragment, so content fragment loads are also ignored.
     */
    override fun loadContentFragment(
        fragment: Fragment?,
        clearHistory: Boolean,
        addFragmentWithDefaultNavigation: Boolean
    ) {
        replaceFragment(R.id.content_frame, fragment, clearHistory, addFragmentWithDefaultNavigation)
    }

    /**
     * Any orientation request, including one made by a base class, has no effect on this activity.
     */
    override fun setRequestedOrientation(requestedOrientation: Int) {
        // orientation changes are ignored
    }

    /**
     * Both home-button hooks are empty; the up button is driven by the navigation setup and
     * onDestinationChanged.
     */
    override fun hideHomeButton() {}

    override fun showHomeButton() {}

    /**
     * Pops the form loading screen when it is on top, then opens the form URL in the matching web
     * view instead.
     */
    override fun formHandlerCanNotShowPage(formHandler: SCFormHandler, formUrl: String) {
        SCLog.d(TAG, "formViewHandlerCanNotShowPage")
        runOnUiThread {
            val loadFragment = currentFragment()
            if (loadFragment != null && loadFragment is FormLoadingFragment) {
                navController.popBackStack()
            }
            openUrlInNavigation(formUrl)
        }
    }

    /**
     * Tracks the form view, then pops destinations until one of the four web view tabs is current,
     * so form pages sit directly on top of a tab.
     */
    override fun formHandlerShowInitialPage(
        formHandler: SCFormHandler,
        willDisplayPageForIdentifier: String
    ) {
        SCLog.d(TAG, "formHandlerShowInitialPage:")
        val tracker = trackingManager
        if (null != tracker) {
            tracker.trackView(SCTrackingView.NativeForm)
        }
        val argument = Bundle()
        argument.putString(
            "ARGS_KEY_PAGE_IDENTIFIER",
            willDisplayPageForIdentifier
        )
        runOnUiThread {
            // remove unwanted fragments from backstack
            while (!listOf(R.id.homeWebViewFragment,
                    R.id.profileWebViewFragment,
                    R.id.uploadWebViewFragment,
                    R.id.mailboxWebViewFragment)
                    .contains(navController.currentDestination?.id)) {
                navController.navigateUp()
            }
            navController.navigate(R.id.formDetailFragment, argument)
        }
    }

    /**
     * Forwards the handler's loading state to the overlay, which already switches to the UI
     * thread.
     */
    override fun formHandlerShowLoading(formHandler: SCFormHandler, visible: Boolean) {
        if (visible) {
            showLoadingOverlay()
        } else {
            hideLoadingOverlay()
        }
    }

    /**
     * Each following page is pushed on top of the previous one, so back returns to the earlier
     * page.
     */
    override fun formHandlerShowNextPage(
        formHandler: SCFormHandler,
        willDisplayPageForIdentifier: String
    ) {
        SCLog.d(TAG, "formHandlerShowNextPage:")
        val argument = Bundle()
        argument.putString(
            "ARGS_KEY_PAGE_IDENTIFIER",
            willDisplayPageForIdentifier
        )
        runOnUiThread { navController.navigate(R.id.formDetailFragment, argument) }
    }

    /**
     * Tracks the preview, then passes the receipt response to the PDF viewer as a JSON string. A
     * null response shows a failure snackbar instead.
     */
    override fun formHandlerShowReceiptPreview(
        formHandler: SCFormHandler,
        formReceiptRequestResponse: SCAPIFormReceiptRequestResponse?
    ) {
        SCLog.d(TAG, "formHandlerShowReceiptPreview")
        val tracker = trackingManager
        if (null != tracker) {
            tracker.trackView(SCTrackingView.ReceiptPreview)
        }

        if (formReceiptRequestResponse != null) {
            val pdfData: String =
                SCJson.encodeToString(SCAPIFormReceiptRequestResponse.serializer(), formReceiptRequestResponse)
            val argument = Bundle()
            argument.putString("ARGS_KEY_PDF_DATA", pdfData)
            // Navigation runs on the main dispatcher, because this callback may come from the form
            // handler off the UI thread.
            MainScope().launch { navController.navigate(R.id.pdfViewerFragment, argument) }
        } else {
            showFailureSnackBar(R.string.form_receipt_download_failed)
        }
    }

    /**
     * The upload fragment is pushed on the UI thread; onDestinationChanged turns off the up button
     * for it.
     */
    override fun formHandlerShowUpload(formHandler: SCFormHandler) {
        SCLog.d(TAG, "formHandlerShowUpload:")
        runOnUiThread { navController.navigate(R.id.formUploadFragment) }
    }

    /**
     * Called when an item of the drawer menu is selected
     */
    override fun onItemClick(item: SCNavigationItem?) {
        // The drawer closes before the item is handled, even for a null item.
        val drawer: DrawerLayout = findCachedView(R.id.drawer_layout_online) as DrawerLayout
        drawer.closeDrawers()

        item?.also {
            when (it.type) {
                SCNavigationItem.Type.STATIC -> {
                    val link = it.link
                    if (link != null) {
                        // The logout marker is checked before the numeric parse, so it never
                        // reaches toInt().
                        if (link == SCNavigationItem.LOGOUT_TAG) {
                            val information = SCLogoutInformation(SCLogoutCause.USER, "menu user log out")
                            performLogout(information)
                        } else {
                            // STATIC items carry a navigation destination id as a decimal
                            // string. A non-numeric link makes toInt() throw
                            // NumberFormatException.
                            navigateToDestination(link.toInt(), null, null)
                        }
                    }
                }
                else -> {
                    item.link?.let {
                        // Other items hold a path that is appended to the environment base
                        // URL.
                        val webUrl = "${backendConfiguration.meineSbkUrlForEnvironment()}$it"
                        // Web items go through handleUrl with external loading allowed, so a
                        // matching web view already shown is reused.
                        handleUrl(webUrl)
                    }
                }
            }
        }
    }

    /**
     * Transaction pushes are only logged here; confirmations reach this class through onResponse.
     */
    override fun onIntentReceived(intent: Intent) {
        SCLog.d(TAG, "onMessage:")
    }

    /**
     * A status report clears the stored executor in AstSession.
     */
    override fun onStatus(status: AstStatus) {
        AstSession.clearExecutor(status)
    }

    /**
     * Stores the executor with its result string, then asks the user; handleTransactionResult
     * later sends the answer through AstSession.
     */
    override fun onResponse(isSuccess: String?, executor: ConfirmationHandler) {
        AstSession.setExecutor(isSuccess, executor)
        showTransactionDialog()
    }

    /**
     * The error is ignored: a failed logout still leaves the online part.
     */
    inner class LogoutCallback : SCLogoutClientCallback {
        /**
         * onLogoutComplete is called when the logout operation is finished.
         */
        override fun onLogoutComplete(e: Throwable?) {
            hideLoadingOverlay()

            // both no error and error ends in offline activity
            openOfflineAndFinish()
        }
    }

    /**
     * Every dialog is started with request code 256, so the dialog code in the result data picks
     * the branch, with requestCode as the fallback. Example: a dialog launched with 320 that
     * returns it reaches handleTransactionResult. Null data falls back to 256, which matches no
     * branch.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        val dialogRequestCode = data?.getIntExtra("ARG_DIALOG_REQUEST_CODE", requestCode)
            ?: requestCode

        when (dialogRequestCode) {
            // biometric login
            262 -> {
                onBiometricFinished()
            }

            // push dialog
            278 -> {
                val dialogSettings = data?.getStringExtra("ARG_PUSH_DIALOG_SETTINGS") ?: ""
                handlePushSetupResult(dialogSettings)
            }

            // handle secure risk dialog
            310 -> {
                handleSecureRiskResult(data)
            }
            312 -> {
                val result = DialogResult.fromValue(resultCode)
                handleSecureRiskDialogResult(result) { showBiometricLogin() }
            }

            320 -> {
                val result = DialogResult.fromValue(resultCode)
                handleTransactionResult(result)
            }

            // handle back system
            264 -> {
                val result = DialogResult.fromValue(resultCode)
                handleLogoutResult(result)
            }

            265 -> {
                val result = DialogResult.fromValue(resultCode)
                handleSearchResult(result, data)
            }

            // rating flow with store and feedback
            336 -> {
                val result = DialogResult.fromValue(resultCode)
                handleRatingDialogResult(result)
            }
            337 -> {
                val result = DialogResult.fromValue(resultCode)
                handleRatingResultAfterFeedback(result)
            }
            338 -> {
                val result = DialogResult.fromValue(resultCode)
                handleStoreRatingResult(result)
            }
        }
    }

    /**
     * Order of handling: an open drawer, then a Resettable fragment, then the confirmation dialog,
     * then the default dispatcher.
     */
    override fun onBackPressed() {
        // close menu
        val drawer = findCachedView(R.id.drawer_layout_online) as DrawerLayout
        val navView = findCachedView(R.id.nav_view_online) as NavigationView
        if (drawer.isDrawerOpen(navView)) {
            drawer.closeDrawer(navView)
            return
        }

        if (!handleBackInsideFragment()) {
            val fragment = supportFragmentManager.findFragmentById(R.id.content_frame)
            val childFragmentManager = fragment?.childFragmentManager
            if (childFragmentManager != null) {
                val entryCount = childFragmentManager.backStackEntryCount
                // The logout confirmation appears only when no callback is registered on the
                // dispatcher and the nav host's child back stack is empty.
                if (!onBackPressedDispatcher.hasEnabledCallbacks() && entryCount == 0) {
                    // show confirmation dialog when no part handled back
                    showConfirmationDialog()
                    return
                }
            }
            // use default back press
            onBackPressedDispatcher.onBackPressed()
        }
    }

    /**
     * Order matters: managers come from the application before the tab bar configuration, which
     * comes before initNavController. The drawer adapter exists before createNavigationMenu runs.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_online)
        // The root view is passed to the base class's user-interaction observer.
        observeUserInteraction(findCachedView(R.id.online_activity_root))

        sbkApplication()?.let { app ->
            userManager = app.userManager
            urlManager = app.urlManager
            backendConfiguration = app.backendConfiguration
            linkManager = app.linkManager
            ratingManager = app.ratingManager
            trackingManager = app.trackingManager

            val systemPushSettingManager = SystemPushSettingManager(app)
            pushSetupManager = SCPushNotificationSetupManagerImpl(
                SCPushNotificationSettingRequestManagerImpl(
                    userManager,
                    app.authorizedRequestManager,
                    backendConfiguration
                ),
                systemPushSettingManager,
                app.appSettings)
        } ?: SCLog.e(TAG, "onCreate: can not initialize components, cause can not access application")

        // Reads userManager, so it must follow the application block; initNavController reads the
        // result.
        tabBarConfiguration = SCTabBarConfigurationImpl(userManager)

        // AST error and nav messages
        AstManager.updateTransactionCallback(this)

        // configure FCM receiver
        val filter = IntentFilter()
        // Only the transaction action is received here.
        filter.addAction("de.solsavia.meinesbk.fcm.action.TRANSACTION")
        registerReceiver(fcmReceiver, filter)
        // initial menu items
        navigationAdapter = NavigationAdapter(
            this,
            true,
            (SCNavigationItem.createOfflineNavigation(this)
                    + SCNavigationItem.createOfflinePrivacyNavigation(this)).toMutableList(),
            this
        )
        // The drawer list shows the offline and privacy items at once; createNavigationMenu builds
        // the signed-in menu in the background.
        val rv = findCachedView(R.id.nav_items_list_online) as RecyclerView
        rv.adapter = navigationAdapter
        // The toolbar becomes the action bar before initNavController wires it to the nav
        // controller.
        mToolbar = findCachedView(R.id.toolbar) as Toolbar
        setSupportActionBar(mToolbar)
        setupToolbar()
        // used for back navigation
        initNavController()
        // copy menu items from assets
        createNavigationMenu()
        // observe keyboard hiding & showing
        loadingHelper.onViewAction(findCachedView(R.id.online_activity_layout) as LinearLayout)

        // A fresh start runs the setup chain. A restore skips it: it queues the start page as a
        // link only when none is pending, then finishes setup directly, without the biometric
        // prompt.
        if (savedInstanceState == null) {
            handleIntentExtras()
        } else {
            // restore navigation selection according to current fragment
            val startPage = urlManager.startPageUrl
            val url = "${backendConfiguration.meineSbkUrlForEnvironment()}$startPage"
            val location = linkManager.targetLocationForUrl(url, userManager)
            if (linkManager.pendingNavigationLocation == null) {
                linkManager.pendingNavigationLocation = location
            }
            onSetupFinished()
        }

    }

    /**
     * Undoes onCreate's registration and notifies the keyboard detector.
     */
    override fun onDestroy() {
        super.onDestroy()
        unregisterReceiver(fcmReceiver)
        loadingHelper.onAction()
    }

    /**
     * Up is passed to Resettable handling only for fragments implementing BackNavigationListener.
     * Search is started with code 265 through the plain startActivityForResult, and its result
     * reaches handleSearchResult.
     */
    override fun onOptionsItemSelected(menuItem: MenuItem): Boolean {
        when (menuItem.itemId) {
            android.R.id.home -> {
                val current = currentFragment()
                if (current is BackNavigationListener) {
                    // When the fragment does not consume it, false is returned without reaching
                    // super.
                    return handleBackInsideFragment()
                }
            }
            R.id.action_search -> {
                val intent = Intent(this, SearchActivity::class.java)
                intent.putExtra("ARG_DIALOG_REQUEST_CODE", 265)
                startActivityForResult(intent, 256)
            }
            R.id.action_service -> {
                val argument = Bundle()
                argument.putString(
                    "ARGS_KEY_URL",
                    backendConfiguration.serviceNumberUrlForEnvironment(urlManager.startPageUrl)
                )
                val intent = Intent(this, ServiceNumberDialogActivity::class.java)
                intent.putExtras(argument)
                startGuardedActivityForResult(intent, 256)
                return true
            }
        }
        return super.onOptionsItemSelected(menuItem)
    }

    /**
     * Mirrors onResume, so listeners and the maintenance receiver are active only while resumed.
     */
    override fun onPause() {
        super.onPause()
        navController.removeOnDestinationChangedListener(this)
        drawer.removeDrawerListener(drawerListener)
        LocalBroadcastManager.getInstance(this).unregisterReceiver(maintenanceBroadcastReceiver)
    }

    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<out String>,
        grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // Keeps only the low 8 bits of the request code before passing it on. Example: 0x0105
        // (261) becomes 0x05 (5).
        val fragmentRequestCode = requestCode.and(0xFF)
        currentFragment()?.onRequestPermissionsResult(fragmentRequestCode, permissions, grantResults)
    }

    /**
     * Listeners added here are removed in onPause. The pending link is handled on each resume
     * unless an auto logout was triggered.
     */
    override fun onResume() {
        super.onResume()
        navController.addOnDestinationChangedListener(this)
        drawer.addDrawerListener(drawerListener)
        maintenanceBroadcastReceiver = registerMaintenanceBroadcastReceiver(SCMaintenanceFeature.WholeApp)

        val dslogic = DSLogic.getInstance()
        dslogic.setCurrentActivityType(DSLogic.ActivityType.MAIN_ACTIVITY)

        // might start activity again if there is a link to handle
        if (!autoLogoutTriggered) {
            handleUniversalLink()
        }
    }

    /**
     * The nav controller handles up first; the base class is asked only when it returns false.
     */
    override fun onSupportNavigateUp(): Boolean {
        val navUp = navController.navigateUp(appBarConfiguration)
        return navUp || super.onSupportNavigateUp()
    }

    /**
     * Posting defers onSetupFinished to a later main-looper turn instead of running it inside the
     * manager's call.
     */
    override fun pushSetupManagerDidFinishSetup(setupManager: SCPushNotificationSetupManager) {
        SCLog.d(TAG, "pushSetupManagerDidFinishSetup:")
        val handler = Handler(Looper.getMainLooper())
        handler.post { onSetupFinished() }
    }

    /**
     * The push dialog carries code 278 and the serialized settings; its result comes back through
     * handlePushSetupResult.
     */
    override fun pushSetupManagerWillDisplayActivationPage(
        setupManager: SCPushNotificationSetupManager,
        settings: SCPushSetting
    ) {
        SCLog.d(TAG, "pushSetupManagerWillDisplayActivationPage:")
        val intent = Intent(
            this@OnlineActivity,
            PushNotificationDialogActivity::class.java
        )
        intent.putExtra("ARG_DIALOG_REQUEST_CODE", 278)
        intent.putExtra("ARG_PUSH_DIALOG_SETTINGS", settings.serialized())
        startActivityForResult(intent, 256)
    }

    /**
     * Every destination selects a tab; unknown destinations select DEFAULT.
     */
    override fun onDestinationChanged(
        controller: NavController,
        destination: NavDestination,
        arguments: Bundle?
    ) {
        // select the bottom tab matching the destination
        when (destination.id) {
            R.id.homeWebViewFragment -> selectNavigationTab(SCNavigationTab.DEFAULT)
            R.id.mailboxWebViewFragment -> selectNavigationTab(SCNavigationTab.MAILBOX)
            R.id.profileWebViewFragment -> selectNavigationTab(SCNavigationTab.PROFILE)
            R.id.uploadWebViewFragment -> selectNavigationTab(SCNavigationTab.UPLOAD)
            else -> selectNavigationTab(SCNavigationTab.DEFAULT)
        }
        // show progress bar inside main content when loading forms
        if (destination.id == R.id.formDetailFragment || destination.id == R.id.formUploadSuccessFragment) {
            // The progress bar appears only on form detail and upload success pages and is removed
            // on any other destination.
            showProgressLayout()
        } else {
            hideProgressLayout()
        }
        // no up button in upload flow
        supportActionBar?.setDisplayHomeAsUpEnabled(destination.id != R.id.formUploadFragment)

        // Drawer selection uses the destination id as a decimal string, matching the id format of
        // STATIC drawer items.
        if (appBarConfiguration.topLevelDestinations.contains(destination.id)) {
            // handle selected navigation item
            syncNavigationSelection(null, destination.id.toString())
        }
    }

    /**
     * Public entry for in-app locations; handleUniversalLink answers logout and external locations
     * before calling it. A handler returning true hides the loading overlay, and unknown locations
     * count as handled.
     */
    fun handleOnlineNavigationLocation(link: SCNavigationLocationInformation) {
        // does not handle external / logout links
        SCLog.d(TAG, "handleOnlineNavigationLocation: ")
        val handled = when (link.location) {
            SCNavigationLocation.PRIVACY -> handlePrivacyLink()
            SCNavigationLocation.SETTINGS -> handleSettingsLink()
            SCNavigationLocation.OFFICE -> handleOfficeLink()
            SCNavigationLocation.SERVICE_NUMBER -> handleServiceNumberLink()
            SCNavigationLocation.HELP -> handleHelpLink()
            SCNavigationLocation.IMPRINT -> handleImprintLink()
            SCNavigationLocation.ACCESSIBILITY_STATEMENT -> handleAccessibilityStatementLink()
            SCNavigationLocation.FEEDBACK -> handleFeedbackLink()
            SCNavigationLocation.WEB, SCNavigationLocation.MAIN -> handleWebLink(link)
            SCNavigationLocation.START_PAGE -> handleStartPageLink()
            else -> {
                SCLog.d(TAG, "handleUniversalLink: unhandled link ${link.urlAbsoluteString}")
                true
            }
        }
        if (handled) {
            // hide loading if handled
            hideLoadingOverlay()
        }
    }

    /**
     * Ignores repeats of the same keyboard state and cancels any delayed show. An opening keyboard
     * hides the bar through a non-forced post; a closing one schedules hideNavRunnable after 250
     * ms. Example: open then close within 250 ms leaves one pending show, which runs if no new
     * change cancels it.
     */
    override fun onToggled(keyboardToggled: Boolean) {
        if (keyboardToggled == bottomNavHidden) {
            return
        }
        bottomNavHidden = keyboardToggled
        handler.removeCallbacks(hideNavRunnable)

        if (keyboardToggled) {
            // hide bottom navigation
            val handler = Handler(Looper.getMainLooper())
            handler.post { setBottomNavVisibility(View.GONE, false) }
        } else {
            // show bottom navigation with a delay
            handler.postDelayed(hideNavRunnable, 250)
        }
    }

    /**
     * Registers this activity's toolbar with the shared toolbar helper.
     */
    override fun setupToolbar() {
        DSToolbarHelper.getInstance().setCurrentToolbar(this.mToolbar)
    }

    /**
     * Only queues the chosen result as the pending location. Activity results arrive before
     * onResume, where handleUniversalLink opens it.
     */
    fun handleSearchResult(dialogResult: DialogResult, data: Intent?) {
        if (dialogResult == DialogResult.POSITIVE && data != null) {
            val extras = data.extras
            if (null != extras && extras.containsKey("ARGS_KEY_SEARCH_RESULT_LINK")) {
                val link = extras.getString("ARGS_KEY_SEARCH_RESULT_LINK")
                if (link != null) {
                    linkManager.pendingNavigationLocation = linkManager.targetLocationForUrl(link, userManager)
                }
            }
        }
    }

    /**
     * Positive keeps the app open. Negative logs out after 250 ms with the NOT_SECURE cause, and
     * any other result runs cancelCompletion.
     */
    fun handleSecureRiskDialogResult(dialogResult: DialogResult, cancelCompletion: () -> Unit) {
        SCLog.d(TAG, "handleSecureRiskDialogResult")
        when (dialogResult) {
            DialogResult.POSITIVE -> {
                // do nothing
            }
            DialogResult.NEGATIVE -> {
                // start logout flow with a small delay
                val handler = Handler(Looper.getMainLooper())
                handler.postDelayed({
                    val logoutInformation = SCLogoutInformation(SCLogoutCause.NOT_SECURE, "user decides to leave app")
                    performLogout(logoutInformation)
                }, 250)
            }
            else -> {
                cancelCompletion()
            }
        }
    }

    /**
     * Function to improve findViewById performance
     */
    fun findCachedView(@IdRes id: Int): View? {
        // A null lookup is also stored, but the null check makes the next call search again, so a
        // missing view is retried on every call.
        var cachedView: View? = viewCache[id]
        if (null == cachedView) {
            cachedView = findViewById<View>(id)
            viewCache[id] = cachedView
        }
        return cachedView
    }

    /**
     * Steps of the post-login setup chain; only Content lets queued links be handled.
     */
    private enum class SetupState {
        Activation,
        Biometric,
        Content
    }

    companion object {
        private const val TAG: String = "OnlineActivity"
    }
}
