/*
 * Checks how closing the tutorial decides whether it shows on the next start. launchIntro prepares
 * a returning user who has accepted privacy, with crash reporting off, and launches the app into
 * IntroActivity. closeTutorial jumps to the last page, presses the visible close button, checks
 * the dialog text and answers it. Answering negatively opens the login screen and the next launch
 * goes there too; answering positively keeps IntroActivity for the next launch.
 */
package de.solsavia.meinesbk.ui.introduction

import android.preference.PreferenceManager
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import androidx.viewpager.widget.ViewPager
import de.solsavia.meinesbk.AppRunner
import de.solsavia.meinesbk.MeineSBKApplication
import de.solsavia.meinesbk.R
import de.solsavia.meinesbk.ui.dialog.DialogActivity
import de.solsavia.meinesbk.ui.offline.OfflineActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class IntroTest {

    /**
     * Read on each use, since each test has its own application instance.
     */
    private val app get() = RuntimeEnvironment.getApplication() as MeineSBKApplication

    /** Leaves the app by Back, so that the next launch starts it afresh. */
    private fun AppRunner.leave() = repeat(5) { if (top != null) back() }

    /** Starts the app with the privacy consent given, so that it opens the introduction. */
    private fun launchIntro(): AppRunner {
        AppRunner.backend()
        // A returning user: the settings are of this version, so no migration resets them.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putInt("SC_KEY_VERSION_INT", 4080000).commit()
        app.privacyManager.privacyAccepted = true
        app.crashlyticsManager.setEnabled(false)
        return AppRunner().launch()
    }

    /** Swipes to the last tutorial page and closes it, then answers "show again?" with the button. */
    private fun AppRunner.closeTutorial(answer: Int) {
        top!!.findViewById<ViewPager>(R.id.tutorial_pager).currentItem = 4
        settle()
        // Searches depth first for the close button; only a VISIBLE one counts, so a hidden view
        // with the same id is passed over.
        fun close(view: View): Button? = when {
            view.id == R.id.tutorial_close && view.visibility == View.VISIBLE -> view as Button
            view is ViewGroup -> (0 until view.childCount).firstNotNullOfOrNull { close(view.getChildAt(it)) }
            else -> null
        }
        // The !! fails the test if no visible close button exists.
        close(top!!.window.decorView)!!.performClick()
        settle()
        assertTrue(texts().toString(), texts().contains(top!!.getString(R.string.tutorial_dialog_message)))
        // Keeps pressing the chosen button while any DialogActivity is on top, so several dialogs
        // in a row are answered alike.
        while (top is DialogActivity) {
            top!!.findViewById<Button>(answer).performClick()
            settle()
        }
    }

    @Test
    fun notShowingTheTutorialAgainStoresTheChoiceAndOpensTheLoginScreen() {
        val phone = launchIntro()
        assertEquals(IntroActivity::class.java, phone.top?.javaClass)
        phone.closeTutorial(R.id.dialog_fragment_parent_negative)

        assertEquals(OfflineActivity::class.java, phone.top?.javaClass)
        assertFalse(app.introductionManager.shouldDisplayTutorial())
        phone.leave()
        // After leaving by Back, a fresh launch reads the stored choice and goes straight to the
        // login screen.
        assertEquals(OfflineActivity::class.java, AppRunner().launch().top?.javaClass)
    }

    @Test
    fun showingTheTutorialAgainKeepsItForTheNextStart() {
        val phone = launchIntro()
        phone.closeTutorial(R.id.dialog_fragment_parent_positive)

        assertEquals(OfflineActivity::class.java, phone.top?.javaClass)
        assertTrue(app.introductionManager.shouldDisplayTutorial())
        phone.leave()
        assertEquals(IntroActivity::class.java, AppRunner().launch().top?.javaClass)
    }
}
