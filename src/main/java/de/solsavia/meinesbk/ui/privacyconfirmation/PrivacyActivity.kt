/*
 * Handles the privacy consent step of app start. The accept button runs onPrivacyAccepted, which
 * stores the consent. It then goes straight to showNextView or, when no crash report choice is
 * stored yet, first opens CrashlyticsDialogActivity for a result. onActivityResult recognises that
 * dialog by the request code in the result's extras, stores the choice and calls showNextView.
 * showNextView asks the navigator which view follows PRIVACY and starts the introduction for INTRO
 * and the offline screen for any other answer.
 */
package de.solsavia.meinesbk.ui.privacyconfirmation

import android.content.Intent
import android.os.Bundle
import android.widget.Button
import de.solsavia.meinesbk.R
import de.solsavia.meinesbk.extension.view.sbkApplication
import de.solsavia.meinesbk.helper.common.DialogResult
import de.solsavia.meinesbk.helper.webview.callback.BaseWebViewClientCallback
import de.solsavia.meinesbk.shared.datamodel.appstart.SCAppStartView
import de.solsavia.meinesbk.shared.logic.appstart.SCAppStartNavigator
import de.solsavia.meinesbk.shared.logic.appstart.SCAppStartNavigatorImpl
import de.solsavia.meinesbk.shared.logic.common.SCLog
import de.solsavia.meinesbk.shared.logic.privacy.SCCrashlyticsManager
import de.solsavia.meinesbk.shared.logic.privacy.SCPrivacyManager
import de.solsavia.meinesbk.ui.base.AppstartActivity
import de.solsavia.meinesbk.ui.custom.PrivacyContentView
import de.solsavia.meinesbk.ui.dialog.CrashlyticsDialogActivity
import de.solsavia.meinesbk.ui.introduction.IntroActivity
import de.solsavia.meinesbk.ui.offline.OfflineActivity

/**
 * Data privacy consent on the first start: shows the privacy text with the tracking opt-in. Accepting
 * stores the consent, asks for the crash report choice when it was never made and then continues
 * with the introduction or the login screen.
 */
class PrivacyActivity : AppstartActivity() {

    private lateinit var privacyManager: SCPrivacyManager
    private lateinit var crashlyticsManager: SCCrashlyticsManager
    private lateinit var navigator: SCAppStartNavigator

    private fun onPrivacyAccepted() {
        SCLog.d(TAG, "onPrivacyAccepted:")
        // Stored first on both paths, so the consent holds even while the crash report dialog is
        // still open.
        privacyManager.privacyAccepted = true

        // Only a stored crash report choice skips the dialog; without one the next screen waits
        // for the dialog's result.
        if (crashlyticsManager.isSet()) {
            showNextView()
        } else {
            val intent = Intent(this, CrashlyticsDialogActivity::class.java)
            // The dialog gets its own code 275 in the extras while the activity request uses 256;
            // onActivityResult prefers the echoed extra to tell this dialog apart.
            intent.putExtra(ARG_DIALOG_REQUEST_CODE, DIALOG_REQUEST_CODE_CRASHLYTICS)
            startActivityForResult(intent, DIALOG_REQUEST_CODE)
        }
    }

    private fun showNextView() {
        val nextView = navigator.nextView(SCAppStartView.PRIVACY)
        SCLog.d(TAG, "showNextView: ${nextView.name}")
        val target = Intent(
            this,
            if (nextView == SCAppStartView.INTRO) IntroActivity::class.java else OfflineActivity::class.java
        )
        // The launch extras (deep link or push data) go on to the next screen, and Back cannot
        // return here.
        intent.extras?.let { target.putExtras(it) }
        // NEW_TASK with CLEAR_TASK starts the next screen in a fresh task and ends the current
        // one, this activity included.
        target.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK or Intent.FLAG_ACTIVITY_CLEAR_TOP)
        startActivity(target)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        // Without data or without the extra, the activity request code is used: a result echoing
        // 275 enters the branch below, while a bare result with 256 is ignored and the screen
        // stays.
        val dialogRequestCode = data?.getIntExtra(ARG_DIALOG_REQUEST_CODE, requestCode) ?: requestCode
        if (dialogRequestCode == DIALOG_REQUEST_CODE_CRASHLYTICS) {
            // Only an accept enables crash reports; either way the choice counts as made.
            crashlyticsManager.setEnabled(DialogResult.fromValue(resultCode) == DialogResult.POSITIVE)
            showNextView()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_privacy_confirmation)

        sbkApplication()?.let { app ->
            privacyManager = app.privacyManager
            crashlyticsManager = app.crashlyticsManager
            // Built on the same manager objects that this activity writes to.
            navigator = SCAppStartNavigatorImpl(app.privacyManager, app.crashlyticsManager, app.introductionManager)

            findViewById<PrivacyContentView>(R.id.privacy_confirmation_content).initialize(
                BaseWebViewClientCallback(this, app.backendConfiguration),
                app.backendConfiguration,
                app.appManager,
                app.privacyManager,
                app.trackingManager
            )
        }

        findViewById<Button>(R.id.privacy_confirmation_accept).setOnClickListener {
            onPrivacyAccepted()
        }
    }

    companion object {
        private const val TAG = "PrivacyActivity"

        private const val ARG_DIALOG_REQUEST_CODE = "ARG_DIALOG_REQUEST_CODE"

        private const val DIALOG_REQUEST_CODE = 256

        private const val DIALOG_REQUEST_CODE_CRASHLYTICS = 275
    }
}
