package de.solsavia.meinesbk.ui.introduction

import android.content.Intent
import android.os.Bundle
import android.os.Handler
import de.solsavia.meinesbk.extension.view.sbkApplication
import de.solsavia.meinesbk.helper.common.ActionUtils
import de.solsavia.meinesbk.shared.logic.introduction.SCIntroductionManager
import de.solsavia.meinesbk.ui.base.BaseFragment

/**
 * This base class hosts convenience methods for every intro fragments.
 */
abstract class IntroFragment : BaseFragment() {

    /**
     * Called when the user closes the last page of this intro screen.
     */
    abstract fun onNext()


    /**
     * Stays null when the application or its manager is unavailable, so subclasses must handle
     * null.
     */
    protected var introductionManager: SCIntroductionManager<Int>? = null
        private set

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        sbkApplication()?.let { app ->
            app.introductionManager.let { introductionManager ->
                this.introductionManager = introductionManager
            }
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }


    /**
     * Launches an activity for a result. This will prevent that a request is triggered twice.
     */
    protected fun launchActivityOnce(intent: Intent, requestCode: Int) {
        ActionUtils.hideKeyboard(context)
        // Taps are ignored while a launch is pending, so double taps open only one activity.
        if (!launching) {
            launching = true
            startActivityForResult(intent, requestCode)
            // The guard is released after 500 ms. A tap after that can launch again, for example
            // once the started activity has closed.
            Handler().postDelayed({ launching = false }, 500)
        }
    }

    private var launching = false
}
