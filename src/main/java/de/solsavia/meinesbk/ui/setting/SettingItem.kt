/*
 * Base for one row of the settings list. A subclass supplies its layout id. Each bind call stores
 * the inflated row view, the dialog listener and the shared settings LiveData, replacing whatever
 * an earlier bind stored.
 */
package de.solsavia.meinesbk.ui.setting

import android.content.Context
import android.view.View
import androidx.lifecycle.MutableLiveData
import de.solsavia.meinesbk.shared.datamodel.setting.SCSetting
import de.solsavia.meinesbk.ui.setting.dialog.SettingDialogType

abstract class SettingItem {

    var view: View? = null
        private set
    protected var listener: SettingItemListener? = null
        private set
    protected var settingData: MutableLiveData<SCSetting>? = null
        private set

    /**
     * Null until bind has run, because the context comes from the bound view.
     */
    protected val context: Context?
        get() = view?.context

    abstract val layoutId: Int

    open fun bind(view: View, listener: SettingItemListener, settingData: MutableLiveData<SCSetting>) {
        this.view = view
        this.listener = listener
        this.settingData = settingData
    }

    interface SettingItemListener {
        fun onSettingDialogRequested(dialogType: SettingDialogType)
    }

}
