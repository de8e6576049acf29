/*
 * Warns the user about a security risk during login and returns their decision as an activity
 * result. The positive button finishes with CANCELED and the negative one with NEGATIVE, both
 * through finishWithResult. The underlined more-information link opens an info page without
 * closing the dialog. onCreate must set the two injected fields from the application object before
 * that link can be used.
 */
package de.solsavia.meinesbk.ui.dialog.selrira

import android.graphics.Paint
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.View
import android.view.View.OnClickListener

import androidx.appcompat.widget.Toolbar

import de.solsavia.meinesbk.R
import de.solsavia.meinesbk.extension.view.sbkApplication
import de.solsavia.meinesbk.helper.common.ActionUtils
import de.solsavia.meinesbk.helper.common.DialogResult
import de.solsavia.meinesbk.shared.datamodel.privacy.SCTrackingView
import de.solsavia.meinesbk.shared.logic.common.SCLocalizedUrlManager
import de.solsavia.meinesbk.shared.network.common.SCBackendConfiguration
import de.solsavia.meinesbk.ui.base.BaseDialogActivity

import kotlinx.android.synthetic.main.activity_selrira_secure_risk_dialog.*

class SelriraSecureRiskDialogActivity : BaseDialogActivity(), OnClickListener {

    // region Lazy Injections
    private lateinit var backendConfiguration: SCBackendConfiguration
    private lateinit var urlManager: SCLocalizedUrlManager
    // endregion

    // region Private Helper Methods
    private fun openSecureRiskInfo() {
        val infoUrl = backendConfiguration.sbkOrgUrlForEnvironment() + urlManager.secureRiskInfoUrl
        val handler = Handler(Looper.getMainLooper())
        // The URL is opened 250 ms later on the main thread rather than at once, and the posted
        // lambda holds a reference to this activity until it runs.
        handler.postDelayed({ ActionUtils.openUrl(this, infoUrl) }, 250)
    }

    private fun finishWithResult(result: DialogResult) {
        // resultExtras go into the launching intent, which is returned with the result, and
        // finishWithTransition is used instead of plain finish.
        intent.putExtras(resultExtras)

        setResult(
            result.value,
            intent
        )

        finishWithTransition()
    }

    private fun onPositiveClicked() {
        finishWithResult(DialogResult.CANCELED)
    }

    private fun onNegativeClicked() {
        finishWithResult(DialogResult.NEGATIVE)
    }
    // endregion

    // region OnClickListener
    override fun onClick(view: View?) {
        when (view?.id) {
            R.id.secure_risk_button_more_information -> {
                openSecureRiskInfo()
            }
            R.id.secure_risk_button_positive -> {
                onPositiveClicked()
            }
            R.id.secure_risk_button_negative -> {
                onNegativeClicked()
            }
            else -> {
            }
        }
    }
    // endregion

    // region Life cycle
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_selrira_secure_risk_dialog)

        setSupportActionBar(findViewById<Toolbar>(R.id.toolbar))

        // Both lateinit fields read by openSecureRiskInfo are set only here, and only when
        // sbkApplication() returns non-null; tracking depends on the same condition.
        sbkApplication()?.apply {
            this@SelriraSecureRiskDialogActivity.backendConfiguration = backendConfiguration
            this@SelriraSecureRiskDialogActivity.urlManager = urlManager
            trackingManager.trackView(SCTrackingView.LoginSecureRisk)
        }

        secure_risk_button_more_information.paintFlags = secure_risk_button_more_information.paintFlags or Paint.UNDERLINE_TEXT_FLAG

        secure_risk_button_more_information.setOnClickListener(this)
        secure_risk_button_positive.setOnClickListener(this)
        secure_risk_button_negative.setOnClickListener(this)
    }
    // endregion
}
