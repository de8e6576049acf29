/*
 * Shows a settings row with a fixed hint and the auto-logout interval taken from the shared
 * setting data, and asks the listener to open the auto-logout dialog when the edit icon is tapped.
 * bind looks up the row's views, registers settingObserver on the LiveData so the interval text
 * follows each change, and installs attachListener so the observer is removed when the view leaves
 * the window and added again when it returns. The interval is never edited here; new values arrive
 * through the LiveData and settingObserver renders them.
 */
package de.solsavia.meinesbk.ui.setting.autologout

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Observer
import de.solsavia.meinesbk.R
import de.solsavia.meinesbk.shared.datamodel.setting.SCSetting
import de.solsavia.meinesbk.ui.setting.SettingItem
import de.solsavia.meinesbk.ui.setting.dialog.SettingDialogType

class AutoLogoutSettingItem : SettingItem(), View.OnClickListener {

  /** the static setting hint  */
  private var hintView: TextView? = null

  /** the interval value  */
  private var timerValueView: TextView? = null

  /** edit button for setting the interval  */
  private var editView: ImageView? = null

  /** Shows the auto-logout interval of the current setting. */
  private val settingObserver = object : Observer<SCSetting> {
    override fun onChanged(settingData: SCSetting) {
      val intervalInMinutes = settingData.userSettings.autoLogoutIntervalInMinutes
      // Zero minutes is shown as the immediate-logout text, not "0"; a value such as 5 fills the
      // minute format string with 5.
      if (intervalInMinutes == 0) {
        timerValueView?.setText(R.string.common_immediately)
      } else {
        // Without a context the format resource cannot be read, so the bare number, for example
        // "5", is shown instead.
        val ctx = context
        if (ctx != null) {
          timerValueView?.text = String.format(ctx.getString(R.string.common_format_minute), intervalInMinutes)
        } else {
          timerValueView?.text = intervalInMinutes.toString()
        }
      }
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

  override val layoutId = R.layout.setting_item_autologout

  override fun bind(view: View,
                    listener: SettingItemListener,
                    settingData: MutableLiveData<SCSetting>) {
    super.bind(view, listener, settingData)

    hintView = view.findViewById(R.id.setting_text_hint)
    hintView?.setText(R.string.setting_autologout_hint)

    timerValueView = view.findViewById(R.id.settings_autologout_timer_value)

    editView = view.findViewById(R.id.settings_autologout_edit)
    editView?.setOnClickListener(this)

    // Removing before adding leaves one registration when bind runs again for this item, and
    // observeForever delivers the current value at once, so the text is filled before any change
    // arrives.
    this.settingData?.removeObserver(settingObserver)
    this.settingData?.observeForever(settingObserver)
    // Removing first keeps a single attach listener on a view that is bound again.
    view.removeOnAttachStateChangeListener(attachListener)
    view.addOnAttachStateChangeListener(attachListener)

  }

  /**
   * Handles click from edit button.
   * @param view the View that was clicked
   */
  override fun onClick(view: View?) {
    listener?.onSettingDialogRequested(SettingDialogType.DIALOG_AUTO_LOGOUT)
  }
}
