/*
 * Receives push payloads in onResume and routes them by whether the app still has activities. The
 * JSON under "ARGS_KEY_PUSH_DATA" is decoded into SCPushNotificationData. It then goes to the push
 * manager captured in onCreate, or a transaction broadcast is sent when there is no payload, or,
 * when the activity count is zero, it is re-encoded into a new-task SplashActivity launch.
 * onCreate must run before onResume so that pushManager is set, and every path ends in finish().
 */
package de.solsavia.meinesbk.ui.fcm

import android.content.Intent
import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import de.solsavia.meinesbk.MeineSBKApplication
import de.solsavia.meinesbk.extension.view.sbkApplication
import de.solsavia.meinesbk.shared.datamodel.json.SCJson
import de.solsavia.meinesbk.shared.datamodel.push.SCPushNotificationData
import de.solsavia.meinesbk.shared.logic.common.SCLog
import de.solsavia.meinesbk.shared.logic.pushnotification.SCPushNotificationManager
import de.solsavia.meinesbk.ui.splash.SplashActivity

/**
 * Helper activity without UI that hands incoming push data to the running app or restarts the app with it.
 */
internal class FCMTransparentActivity : AppCompatActivity() {
    /**
     * Stays null when the application exposes no push manager; a payload that arrives then is only
     * logged.
     */
    private var pushManager: SCPushNotificationManager? = null

    companion object {
        private const val TAG: String = "FCMTransparentActivity"
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        sbkApplication()?.pushManager?.let { pushManager = it }
    }

    override fun onResume() {
        super.onResume()

        val pushIntent: Intent = this@FCMTransparentActivity.intent
        // in case we got push data from BE, we have to decide how we handle it, depending on app state.
        val pushData: SCPushNotificationData? = pushIntent.extras?.getString("ARGS_KEY_PUSH_DATA")?.let {
            SCJson.decodeFromString(SCPushNotificationData.serializer(), it)
        }
        // Zero means no counted activity, including when the application context is not a
        // MeineSBKApplication.
        if (applicationState > 0) {
            SCLog.d(TAG, "onResume: app still exists")
            pushData?.let { data ->
                // if app still runs, handle push data
                pushManager?.let { manager ->
                    SCLog.d(TAG, "onResume: handle feature push")
                    manager.didHandlePushNotification(data)
                } ?: run {
                    SCLog.d(TAG, "onResume: SCPushNotificationManager not initialized")
                }
            } ?: run {
                // if app still runs, send a broadcast
                SCLog.d(TAG, "onResume: sending broadcast")
                sendTransactionBroadcast()
            }
        } else {
            SCLog.d(TAG, "onMessageReceived: app doesn't exist - restart app")
            // if app doesn't exist, restart app and handle push data
            startSplashWithPushData(pushData)
        }
        // Called after every branch, so the activity shows nothing and leaves right away.
        finish()
    }

    private fun startSplashWithPushData(pushData: SCPushNotificationData?) {
        val intent = Intent(this.applicationContext, SplashActivity::class.java).apply {
            // Needed because the launch goes through the application context, which is not an
            // activity.
            addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            // Re-encodes under the same key this activity read, so the splash screen gets the same
            // JSON; with null pushData the splash starts with no extras.
            pushData?.let {
                Bundle().apply {
                    putString(
                        "ARGS_KEY_PUSH_DATA",
                        SCJson.encodeToString(SCPushNotificationData.serializer(), it)
                    )
                }.let { bundle ->
                    putExtras(bundle)
                }
            }
        }

        startActivity(intent)
    }

    private fun sendTransactionBroadcast() {
        val localIntent = Intent("de.solsavia.meinesbk.fcm.action.TRANSACTION")
        this.sendBroadcast(localIntent)
    }

    private val applicationState: Int
        get() {
            val app: MeineSBKApplication? = meineSbkApplication
            return app?.activityCount ?: 0
        }

    private val meineSbkApplication: MeineSBKApplication?
        get() = (this@FCMTransparentActivity.applicationContext as? MeineSBKApplication)
}
