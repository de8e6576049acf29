package de.solsavia.meinesbk.logic.fcm

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent

import de.solsavia.meinesbk.shared.logic.common.SCLog

/**
 * A [BroadcastReceiver] that passes every received Intent on to its [IntentCallback].
 */
class FCMBroadcastReceiver(private val callback: IntentCallback) : BroadcastReceiver() {

    companion object {
        private const val TAG: String = "FCMBroadcastReceiver"
    }

    override fun onReceive(context: Context?, intent: Intent?) {
        SCLog.d(TAG, "onReceive: ")

        // A null Intent is dropped without notifying the callback, so the callback only ever
        // receives non-null Intents.
        if (intent !== null) {
            callback.onIntentReceived(intent)
        }

    }

    interface IntentCallback {

        /**
         * Notifies that the given [Intent] was received.
         */
        fun onIntentReceived(intent: Intent)
    }
}
