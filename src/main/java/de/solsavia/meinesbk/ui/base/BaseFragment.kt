/*
 * Gives fragments a shared base: once the view exists, onViewCreated finds the hosting
 * AppCompatActivity and recolors its action bar through applyActionBarColor, which subclasses may
 * override. launchIntentOnce wraps startActivityForResult with the isLaunching flag, so repeated
 * calls within half a second start one activity.
 */
package de.solsavia.meinesbk.ui.base

import android.content.Intent
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.os.Handler
import android.view.View
import androidx.appcompat.app.ActionBar
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import de.solsavia.meinesbk.R
import de.solsavia.meinesbk.helper.common.ActionUtils

/**
 * Base fragment that colors the action bar and launches intents at most once at a time.
 */
abstract class BaseFragment : Fragment() {

    /**
     * Paints the support action bar with colorPrimary, resolved against the activity; when the
     * activity has no support action bar, nothing changes.
     */
    protected open fun applyActionBarColor(activity: AppCompatActivity) {
        val supportActionBar : ActionBar? = activity.supportActionBar

        val normalActionbarColor = ContextCompat.getColor(activity,
            R.color.colorPrimary
        )
        supportActionBar?.let { actionBar ->
            actionBar.setBackgroundDrawable(
                ColorDrawable(normalActionbarColor)
            )
        }
    }

    /**
     * True from a launch until the posted reset runs 500 ms later; any call in that window is
     * dropped without notice.
     */
    private var isLaunching = false

    /**
     * The keyboard is hidden on every call, even when the launch is dropped. Example: calls at 0
     * ms and 300 ms start one activity, and a call at 600 ms starts another.
     */
    protected fun launchIntentOnce(intent : Intent, requestCode : Int) {
        ActionUtils.hideKeyboard(context)

        if (!isLaunching) {
            isLaunching = true
            startActivityForResult(intent, requestCode)

            // allow launching again after a short delay
            Handler().postDelayed({
                // Runs on the looper of the thread that called launchIntentOnce, and resets the
                // flag whether or not the fragment is still attached.
                isLaunching = false
            }, 500)
        }
    }


    /**
     * Colors the action bar on each view creation; hosts that are not an AppCompatActivity are
     * left as they are.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        (activity as? AppCompatActivity)?.let { appCompatActivity ->
            applyActionBarColor(appCompatActivity)
        }

    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
