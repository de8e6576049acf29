/*
 * Runs the app-start chain behind the splash screen and then opens the first real screen. onCreate
 * wires up managers taken from the application object, records any deep-link target and hands push
 * extras to the push manager. The first onResume schedules migrations and a version check. The
 * update manager answers through SCUpdateCallback; with no update, control passes to the
 * maintenance check, then privacy-page caching, then search-item caching, each step started from
 * the previous step's callback. Dialogs for updates, an outdated OS and maintenance are separate
 * activities whose results come back through onActivityResult and either end the process or resume
 * the chain.
 */
package de.solsavia.meinesbk.ui.splash

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.widget.LinearLayout

import androidx.appcompat.app.AppCompatActivity

import de.solsavia.meinesbk.R
import de.solsavia.meinesbk.extension.view.sbkApplication
import de.solsavia.meinesbk.f.lifecycle.Md5HashGenerator
import de.solsavia.meinesbk.platform.store.RatingLauncher
import de.solsavia.meinesbk.helper.common.DialogFactory
import de.solsavia.meinesbk.helper.common.DialogResult
import de.solsavia.meinesbk.logic.authentication.LoginManager
import de.solsavia.meinesbk.shared.datamodel.appstart.SCAppStartView
import de.solsavia.meinesbk.shared.datamodel.json.SCJson
import de.solsavia.meinesbk.shared.datamodel.maintenance.SCMaintenanceFeature
import de.solsavia.meinesbk.shared.datamodel.maintenance.SCMaintenanceInfo
import de.solsavia.meinesbk.shared.datamodel.push.SCPushNotificationData
import de.solsavia.meinesbk.shared.logic.appstart.SCAndroidMigrationManagerImpl
import de.solsavia.meinesbk.shared.logic.appstart.SCAndroidOperationSystemVersionManagerImpl
import de.solsavia.meinesbk.shared.logic.appstart.SCAppStartNavigator
import de.solsavia.meinesbk.shared.logic.appstart.SCAppStartNavigatorImpl
import de.solsavia.meinesbk.shared.logic.appstart.SCUpdateCallback
import de.solsavia.meinesbk.shared.logic.appstart.SCUpdateManager
import de.solsavia.meinesbk.shared.logic.appstart.SCUpdateManagerImpl
import de.solsavia.meinesbk.shared.logic.common.SCLocalizedUrlManager
import de.solsavia.meinesbk.shared.logic.common.SCLog
import de.solsavia.meinesbk.shared.logic.maintenance.SCMaintenanceCallback
import de.solsavia.meinesbk.shared.logic.maintenance.SCMaintenanceManager
import de.solsavia.meinesbk.shared.logic.privacy.SCPrivacyCallback
import de.solsavia.meinesbk.shared.logic.privacy.SCPrivacyManager
import de.solsavia.meinesbk.shared.logic.pushnotification.SCPushNotificationManager
import de.solsavia.meinesbk.shared.logic.rating.SCRatingManager
import de.solsavia.meinesbk.shared.logic.startpage.SCSearchItemsCallback
import de.solsavia.meinesbk.shared.logic.startpage.SCSearchItemsHandlerImpl
import de.solsavia.meinesbk.shared.logic.universallink.SCUniversalLinkManager
import de.solsavia.meinesbk.shared.logic.user.SCUserManager
import de.solsavia.meinesbk.shared.network.appstart.SCUpdateRequestManagerImpl
import de.solsavia.meinesbk.shared.network.common.SCBackendConfiguration
import de.solsavia.meinesbk.shared.network.startpage.SCSearchItemsRequestManagerImpl
import de.solsavia.meinesbk.ui.dialog.appversion.AppVersionDialogActivity
import de.solsavia.meinesbk.ui.dialog.maintenance.MaintenanceDialogActivity
import de.solsavia.meinesbk.ui.introduction.IntroActivity
import de.solsavia.meinesbk.ui.offline.OfflineActivity
import de.solsavia.meinesbk.ui.privacyconfirmation.PrivacyActivity
import de.solsavia.meinesbk.AppHelper

import java.util.Locale

import kotlin.system.exitProcess

/**
 * Because callbacks advance the chain one step at a time, a callback that never fires or an early
 * return stops startup on the splash screen.
 */
class SplashActivity : AppCompatActivity(),
    SCPrivacyCallback,
    SCMaintenanceCallback,
    SCUpdateCallback,
    SCSearchItemsCallback
{

    private lateinit var linkManager: SCUniversalLinkManager
    private lateinit var maintenanceManager: SCMaintenanceManager
    private lateinit var updateManager: SCUpdateManager
    private lateinit var ratingManager: SCRatingManager
    private lateinit var privacyManager: SCPrivacyManager
    private lateinit var appStartNavigator: SCAppStartNavigator
    private lateinit var pushManager: SCPushNotificationManager
    private lateinit var userManager: SCUserManager
    private lateinit var backendConfig: SCBackendConfiguration
    private lateinit var urlManager: SCLocalizedUrlManager

    // Set only when the user declines the optional update.
    private var updateDismissed = false

    // Set on the first onResume and never cleared, so returning from any dialog activity resumes
    // this activity without restarting the chain.
    private var startupChainStarted = false

    override fun operationSystemNoLongerSupported() {
        SCLog.d(TAG, "operationSystemNoLongerSupported")
        showOSOutdatedDialog()
    }

    override fun onNoUpdate() {
        SCLog.d(TAG, "onNoUpdate")
        checkMaintenance()
    }

    override fun onUpdateOptional() {
        SCLog.d(TAG, "onUpdateOptional")
        showOptionalUpdateDialog()
    }

    override fun onUpdateRequired() {
        SCLog.d(TAG, "onUpdateRequired")
        showRequiredUpdateDialog()
    }

    // Only the first entry is used for the dialog; a null message becomes an empty description. An
    // empty list skips the dialog and goes straight to privacy caching.
    override fun onReceivedMaintenance(maintenance: List<SCMaintenanceInfo>) {
        SCLog.d(TAG, "onReceivedMaintenance:")

        if (maintenance.isEmpty()) {
            cachePrivacy()
        } else {
            val description = maintenance[0].message ?: ""
            val feature = maintenance[0].feature.value

            val arguments = DialogFactory.createMaintenanceDialog(intent.extras,description, feature, false)

            val dialogIntent = Intent(this, MaintenanceDialogActivity::class.java)
            dialogIntent.putExtras(arguments)
            // Started with request code 258, which onActivityResult maps back to
            // continueAfterMaintenance unless the result data carries a different
            // ARG_DIALOG_REQUEST_CODE.
            startActivityForResult(dialogIntent, DIALOG_RESULT_CODE_MAINTENANCE)
        }
    }

    // The success flag is only logged; search-item caching starts whether or not privacy caching
    // succeeded.
    override fun onFinishedCaching(success: Boolean) {
        SCLog.d(TAG, "onFinishedCaching: Start (with successfully sync: $success)")
        cacheSearchItems()
    }

    override fun onReceiveSearchItems(success: Boolean) {
        SCLog.d(TAG, "onReceiveSearchItems: with success $success")
        // The success flag from the search-item load is ignored and true is always passed on.
        proceedAfterSync(true)
    }

    // All three version dialogs are started with DIALOG_REQUEST_CODE (256), so they can be told
    // apart only by an ARG_DIALOG_REQUEST_CODE extra in the returned data. A code matching no
    // branch, such as 256 without that extra, is ignored and the chain does not advance.
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        var checkedRequestCode = requestCode
        data?.let {
            checkedRequestCode = it.getIntExtra(ARG_DIALOG_REQUEST_CODE, checkedRequestCode)
        }

        when (checkedRequestCode) {
            DIALOG_REQUEST_CODE_UPDATE_REQUIRED -> onRequiredUpdateResult()
            DIALOG_REQUEST_CODE_UPDATE_OPTIONAL -> onOptionalUpdateResult(resultCode)
            DIALOG_REQUEST_CODE_OS_OUTDATED     -> onOsNoLongerSupportedResult()
            DIALOG_RESULT_CODE_MAINTENANCE      -> continueAfterMaintenance()
        }
    }

    private fun onOsNoLongerSupportedResult() {
        SCLog.d(TAG, "onOSNoLongerSupportedDialogResult")

        // Joins the environment's base URL and the localized OS-info path into one string before
        // parsing it as a URI.
        val urlStore = backendConfig.sbkOrgUrlForEnvironment() + urlManager.getOSVersionInfoUrl()
        val uri = Uri.parse(urlStore)

        // startActivity and exitProcess run in the same delayed block, so the view intent is sent
        // before the whole process ends with status 0.
        Handler(Looper.getMainLooper()).postDelayed({
            val intent = Intent(Intent.ACTION_VIEW, uri)
            startActivity(intent)
            exitProcess(0)
        }, 250)
    }

    // Any result other than POSITIVE, for example a negative button, counts as dismissal and
    // continues to the maintenance check.
    private fun onOptionalUpdateResult(resultCode: Int) {
        val result = DialogResult.fromValue(resultCode)
        SCLog.d(TAG, "onOptionalUpdateDialogResult: $result")

        if (result == DialogResult.POSITIVE) {
            Handler(Looper.getMainLooper()).postDelayed({
                RatingLauncher(this).startStoreRating()
                exitProcess(0)
            }, 250)
        } else {
            updateDismissed = true
            checkMaintenance()
        }
    }

    // The result code is not inspected: every outcome of the required-update dialog opens the
    // store and ends the process, so the app cannot continue past this point.
    private fun onRequiredUpdateResult() {
        SCLog.d(TAG, "onRequiredUpdateDialogResult")
        Handler(Looper.getMainLooper()).postDelayed({
            RatingLauncher(this).startStoreRating()
            exitProcess(0)
        }, 250)
    }

    override fun onResume() {
        super.onResume()

        // once the optional update was dismissed, the version check is not repeated
        if (updateDismissed || startupChainStarted) {
            return
        }
        startupChainStarted = true

        // do migrations and check version directly before proceeding
        Handler(Looper.getMainLooper()).postDelayed({
            migrateAndAssertAppVersion()
        }, 500)
    }

    private fun continueAfterMaintenance() {
        cachePrivacy()
    }

    private fun cachePrivacy() {
        SCLog.d(TAG, "cachePrivacy: start caching")

        // Posted to the main looper, so the network check and cache request run on the main thread
        // after the current message finishes, whatever thread delivered the calling callback.
        // cachePrivacyPages reports back through onFinishedCaching.
        Handler(Looper.getMainLooper()).post {
            val hasNetworkConnection = AppHelper.isNetworkAvailable(this)
            privacyManager.cachePrivacyPages(hasNetworkConnection, this)
        }
    }

    private fun cacheSearchItems() {
        // If the application object is unavailable, the error is only logged; onReceiveSearchItems
        // is never called and the chain stops here.
        sbkApplication()?.let {
            val requestManager = SCSearchItemsRequestManagerImpl(
                it.authorizedRequestManager,
                it.backendConfiguration
            )

            val filestore = it.fileStore

            val searchItemsHandler = SCSearchItemsHandlerImpl(filestore)
            // Results arrive in onReceiveSearchItems on this activity.
            searchItemsHandler.loadAndStoreSearchResults(requestManager, this)
        } ?: run {
            SCLog.e(TAG, "cacheSearchItems: can not access application")
        }
    }

    // When the application reports multiple activities, the splash simply finishes instead of
    // navigating. Otherwise navigation waits until LoginManager signals that its sync is done.
    private fun proceedAfterSync(success: Boolean) {
        if (shouldFinishImmediately()) {
            finish()
        } else {
            LoginManager.runAfterSync {
                showNextView()
            }
        }
    }

    private fun shouldFinishImmediately(): Boolean {
        // A null application object counts as false.
        if (sbkApplication()?.hasMultipleActivities == true) {
            return true
        }
        return false
    }

    private fun checkMaintenance() {
        // The current language code is passed along; the answer arrives in onReceivedMaintenance.
        maintenanceManager.getStatus(this, AppHelper.getLanguageCode(this), SCMaintenanceFeature.WholeApp)
    }

    private fun showNextView() {
        // next view
        val nextView = appStartNavigator.nextView(SCAppStartView.SPLASH)
        SCLog.d(TAG, "onSyncFinished: show next view (${nextView.name})")
        when (nextView) {
            SCAppStartView.PRIVACY -> startNewActivity(PrivacyActivity::class.java)
            SCAppStartView.INTRO -> startNewActivity(IntroActivity::class.java)
            else -> startNewActivity(OfflineActivity::class.java)
        }
    }

    //region UPDATE & MIGRATION

    private fun migrateAndAssertAppVersion() {
        // Migrations run before the version check, on the main thread, within the same delayed
        // task started by onResume.
        updateManager.performMigrations()
        // Exactly one of the SCUpdateCallback methods, or operationSystemNoLongerSupported, is
        // expected to continue the chain from here.
        updateManager.assertAppVersion(this)
    }

    private fun showOptionalUpdateDialog() {
        val title = getString(R.string.version_check_optional_title)
        val message = getString(R.string.version_check_optional_message)
        val positiveButtonText = getString(R.string.version_check_to_store)
        val negativeButtonText = getString(R.string.version_check_start_app)
        val arguments = DialogFactory.buildDialogBundle(
            null, title, message, positiveButtonText, negativeButtonText, false
        )

        val intent = Intent(this@SplashActivity, AppVersionDialogActivity::class.java)
        // The specific request code travels as an extra, while startActivityForResult receives the
        // shared 256.
        intent.putExtra(ARG_DIALOG_REQUEST_CODE, DIALOG_REQUEST_CODE_UPDATE_OPTIONAL)
        intent.putExtras(arguments)
        startActivityForResult(intent, DIALOG_REQUEST_CODE)
    }

    private fun showRequiredUpdateDialog() {
        val title = getString(R.string.version_check_required_title)
        val message = getString(R.string.version_check_required_message)
        val positiveButtonText = getString(R.string.version_check_to_store)
        // Unlike the optional dialog, an empty negative label is passed.
        val negativeButtonText = ""
        val arguments = DialogFactory.buildDialogBundle(
            null, title, message, positiveButtonText, negativeButtonText, false
        )

        val intent = Intent(this@SplashActivity, AppVersionDialogActivity::class.java)
        intent.putExtra(ARG_DIALOG_REQUEST_CODE, DIALOG_REQUEST_CODE_UPDATE_REQUIRED)
        intent.putExtras(arguments)
        startActivityForResult(intent, DIALOG_REQUEST_CODE)
    }

    private fun showOSOutdatedDialog() {
        val title = getString(R.string.version_check_os_outdated_title)
        val message = getString(R.string.version_check_os_outdated_message)

        // The additional information text is passed in the argument position that the update
        // dialogs use for the positive button label.
        val additionalInfo = getString(R.string.version_check_os_outdated_additional_information)
        val negativeButtonText = ""
        val arguments = DialogFactory.buildDialogBundle(
            null, title, message, additionalInfo, negativeButtonText, false
        )

        val intent = Intent(this@SplashActivity, AppVersionDialogActivity::class.java)
        intent.putExtra(ARG_DIALOG_REQUEST_CODE, DIALOG_REQUEST_CODE_OS_OUTDATED)
        intent.putExtras(arguments)
        startActivityForResult(intent, DIALOG_REQUEST_CODE)
    }

    //endregion

    private fun startNewActivity(targetActivity: Class<*>) {
        val target = Intent(this, targetActivity)
        // Extras from the launching intent, such as push or deep-link data, are copied to the
        // target screen.
        val bundle = intent.extras

        bundle?.let {
            target.putExtras(it)
        }
        // FLAG_ACTIVITY_CLEAR_TASK works only together with FLAG_ACTIVITY_NEW_TASK; together they
        // replace the task's whole back stack, so the splash cannot be reached again with Back.
        target.addFlags(
                Intent.FLAG_ACTIVITY_NEW_TASK or
                        Intent.FLAG_ACTIVITY_CLEAR_TASK or
                        Intent.FLAG_ACTIVITY_CLEAR_TOP
        )
        startActivity(target)
    }

    private fun setWelcomeDescription() {
        val welcomeLayout = findViewById<LinearLayout>(R.id.welcomeLayout)
        // A single content description made of the bold and regular header strings joined by a
        // space, so the layout is read as one phrase.
        welcomeLayout.setContentDescription(getString(R.string.login_header_bold) + " " + getString(R.string.login_header_regular))
    }

    private fun initManagers() {
        // If the application object is null, none of the lateinit managers is assigned, and the
        // first later access throws UninitializedPropertyAccessException.
        sbkApplication()?.let {
            val migrationManager = SCAndroidMigrationManagerImpl(this, it.appSettings, it.fileStore, Md5HashGenerator())
            val requestManager = SCUpdateRequestManagerImpl(it.authorizedRequestManager, it.backendConfiguration)
            val osVersionManager = SCAndroidOperationSystemVersionManagerImpl()

            // The update manager is built fresh for this activity from request, migration and
            // OS-version helpers, while most other managers are shared instances from the
            // application.
            this.updateManager = SCUpdateManagerImpl(requestManager, it.appManager, it.appSettings, migrationManager, osVersionManager)
            this.ratingManager = it.ratingManager
            // Counted on every onCreate, including recreations of this activity.
            it.ratingManager.markAppStart()

            this.privacyManager = it.privacyManager
            this.linkManager = it.linkManager
            this.userManager = it.userManager
            // The navigator decides the next screen from privacy, crash-reporting and introduction
            // state.
            this.appStartNavigator = SCAppStartNavigatorImpl(it.privacyManager, it.crashlyticsManager, it.introductionManager)
            this.maintenanceManager = it.maintenanceManager
            this.pushManager = it.pushManager

            this.backendConfig = it.backendConfiguration
            this.urlManager = it.urlManager
        }
    }

	override fun onCreate(savedInstanceState: Bundle?) {
		super.onCreate(savedInstanceState)
		setContentView(R.layout.activity_splash)
        // Must run before the deep-link and push handling below, which use linkManager,
        // userManager and pushManager.
        initManagers()
        setWelcomeDescription()

		// handle deep link and store for later navigation
        val deepLinkExtraBundle = intent
        val action = deepLinkExtraBundle.action
        if (action == Intent.ACTION_VIEW) {
            val data = deepLinkExtraBundle.data
            data?.let {
                // The whole URL is lowercased with Locale.ROOT, and a trailing slash is added only
                // when there is no query and no slash yet. For example, a URL ending in /Page
                // becomes one ending in /page/, while one containing ? is only lowercased.
                var url = it.toString().lowercase(Locale.ROOT)
                if (!url.contains("?") && !url.endsWith("/")) {
                    url += "/"
                }

                val targetLocation = linkManager.targetLocationForUrl(url, userManager)
                // Only stored here; navigation to the target happens later.
                linkManager.pendingNavigationLocation = targetLocation
            }
        }


        // check for push extras
        intent.getExtras()?.let { bundle ->
            if (bundle.containsKey(ARGS_KEY_PUSH_DATA)) {
                // Serialized push payload: the JSON string is decoded into SCPushNotificationData
                // and handled directly.
                bundle.getString(ARGS_KEY_PUSH_DATA)?.let {
                    SCJson.decodeFromString(SCPushNotificationData.serializer(), it).let {
                        pushManager.didHandlePushNotification(it)
                    }
                }
            } else {
                // Without the serialized key, every extra is copied into a map so the push manager
                // can decide whether it describes a notification; a null result means no push is
                // handled.
                val info = mutableMapOf<String, Any>()
                for (key in bundle.keySet()) {
                    info[key] = bundle.get(key)!!
                }
                pushManager.getNotificationData(info)?.let {
                    pushManager.didHandlePushNotification(it)
                }
            }
        }
	}

	companion object {
        // Constants for Dialog Request Codes
        const val DIALOG_REQUEST_CODE = 256

        private const val TAG = "SplashActivity"

        /**
         * Extra key that carries the specific dialog request code to the dialog activity and, when
         * present, back in the result data.
         */
        private const val ARG_DIALOG_REQUEST_CODE = "ARG_DIALOG_REQUEST_CODE"

        private const val ARGS_KEY_PUSH_DATA = "ARGS_KEY_PUSH_DATA"

        private const val DIALOG_REQUEST_CODE_UPDATE_REQUIRED = 279

        private const val DIALOG_REQUEST_CODE_UPDATE_OPTIONAL = 280

        private const val DIALOG_REQUEST_CODE_OS_OUTDATED = 297

        private const val DIALOG_RESULT_CODE_MAINTENANCE = 258
    }
}
