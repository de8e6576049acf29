/*
 * Checks the notification topic switches in the settings screen against the push settings stored
 * in the mock backend. The topics helper scrolls the settings list to its last item, where the
 * notification section sits, and reads each switch's label and checked state from the nested list.
 * The test compares the first map, toggles one topic and reads the change back from the backend
 * data and again after reopening settings. Finally it stops the backend to get the save error.
 */
package de.solsavia.meinesbk.ui.setting

import android.widget.CompoundButton
import androidx.recyclerview.widget.RecyclerView
import de.solsavia.meinesbk.AppRunner
import de.solsavia.meinesbk.R
import de.solsavia.meinesbk.ui.online.find
import de.solsavia.meinesbk.ui.online.tab
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class PushTopicsSettingTest {

    /** The topic switches of the settings' notification section, by label. */
    private fun AppRunner.topics(): Map<String, Boolean> {
        val settings = top!!.findViewById<RecyclerView>(R.id.settings_recycler_view)
        // Scrolling to the last adapter position gets the nested topic list laid out, since its
        // rows exist as child views only once they are bound.
        settings.scrollToPosition(settings.adapter!!.itemCount - 1)
        settle()
        val list = find { it.id == R.id.settings_push_rv } as RecyclerView
        // childCount counts attached rows only, so a topic outside the nested list's laid-out area
        // would be missing from the map.
        return (0 until list.childCount).map { list.getChildAt(it).findViewById<CompoundButton>(R.id.item_push_switch) }.associate { it.text.toString() to it.isChecked }
    }

    @Test
    fun theTopicsComeFromTheBackendAChangeIsSentAndShownOnReopening() {
        val backend = AppRunner.backend()
        val app = AppRunner.atLogin().login("B987654321", "Geheim#2024").click("Einstellungen")
        assertEquals(mapOf("Neue Post im Postfach" to true, "Vorsorge und Angebote" to false, "Rund um Ihre Versicherung" to true,
            "Stand Ihrer Anträge" to true, "Neuigkeiten und Services" to false), app.topics())

        app.click("Vorsorge und Angebote")
        // The tapped switch is saved under the key vorsorgeAngebote in that user's backend
        // settings.
        assertEquals(true, backend.data().user("B987654321").pushSettings["vorsorgeAngebote"])

        // Reopening settings through the home tab checks that the stored state is shown again.
        app.tab(R.id.online_navigation_home).click("Einstellungen")
        assertEquals(true, app.topics()["Vorsorge und Angebote"])

        // With the backend stopped, the next toggle can't be saved and the screen shows the
        // failure text.
        backend.stop()
        app.click("Neuigkeiten und Services")
        assertTrue(app.texts().toString(), app.texts().contains("Die Einstellungen konnten nicht gespeichert werden."))
    }
}
