/*
 * Asks the user whether crash reporting should be enabled. It shows a privacy text that links to a
 * web page, plus accept and decline buttons. onCreate gets the tracking manager from the
 * application, records the view, then wires the link and both buttons. Each button records its own
 * tracking event, returns the intent with resultExtras as a POSITIVE or NEGATIVE result, and
 * closes with a transition. The choice itself is not stored here; the caller acts on the result
 * code.
 */
package de.solsavia.meinesbk.ui.dialog

import android.os.Bundle
import android.widget.Button
import de.solsavia.meinesbk.R
import de.solsavia.meinesbk.extension.view.sbkApplication
import de.solsavia.meinesbk.helper.common.ActionUtils
import de.solsavia.meinesbk.helper.common.DialogResult
import de.solsavia.meinesbk.helper.common.HtmlTextFormatter
import de.solsavia.meinesbk.shared.datamodel.privacy.SCTrackingEvent
import de.solsavia.meinesbk.shared.datamodel.privacy.SCTrackingView
import de.solsavia.meinesbk.shared.logic.privacy.SCTrackingManager
import de.solsavia.meinesbk.ui.base.BaseDialogActivity
import de.solsavia.meinesbk.ui.custom.TextView

class CrashlyticsDialogActivity : BaseDialogActivity() {

    /**
     * Stays null when sbkApplication() yields null, and then every tracking call below is skipped
     * by the safe calls.
     */
    private var trackingManager: SCTrackingManager? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.dialog_fragment_crashlytics)

        sbkApplication()?.let { mySbkApplication ->
            trackingManager = mySbkApplication.trackingManager
        }

        // Runs on every onCreate, so a recreated activity records the view again.
        trackingManager?.trackView(SCTrackingView.CrashlyticsSetup)

        // Unlike DialogActivity, where backEnabled follows the cancelable argument, this dialog
        // always clears it.
        backEnabled = false

        val message = getString(R.string.setting_app_improvement_appstart_privacy)
        // The resource text goes through HtmlTextFormatter, so its markup is rendered as styled
        // text instead of appearing literally.
        findViewById<TextView>(R.id.dialog_crashlytics_link).text =
            HtmlTextFormatter.fromHtml(message)

        // The whole text view acts as the link: a tap anywhere on it opens the crashlytics_domain
        // URL.
        findViewById<TextView>(R.id.dialog_crashlytics_link).setOnClickListener {
            ActionUtils.openUrl(this, getString(R.string.crashlytics_domain))
        }

        findViewById<Button>(R.id.dialog_crashlytics_accept).setOnClickListener {
            trackingManager?.trackEvent(SCTrackingView.CrashlyticsSetup, SCTrackingEvent.CrashlyticsEnabled)

            // The result intent carries resultExtras back to the caller, whichever button is
            // pressed.
            intent.putExtras(resultExtras)
            setResult(DialogResult.POSITIVE.value, intent)

            finishWithTransition()
        }


        findViewById<Button>(R.id.dialog_crashlytics_decline).setOnClickListener {
            trackingManager?.trackEvent(SCTrackingView.CrashlyticsSetup, SCTrackingEvent.CrashlyticsDisabled)

            intent.putExtras(resultExtras)
            setResult(DialogResult.NEGATIVE.value, intent)

            finishWithTransition()
        }
    }
}
