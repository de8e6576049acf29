/*
 * Checks the screens reachable from the offline drawer while logged out: service numbers,
 * settings, help and accessibility, about, the office finder, feedback, registration, password
 * reset, and the links in activation and reset mails. launchLoggedOut() must run first in each
 * test. It starts the backend kept in the lateinit field and settles consent, crash reports and
 * the tutorial, so that the app opens at login. The private helpers walk the view tree from the
 * top activity, tap drawer rows by their shown title, read the current navigation fragment and the
 * web view's last address, and post forms to the portal.
 */
package de.solsavia.meinesbk.ui.offline

import android.Manifest
import android.content.Intent
import android.location.Location
import android.location.LocationManager
import android.net.ConnectivityManager
import android.net.Uri
import android.os.Looper
import android.preference.PreferenceManager
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import android.widget.Button
import android.widget.CompoundButton
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.viewpager.widget.ViewPager
import backend.BackendServer
import com.google.android.gms.maps.model.LatLng
import de.solsavia.meinesbk.AppRunner
import de.solsavia.meinesbk.MapEngine
import de.solsavia.meinesbk.MeineSBKApplication
import de.solsavia.meinesbk.R
import de.solsavia.meinesbk.WebEngine
import de.solsavia.meinesbk.ui.dialog.CrashlyticsDialogActivity
import de.solsavia.meinesbk.ui.dialog.ServiceNumberDialogActivity
import de.solsavia.meinesbk.ui.feedback.FeedbackSuccessFragment
import de.solsavia.meinesbk.ui.help.HelpFragment
import de.solsavia.meinesbk.ui.login.LoginFragment
import de.solsavia.meinesbk.ui.office.OfficeFragment
import de.solsavia.meinesbk.ui.online.tapLink
import de.solsavia.meinesbk.ui.passwordforget.PasswordConfirmFragment
import de.solsavia.meinesbk.ui.registration.RegistrationActivationFragment
import de.solsavia.meinesbk.ui.servicenumber.ServiceNumbersFragment
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.net.HttpURLConnection
import java.net.URL
import java.time.Duration
import java.util.Base64

@RunWith(RobolectricTestRunner::class)
class OfflineScreensTest {

    /**
     * This is a getter, so each use reads the application that Robolectric set up for the running
     * test.
     */
    private val app get() = RuntimeEnvironment.getApplication() as MeineSBKApplication
    /**
     * Only launchLoggedOut() assigns this field. requested(), send() and the tests read it
     * afterwards, so using them before the launch throws.
     */
    private lateinit var backend: BackendServer
    /**
     * Base address of the portal served by the test backend. link() resolves relative hrefs
     * against it.
     */
    private val portal = "https://localhost:8443"

    /** Starts the app with consent given and the tutorial declined: it opens the login screen. */
    private fun launchLoggedOut(): AppRunner {
        backend = AppRunner.backend()
        // A returning user: the settings are of this version, so no migration resets them.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putInt("SC_KEY_VERSION_INT", 4080000).commit()
        // Consent accepted, crash reports switched off and the tutorial declined: together these
        // let the launch below land on the offline activity, as its assertion checks.
        app.privacyManager.privacyAccepted = true
        app.crashlyticsManager.setEnabled(false)
        app.introductionManager.setDisplayTutorial(false)
        return AppRunner().launch().also { assertEquals(OfflineActivity::class.java, it.top?.javaClass) }
    }

    /**
     * Searches depth-first in child order and tests a view before its children. It returns the
     * first view the predicate accepts, or null when none does.
     */
    private fun find(view: View, match: (View) -> Boolean): View? = when {
        match(view) -> view
        view is ViewGroup -> (0 until view.childCount).firstNotNullOfOrNull { find(view.getChildAt(it), match) }
        else -> null
    }

    /** Taps the drawer entry with this title. */
    private fun AppRunner.drawer(title: Int) {
        // Rows of the offline drawer list. A row matches when any TextView inside it shows exactly
        // the resolved title string, and first() throws when no row does.
        val list = top!!.findViewById<ViewGroup>(R.id.nav_items_list_offline)
        val label = top!!.getString(title)
        (0 until list.childCount).map { list.getChildAt(it) }
            .first { row -> find(row) { it is TextView && it.text.toString() == label } != null }.performClick()
        // Lets the navigation started by the click finish before the caller inspects the screen.
        settle()
    }

    /**
     * The primary navigation fragment of the offline navigation host, which is the screen
     * currently shown. The !! operators throw if the top activity has no such host or fragment.
     */
    private fun AppRunner.screen(): Fragment =
        (top as FragmentActivity).supportFragmentManager.findFragmentById(R.id.nav_host_fragment_offline)!!
            .childFragmentManager.primaryNavigationFragment!!

    /** Leaves the app by Back, so that the next launch starts it afresh. */
    private fun AppRunner.leave() = repeat(5) { if (top != null) back() }

    /**
     * Matches by substring, so a path counts as requested if any logged request line contains it,
     * whatever the method.
     */
    private fun requested(path: String) = backend.requests().any { it.contains(path) }

    @Test
    fun serviceNumbersDialOnTapAndTheToolbarOpensTheServiceNumberPage() {
        val phone = launchLoggedOut()
        phone.drawer(R.string.title_service_number)
        assertTrue(phone.screen() is ServiceNumbersFragment)

        // The medical questions row starts a dial intent whose data is the phone string resource
        // with a tel: prefix.
        phone.top!!.findViewById<View>(R.id.service_numbers_medical_questions).performClick()
        val dial = shadowOf(app).nextStartedActivity
        assertEquals(Intent.ACTION_DIAL, dial.action)
        assertEquals("tel:" + phone.top!!.getString(R.string.service_number_medical_phone), dial.dataString)

        // The log is cleared first, so the service-numbers request below can only come from the
        // toolbar action.
        backend.data().clearRequestLog()
        shadowOf(phone.top!!).clickMenuItem(R.id.action_service)
        phone.settle()
        assertEquals(ServiceNumberDialogActivity::class.java, phone.top?.javaClass)
        assertTrue(backend.requests().toString(), requested("service-numbers"))
    }

    @Test
    fun crashReportsAreSwitchedInTheSettingsThroughTheConsentDialog() {
        val phone = launchLoggedOut()
        phone.drawer(R.string.title_settings)
        // Switching crash reports on goes through the consent dialog. The loop presses accept for
        // as long as that dialog stays on top.
        phone.top!!.findViewById<CompoundButton>(R.id.setting_switch_app_improvement).performClick()
        phone.settle()
        assertEquals(CrashlyticsDialogActivity::class.java, phone.top?.javaClass)
        while (phone.top is CrashlyticsDialogActivity) {
            phone.top!!.findViewById<Button>(R.id.dialog_crashlytics_accept).performClick()
            phone.settle()
        }
        assertTrue(app.crashlyticsManager.isEnabled())

        // Switching them off again shows no dialog and disables them at once.
        phone.top!!.findViewById<CompoundButton>(R.id.setting_switch_app_improvement).performClick()
        phone.settle()
        assertFalse(app.crashlyticsManager.isEnabled())
    }

    /** The address of the page that the screen's web view shows. */
    private fun AppRunner.page(): String? =
        (find(top!!.window.decorView) { it is WebView && it.isShown } as WebView?)?.let { shadowOf(it).lastLoadedUrl }

    @Test
    fun helpAndAccessibilityShowTheCachedPageOnlineAndTheBundledCopyOffline() {
        val phone = launchLoggedOut()
        phone.drawer(R.string.title_help)
        assertTrue(phone.screen() is HelpFragment)
        // While a network is present, the help screen loads the online help address and hides the
        // hint about offline content.
        assertEquals(app.privacyManager.onlineHelpUrl, phone.page())
        assertFalse(phone.top!!.findViewById<View>(R.id.privacy_content_hint).isShown)

        // With no active network, the accessibility statement loads from its offline address and
        // the hint is shown.
        shadowOf(app.getSystemService(ConnectivityManager::class.java)).setActiveNetworkInfo(null)
        phone.drawer(R.string.title_accessibility_statement)
        assertEquals(app.privacyManager.offlineAccessibilityStatementUrl, phone.page())
        assertTrue(phone.top!!.findViewById<View>(R.id.privacy_content_hint).isShown)
    }

    @Test
    fun theTrackingOptInOnThePrivacyTabIsStored() {
        val phone = launchLoggedOut()
        phone.drawer(R.string.title_about)
        // Page 1 of the about screen's pager is the privacy tab. The checkbox is searched from the
        // whole window among shown views only.
        phone.top!!.findViewById<ViewPager>(R.id.viewpager).currentItem = 1
        phone.settle()
        // The flag is read before the tap, so the assertion holds whichever way it started.
        val tracking = app.trackingManager.isTrackingEnabled
        val optIn = find(phone.top!!.window.decorView) { it.id == R.id.data_privacy_cb_tracking && it.isShown } as CompoundButton
        optIn.performClick()
        phone.settle()
        assertEquals(!tracking, app.trackingManager.isTrackingEnabled)
    }

    @Test
    fun officesAreLoadedCachedLocatedSearchedAndShownWithHoursCallAndRoute() {
        // Registers Köln at the same coordinates as the simulated GPS fix below, which the camera
        // assertion later compares against.
        MapEngine.places["Köln"] = LatLng(50.94, 6.96)
        // The phone stands in Köln, location granted.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION)
        shadowOf(app.getSystemService(LocationManager::class.java)).simulateLocation(Location(LocationManager.GPS_PROVIDER).apply { latitude = 50.94; longitude = 6.96 })
        val phone = launchLoggedOut()
        phone.drawer(R.string.title_office)
        assertTrue(phone.screen() is OfficeFragment)
        // Opening the office screen requests the offices, writes them to a cache file whose name
        // has the given prefix, and puts pins on the map.
        assertTrue(backend.requests().toString(), requested("/offices"))
        assertTrue(app.cacheDir.listFiles()!!.first { it.name.startsWith("sc_cached_offices") }.readText().contains("offices"))
        assertTrue(MapEngine.pins.map { it.title }.toString(), MapEngine.pins.any { it.title!!.contains("Geschäftsstelle München") })

        // Locate me: the map goes to the offices around the phone's position.
        phone.top!!.findViewById<View>(R.id.officeLocationButton).performClick()
        phone.settle()
        assertEquals(LatLng(50.94, 6.96), MapEngine.camera)

        // Search: the place's offices within reach, the first one selected after a moment.
        shadowOf(phone.top!!).clickMenuItem(R.id.action_office_search)
        phone.top!!.findViewById<TextView>(R.id.search_input_office_finder_frag).text = "Köln"
        phone.top!!.findViewById<View>(R.id.searchIcon).performClick()
        // Advancing the main looper three seconds lets the delayed selection of the first result
        // run before the texts are read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3))
        assertTrue(phone.settle().texts().toString(), phone.texts().containsAll(listOf("Geschäftsstelle Köln", "Hohe Straße 50", "50667 Köln")))
        phone.top!!.findViewById<View>(R.id.officeDetailsCall).performClick()
        assertEquals(Intent.ACTION_DIAL, shadowOf(app).nextStartedActivity.action)

        // A tap on another marker shows that office; its route opens the map app.
        MapEngine.tap(MapEngine.pins.first { it.title!!.contains("München") }.title!!)
        // One second of looper time lets the marker tap take effect before the details are read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        assertTrue(phone.settle().texts().toString(), phone.texts().contains("Geschäftsstelle München"))
        phone.top!!.findViewById<View>(R.id.officeDetailsRoute).performClick()
        // The route action starts an activity whose data host is the maps host.
        assertEquals("maps.google.com", shadowOf(app).nextStartedActivity.data?.host)
    }

    /** The address of the link with this text on a portal page. */
    private fun link(page: String, text: String) = URL(URL(portal), Regex("href=\"([^\"]*)\">$text<").find(page)!!.groupValues[1]).toString()

    /** Sends a portal page's form as the web engine does; the portal's answer page. */
    private fun send(url: String, form: String): String {
        // Posts the form body to the given address with basic credentials built from the backend's
        // portal user and password, and returns the response body as the page text.
        val post = URL(url).openConnection() as HttpURLConnection
        post.doOutput = true
        post.setRequestProperty("Authorization", "Basic " + Base64.getEncoder().encodeToString("${backend.data().portalUser}:${backend.data().portalPassword}".toByteArray()))
        post.outputStream.use { it.write(form.toByteArray()) }
        // The whole body is read and decoded with the platform default charset.
        return post.inputStream.use { String(it.readBytes()) }
    }

    @Test
    fun feedbackRegistrationAndForgotPasswordOpenTheirPortalPages() {
        val phone = launchLoggedOut()
        // Clearing the log lets the feedback request below be credited to the drawer tap.
        backend.data().clearRequestLog()
        phone.drawer(R.string.title_feedback)
        assertTrue(backend.requests().toString(), requested("/feedback"))
        // The portal answers the sent form with its thank-you page (the engine posts no forms).
        (find(phone.top!!.window.decorView) { it is WebView } as WebView).loadUrl(URL(URL(phone.page()), "/feedback/danke").toString())
        phone.settle()
        assertTrue(phone.screen() is FeedbackSuccessFragment)

        phone.drawer(R.string.title_login)
        phone.top!!.findViewById<View>(R.id.login_register).performClick()
        phone.settle()
        assertTrue(backend.requests().toString(), requested("/registrierung"))

        // the page's link to the portal's start page leads back to the login screen
        phone.tapLink(link(WebEngine.cache[phone.page()]!!, "Kundenportal"))
        // The link is handed to the web view client, and the app answers it by showing its login
        // screen.
        assertTrue(phone.screen() is LoginFragment)
        phone.top!!.findViewById<View>(R.id.login_password_forget).performClick()
        phone.settle()
        assertTrue(backend.requests().toString(), requested("/passwort-vergessen"))
    }

    @Test
    fun theMailLinksOpenActivationAndNewPasswordPagesWhoseLoginLinkLeadsBackToLogin() {
        // The first launch only brings the app into its settled logged-out state. Leaving it lets
        // each intent below start the app afresh.
        launchLoggedOut().leave()
        // URL-encoded form fields shared by the registration request and the password reset
        // request.
        val person = "insuranceNumber=A123456789&email=erika.mustermann%40example.org"
        // The registration reply page carries the activation link, which is then opened in the app
        // as a view intent.
        val activation = link(send("$portal/registrierung/", "$person&birthDate=12.08.1964"), "Zugang aktivieren")
        var phone = AppRunner().launch(Intent(Intent.ACTION_VIEW, Uri.parse(activation)))
        assertTrue(phone.screen() is RegistrationActivationFragment)
        phone.tapLink(link(WebEngine.cache[phone.page()]!!, "Zur Anmeldung"))
        assertTrue(phone.screen() is LoginFragment)

        phone.leave()
        // The reset link carries a code query parameter. The same code is posted back with the new
        // password twice, and the reply's login link must lead to the login screen.
        val reset = link(send("$portal/passwort-vergessen/", person), "Neues Passwort vergeben")
        phone = AppRunner().launch(Intent(Intent.ACTION_VIEW, Uri.parse(reset)))
        assertTrue(phone.screen() is PasswordConfirmFragment)
        phone.tapLink(link(send(reset, "code=${reset.substringAfter("code=")}&password=Neu%232025x&password2=Neu%232025x"), "Zur Anmeldung"))
        assertTrue(phone.screen() is LoginFragment)
    }
}
