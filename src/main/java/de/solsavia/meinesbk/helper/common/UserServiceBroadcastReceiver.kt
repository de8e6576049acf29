/*
 * Listens for broadcast intents and, on the user-service login-success action, unregisters itself
 * through DSLocalBroadcastManager before starting the DS manager from the activity it was built
 * with. Once unregistered it no longer receives later broadcasts through that manager. Other
 * actions are ignored, and a null intent throws.
 */
package de.solsavia.meinesbk.helper.common

import android.app.Activity
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent

import de.valvono.DSInstanceManager
import de.valvono.services.DSCallbackBroadcastActions
import de.valvono.utils.DSLocalBroadcastManager

class UserServiceBroadcastReceiver(private val activity: Activity) : BroadcastReceiver() {

    override fun onReceive(context: Context?, intent: Intent?) {
        when (intent!!.action) {
            DSCallbackBroadcastActions.USER_SERVICE_ON_LOGIN_WITH_SUCCESS.toString() -> {
                DSLocalBroadcastManager.unregisterLocalBroadcastReceiver(this)
                DSInstanceManager.getDsManager().startFromActivity(activity)
            }
        }
    }
}
