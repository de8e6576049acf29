/*
 * Hosts the settings screen and keeps one MutableLiveData of the loaded settings, which the rows
 * and dialogs edit and an observer saves through the setting manager on each change. onCreate
 * loads the settings. When logged out, onResume shows only the privacy group. When logged in,
 * onResume requests the push setting from the backend; the reply reaches onReceiveSetting, which
 * checks the system permission and then calls receivePushNotificationPermission, where the full
 * groups and adapter are built on the main thread. Rows ask for dialogs through
 * onSettingDialogRequested. The crash-reporting dialog's answer comes back in onActivityResult and
 * is written into the LiveData.
 */
package de.solsavia.meinesbk.ui.setting

import android.app.AlertDialog
import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.provider.Settings
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.View
import android.view.ViewGroup
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.DividerItemDecoration
import de.solsavia.meinesbk.MeineSBKApplication
import de.solsavia.meinesbk.R
import de.solsavia.meinesbk.extension.view.isLoggedIn
import de.solsavia.meinesbk.extension.view.sbkApplication
import de.solsavia.meinesbk.extension.view.trackingManager
import de.solsavia.meinesbk.notification.SystemPushSettingManager
import de.solsavia.meinesbk.helper.common.DialogFactory
import de.solsavia.meinesbk.helper.common.DialogResult
import de.solsavia.meinesbk.shared.datamodel.privacy.SCTrackingView
import de.solsavia.meinesbk.shared.datamodel.push.SCPushSetting
import de.solsavia.meinesbk.shared.datamodel.setting.SCSetting
import de.solsavia.meinesbk.shared.logic.common.SCLog
import de.solsavia.meinesbk.shared.logic.pushnotification.SCPushNotificationSystemSettingPermissionCallback
import de.solsavia.meinesbk.shared.logic.setting.SCSettingManager
import de.solsavia.meinesbk.shared.logic.setting.SCSettingManagerImpl
import de.solsavia.meinesbk.shared.logic.user.SCUserManager
import de.solsavia.meinesbk.shared.network.pushnotification.SCPushNotificationSettingRequestCallback
import de.solsavia.meinesbk.shared.network.pushnotification.SCPushNotificationSettingRequestManager
import de.solsavia.meinesbk.shared.network.pushnotification.SCPushNotificationSettingRequestManagerImpl
import de.solsavia.meinesbk.shared.network.pushnotification.SCPushNotificationSystemPermission
import de.solsavia.meinesbk.ui.base.BaseFragment
import de.solsavia.meinesbk.ui.dialog.CrashlyticsDialogActivity
import de.solsavia.meinesbk.ui.dialog.DialogActivity
import de.solsavia.meinesbk.ui.online.OnlineActivity
import de.solsavia.meinesbk.ui.setting.dialog.SettingDialogType
import kotlinx.android.synthetic.main.fragment_settings.*

class SettingsFragment : BaseFragment(), SettingItem.SettingItemListener, SCPushNotificationSettingRequestCallback, SCPushNotificationSystemSettingPermissionCallback {

    // Records whether the backend returned a push setting at all. It is set in onReceiveSetting
    // and passed on when the full groups are built.
    private var pushEnabled = false

    // Assigned only in onResume or receivePushNotificationPermission.
    private lateinit var settingViews: List<SettingSection>
    private val settingData: MutableLiveData<SCSetting> = MutableLiveData()
    // Saves every value set or posted to settingData. settingData already holds the loaded value
    // when onViewCreated attaches this observer, so LiveData delivers that value once and it is
    // saved back unchanged.
    private val settingObserver = Observer<SCSetting> {
        val settingManager = settingManager
        settingManager.save(it)
    }
    private var adapter: SettingsAdapter? = null

    private lateinit var settingManager: SCSettingManager
    private var userManager: SCUserManager? = null
    private var pushSettingRequestManager: SCPushNotificationSettingRequestManager? = null

    // Maps a stored interval in minutes to its position in the LogoutTimeValues array. It falls
    // back to index 0 when no context is attached or the value is not listed.
    private fun getLogoutTimeIndex(interval: Int): Int {
        context?.resources?.getIntArray(R.array.LogoutTimeValues)?.let { values ->
            values.indices.forEach { index ->
                if (interval == values[index]) {
                    return index
                }
            }
        }
        return 0
    }

    private fun showAutoLogoutDialog() {
        context?.let {
            val builder = AlertDialog.Builder(it, R.style.MyDialogTheme)
            builder.setTitle(R.string.setting_autologout_title)
            builder.setCancelable(false)

            val values = it.resources.getIntArray(R.array.LogoutTimeValues)
            val setting = settingData.value
            // With no loaded settings, the dialog preselects the entry that matches 5 minutes.
            val interval = setting?.userSettings?.autoLogoutIntervalInMinutes ?: 5
            // which is an index into the LogoutTime labels and is used against LogoutTimeValues,
            // so both arrays must list their entries in the same order.
            builder.setSingleChoiceItems(R.array.LogoutTime, getLogoutTimeIndex(interval)) { dialogInterface, which ->
                settingData.value?.let { current ->
                    current.userSettings.autoLogoutIntervalInMinutes = values[which]
                    // The current object is changed in place and posted again so that the observer
                    // saves it.
                    settingData.postValue(current)
                }
                dialogInterface.dismiss()
            }

            builder.create().show()
        }
    }

    private fun showFingerprintDialog() {
        context?.let {
            val answerIntent = Intent(it, DialogActivity::class.java)
            answerIntent.putExtras(DialogFactory.createBiometricReservedDialog(arguments, it))
            // The dialog code travels as an extra, so onActivityResult can tell which dialog
            // answered even though both dialogs share REQUEST_CODE_DIALOG.
            answerIntent.putExtra(ARGUMENT_DIALOG_REQUEST_CODE, DIALOG_REQUEST_CODE_FINGERPRINT)
            launchIntentOnce(answerIntent, REQUEST_CODE_DIALOG)
        }
    }

    private fun showCrashlyticsDialog() {
        context?.let {
            val answerIntent = Intent(it, CrashlyticsDialogActivity::class.java)
            answerIntent.putExtra(ARGUMENT_DIALOG_REQUEST_CODE, DIALOG_REQUEST_CODE_CRASHLYTICS)
            launchIntentOnce(answerIntent, REQUEST_CODE_DIALOG)
        }
    }

    private fun showPushSystemSettings() {
        SCLog.d(TAG, "pushSetupManagerWillOpenSystemSettings:")
        // Before Android O the request is ignored and no screen opens.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            trackingManager()?.trackView(SCTrackingView.PushSystemSettings)

            val intent = Intent(Settings.ACTION_APP_NOTIFICATION_SETTINGS)
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                .putExtra(Settings.EXTRA_APP_PACKAGE, sbkApplication()?.packageName)
                .putExtra(Settings.EXTRA_CHANNEL_ID, "de.solsavia.meinesbk.MeineSBKNotificationChannel")
            startActivity(intent)
        }
    }

    override fun onSettingDialogRequested(dialogType: SettingDialogType) {
        when (dialogType) {
            SettingDialogType.DIALOG_AUTO_LOGOUT -> showAutoLogoutDialog()
            SettingDialogType.DIALOG_FINGERPRINT_RESERVED -> showFingerprintDialog()
            SettingDialogType.DIALOG_CRASHLYTICS -> showCrashlyticsDialog()
            SettingDialogType.DIALOG_PUSH_NOTIFICATION_SYSTEM_SETTINGS -> showPushSystemSettings()
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        // Prefers the code carried back in the result data. With no data, or with data lacking the
        // extra, the activity request code is used instead.
        val dialogRequestCode = data?.getIntExtra(ARGUMENT_DIALOG_REQUEST_CODE, requestCode) ?: requestCode
        if (dialogRequestCode == DIALOG_REQUEST_CODE_CRASHLYTICS) {
            val dialogResult = DialogResult.fromValue(resultCode)
            val setting = settingData.value

            // Any result other than POSITIVE, including a cancel, turns crash reporting off.
            when (dialogResult) {
                DialogResult.POSITIVE -> {
                    setting?.let {
                        it.appSettings.isCrashReportingEnabled = true
                        settingData.postValue(it)
                    }
                }
                else -> {
                    setting?.let {
                        it.appSettings.isCrashReportingEnabled = false
                        settingData.postValue(it)
                    }
                }
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setHasOptionsMenu(true)

        // autoLogoutManager is null when the host is not an OnlineActivity.
        val autoLogoutManager = (activity as? OnlineActivity)?.autoLogoutManager
        sbkApplication()?.let { application ->
            settingManager = SCSettingManagerImpl(application.crashlyticsManager, autoLogoutManager)
            userManager = application.userManager
        }
        // Requires sbkApplication() above to be non-null, because settingManager is lateinit and
        // is assigned only there.
        settingData.value = settingManager.load()

        trackingManager()?.trackView(SCTrackingView.Settings)
    }

    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        inflater.inflate(R.menu.menu_service, menu)
        super.onCreateOptionsMenu(menu, inflater)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_settings, container, false)
    }

    override fun onReceiveSetting(setting: SCPushSetting?) {
        // A null setting marks push as disabled, and the defaults are used for the permission
        // check.
        pushEnabled = setting != null
        val pushSetting = setting ?: SCPushSetting.defaults
        // Needs an attached context. The checker reports back through
        // receivePushNotificationPermission.
        SystemPushSettingManager(context!!).checkIfAppCanDisplayPushNotifications(this, pushSetting)
    }

    override fun receivePushNotificationPermission(permission: SCPushNotificationSystemPermission, setting: SCPushSetting) {
        // Posted to the main looper so the groups and adapter are created and attached on the UI
        // thread, whatever thread delivers this callback.
        Handler(Looper.getMainLooper()).post {
            // The list is rebuilt only when both the request manager from onResume and the user
            // manager from onCreate are present.
            pushSettingRequestManager?.let {
                userManager?.let { manager ->
                    settingViews = SettingSection.getSections(context, trackingManager(), setting, permission, pushEnabled, it, manager)
                    adapter = SettingsAdapter(settingViews, this, settingData)
                    settings_recycler_view.adapter = adapter
                }
            }
        }
    }

    override fun onResume() {
        super.onResume()

        // Runs on every resume, so coming back from the system settings or a dialog rebuilds the
        // list with fresh push state.
        if (isLoggedIn()) {
            context?.let {
                val application = it.applicationContext as MeineSBKApplication
                // A new request manager is created on each resume, and its reply arrives in
                // onReceiveSetting.
                pushSettingRequestManager = SCPushNotificationSettingRequestManagerImpl(application.userManager,
                    application.authorizedRequestManager, application.backendConfiguration)
                pushSettingRequestManager?.requestSettings(this)
            }
        } else {
            // When logged out, only the privacy group is shown and no backend request is made.
            settingViews = SettingSection.initialSections
            adapter = SettingsAdapter(settingViews, this, settingData)
            settings_recycler_view.adapter = adapter
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        settings_recycler_view.apply {
            // Tells RecyclerView that changes to the adapter content don't change its own size.
            setHasFixedSize(true)
            addItemDecoration(DividerItemDecoration(view.context, DividerItemDecoration.HORIZONTAL))
        }

        // Tied to viewLifecycleOwner, so the observer is removed with the view and re-added once
        // per new view, which keeps saves from running twice.
        settingData.observe(viewLifecycleOwner, settingObserver)
    }

    companion object {
        private const val TAG = "SettingsFragment"
        private const val ARGUMENT_DIALOG_REQUEST_CODE = "ARG_DIALOG_REQUEST_CODE"
        /**
         * Compared against the extra in onActivityResult. They are kept apart from
         * REQUEST_CODE_DIALOG, which both dialog launches share.
         */
        private const val DIALOG_REQUEST_CODE_CRASHLYTICS = 275
        private const val DIALOG_REQUEST_CODE_FINGERPRINT = 276
        private const val REQUEST_CODE_DIALOG = 256
    }

}
