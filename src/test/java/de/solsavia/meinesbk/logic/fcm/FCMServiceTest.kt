package de.solsavia.meinesbk.logic.fcm

import android.Manifest
import android.app.Notification
import android.app.NotificationManager
import android.preference.PreferenceManager
import com.google.firebase.messaging.RemoteMessage
import de.solsavia.meinesbk.AppRunner
import de.solsavia.meinesbk.MeineSBKApplication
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

    private val app get() = RuntimeEnvironment.getApplication() as MeineSBKApplication

    /** The app running at its login screen (consent given, tutorial dismissed). */
    private fun startAtLogin(): AppRunner {
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE, Manifest.permission.WRITE_EXTERNAL_STORAGE)
        PreferenceManager.getDefaultSharedPreferences(app).edit()
            .putInt("SC_KEY_VERSION_INT", 4080000)
            .putBoolean("SC_KEY_PRIVACY_ACCEPTED", true)
            .putBoolean("SC_KEY_CRASHLYTICS_SET", true)
            .putBoolean("SC_KEY_DISPLAY_TUTORIAL", false)
            .commit()
        return AppRunner().launch()
    }

    private fun deliver(vararg data: Pair<String, String>): FCMService {
        val service = Robolectric.buildService(FCMService::class.java).create().get()
        service.onMessageReceived(RemoteMessage.Builder("sender@fcm.googleapis.com").setData(mapOf(*data)).build())
        return service
    }

    private fun notifications() = shadowOf(app.getSystemService(NotificationManager::class.java)).allNotifications

    @Test
    fun mailboxPushIsShownOnTheAppChannelAndItsTapHandsTheMailboxToTheApp() {
        AppRunner.backend()
        val runner = startAtLogin()

        deliver("link" to "1")
        runner.settle(quietMillis = 500)

        val notification = notifications().single()
        assertEquals("de.solsavia.meinesbk.MeineSBKNotificationChannel", notification.channelId)
        assertEquals("Neue Post", notification.extras.getCharSequence(Notification.EXTRA_TITLE).toString())

        notification.contentIntent.send()
        val started = shadowOf(app).peekNextStartedActivity()
        assertEquals("de.solsavia.meinesbk.ui.fcm.FCMTransparentActivity", started.component?.className)
        runner.settle()
        val pending = app.linkManager.pendingNavigationLocation
        assertTrue(pending.toString(), pending?.urlAbsoluteString?.endsWith("/meine-sbk/postfach/") == true)
    }

    @Test
    fun unknownPushGivesTheGenericNoticeAndTokensAreOnlySentWhenLoggedIn() {
        val backend = AppRunner.backend()
        val runner = startAtLogin()

        val service = deliver("transaction" to "1")
        service.onNewToken("token-while-logged-out")
        runner.settle(quietMillis = 500)

        val notification = notifications().single()
        assertEquals("Bitte bestätigen Sie einen Vorgang.", notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString())
        assertFalse(backend.requests().joinToString(), backend.requests().any { it.contains("/push/token") })
    }
}
