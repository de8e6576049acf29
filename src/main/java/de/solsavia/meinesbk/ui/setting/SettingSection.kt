/*
 * Builds the ordered groups of setting rows that the settings list shows; each group has a title
 * string resource and its row items. initialSections yields only the privacy group. getSections
 * yields the privacy, security and notification groups in that order, and passes the push state
 * and managers through to the single notification row. itemCount lets the adapter map flat list
 * positions onto one header plus the rows of each group.
 */
package de.solsavia.meinesbk.ui.setting

import android.content.Context
import de.solsavia.meinesbk.R
import de.solsavia.meinesbk.f.codec.FingerprintHelper
import de.solsavia.meinesbk.shared.datamodel.push.SCPushSetting
import de.solsavia.meinesbk.shared.logic.privacy.SCTrackingManager
import de.solsavia.meinesbk.shared.logic.user.SCUserManager
import de.solsavia.meinesbk.shared.network.pushnotification.SCPushNotificationSettingRequestManager
import de.solsavia.meinesbk.shared.network.pushnotification.SCPushNotificationSystemPermission
import de.solsavia.meinesbk.ui.setting.autologout.AutoLogoutSettingItem
import de.solsavia.meinesbk.ui.setting.biometric.BiometricSettingItem
import de.solsavia.meinesbk.ui.setting.privacy.CrashReportingSettingItem
import de.solsavia.meinesbk.ui.setting.push.PushNotificationSettingViewHolder

class SettingSection constructor(val titleRes: Int, val views: List<SettingItem>) {

    // one row for the section header plus one row per setting
    val itemCount: Int = views.size + 1

    companion object {

        /**
         * Holds only the crash-reporting row, so this group always takes two list positions.
         */
        private fun createPrivacySection(): SettingSection {
            val settings = ArrayList<SettingItem>()
            settings.add(CrashReportingSettingItem())
            return SettingSection(R.string.setting_group_privacy, settings)
        }

        private fun createSecuritySection(context: Context?): SettingSection {
            val settings = ArrayList<SettingItem>()
            settings.add(AutoLogoutSettingItem())
            // With a null context the biometric row is left out, and the security group holds only
            // the auto-logout row. With a context, the biometric row is added only when
            // FingerprintHelper reports it available.
            context?.let {
                if (FingerprintHelper.isFingerprintAvailable(it)) {
                    settings.add(BiometricSettingItem())
                }
            }
            return SettingSection(R.string.setting_group_security, settings)
        }

        private fun createNotificationSection(trackingManager: SCTrackingManager?, pushSetting: SCPushSetting, pushPermission: SCPushNotificationSystemPermission, pushEnabled: Boolean, pushSettingRequestManager: SCPushNotificationSettingRequestManager, userManager: SCUserManager): SettingSection {
            val settings = ArrayList<SettingItem>()
            settings.add(PushNotificationSettingViewHolder(trackingManager, pushSetting, pushPermission, pushEnabled, pushSettingRequestManager, userManager))
            return SettingSection(R.string.settings_notifications_title, settings)
        }

        /**
         * This is a getter, so each read builds a new list with new item instances, and rows are
         * never shared between adapters.
         */
        val initialSections: List<SettingSection>
            get() {
                val sections = ArrayList<SettingSection>()
                sections.add(createPrivacySection())
                return sections
            }

        /**
         * Group order here is the on-screen order. For example, with a biometric row present the
         * groups count 2, 3 and 2 positions, which is 7 list positions in all.
         */
        fun getSections(context: Context?, trackingManager: SCTrackingManager?, pushSetting: SCPushSetting, pushPermission: SCPushNotificationSystemPermission, pushEnabled: Boolean, pushSettingRequestManager: SCPushNotificationSettingRequestManager, userManager: SCUserManager): List<SettingSection> {
            val sections = ArrayList<SettingSection>()
            sections.add(createPrivacySection())
            sections.add(createSecuritySection(context))
            sections.add(createNotificationSection(trackingManager, pushSetting, pushPermission, pushEnabled, pushSettingRequestManager, userManager))
            return sections
        }
    }

}
