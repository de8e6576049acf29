/*
 * Hands push data maps straight to FCMService.onMessageReceived and inspects what Robolectric's
 * NotificationManager shadow recorded: channel, title and text, the activity that tapping the
 * content intent starts, and where the app navigates afterwards, logged out or logged in. It also
 * checks that a push whose image fails to load is still shown, and that a token received while
 * logged out sends no push-token request.
 */
package de.solsavia.meinesbk.logic.fcm

import android.app.Notification
import android.app.NotificationManager
import com.google.firebase.messaging.RemoteMessage
import de.solsavia.meinesbk.AppRunner
import de.solsavia.meinesbk.MeineSBKApplication
import de.solsavia.meinesbk.R
import de.solsavia.meinesbk.ui.online.OnlineActivity
import de.solsavia.meinesbk.ui.online.bottomNavigation
import de.solsavia.meinesbk.ui.online.web
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class FCMServiceTest {

    /**
     * A getter, so every use reads the current Robolectric application.
     */
    private val app get() = RuntimeEnvironment.getApplication() as MeineSBKApplication

    /**
     * Builds and creates a fresh service on each call, and returns it so a test can call
     * onNewToken on the same instance.
     */
    private fun deliver(vararg data: Pair<String, String>): FCMService {
        val service = Robolectric.buildService(FCMService::class.java).create().get()
        // The vararg pairs become the message's data map, e.g. "link" to "1" gives mapOf("link" to
        // "1").
        service.onMessageReceived(RemoteMessage.Builder("sender@fcm.googleapis.com").setData(mapOf(*data)).build())
        return service
    }

    private fun notifications() = shadowOf(app.getSystemService(NotificationManager::class.java)).allNotifications

    @Test
    fun mailboxPushIsShownOnTheAppChannelAndItsTapHandsTheMailboxToTheApp() {
        AppRunner.backend()
        val runner = AppRunner.atLogin()

        deliver("link" to "1")
        // Short quiet period so the notification is posted before the shadow's list is read.
        runner.settle(quietMillis = 500)

        // single() fails if no notification or more than one was posted.
        val notification = notifications().single()
        assertEquals("de.solsavia.meinesbk.MeineSBKNotificationChannel", notification.channelId)
        assertEquals("Neue Post", notification.extras.getCharSequence(Notification.EXTRA_TITLE).toString())

        // Sending the content intent starts an activity, which peekNextStartedActivity reads
        // without consuming it.
        notification.contentIntent.send()
        val started = shadowOf(app).peekNextStartedActivity()
        assertEquals("de.solsavia.meinesbk.ui.fcm.FCMTransparentActivity", started.component?.className)
        runner.settle()
        // While logged out, the mailbox location is held as a pending navigation in linkManager
        // instead of being opened.
        val pending = app.linkManager.pendingNavigationLocation
        assertTrue(pending.toString(), pending?.urlAbsoluteString?.endsWith("/portal/postfach/") == true)
    }

    @Test
    fun pushWhoseImageCannotBeLoadedIsShownWithoutIt() {
        AppRunner.backend()
        val runner = AppRunner.atLogin()

        deliver("link" to "1", "image" to "https://localhost:8443/bilder/fehlt.png")
        // The longer wait lets the failed image fetch finish before the notification is checked.
        runner.settle(quietMillis = 2000)

        assertEquals("Neue Post", notifications().single().extras.getCharSequence(Notification.EXTRA_TITLE).toString())
    }

    @Test
    fun mailboxPushTappedWhileLoggedInOpensTheMailboxTab() {
        AppRunner.backend()
        val runner = AppRunner.atLogin().login("B987654321", "Geheim#2024")

        deliver("link" to "1")
        runner.settle(quietMillis = 500)
        notifications().single().contentIntent.send()
        runner.settle()

        // Logged in, the tap ends on the online screen with the mailbox tab selected and its page
        // loaded.
        assertEquals(OnlineActivity::class.java, runner.top?.javaClass)
        assertEquals(R.id.online_navigation_mailbox, runner.bottomNavigation.selectedItemId)
        assertEquals("https://localhost:8443/portal/postfach/", shadowOf(runner.web()).lastLoadedUrl)
    }

    @Test
    fun unknownPushGivesTheGenericNoticeAndTokensAreOnlySentWhenLoggedIn() {
        val backend = AppRunner.backend()
        val runner = AppRunner.atLogin()

        val service = deliver("transaction" to "1")
        // The new token arrives while no one is logged in.
        service.onNewToken("token-while-logged-out")
        runner.settle(quietMillis = 500)

        val notification = notifications().single()
        assertEquals("Bitte bestätigen Sie einen Vorgang.", notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString())
        // No request in the whole log contains /push/token.
        assertFalse(backend.requests().joinToString(), backend.requests().any { it.contains("/push/token") })
    }
}
