/*
 * Shows a switch and hint for biometric login of the logged-in user and turns switch changes into
 * calls on a biometric setting manager built over the app's settings store. bind drops the
 * observer and attach listener left from an earlier binding, looks up the views and the store,
 * then observes the setting data while the view is attached. Each delivered value reruns updateUi
 * with the change listener detached, so a redraw is never taken for a user toggle. updateUi
 * derives the switch and hint from fingerprint support and the user's enabled or reserved state,
 * and onCheckedChanged writes that state back and redraws.
 */
package de.solsavia.meinesbk.ui.setting.biometric

import android.view.View
import android.widget.CompoundButton
import android.widget.TextView
import androidx.appcompat.widget.SwitchCompat
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Observer
import de.solsavia.meinesbk.MeineSBKApplication
import de.solsavia.meinesbk.R
import de.solsavia.meinesbk.f.codec.FingerprintHelper
import de.solsavia.meinesbk.f.lifecycle.Md5HashGenerator
import de.solsavia.meinesbk.logic.authentication.LoginManager
import de.solsavia.meinesbk.shared.datamodel.setting.SCSetting
import de.solsavia.meinesbk.shared.logic.biometric.SCBiometricSettingManagerImpl
import de.solsavia.meinesbk.shared.persistance.settings.SCAndroidSettingsStore
import de.solsavia.meinesbk.ui.setting.SettingItem
import de.solsavia.meinesbk.ui.setting.dialog.SettingDialogType

class BiometricSettingItem : SettingItem(), CompoundButton.OnCheckedChangeListener {

  /** the android <code>SwitchCompat</code> component  */
  private var switchView: SwitchCompat? = null

  /** the hint text describing the current setting / item  */
  private var hintView: TextView? = null

  /** the persistence */
  private var settingsStore: SCAndroidSettingsStore? = null

  /** the view this item is currently bound to */
  private var boundView: View? = null

  /** Observes the setting only while the bound view is attached to a window. */
  private val attachListener = object : View.OnAttachStateChangeListener {
    override fun onViewAttachedToWindow(v: View) {
      this@BiometricSettingItem.settingData?.removeObserver(settingObserver)
      this@BiometricSettingItem.settingData?.observeForever(settingObserver)
    }

    override fun onViewDetachedFromWindow(v: View) {
      this@BiometricSettingItem.settingData?.removeObserver(settingObserver)
    }
  }

  /** Refreshes the switch without triggering the change listener. */
  private val settingObserver = object : Observer<SCSetting> {
    override fun onChanged(data: SCSetting) {
      switchView?.setOnCheckedChangeListener(null)
      updateUi()
      switchView?.setOnCheckedChangeListener(this@BiometricSettingItem)
    }
  }

  override val layoutId = R.layout.setting_item_biometric

  override fun bind(view: View, listener: SettingItemListener, settingData: MutableLiveData<SCSetting>) {
    // This cleanup uses the previous settingData and boundView, so it runs before the new view and
    // data are taken over.
    this.settingData?.removeObserver(settingObserver)
    boundView?.removeOnAttachStateChangeListener(attachListener)
    super.bind(view, listener, settingData)
    // If the application is not a MeineSBKApplication, settingsStore stays null: updateUi then
    // treats the user as having no biometric state and onCheckedChanged does nothing.
    val application = view.context.applicationContext as? MeineSBKApplication
    settingsStore = application?.appSettings

    switchView = view.findViewById(R.id.setting_biometric_switch)
    hintView = view.findViewById(R.id.setting_biometric_hint)

    // refresh UI to meet persisted state
    boundView = view
    view.addOnAttachStateChangeListener(attachListener)
    // A view that is already in a window gets no attach callback, so the observer is registered
    // directly here.
    if (view.isAttachedToWindow) {
      attachListener.onViewAttachedToWindow(view)
    }

    // Set last, so the switch state from the first observer delivery is not reported as a user
    // change.
    switchView?.setOnCheckedChangeListener(this)
  }

  /** Updates the switch and the hint according to the biometric state of the logged-in user. */
  private fun updateUi() {
    val settingsManager = settingsStore?.let {
      SCBiometricSettingManagerImpl(it, Md5HashGenerator())
    }

    val context = context
    // Throws IllegalArgumentException when the item has no context, since fingerprint support
    // cannot be checked without one.
    require(context != null) { "Not nullable context required" }
    val loggedInUser = LoginManager.username
    val biometricSettingExists = settingsManager?.isBiometricEnabledFor(loggedInUser) ?: false
    val biometricReservationExists = settingsManager?.isBiometricReservedFor(
        loggedInUser) ?: false
    val fingerprintAvailable = FingerprintHelper.isFingerprintUsable(context)
    if (!fingerprintAvailable) {
      hintView?.setText(R.string.settings_biometric_unsupported)
      switchView?.isChecked = false
      switchView?.isEnabled = false
      switchView?.setText(R.string.settings_biometric_disabled)
    } else {
      // A reservation counts as active too, so a user who is reserved but not yet enabled sees the
      // switch on with the reserved hint.
      val biometricActive = biometricSettingExists || biometricReservationExists
      switchView?.isChecked = biometricActive
      switchView?.setText(if (biometricActive)
        R.string.settings_biometric_enabled
      else
        R.string.settings_biometric_disabled)

      if (biometricActive) {
        if (biometricReservationExists) {
          hintView?.setText(R.string.settings_biometric_reserved)
        } else {
          hintView?.setText(R.string.settings_biometric_supported)
        }
      } else if ((settingsManager?.isBiometricReserved() ?: false) || (settingsManager?.isBiometricEnabled()
              ?: false)) {
        // The current user has neither state, but the user-independent checks report biometric as
        // enabled or reserved, so the switch is locked and the hint points to another user.
        switchView?.isEnabled = false
        hintView?.setText(R.string.settings_biometric_other_user)
      } else {
        hintView?.setText(R.string.settings_biometric_supported)
      }
    }
  }

  override fun onCheckedChanged(buttonView: CompoundButton?, isChecked: Boolean) {
    settingsStore?.let { settingsStore ->
      val settingsManager = SCBiometricSettingManagerImpl(settingsStore, Md5HashGenerator())
      val uniquePlz = LoginManager.username
      if (isChecked) {
        // Turning on for a user who is not yet enabled clears their leftover entry and reserves
        // biometric unless it is already reserved; an enabled user is left unchanged.
        if (!settingsManager.isBiometricEnabledFor(uniquePlz)) {
          settingsManager.removeBiometricFor(uniquePlz)
          if (!settingsManager.isBiometricReservedFor(uniquePlz)) {
            settingsManager.reserveBiometricFor(uniquePlz)
          }
        }
        // Remove the last used initialization vector
        settingsStore.edit().remove("LAST_USED_IV_SHARED_PREF_KEY")
            .apply()
        // and deliver this notification to registered listener.
        listener?.onSettingDialogRequested(SettingDialogType.DIALOG_FINGERPRINT_RESERVED)
      } else {
        // Turning off disables the user and drops the reservation, each only if it is present.
        if (settingsManager.isBiometricEnabledFor(uniquePlz)) {
          settingsManager.disableBiometricFor(uniquePlz)
        }
        if (settingsManager.isBiometricReservedFor(uniquePlz)) {
          settingsManager.unregisterBiometricReservation()
        }
      }
      // Redraws the switch and hint from the store after the change.
      updateUi()
    }
  }
}
