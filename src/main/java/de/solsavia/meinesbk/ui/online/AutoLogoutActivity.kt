package de.solsavia.meinesbk.ui.online

import android.app.Application
import android.content.Intent
import android.content.pm.ActivityInfo
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.view.View
import android.view.WindowManager
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import de.valvono.app.DSBaseActivity
import de.solsavia.meinesbk.R
import de.solsavia.meinesbk.d.navigation.shouldLogOut
import de.solsavia.meinesbk.extension.view.registerKeepAliveBroadcastReceiver
import de.solsavia.meinesbk.extension.view.sbkApplication
import de.solsavia.meinesbk.helper.common.ActionUtils
import de.solsavia.meinesbk.logic.ast.AstActivityLifecycleListener
import de.solsavia.meinesbk.logic.authentication.keepalive.KeepAliveBroadcastReceiver
import de.solsavia.meinesbk.shared.datamodel.authentication.SCKeepAliveCode
import de.solsavia.meinesbk.shared.datamodel.authentication.SCLogoutCause
import de.solsavia.meinesbk.shared.datamodel.authentication.SCLogoutInformation
import de.solsavia.meinesbk.shared.logic.autologout.SCAutoLogoutManager
import de.solsavia.meinesbk.shared.logic.common.SCLog
import de.solsavia.meinesbk.shared.logic.universallink.SCUniversalLinkManager
import de.solsavia.meinesbk.shared.network.authentication.SCKeepAliveCallback

/**
 * Base activity that manages the auto logout timer and reacts to keep alive results.
 */
abstract class AutoLogoutActivity : DSBaseActivity(), SCKeepAliveCallback {

    /**
     * The [SCAutoLogoutManager] which handles the automatic logout
     * triggered by no user interaction
     */
    lateinit var autoLogoutManager: SCAutoLogoutManager

    /**
     * Logout overlay that is displayed when automatic logout is in progress
     */
    protected var logoutOverlay: View? = null

    /**
     * The [SCUniversalLinkManager] which handles universal links
     */
    private lateinit var linkManager: SCUniversalLinkManager

    @Suppress("PropertyName", "VariableNaming")
    private lateinit var astActivityLifecycleListener: Application.ActivityLifecycleCallbacks

    private var launchPending: Boolean = false

    var autoLogoutTriggered: Boolean = false
        private set

    /**
     * Receiver registered in [onResume] and unregistered in [onPause]
     */
    private lateinit var keepAliveBroadcastReceiver: KeepAliveBroadcastReceiver

    /**
     * Root view whose user interaction keeps the session active, see [observeUserInteraction].
     */
    private var interactionView: View? = null

    /**
     * Log the user out for the given [logoutInformation].
     */
    abstract fun performLogout(logoutInformation: SCLogoutInformation)

    override fun onDestroy() {
        super.onDestroy()
        // Pairs with the registration in onCreate, so the application stops calling a destroyed
        // activity.
        sbkApplication()?.unregisterActivityLifecycleCallbacks(astActivityLifecycleListener)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // autoLogoutManager and linkManager are set only here, and every later lifecycle call
        // relies on them.
        sbkApplication()?.let {
            autoLogoutManager = it.autoLogoutManager
            linkManager = it.linkManager
            astActivityLifecycleListener = AstActivityLifecycleListener(it, autoLogoutManager)
            it.registerActivityLifecycleCallbacks(astActivityLifecycleListener)
        }

        if (resources.getBoolean(R.bool.use_secure_window)) {
            // FLAG_SECURE blocks screenshots and hides the window content in the recent apps view.
            window.setFlags(WindowManager.LayoutParams.FLAG_SECURE, WindowManager.LayoutParams.FLAG_SECURE)
        }
        // onPause of the previous activity started the timer; a newly created activity stops it
        // again.
        autoLogoutManager.cancelAutoLogoutTimer()
    }

    override fun onResume() {
        super.onResume()
        // A new receiver is registered on each resume and kept so onPause unregisters that same
        // instance.
        keepAliveBroadcastReceiver = this.registerKeepAliveBroadcastReceiver(this)
        // Checks whether the inactivity time ran out while no activity of the app was in the
        // foreground.
        if (autoLogoutManager.shouldAutoLogout()) {
            startAutoLogout()
        }
    }

    override fun onPause() {
        super.onPause()
        LocalBroadcastManager.getInstance(this)
            .unregisterReceiver(keepAliveBroadcastReceiver)
        // The timer runs only while paused; onCreate, permission results and request code 256
        // cancel it.
        autoLogoutManager.startAutoLogoutTimer()
    }

    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<out String>,
        grantResults: IntArray
    ) {
        // The permission dialog pauses this activity and starts the timer, so it is cancelled
        // before handling the result.
        autoLogoutManager.cancelAutoLogoutTimer()
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
    }

    override fun onActivityResult(
        requestCode: Int,
        resultCode: Int,
        data: Intent?
    ) {
        super.onActivityResult(requestCode, resultCode, data)
        // A finished activity can ask for auto logout through its result extras.
        data?.extras?.let {
            if (it.getBoolean("ARGS_KEY_SHOULD_AUTOLOGOUT", false)) {
                startAutoLogout()
            }
        }
        // only the lower 16 bits carry the request code
        if ((requestCode and 0xffff) == 256) {
            // For example, 0x10100 masks to 256, so that result also cancels the timer.
            autoLogoutManager.cancelAutoLogoutTimer()
        }
    }

    /**
     * Every touch or key event on the screen of [view] counts as user activity and stops a running
     * auto logout timer.
     */
    protected fun observeUserInteraction(view: View?) {
        interactionView = view
    }

    override fun onUserInteraction() {
        super.onUserInteraction()
        if (interactionView != null) {
            autoLogoutManager.cancelAutoLogoutTimer()
        }
    }

    /**
     * Start an activity for result and ignore further launches for [INTENT_LOCK_MILLIS],
     * so that repeated user input does not open it twice.
     */
    @Suppress("FunctionParameterNaming")
    protected fun startGuardedActivityForResult(intent: Intent, requestCode: Int) {
        ActionUtils.hideKeyboard(this)
        if (!launchPending) {
            // The lock is set before launching; it is released after INTENT_LOCK_MILLIS, not when
            // the result arrives.
            launchPending = true
            startActivityForResult(intent, requestCode)

            Handler().postDelayed({ launchPending = false }, INTENT_LOCK_MILLIS)
        }
    }

    /**
     * Start the auto logout procedure and force the user to log in again,
     * unless the logout is left to the link manager.
     */
    private fun startAutoLogout() {
        val logoutInformation = SCLogoutInformation(SCLogoutCause.AUTOLOGOUT, "auto logout")

        if (linkManager.shouldLogOut()) {
            // we have an universal link that triggered this event. LinkManager will handle this.
            SCLog.d(tag = TAG, message = "startAutoLogout: not doing auto logout. Log out will be done by link")
        } else {
            // The overlay is shown before performLogout runs.
            runOnUiThread { logoutOverlay?.visibility = View.VISIBLE }
            // Set before performLogout so the subclass can read it during logout.
            autoLogoutTriggered = true
            performLogout(logoutInformation)
        }
    }

    companion object {
        private const val TAG = "AutoLogoutActivity"
        private const val INTENT_LOCK_MILLIS = 500L
    }

    override fun renewEnded(cause: SCKeepAliveCode) {
        SCLog.d(tag = TAG, message = "renewEnded: $cause")
        when (cause) {
            // Only SUCCESS keeps the session; every other keep-alive code logs the user out.
            SCKeepAliveCode.SUCCESS -> {
                // do nothing
            }

            else -> {
                SCLog.d(tag = TAG, message = "renewEnded: do logout")
                val logoutInformation = SCLogoutInformation(SCLogoutCause.AUTOLOGOUT, "auto logout cause session renew failed")
                performLogout(logoutInformation)
            }
        }
    }


    override fun setRequestedOrientation(requestedOrientation: Int) {
        // From Android O on, every requested orientation is replaced by
        // SCREEN_ORIENTATION_UNSPECIFIED.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            super.setRequestedOrientation(requestedOrientation)
        } else {
            super.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED)
        }
    }
}
