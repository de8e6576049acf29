package de.solsavia.meinesbk.logic.authentication.keepalive

import android.content.Context
import android.content.Intent
import android.os.Handler
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import de.solsavia.meinesbk.MeineSBKApplication
import de.solsavia.meinesbk.shared.datamodel.authentication.SCKeepAliveCode
import de.solsavia.meinesbk.shared.logic.common.SCLog
import de.solsavia.meinesbk.shared.network.authentication.SCKeepAliveCallback
import de.solsavia.meinesbk.shared.network.authentication.SCKeepAliveRequestManager

/**
 * Runs one session renewal. renewEnded schedules the next run while the service runs and
 * broadcasts the result locally, so the loop continues until the service stops.
 */
class KeepAliveRunnable(private val appContext: Context,
                        private val handler: Handler,
                        private val keepAliveRequestManager: SCKeepAliveRequestManager,
                        private val service: KeepAliveService) : Runnable, SCKeepAliveCallback {

    override fun renewEnded(cause: SCKeepAliveCode) {
        SCLog.d(DBG_KEY, "renewEnded: $cause")

        // next renewal in 14 minutes, in place of any run already waiting
        if (service.isRunning()) {
            handler.removeCallbacks(this)
            handler.postDelayed(this, 840000L)
        }

        val intent = Intent()
        intent.action = "de.solsavia.meinesbk.KEEP_ALIVE_ACTION"
        intent.putExtra("KEEP_ALIVE_EXTRA", cause)

        LocalBroadcastManager.getInstance(appContext).sendBroadcast(intent)
    }

    override fun run() {
        // userData is null when the application context is not a MeineSBKApplication; renewSession
        // receives it as is.
        val userData = getMeineSBKApplication()
            ?.userManager
            ?.userData

        keepAliveRequestManager
            .renewSession(userData, this)
    }

    private fun getMeineSBKApplication(): MeineSBKApplication? {
        val application = appContext.applicationContext

        return application as? MeineSBKApplication
    }

    companion object {
        private const val DBG_KEY = "KeepAliveRunnable"
    }
}
