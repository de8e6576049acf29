/*
 * Follows the push setup after login. The user defers the second factor with "Später" and lands on
 * the push dialog, taps one topic and sends the choice. The backend then holds the topic map and
 * the start page greets the user. A token delivered to FCMService afterwards is registered for
 * that user.
 */
package de.solsavia.meinesbk.ui.dialog.pushnotification

import de.solsavia.meinesbk.AppRunner
import de.solsavia.meinesbk.logic.fcm.FCMService
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class PushSetupTest {

    @Test
    fun afterLoginTheChosenTopicsAreSentThenTheStartPageShowsAndANewTokenIsRegistered() {
        val backend = AppRunner.backend()
        // the second factor is offered first; the user puts it off
        val app = AppRunner.atLogin().login("A123456789", "Test1234!").click("Später")
        assertEquals(PushNotificationDialogActivity::class.java, app.top?.javaClass)

        app.click("Vorsorge und Angebote").click("Weiter")
        val user = backend.data().user("A123456789")
        // onlinePost is true although it was not tapped, and only the tapped topic joins it.
        assertEquals(mapOf("onlinePost" to true, "laufendeVorgaenge" to false, "vorsorgeAngebote" to true, "versicherungsschutz" to false, "digitalServices" to false), user.pushSettings)
        assertTrue(app.texts().toString(), app.texts().contains("Sehr geehrte Frau Dr. Mustermann"))

        // Robolectric builds and creates the service, and onNewToken is called on it directly;
        // settle lets the resulting request reach the backend.
        Robolectric.buildService(FCMService::class.java).create().get().onNewToken("token-after-login")
        app.settle()
        assertEquals("token-after-login", user.pushToken)
    }
}
