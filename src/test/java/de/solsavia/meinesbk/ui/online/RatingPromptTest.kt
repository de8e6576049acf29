/*
 * Walks the rating prompt's rules through the stored preferences. Starts are counted per launch,
 * and the prompt is due once three starts span more than one day. Asking later defers it until the
 * deferral is older than sixty days, and disabling suppresses it.
 */
package de.solsavia.meinesbk.ui.online

import android.preference.PreferenceManager
import de.solsavia.meinesbk.AppRunner
import de.solsavia.meinesbk.MeineSBKApplication
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class RatingPromptTest {

    @Test
    fun ratingIsAskedAfterStartsOnThreeDaysAndLaterWaitsSixtyDays() {
        AppRunner.backend()
        val app = RuntimeEnvironment.getApplication() as MeineSBKApplication
        val prefs = PreferenceManager.getDefaultSharedPreferences(app)
        // One start is recorded on an earlier day, and the current settings version is stored so
        // that no migration resets these keys.
        prefs.edit().putInt("SC_KEY_VERSION_INT", 4080000).putInt("SC_KEY_APP_START_COUNT", 1).putString("SC_KEY_LAST_APP_START", "01.01.2020").commit()
        val rating = app.ratingManager

        AppRunner().launch()
        assertFalse(rating.shouldAskForRating())
        // After the last start is moved to a later day, the two launches that follow bring the
        // count to 3.
        prefs.edit().putString("SC_KEY_LAST_APP_START", "02.01.2020").commit()
        AppRunner().launch()
        AppRunner().launch()
        assertEquals(3, prefs.getInt("SC_KEY_APP_START_COUNT", 0))
        assertTrue(rating.shouldAskForRating())

        rating.setAskLaterForRating()
        assertFalse(rating.shouldAskForRating())
        // Setting the deferral time 61 days back, one day past the sixty-day wait, makes the
        // prompt due again.
        prefs.edit().putLong("SC_KEY_DATE_RATE_LATER", System.currentTimeMillis() - 61L * 24 * 3600 * 1000).commit()
        assertTrue(rating.shouldAskForRating())

        rating.disableAppRating()
        assertFalse(rating.shouldAskForRating())
    }
}
