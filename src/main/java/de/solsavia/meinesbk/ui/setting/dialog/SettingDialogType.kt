package de.solsavia.meinesbk.ui.setting.dialog

/**
 * Listeners receive one of these constants to decide which settings dialog to show.
 */
enum class SettingDialogType(private val value: Int) {
  /** Dialog for turning on crash reporting with Crashlytics  */
  DIALOG_CRASHLYTICS(0),
  /** In-App alert dialog for auto-logout  */
  DIALOG_AUTO_LOGOUT(1),
  /** In-App dialog for reserving the fingerprint for the current user  */
  DIALOG_FINGERPRINT_RESERVED(2),
  /** In-App dialog for notifying system settings changes offered for push notification  */
  DIALOG_PUSH_NOTIFICATION_SYSTEM_SETTINGS(3);

  companion object

}
