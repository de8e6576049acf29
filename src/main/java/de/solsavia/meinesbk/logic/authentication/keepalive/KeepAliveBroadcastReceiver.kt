/*
 * Receives keep-alive broadcasts, reads the SCKeepAliveCode stored under KEEP_ALIVE_EXTRA (the key
 * KeepAliveRunnable uses when it broadcasts), and passes it to the callback given at construction.
 */
package de.solsavia.meinesbk.logic.authentication.keepalive

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import de.solsavia.meinesbk.shared.datamodel.authentication.SCKeepAliveCode
import de.solsavia.meinesbk.shared.logic.common.SCLog
import de.solsavia.meinesbk.shared.network.authentication.SCKeepAliveCallback

class KeepAliveBroadcastReceiver(private val callback: SCKeepAliveCallback) : BroadcastReceiver() {
    override fun onReceive(context: Context?, intent: Intent?) {
        SCLog.d(DBG_KEY, "onReceive")

        if (intent != null) {
            val serializable = intent.getSerializableExtra("KEEP_ALIVE_EXTRA")
            // A null intent or a missing extra is ignored without logging.
            if (serializable != null) {
                // The as? cast yields null for an extra of any other type, which is logged as an
                // error instead of throwing ClassCastException.
                val code = serializable as? SCKeepAliveCode
                if (code != null) {
                    callback.renewEnded(code)
                } else {
                    SCLog.e(DBG_KEY, "onReceive: can't cast serializable to needed object")
                }
            }

        }
    }

    companion object {
        private const val DBG_KEY = "KeepAliveBroadcastReceiver"
    }
}
