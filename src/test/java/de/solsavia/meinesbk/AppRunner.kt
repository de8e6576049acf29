package de.solsavia.meinesbk

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Looper
import android.preference.PreferenceManager
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import app.activation.ClassEntryFactory
import backend.BackendServer
import de.solsavia.meinesbk.logic.authentication.LoginBlockHandler
import de.solsavia.meinesbk.logic.authentication.LoginManager
import de.solsavia.meinesbk.ui.dialog.DialogActivity
import de.solsavia.meinesbk.ui.splash.SplashActivity
import org.robolectric.Robolectric
import org.robolectric.util.ReflectionHelpers
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowActivity
import org.robolectric.shadows.ShadowLog
import java.io.File
import java.io.FileOutputStream
import java.net.BindException
import java.time.Duration

/**
 * Plays the phone's part for the app under Robolectric: starts the activities that the app starts,
 * hands results back to the activity that asked for them, and lets the main looper run while the
 * backend stand-in answers on this machine.
 */
class AppRunner {

    private class Running(val controller: ActivityController<out Activity>, val parent: Running?, val requestCode: Int)

    private val running = mutableListOf<Running>()

    /** Intents for other apps (browser, dialer, settings), which the phone hands on while the app stays. */
    val outside = mutableListOf<Intent>()

    /** Intents for a result that no activity of the app takes (file chooser, camera): the phone's other apps answer them. */
    val unanswered = mutableListOf<Pair<Activity, ShadowActivity.IntentForResult>>()

    /** Answers the last such intent as the other app would, and settles. */
    fun answer(resultCode: Int, data: Intent?): AppRunner {
        val (activity, request) = unanswered.removeAt(unanswered.size - 1)
        shadowOf(activity).callOnActivityResult(request.requestCode, resultCode, data)
        return settle()
    }

    val top: Activity?
        get() = running.lastOrNull { !it.controller.get().isFinishing }?.controller?.get()

    /** Starts the launcher activity, or SplashActivity with the given intent (push tap, universal link). */
    fun launch(intent: Intent = Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)): AppRunner {
        if (System.getProperty("app.log") != null) ShadowLog.stream = System.out
        intent.setClass(RuntimeEnvironment.getApplication(), SplashActivity::class.java)
        start(intent, null, -1)
        return settle()
    }

    /** Runs the main looper and follows started and finished activities until nothing changes for a while. */
    fun settle(quietMillis: Long = 2500, timeoutMillis: Long = 30000): AppRunner {
        val end = System.currentTimeMillis() + timeoutMillis
        var quietSince = System.currentTimeMillis()
        var requests = server?.requests()?.size
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20))
            val now = server?.requests()?.size
            if (step() || now != requests) {
                requests = now
                quietSince = System.currentTimeMillis()
            } else if (System.currentTimeMillis() - quietSince > quietMillis) {
                break
            }
            Thread.sleep(20)
        }
        return this
    }

    /** Presses back on the top activity. */
    fun back(): AppRunner {
        top?.onBackPressed()
        return settle()
    }

    /** Sends the app to the background (home button) for the given time on the looper clock, then brings it back. */
    fun background(duration: Duration): AppRunner {
        val controller = running.last { !it.controller.get().isFinishing }.controller
        controller.pause().stop()
        shadowOf(Looper.getMainLooper()).idleFor(duration)
        controller.restart().resume()
        return settle()
    }

    /** The user leaves the app (home button): the top activity pauses and stops. */
    fun toBackground(): AppRunner {
        running.lastOrNull { !it.controller.get().isFinishing }?.controller?.pause()?.stop()
        return settle()
    }

    /** The user returns to the app: the top activity restarts and resumes. */
    fun toForeground(): AppRunner {
        running.lastOrNull { !it.controller.get().isFinishing }?.controller?.restart()?.resume()
        return settle()
    }

    private fun step(): Boolean {
        var changed = false
        val app = shadowOf(RuntimeEnvironment.getApplication())
        while (true) {
            val intent = app.nextStartedActivity ?: break
            val caller = running.lastOrNull { !it.controller.get().isFinishing }
            val forResult = caller?.let { shadowOf(it.controller.get()).nextStartedActivityForResult }
            if (intent.component != null) {
                if (intent.flags and Intent.FLAG_ACTIVITY_CLEAR_TASK != 0) running.forEach { it.controller.get().finish() }
                start(intent, caller, forResult?.requestCode ?: -1)
                changed = true
            } else {
                outside.add(intent)
                if (forResult != null && forResult.requestCode >= 0) unanswered.add(caller!!.controller.get() to forResult)
            }
        }
        for (r in running.toList()) {
            val activity = r.controller.get()
            if (activity.isFinishing && !activity.isDestroyed) {
                val shadow = shadowOf(activity)
                r.controller.pause().stop().destroy()
                running.remove(r)
                r.parent?.takeIf { r.requestCode >= 0 && running.contains(it) }?.let {
                    shadowOf(it.controller.get()).callOnActivityResult(r.requestCode, shadow.resultCode, shadow.resultIntent)
                }
                // as on a phone, only an activity that was paused comes back to the front
                running.lastOrNull()?.controller?.takeIf { !it.get().isFinishing && !ReflectionHelpers.getField<Boolean>(it.get(), "mResumed") }?.resume()
                changed = true
            }
        }
        return changed
    }

    private fun start(intent: Intent, parent: Running?, requestCode: Int) {
        val cls = Class.forName(intent.component!!.className).asSubclass(Activity::class.java)
        running.lastOrNull()?.controller?.takeIf { !it.get().isFinishing }?.pause()
        val controller = Robolectric.buildActivity(cls, intent)
        running.add(Running(controller, parent, requestCode))
        controller.setup()
    }

    /** Types number and password into the login screen's fields. */
    fun type(number: String, password: String): AppRunner {
        for ((id, text) in listOf(R.id.login_edit_insurance to number, R.id.login_edit_password to password)) {
            val field = top!!.findViewById<EditText>(id)
            field.requestFocus()
            field.setText(text)
        }
        return settle(quietMillis = 300)
    }

    /** Types number and password and taps the login button. */
    fun login(number: String, password: String): AppRunner {
        type(number, password).top!!.findViewById<View>(R.id.login_button_login).performClick()
        return settle(quietMillis = 5000)
    }

    /** Taps the visible view that shows the text (or its clickable parent). */
    fun click(text: String): AppRunner {
        fun find(view: View): View? = when {
            view is TextView && view.text.toString() == text -> view
            view is ViewGroup -> (0 until view.childCount).firstNotNullOfOrNull { find(view.getChildAt(it)) }
            else -> null
        }
        var view = find(top!!.window.decorView) ?: throw AssertionError("no \"$text\" in ${texts()}")
        while (!view.isClickable) view = view.parent as View
        view.performClick()
        return settle()
    }

    /** Closes the dialogs on top, one after the other, and lets the blocked login time pass. */
    fun closeDialogs(): AppRunner {
        repeat(4) {
            val dialog = top as? DialogActivity ?: return@repeat
            listOf(R.id.dialog_fragment_parent_positive, R.id.dialog_fragment_parent_cancel).map { dialog.findViewById<View>(it) }.first { it.isShown }.performClick()
            settle(quietMillis = 300)
        }
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(11))
        return settle(quietMillis = 300)
    }

    /** The texts a person sees on the top activity. */
    fun texts(): List<String> {
        val result = mutableListOf<String>()
        fun walk(view: View) {
            if (!view.isShown) return
            if (view is TextView && view.text.isNotBlank()) result.add(view.text.toString())
            if (view is ViewGroup) for (i in 0 until view.childCount) walk(view.getChildAt(i))
        }
        top?.window?.decorView?.let { walk(it) }
        return result
    }

    fun describe(): String = "Screen: ${top?.javaClass?.name}\n" + texts().joinToString("\n") { "  $it" }

    /** Draws the top activity's window into a PNG. */
    fun screenshot(file: File) {
        val view = top?.window?.decorView ?: return
        val bitmap = Bitmap.createBitmap(view.width.coerceAtLeast(1), view.height.coerceAtLeast(1), Bitmap.Config.ARGB_8888)
        view.draw(Canvas(bitmap))
        file.parentFile?.mkdirs()
        FileOutputStream(file).use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
    }

    companion object {
        const val PORT = 8443
        private const val RUNNING_SERVER = "backend.running"
        private var server: BackendServer? = null

        /**
         * The backend stand-in on the port that the host name resources name, with fresh data. A test starts with it
         * as a phone starts a new process: the login block that an earlier test's logout left in the LoginManager
         * object is lifted, and the local broadcast receivers that an earlier test's activities left registered are
         * dropped with the LocalBroadcastManager that holds them.
         */
        fun backend(): BackendServer {
            val handler = LoginManager::class.java.getDeclaredField("loginBlockHandler").apply { isAccessible = true }.get(null)
            LoginBlockHandler::class.java.getDeclaredField("blocked").apply { isAccessible = true }.setBoolean(handler, false)
            LocalBroadcastManager::class.java.getDeclaredField("mInstance").apply { isAccessible = true }.set(null, null)
            server?.stop()
            // one left running by a test of another sandbox, which has its own copy of this class
            System.getProperties()[RUNNING_SERVER]?.takeIf { it !== server }?.let { it.javaClass.getMethod("stop").invoke(it) }
            server = try {
                BackendServer.start(PORT)
            } catch (e: BindException) {
                Thread.sleep(500)
                BackendServer.start(PORT)
            }
            System.getProperties()[RUNNING_SERVER] = server
            return server!!
        }

        /** A returning user's start: consent given and tutorial dismissed as the app stores them, ends on the login screen. */
        fun atLogin(): AppRunner {
            val app = RuntimeEnvironment.getApplication()
            shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE, Manifest.permission.WRITE_EXTERNAL_STORAGE)
            PreferenceManager.getDefaultSharedPreferences(app).edit()
                .putInt("SC_KEY_VERSION_INT", 4080000)
                .putBoolean("SC_KEY_PRIVACY_ACCEPTED", true)
                .putBoolean("SC_KEY_CRASHLYTICS_SET", true)
                .putBoolean("SC_KEY_DISPLAY_TUTORIAL", false)
                .commit()
            // The native AST core is present on a phone; here its Java stand-in plays it.
            ClassEntryFactory.loaded = true
            return AppRunner().launch()
        }
    }
}
