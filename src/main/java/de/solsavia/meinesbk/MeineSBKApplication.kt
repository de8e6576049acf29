/*
 * Builds the process-wide object graph when the Android application starts. onCreate first sets up
 * Firebase, the Valvono callbacks, a foreground-activity counter and a global cookie handler, then
 * initializeManagers creates settings, file storage, backend configuration, SSL pinning, request
 * managers and the feature managers that take them as constructor arguments. Most managers are
 * lateinit properties, so reading one before onCreate has finished throws
 * UninitializedPropertyAccessException. Several helpers are registered as activity lifecycle
 * callbacks and react as activities start and stop.
 */
package de.solsavia.meinesbk

import android.app.Application
import android.os.Build
import android.webkit.CookieManager
import androidx.preference.PreferenceManager
import com.google.firebase.FirebaseApp
import de.solsavia.meinesbk.helper.common.CrashlyticsLogger
import de.solsavia.meinesbk.logic.authentication.AutoLogoutListener
import de.solsavia.meinesbk.logic.authentication.keepalive.KeepAliveLifecycleObserver
import de.solsavia.meinesbk.logic.fcm.ForegroundActivityCounter
import de.solsavia.meinesbk.logic.maintenance.MaintenanceServiceManager
import de.solsavia.meinesbk.network.backend.AppCookieHandler
import de.solsavia.meinesbk.network.backend.BackendUrls
import de.solsavia.meinesbk.analytics.FabricManager
import de.solsavia.meinesbk.analytics.MatomoTracker
import de.solsavia.meinesbk.notification.PushNotificationTranslator
import de.solsavia.meinesbk.f.lifecycle.LocalizedUrlProvider
import de.solsavia.meinesbk.ui.valvono.ValvonoLifecycleCallbacks
import de.solsavia.meinesbk.shared.datamodel.authentication.SCNetworkCredentials
import de.solsavia.meinesbk.shared.datamodel.common.SCPlatformInfo
import de.solsavia.meinesbk.shared.datamodel.introduction.SCWhatsNewPage
import de.solsavia.meinesbk.shared.logic.autologout.SCAutoLogoutManager
import de.solsavia.meinesbk.shared.logic.autologout.SCAutoLogoutManagerImpl
import de.solsavia.meinesbk.shared.logic.common.SCAppManager
import de.solsavia.meinesbk.shared.logic.common.SCAppManagerImpl
import de.solsavia.meinesbk.shared.logic.common.SCLocalizedUrlManager
import de.solsavia.meinesbk.shared.logic.common.SCLog
import de.solsavia.meinesbk.shared.logic.introduction.SCIntroductionManager
import de.solsavia.meinesbk.shared.logic.introduction.SCIntroductionManagerImpl
import de.solsavia.meinesbk.shared.logic.maintenance.SCMaintenanceManager
import de.solsavia.meinesbk.shared.logic.maintenance.SCMaintenanceManagerImpl
import de.solsavia.meinesbk.shared.logic.office.SCOfficeManager
import de.solsavia.meinesbk.shared.logic.office.SCOfficeManagerImpl
import de.solsavia.meinesbk.shared.logic.privacy.SCCrashlyticsManager
import de.solsavia.meinesbk.shared.logic.privacy.SCCrashlyticsManagerImpl
import de.solsavia.meinesbk.shared.logic.privacy.SCPrivacyManager
import de.solsavia.meinesbk.shared.logic.privacy.SCPrivacyManagerImpl
import de.solsavia.meinesbk.shared.logic.privacy.SCTrackingManager
import de.solsavia.meinesbk.shared.logic.privacy.SCTrackingManagerImpl
import de.solsavia.meinesbk.shared.logic.pushnotification.SCPushNotificationManager
import de.solsavia.meinesbk.shared.logic.pushnotification.SCPushNotificationManagerImpl
import de.solsavia.meinesbk.shared.logic.pushnotification.SCPushNotificationParserImpl
import de.solsavia.meinesbk.shared.logic.rating.SCRatingManager
import de.solsavia.meinesbk.shared.logic.rating.SCRatingManagerImpl
import de.solsavia.meinesbk.shared.logic.universallink.SCUniversalLinkManager
import de.solsavia.meinesbk.shared.logic.universallink.SCUniversalLinkManagerImpl
import de.solsavia.meinesbk.shared.logic.universallink.SCUrlCheckerImpl
import de.solsavia.meinesbk.shared.logic.user.SCUserManager
import de.solsavia.meinesbk.shared.logic.user.SCUserManagerImpl
import de.solsavia.meinesbk.shared.network.authentication.SCKeepAliveRequestManagerImpl
import de.solsavia.meinesbk.shared.network.common.SCAuthorizedRequestManager
import de.solsavia.meinesbk.shared.network.common.SCBackendConfiguration
import de.solsavia.meinesbk.shared.network.common.SCJWTRequestManagerImpl
import de.solsavia.meinesbk.shared.network.common.SCRequestManager
import de.solsavia.meinesbk.shared.network.common.config.SCAndroidHttpProviderImpl
import de.solsavia.meinesbk.shared.network.common.config.SCHttpProviderImpl
import de.solsavia.meinesbk.shared.network.maintenance.SCMaintenanceRequestManagerImpl
import de.solsavia.meinesbk.shared.network.office.SCOfficeRequestManagerImpl
import de.solsavia.meinesbk.shared.network.privacy.SCPrivacyRequestManagerImpl
import de.solsavia.meinesbk.shared.network.pushnotification.SCPushNotificationTokenRequestManager
import de.solsavia.meinesbk.shared.network.pushnotification.SCPushNotificationTokenRequestManagerImpl
import de.solsavia.meinesbk.shared.network.security.SCAndroidSSLPinner
import de.solsavia.meinesbk.shared.network.security.SCAndroidSSLPinnerImpl
import de.solsavia.meinesbk.shared.network.security.SCSSLPinConfigurationImpl
import de.solsavia.meinesbk.shared.persistance.file.SCAndroidFileStore
import de.solsavia.meinesbk.shared.persistance.settings.SCAndroidSettingsStore
import de.solsavia.meinesbk.shared.privacy.SCAndroidPrivacyCache
import java.net.CookieHandler
import java.net.CookiePolicy

class MeineSBKApplication : Application() {

    companion object {}

    /**
     * Public lateinit managers are assigned only in initializeManagers, and other code reaches
     * them through the Application instance.
     */
    lateinit var maintenanceManager: SCMaintenanceManager
    lateinit var crashlyticsManager: SCCrashlyticsManager
    lateinit var trackingManager: SCTrackingManager
    lateinit var autoLogoutManager: SCAutoLogoutManager

    lateinit var sslPinner: SCAndroidSSLPinner

    private lateinit var maintenanceServiceManager: MaintenanceServiceManager
    private lateinit var keepAliveServiceManager: KeepAliveLifecycleObserver

    private lateinit var activityCounter: ForegroundActivityCounter

    /**
     * Reads the counter created in onCreate, so calling it earlier throws
     * UninitializedPropertyAccessException.
     */
    val activityCount: Int
        get() = activityCounter.activeCount

    /**
     * A count of 2 gives true and a count of 1 or 0 gives false.
     */
    val hasMultipleActivities: Boolean
        get() = activityCounter.activeCount > 1

    private lateinit var cookieManager: AppCookieHandler

    lateinit var requestManager: SCRequestManager
    lateinit var authorizedRequestManager: SCAuthorizedRequestManager
    lateinit var backendConfiguration: SCBackendConfiguration
    lateinit var appSettings: SCAndroidSettingsStore
    lateinit var fileStore: SCAndroidFileStore
    lateinit var privacyCache: SCAndroidPrivacyCache

    lateinit var appManager: SCAppManager
    lateinit var privacyManager: SCPrivacyManager
    lateinit var introductionManager: SCIntroductionManager<Int>
    lateinit var officeManager: SCOfficeManager
    lateinit var ratingManager: SCRatingManager
    lateinit var urlManager: SCLocalizedUrlManager
    lateinit var linkManager: SCUniversalLinkManager
    lateinit var pushManager: SCPushNotificationManager
    lateinit var pushRequestManager: SCPushNotificationTokenRequestManager

    lateinit var userManager: SCUserManager

    /**
     * Order matters: each manager is built only after every manager it takes as an argument,
     * starting with settings, file store, appManager and backendConfiguration.
     */
    private fun initializeManagers() {
        // Settings live in the default SharedPreferences and are passed to the crash, tracking,
        // privacy, introduction, office and rating managers.
        appSettings = SCAndroidSettingsStore(PreferenceManager.getDefaultSharedPreferences(this))
        // The file store is rooted in the app cache directory, which Android may clear when
        // storage runs low.
        fileStore = SCAndroidFileStore(cacheDir.path)

        // AppHelper.getEnvironment uses enum valueOf, so a backend_environment resource that names
        // no SCEnvironment constant throws IllegalArgumentException here and aborts startup.
        appManager = SCAppManagerImpl(
            SCPlatformInfo.Android,
            Build.VERSION.SDK_INT.toString(),
            AppHelper.versionName,
            packageManager.getPackageInfo(packageName, 0).firstInstallTime,
            SCNetworkCredentials(
                username = getString(R.string.portal_credentials_username),
                password = getString(R.string.portal_credentials_password)
            ),
            AppHelper.getEnvironment(this),
            clientId = getString(R.string.api_client_id),
            clientSecret = getString(R.string.api_client_secret)
        )

        backendConfiguration = BackendUrls(this)

        // The pinner is configured from appManager and backendConfiguration and must exist before
        // the HTTP provider that wraps it.
        sslPinner = SCAndroidSSLPinnerImpl(
            SCSSLPinConfigurationImpl(
                appManager,
                backendConfiguration
            )
        )

        // One provider is shared by requestManager and authorizedRequestManager, so both send
        // their requests through the same pinner.
        val provider = SCHttpProviderImpl(SCAndroidHttpProviderImpl(sslPinner))
        requestManager = SCRequestManager(
            appManager,
            provider,
            backendConfiguration
        )

        // The JWT manager is built on the plain requestManager and is then handed to
        // authorizedRequestManager.
        val jwtRequestManager = SCJWTRequestManagerImpl(
            requestManager,
            backendConfiguration,
            appManager
        )

        authorizedRequestManager = SCAuthorizedRequestManager(
            appManager,
            provider,
            backendConfiguration,
            jwtRequestManager
        )


        urlManager = LocalizedUrlProvider(this)

        userManager = SCUserManagerImpl()

        // The privacy cache depends on appManager and backendConfiguration, so it comes after
        // both.
        privacyCache = SCAndroidPrivacyCache(this, appManager, backendConfiguration)

        maintenanceManager = SCMaintenanceManagerImpl(
            appManager,
            SCMaintenanceRequestManagerImpl(requestManager, backendConfiguration)
        )

        // Registering it as lifecycle callbacks lets the maintenance service react to activity
        // events from here on.
        maintenanceServiceManager = MaintenanceServiceManager(this, maintenanceManager)
        registerActivityLifecycleCallbacks(maintenanceServiceManager)

        // The keep-alive requests go through authorizedRequestManager, so this must follow its
        // creation.
        keepAliveServiceManager = KeepAliveLifecycleObserver(
            this,
            SCKeepAliveRequestManagerImpl(authorizedRequestManager, backendConfiguration)
        )
        registerActivityLifecycleCallbacks(keepAliveServiceManager)

        crashlyticsManager = SCCrashlyticsManagerImpl(
            appSettings,
            FabricManager(this)
        ).also {
            // initialize runs inside also, before the instance is assigned to crashlyticsManager
            // and before any later manager is built.
            it.initialize()

            // From this point SCLog forwards crash logging to the Crashlytics manager that was
            // just initialized.
            SCLog.registerCrashLogger(CrashlyticsLogger(it))
        }

        // Whether tracking is on comes from the tracking_enabled boolean resource, and init runs
        // at once.
        trackingManager = SCTrackingManagerImpl(
            resources.getBoolean(R.bool.tracking_enabled),
            MatomoTracker(applicationContext),
            appSettings
        ).also { it.init() }

        privacyManager = SCPrivacyManagerImpl(
            appSettings,
            privacyCache,
            backendConfiguration,
            SCPrivacyRequestManagerImpl(authorizedRequestManager, backendConfiguration)
        )

        // Receives the empty list from createWhatsNewPages, so no what's-new pages are configured.
        introductionManager = SCIntroductionManagerImpl(
            appSettings,
            appManager,
            createWhatsNewPages()
        )

        officeManager = SCOfficeManagerImpl(
            SCOfficeRequestManagerImpl(authorizedRequestManager, backendConfiguration),
            appSettings,
            fileStore
        )

        ratingManager = SCRatingManagerImpl(appManager, appSettings)

        // Needs urlManager and privacyManager, so it must come after both.
        linkManager = SCUniversalLinkManagerImpl(
            urlManager,
            SCUrlCheckerImpl(backendConfiguration),
            privacyManager
        )

        // Depends on linkManager, trackingManager and userManager, which are all built above. Its
        // language comes from AppHelper.getLanguageCode, which defaults to DE.
        pushManager = SCPushNotificationManagerImpl(
            language = AppHelper.getLanguageCode(this),
            linkManager = linkManager,
            urlManager = urlManager,
            backendConfiguration = backendConfiguration,
            trackingManager = trackingManager,
            userManager = userManager,
            translator = PushNotificationTranslator(this),
            parser = SCPushNotificationParserImpl()
        )

        // Token requests go through authorizedRequestManager and also use appManager.
        pushRequestManager = SCPushNotificationTokenRequestManagerImpl(authorizedRequestManager, backendConfiguration, appManager)

        autoLogoutManager = SCAutoLogoutManagerImpl(AutoLogoutListener())
    }

    /**
     * Returns an empty list, so the introduction manager gets no what's-new pages.
     */
    private fun createWhatsNewPages(): List<SCWhatsNewPage<Int>> {
        return listOf()
    }

    /**
     * Sets cookie handling for two stacks: the WebView CookieManager accepts cookies, and
     * AppCookieHandler becomes the JVM default CookieHandler that java.net HTTP connections
     * consult.
     */
    private fun initCookieHandler() {
        CookieManager.getInstance().setAcceptCookie(true)
        // Built with a null first argument and the ACCEPT_ALL policy, so cookies from any host are
        // accepted.
        cookieManager = AppCookieHandler(null, CookiePolicy.ACCEPT_ALL)
        CookieHandler.setDefault(cookieManager)
    }

    /**
     * Called once per process before any activity is created, so every manager exists before
     * activity code runs.
     */
    override fun onCreate() {
        super.onCreate()
        // Firebase is initialized before initializeManagers, which later creates the Crashlytics
        // manager.
        FirebaseApp.initializeApp(this)
        val valvonoLifecycleCallbacks = ValvonoLifecycleCallbacks()
        registerActivityLifecycleCallbacks(valvonoLifecycleCallbacks)
        valvonoLifecycleCallbacks.initValvono(applicationContext)
        // The counter is created and registered before any activity can start, so activityCount
        // and hasMultipleActivities can be read once onCreate has finished.
        activityCounter = ForegroundActivityCounter()
        registerActivityLifecycleCallbacks(activityCounter)
        // The cookie handler is installed before initializeManagers creates the request managers.
        initCookieHandler()
        initializeManagers()
    }
}
