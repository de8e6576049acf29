/*
 * Hosts the introduction flow. On creation it takes the introduction manager from the application
 * and picks the first screen: the tutorial, then what's-new, otherwise the offline activity. Intro
 * fragments are placed in a single container, which is filled with add the first time and with
 * replace after that. Fragments report back through onFragmentSelected, where null ends the intro
 * and starts the offline screen with the extras of the launching intent.
 */
package de.solsavia.meinesbk.ui.introduction

import android.content.Intent
import android.os.Bundle
import androidx.fragment.app.Fragment
import de.solsavia.meinesbk.R
import de.solsavia.meinesbk.extension.view.sbkApplication
import de.solsavia.meinesbk.shared.logic.appstart.SCAppStartNavigator
import de.solsavia.meinesbk.shared.logic.appstart.SCAppStartNavigatorImpl
import de.solsavia.meinesbk.shared.logic.introduction.SCIntroductionManager
import de.solsavia.meinesbk.ui.base.AppstartActivity
import de.solsavia.meinesbk.ui.offline.OfflineActivity

/**
 * Intro activity containing the tutorial and the What's new screens.
 */
class IntroActivity : AppstartActivity() {


    /**
     * Set from the application in initialize; while it is null, showNextScreen shows nothing.
     */
    private var introductionManager: SCIntroductionManager<Int>? = null

    private var navigator: SCAppStartNavigator? = null


    /**
     * Shows the next intro screen, either tutorial or what's new (new features).
     */
    protected fun showNextScreen() {
        // The tutorial is checked before what's-new, so when both flags are set the tutorial comes
        // first.
        introductionManager?.let { manager ->
            when {
                manager.shouldDisplayTutorial() -> showFragment(TutorialFragment())
                manager.shouldDisplayWhatsNew() -> showFragment(WhatsNewFragment())
                else -> openOfflineActivity()
            }
        }
    }

    /**
     * Called by the intro fragments when they finish: a fragment is shown in the container, and
     * null ends the intro.
     */
    override fun onFragmentSelected(fragment: Fragment?) {
        when (fragment) {
            null -> openOfflineActivity()
            else -> showFragment(fragment)
        }
    }

    protected fun showFragment(fragment: Fragment) {
        // An empty container gets add and an occupied one gets replace, so only one intro fragment
        // is in it at a time.
        if (supportFragmentManager.findFragmentById(R.id.intro_container) != null) {
            supportFragmentManager.beginTransaction().replace(R.id.intro_container, fragment).commit()
        } else {
            supportFragmentManager.beginTransaction().add(R.id.intro_container, fragment).commit()
        }
    }

    /**
     * Starts the offline screen.
     */
    protected fun openOfflineActivity() {
        val intent = Intent(this, OfflineActivity::class.java)
        val callIntent = getIntent()
        val extras = callIntent.extras
        // The extras of the intent that started this activity are passed on, so the offline screen
        // receives the same data.
        if (extras != null) intent.putExtras(extras)
        // These flags clear the current task, so the offline activity starts as the root of a new
        // task and back does not lead to the intro.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK)
        startActivity(intent)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_intro)
        initialize()
    }


    /**
     * Runs after setContentView, because showFragment needs R.id.intro_container from that layout.
     */
    protected fun initialize() {
        val app = sbkApplication()
        if (app != null) {
            introductionManager = app.introductionManager
            navigator = SCAppStartNavigatorImpl(app.privacyManager, app.crashlyticsManager, app.introductionManager)
        }
        showNextScreen()
    }

    companion object
}
