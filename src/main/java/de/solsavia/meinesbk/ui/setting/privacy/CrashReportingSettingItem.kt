/*
 * Shows a switch for crash reporting that follows the crash-reporting flag in the shared setting
 * data. bind registers settingObserver on the LiveData and an attach listener that removes it when
 * the view leaves the window and adds it back when the view returns. The observer sets the switch
 * with the change listener detached, so syncing does not count as a toggle. Switching on only asks
 * the listener for the crash-reporting dialog, while switching off clears the flag and posts the
 * same setting object back to the LiveData.
 */
package de.solsavia.meinesbk.ui.setting.privacy

import android.view.View
import android.widget.CompoundButton
import androidx.appcompat.widget.SwitchCompat
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Observer
import de.solsavia.meinesbk.R
import de.solsavia.meinesbk.shared.datamodel.setting.SCSetting
import de.solsavia.meinesbk.ui.setting.SettingItem
import de.solsavia.meinesbk.ui.setting.dialog.SettingDialogType

class CrashReportingSettingItem : SettingItem(), CompoundButton.OnCheckedChangeListener {

  /** the Switch for (de-)activation the crash reporting */
  private var switchView: SwitchCompat? = null

  /** Syncs the switch with the setting without triggering the change listener. */
  private val settingObserver = object : Observer<SCSetting> {
    override fun onChanged(data: SCSetting) {
      switchView?.setOnCheckedChangeListener(null)
      switchView?.isChecked = data.appSettings.isCrashReportingEnabled
      switchView?.setOnCheckedChangeListener(this@CrashReportingSettingItem)
    }
  }

  /** Keeps the observer registered only while the item view is attached. */
  private val attachListener = object : View.OnAttachStateChangeListener {
    override fun onViewAttachedToWindow(v: View) {
      settingData?.observeForever(settingObserver)
    }

    override fun onViewDetachedFromWindow(v: View) {
      settingData?.removeObserver(settingObserver)
    }
  }

  override val layoutId = R.layout.setting_item_privacy

  override fun bind(view: View,
                    listener: SettingItemListener,
                    settingData: MutableLiveData<SCSetting>) {
    super.bind(view, listener, settingData)

    switchView = view.findViewById(R.id.setting_switch_app_improvement)

    // refresh UI to meet persisted state
    this.settingData?.removeObserver(settingObserver)
    this.settingData?.observeForever(settingObserver)
    // Removing before adding keeps a single attach listener when the same view is bound again.
    view.removeOnAttachStateChangeListener(attachListener)
    view.addOnAttachStateChangeListener(attachListener)

    switchView?.setOnCheckedChangeListener(this)
  }

  override fun onCheckedChanged(buttonView: CompoundButton?, isChecked: Boolean) {
    if (isChecked) {
      // The flag is not changed here; only the dialog request is sent.
      listener?.onSettingDialogRequested(SettingDialogType.DIALOG_CRASHLYTICS)
    } else {
      // Turns crash reporting off in the setting data
      settingData?.value?.let { data ->
        data.appSettings.isCrashReportingEnabled = false
        // Assigning the value again notifies every observer, including settingObserver, which
        // re-syncs the switch to off.
        settingData?.value = data
      }
    }
  }
}
