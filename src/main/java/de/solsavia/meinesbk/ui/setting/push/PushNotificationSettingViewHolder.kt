/*
 * Shows a settings list item with push-notification toggles in a nested list and a hint line below
 * them. bind finds the hint and list views and fills the list through a PushSettingsAdapter built
 * from the constructor's settings. The toggles are enabled only when the system permission is
 * GRANTED. bind then either updates the hint or shows the request-failed text, depending on
 * hasSettingState. When the adapter reports a change, the holder sends the settings through the
 * request manager with itself as the callback, and a failed save brings back the failure hint.
 */
package de.solsavia.meinesbk.ui.setting.push

import android.os.Build
import android.text.Html
import android.view.View
import androidx.core.content.ContextCompat
import androidx.lifecycle.MutableLiveData
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import de.solsavia.meinesbk.R
import de.solsavia.meinesbk.pushsettings.PushSettingsAdapter
import de.solsavia.meinesbk.pushsettings.PushSettingsAdapter.SettingsChangedListener
import de.solsavia.meinesbk.shared.datamodel.push.SCPushSetting
import de.solsavia.meinesbk.shared.datamodel.setting.SCSetting
import de.solsavia.meinesbk.shared.logic.common.SCLog
import de.solsavia.meinesbk.shared.logic.privacy.SCTrackingManager
import de.solsavia.meinesbk.shared.logic.user.SCUserManager
import de.solsavia.meinesbk.shared.network.pushnotification.SCPushNotificationSettingRequestManager
import de.solsavia.meinesbk.shared.network.pushnotification.SCPushNotificationSettingSetCallback
import de.solsavia.meinesbk.shared.network.pushnotification.SCPushNotificationSystemPermission
import de.solsavia.meinesbk.ui.custom.TextView
import de.solsavia.meinesbk.ui.custom.UnscrollingLineaLayoutManager
import de.solsavia.meinesbk.ui.setting.SettingItem
import de.solsavia.meinesbk.ui.setting.SettingItem.SettingItemListener
import de.solsavia.meinesbk.ui.setting.dialog.SettingDialogType

/**
 * The constructor values are fixed for this holder's life. A false hasSettingState makes bind show
 * the request-failed text instead of the normal hint.
 */
class PushNotificationSettingViewHolder(
    private val trackingManager: SCTrackingManager?,
    private val pushSettings: SCPushSetting,
    private val pushPermission: SCPushNotificationSystemPermission,
    private val hasSettingState: Boolean,
    private val pushSettingRequestManager: SCPushNotificationSettingRequestManager,
    private val userManager: SCUserManager
) : SettingItem(), SCPushNotificationSettingSetCallback, SettingsChangedListener {
    private var adapter: PushSettingsAdapter? = null
    private var hintView: TextView? = null

    /**
     * When permission is granted, the hint shows the 2FA text only for a 2FA user and is hidden
     * otherwise. When permission is missing, the hint always shows in the error color. Its text
     * depends on whether any feature setting is active, and the open-settings sentence is appended
     * and parsed as HTML. This is called only from bind, after hintView is set.
     */
    private fun updateHint(setting: SCPushSetting, permission: Boolean) {
        SCLog.d(TAG, "initWithSettingState:")

        val hint: String?
        if (permission) {
            // Clears a tap handler that an earlier call without permission may have left, so the
            // 2FA or hidden hint does not open the system settings dialog.
            hintView?.setOnClickListener(null)
            val user = userManager.userData

            if (user != null && user.is2FA) {
                hintView?.visibility = View.VISIBLE

                hintView?.setTextColor(ContextCompat.getColor(context!!,
                    R.color.textColorHint))
                hintView?.text = context?.getString(R.string.settings_notifications_hint_2fa)
            } else {
                hintView?.visibility = View.GONE
            }
        } else {
            hintView?.visibility = View.VISIBLE
            if (setting.hasActivatedFeatureSetting()) {
                hintView?.setTextColor(ContextCompat.getColor(context!!,
                    R.color.error))
                hint = context?.getString(R.string.settings_notifications_hint_enabled_system_disabled)
            } else {
                hintView?.setTextColor(ContextCompat.getColor(context!!,
                    R.color.error))
                hint = context?.getString(R.string.settings_notifications_hint_disabled_system_disabled)
            }

            val hintWithAction =
                hint + " " + context!!.getString(R.string.settings_notifications_hint_open_system_settings)

            // The flag-taking Html.fromHtml exists only from API 24, so older devices use the
            // single-argument form.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                hintView?.text = Html.fromHtml(
                    hintWithAction,
                    Html.FROM_HTML_MODE_COMPACT)
            } else {
                hintView?.text = Html.fromHtml(hintWithAction)
            }

            // Tapping the hint offers to open the system notification settings
            hintView?.setOnClickListener {
                listener?.onSettingDialogRequested(SettingDialogType.DIALOG_PUSH_NOTIFICATION_SYSTEM_SETTINGS)
            }
        }
    }

    /**
     * Only the visibility and text change here, so any text color or tap handler set earlier by
     * updateHint stays in place.
     */
    private fun showRequestFailed() {
        SCLog.d(TAG, "requestSettingsFailed: can't request notification settings")
        hintView?.visibility = View.VISIBLE
        hintView?.setText(R.string.settings_notifications_request_failed)
    }

    override fun bind(view: View, listener: SettingItemListener, settingData: MutableLiveData<SCSetting>) {
        super.bind(view, listener, settingData)
        // hintView is null until this point, so hint changes made through it before bind are
        // skipped.
        hintView =
            view.findViewById(R.id.settings_notification_hint_text)
        val recyclerView =
            view.findViewById<RecyclerView>(R.id.settings_push_rv)
        // Vertical layout for the nested list of push toggles.
        val layoutManager = UnscrollingLineaLayoutManager(view.context)
        layoutManager.orientation = LinearLayoutManager.VERTICAL
        recyclerView.layoutManager = layoutManager
        // The adapter's own hint is turned off because this holder shows its own. The toggles are
        // disabled unless the system permission is GRANTED.
        adapter = PushSettingsAdapter(trackingManager,
            pushSettings,
            this,
            showHint = false,
            enabled = pushPermission == SCPushNotificationSystemPermission.GRANTED)
        recyclerView.adapter = adapter

        if (hasSettingState) {
            updateHint(pushSettings, pushPermission == SCPushNotificationSystemPermission.GRANTED)
        } else {
            showRequestFailed()
        }
    }

    /**
     * Each change is sent to the server right away. The outcome comes back through onSetSetting on
     * this same holder.
     */
    override fun onSettingsChanged(settings: SCPushSetting, hasAccess: Boolean) {
        pushSettingRequestManager.setSettings(settings, this)
    }

    /**
     * A failed save shows the failure hint, posted to the view's thread since the answer may come
     * on another; the shown settings stay as they are.
     */
    override fun onSetSetting(successfully: Boolean) {
        SCLog.d(TAG, "onSetSetting: successfully: $successfully")
        if (!successfully) {
            hintView?.post { showRequestFailed() }
        }
    }

    /**
     * The item layout must contain settings_notification_hint_text and settings_push_rv, which
     * bind looks up.
     */
    override val layoutId: Int
        get() = R.layout.setting_item_push_notification

    companion object {
        private const val TAG = "PushNotificationSettingViewHolder"
    }
}
