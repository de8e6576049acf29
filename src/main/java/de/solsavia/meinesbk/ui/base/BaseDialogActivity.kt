/*
 * Base for dialog-style activities that fade in a grey background, collect result extras and close
 * themselves when a logout is due. Extras from the launching intent and from child results
 * accumulate in resultExtras, which is copied onto the intent whenever the activity finishes with
 * CANCELED. The auto logout timer is cancelled in onCreate, started in onPause and checked in
 * onResume. A failed keep-alive renewal reported through renewEnded sets the same logout flag. The
 * keep-alive receiver is registered in onResume and unregistered in onPause, so those two calls
 * must stay paired.
 */
package de.solsavia.meinesbk.ui.base

import android.content.Intent
import android.graphics.drawable.ColorDrawable
import android.graphics.drawable.Drawable
import android.graphics.drawable.TransitionDrawable
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.View
import android.view.WindowManager

import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat
import androidx.localbroadcastmanager.content.LocalBroadcastManager

import de.solsavia.meinesbk.R
import de.solsavia.meinesbk.extension.view.registerKeepAliveBroadcastReceiver
import de.solsavia.meinesbk.extension.view.sbkApplication
import de.solsavia.meinesbk.d.navigation.shouldLogOut
import de.solsavia.meinesbk.helper.common.ActionUtils
import de.solsavia.meinesbk.helper.common.DialogResult
import de.solsavia.meinesbk.logic.authentication.keepalive.KeepAliveBroadcastReceiver
import de.solsavia.meinesbk.shared.datamodel.authentication.SCKeepAliveCode
import de.solsavia.meinesbk.shared.logic.autologout.SCAutoLogoutManager
import de.solsavia.meinesbk.shared.logic.common.SCLog
import de.solsavia.meinesbk.shared.logic.universallink.SCUniversalLinkManager
import de.solsavia.meinesbk.shared.logic.user.SCUserManager
import de.solsavia.meinesbk.shared.network.authentication.SCKeepAliveCallback

abstract class BaseDialogActivity : AppCompatActivity(), SCKeepAliveCallback {

    /**
     * Fades from clear to grey after creation; finishWithTransition reverses it.
     */
    private var backgroundTransition: TransitionDrawable? = null
    private lateinit var linkManager: SCUniversalLinkManager
    private lateinit var userManager: SCUserManager
    private lateinit var keepAliveBroadcastReceiver: KeepAliveBroadcastReceiver
    private var launching: Boolean = false

    protected lateinit var autoLogoutManager: SCAutoLogoutManager

    /**
     * When false, back presses are ignored entirely.
     */
    protected var backEnabled: Boolean = true
    /**
     * Values merged later with putAll replace earlier ones that share a key.
     */
    protected val resultExtras = Bundle()

    companion object {
        private const val TAG = "BaseDialogActivity"
    }

    /**
     * let base activity handle auto logout if it should occur
     */
    private fun checkAutoLogoutAndFinish() {
        // The flag comes from onResume or renewEnded; finishing with CANCELED and the extras lets
        // the caller react to the logout.
        if (resultExtras.getBoolean("ARGS_KEY_SHOULD_AUTOLOGOUT", false)) {
            intent.putExtras(resultExtras)
            setResult(DialogResult.CANCELED.value, intent)
            finish()
        }
        // A universal link that asks for logout closes the dialog the same way.
        if (linkManager.shouldLogOut()) {
            intent.putExtras(resultExtras)
            setResult(DialogResult.CANCELED.value, intent)
            finish()
        }
    }

    private fun startBackgroundTransition() {
        backgroundTransition = createTransitionDrawable()
        val content: View = window.decorView
        content.background = backgroundTransition
        // The fade begins 250 ms after the background is set and lasts 500 ms.
        Handler(Looper.getMainLooper()).postDelayed({
            backgroundTransition?.startTransition(500)
        }, 250)
    }

    private fun createTransitionDrawable(): TransitionDrawable {
        return TransitionDrawable(arrayOf<Drawable>(ColorDrawable(ContextCompat.getColor(this, R.color.clear)), ColorDrawable(ContextCompat.getColor(this, R.color.grey_transparent))))
    }

    protected fun finishWithTransition() {
        backgroundTransition?.reverseTransition(250)
        // finish is posted after the same 250 ms, so the window closes when the reversed fade
        // ends.
        Handler(Looper.getMainLooper()).postDelayed({
            finish()
        }, 250)
    }

    protected fun launchForResult(intent: Intent, requestCode: Int) {
        ActionUtils.hideKeyboard(this)
        // A second call within 500 ms is dropped, e.g. calls at 0 ms and 300 ms start one
        // activity, while calls at 0 ms and 600 ms start two.
        if (!launching) {
            launching = true
            startActivityForResult(intent, requestCode)
            Handler().postDelayed({ launching = false }, 500)
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == 256) {
            // reset auto logout timer since a user interaction happened
            autoLogoutManager.cancelAutoLogoutTimer()
        }
        data?.let {
            val returnBundle = it.extras
            returnBundle?.run {
                this.remove("ARG_DIALOG_REQUEST_CODE") // clean unused key
                // Child results are merged so they travel back to this activity's own caller.
                resultExtras.putAll(returnBundle)
            }
        }
    }

    override fun onBackPressed() {
        if (backEnabled) {
            intent.putExtras(resultExtras)
            setResult(DialogResult.CANCELED.value, intent)
            finishWithTransition()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Managers are assigned only when the application is available, and the following
        // unconditional use of autoLogoutManager depends on that.
        sbkApplication()?.let {
            linkManager = it.linkManager
            userManager = it.userManager
            autoLogoutManager = it.autoLogoutManager
        }
        // Clears any running logout timer; onPause starts it again when this dialog leaves the
        // foreground.
        autoLogoutManager.cancelAutoLogoutTimer()
        startBackgroundTransition()

        if (resources.getBoolean(R.bool.use_secure_window)) { // prevent screenshots and screen sharing for some screens
            // FLAG_SECURE is set only when the resource flag is on and the user is logged in.
            if (userManager.isLoggedIn())
                window.setFlags(WindowManager.LayoutParams.FLAG_SECURE, WindowManager.LayoutParams.FLAG_SECURE)
        }

        // Seeds resultExtras with the launch extras, so the caller gets them back unless later
        // results overwrite them.
        intent.extras?.let {
            resultExtras.putAll(it)
        }
    }

    override fun onPause() {
        super.onPause()
        LocalBroadcastManager.getInstance(this).unregisterReceiver(keepAliveBroadcastReceiver)
        // start the timer when entering pause
        autoLogoutManager.startAutoLogoutTimer()
    }

    override fun onResume() {
        super.onResume()
        keepAliveBroadcastReceiver = registerKeepAliveBroadcastReceiver(this)
        // Storing the flag in resultExtras sends it to the caller along with the other extras.
        if (autoLogoutManager.shouldAutoLogout()) {
            resultExtras.putBoolean("ARGS_KEY_SHOULD_AUTOLOGOUT", true)
        }
        checkAutoLogoutAndFinish()
    }

    override fun renewEnded(cause: SCKeepAliveCode) {
        SCLog.d(TAG, "renewEnded: $cause")
        // SUCCESS needs no action; every other keep-alive result is treated like an expired
        // session.
        when (cause) {
            SCKeepAliveCode.SUCCESS -> {
            }
            else -> {
                SCLog.d(TAG, "renewEnded: do logout")
                resultExtras.putBoolean("ARGS_KEY_SHOULD_AUTOLOGOUT", true)
                checkAutoLogoutAndFinish()
            }
        }
    }
}
