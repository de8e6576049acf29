/*
 * Shows a push-notification setup screen that lets the user pick notification settings and then
 * either sends them to the system notification settings or returns them to the caller. onCreate
 * loads the initial settings from an intent extra and records a tracking view. Each onResume asks
 * SystemPushSettingManager whether notifications may be shown. Its answer arrives in
 * receivePushNotificationPermission, which stores the permission state and rebuilds the list.
 * Edits in the adapter call onSettingsChanged, which stores the new setting and rebuilds the list
 * again. The Next button uses the same shouldOpenSystemSettings check as the button label.
 */
package de.solsavia.meinesbk.ui.dialog.pushnotification

import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.provider.Settings
import android.view.View
import android.widget.Button
import androidx.appcompat.widget.Toolbar
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import de.solsavia.meinesbk.R
import de.solsavia.meinesbk.ResourceIds
import de.solsavia.meinesbk.extension.view.sbkApplication
import de.solsavia.meinesbk.helper.common.DialogResult
import de.solsavia.meinesbk.notification.SystemPushSettingManager
import de.solsavia.meinesbk.pushsettings.PushSettingsAdapter
import de.solsavia.meinesbk.shared.datamodel.privacy.SCTrackingView
import de.solsavia.meinesbk.shared.datamodel.push.SCPushSetting
import de.solsavia.meinesbk.shared.logic.privacy.SCTrackingManager
import de.solsavia.meinesbk.shared.logic.pushnotification.SCPushNotificationSystemSettingPermissionCallback
import de.solsavia.meinesbk.shared.network.pushnotification.SCPushNotificationSystemPermission
import de.solsavia.meinesbk.ui.base.BaseDialogActivity

class PushNotificationDialogActivity : BaseDialogActivity(), View.OnClickListener,
    PushSettingsAdapter.SettingsChangedListener, SCPushNotificationSystemSettingPermissionCallback {

    companion object

    /**
     * Stays null if sbkApplication() yields nothing; every tracking call is a safe call, so
     * tracking is then skipped.
     */
    private var trackingManager: SCTrackingManager? = null

    // region private members
    private var setting = SCPushSetting.defaults
    /**
     * Starts as true, so shouldOpenSystemSettings is false until the first permission callback
     * reports otherwise.
     */
    private var permissionGranted = true
    // endregion

    private fun populateSettings(setting: SCPushSetting) {
        // A new adapter is built on each call with the current permission-based flag, so the rows
        // reflect whether the system settings are needed.
        val adapter = PushSettingsAdapter(
            trackingManager,
            setting,
            this,
            shouldOpenSystemSettings(),
            true
        )
        val linearLayoutManager = LinearLayoutManager(this)
        linearLayoutManager.orientation = RecyclerView.VERTICAL
        with(findViewById<RecyclerView>(ResourceIds.push_notification_dialog_rv)) {
            layoutManager = linearLayoutManager
            this.adapter = adapter
        }
        // The label follows the same condition as onClick, so the button text always matches the
        // action it will take.
        if (shouldOpenSystemSettings()) {
            findViewById<Button>(ResourceIds.push_notification_dialog_button_next).text =
                getString(R.string.notifications_setup_to_settings)
        } else {
            findViewById<Button>(ResourceIds.push_notification_dialog_button_next).text =
                getString(R.string.common_next)
        }
    }

    // region private methods
    private fun shouldOpenSystemSettings(): Boolean {
        // All three must hold: for example, denied permission, at least one activated feature
        // setting and SDK 28 give true, while the same case on SDK 25 gives false and the settings
        // are returned directly.
        return !this.permissionGranted && this.setting.hasActivatedFeatureSetting() &&
            Build.VERSION.SDK_INT >= Build.VERSION_CODES.O
    }
    // endregion

    // region override of BaseDialogActivity
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_push_notification_dialog)
        backEnabled = false
        setSupportActionBar(
            findViewById<Toolbar>(ResourceIds.push_notification_dialog_toolbar))
        title = getString(R.string.notifications_setup_title)
        findViewById<Button>(ResourceIds.push_notification_dialog_button_next).setOnClickListener(
            this
        )
        // The stored string is parsed and passed through defaultSettingsForActivationPage; without
        // the extra the defaults remain.
        intent.getStringExtra("ARG_PUSH_DIALOG_SETTINGS")?.let { settings ->
            setting = SCPushSetting(settings).defaultSettingsForActivationPage()
        }
        sbkApplication()?.let { trackingManager = it.trackingManager }
        trackingManager?.trackView(SCTrackingView.PushActivation)
    }

    override fun onResume() {
        super.onResume()
        // Runs on every resume, including the return from the system settings screen, so a
        // permission the user changed there is checked again and the list is rebuilt.
        val pushNotificationsChecker = SystemPushSettingManager(this)
        pushNotificationsChecker.checkIfAppCanDisplayPushNotifications(this, setting)
    }

    // endregion

    // region SettingsChangedListener
    override fun onSettingsChanged(settings: SCPushSetting, state: Boolean) {
        // The field is assigned before populateSettings, so shouldOpenSystemSettings sees the new
        // choices when it sets the adapter flag and the button label.
        this.setting = settings
        populateSettings(settings)
    }

    // endregion

    // region click handling
    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.push_notification_dialog_button_next -> {
                if (shouldOpenSystemSettings()) {
                    trackingManager?.trackView(SCTrackingView.PushSystemSettings)
                    // The intent is started with FLAG_ACTIVITY_NEW_TASK and targets this app's
                    // package and its notification channel; this activity stays open, so onResume
                    // checks again afterwards.
                    val settingsIntent: Intent =
                        Intent("android.settings.APP_NOTIFICATION_SETTINGS")
                            .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                            .putExtra(Settings.EXTRA_APP_PACKAGE, this.packageName)
                            .putExtra(
                                Settings.EXTRA_CHANNEL_ID,
                                "de.solsavia.meinesbk.MeineSBKNotificationChannel"
                            )
                    startActivity(settingsIntent)
                } else {
                    // The serialized setting goes back under the same key onCreate read from,
                    // together with resultExtras.
                    intent.putExtras(resultExtras)
                    intent.putExtra(
                        "ARG_PUSH_DIALOG_SETTINGS",
                        setting.serialized()
                    )
                    setResult(DialogResult.POSITIVE.value, intent)
                    finishWithTransition()
                }
            }
            else -> {
            }
        }
    }
    // endregion

    override fun receivePushNotificationPermission(
        permission: SCPushNotificationSystemPermission,
        setting: SCPushSetting
    ) {
        // Any permission value other than GRANTED counts as not granted.
        permissionGranted = permission == SCPushNotificationSystemPermission.GRANTED
        // The list is built from the setting passed in, while this.setting is left unchanged, so
        // the button condition still reads the field.
        populateSettings(setting)
    }
}
