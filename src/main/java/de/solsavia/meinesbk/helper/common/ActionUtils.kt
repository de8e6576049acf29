/*
 * Stateless helpers that hand phone numbers, URLs and map coordinates to other apps through
 * implicit intents, show or hide the soft keyboard, and check Google Play services. The intent
 * launches catch ActivityNotFoundException and only log it, so callers get no signal when no app
 * can handle the intent. checkPlayServices returns false when services are unavailable and starts
 * a repair path; a cancelled repair dialog sends the activity back.
 */
package de.solsavia.meinesbk.helper.common

import android.app.Activity
import android.content.ActivityNotFoundException
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.net.Uri
import android.view.inputmethod.InputMethodManager

import androidx.fragment.app.FragmentActivity

import com.google.android.gms.common.ConnectionResult
import com.google.android.gms.common.GoogleApiAvailability

import de.solsavia.meinesbk.shared.logic.common.SCLog

import java.lang.ref.WeakReference

class ActionUtils {

    companion object {

        /**
         * Opens a phone app with a ready to call number
         */
        fun dialPhone(context: FragmentActivity, phone: String) {
            try {
                val intent = Intent(Intent.ACTION_DIAL)
                intent.data = Uri.parse("tel:$phone")
                context.startActivity(intent)
            } catch (e: ActivityNotFoundException) {
                SCLog.e("ActionUtils", "Call failed.", e)
            }
        }

        /**
         * Acts only when the context is an Activity with a focused view, because the window token
         * comes from that view; for a null context, a non-Activity context or no focus nothing
         * happens.
         */
        fun hideKeyboard(context: Context?) {
            if (context == null)
                return

            val inputManager = context.getSystemService(Context.INPUT_METHOD_SERVICE) as? InputMethodManager
            val view = (context as? Activity)?.currentFocus
            if (view != null) {
                inputManager?.hideSoftInputFromWindow(view.windowToken, 0)
            }
        }

        /**
         * The activity is read from the weak reference again at each use, so it is never held
         * strongly by this helper or by the dialog's listener.
         */
        fun checkPlayServices(activityRef: WeakReference<Activity>): Boolean {
            val apiAvailability = GoogleApiAvailability.getInstance()
            val resultCode = apiAvailability.isGooglePlayServicesAvailable(activityRef.get())
            if (resultCode != ConnectionResult.SUCCESS) {
                // Resolvable errors show the library's error dialog with 2404 as request code and
                // BackOnCancelListener as cancel listener.
                if (apiAvailability.isUserResolvableError(resultCode)) {
                    apiAvailability.getErrorDialog(
                        activityRef.get(),
                        resultCode,
                        2404,
                        BackOnCancelListener(activityRef)
                    ).show()
                } else {
                    // Errors the user cannot resolve go to the library's own flow; both branches
                    // return false, so true means only that the result was SUCCESS.
                    apiAvailability.makeGooglePlayServicesAvailable(activityRef.get())
                }
                return false
            }
            return true
        }

        /**
         * On cancel it dismisses the dialog and presses back on the activity, but only if the weak
         * reference still holds it.
         */
        private class BackOnCancelListener(private val mContext: WeakReference<Activity>) :
            DialogInterface.OnCancelListener {
            override fun onCancel(dialogInterface: DialogInterface?) {
                dialogInterface?.dismiss()
                mContext.get()?.onBackPressed()
            }

        }

        /**
         * Like dialPhone, a missing handler for the URL is only logged.
         */
        fun openUrl(context: FragmentActivity, url: String) {
            val tosURI = Uri.parse(url)

            val intent = Intent(Intent.ACTION_VIEW, tosURI)
            try {
                context.startActivity(intent)
            } catch (e: ActivityNotFoundException) {
                SCLog.e("ActionUtils", "Open url failed.", e)
            }
        }

        /**
         * Puts the coordinates into the daddr parameter in Kotlin's default Double form, so 52.5
         * and 13.4 give daddr=52.5,13.4 with driving mode.
         */
        fun openMap(context: FragmentActivity, latitude: Double, longitude: Double) {
            try {
                context.startActivity(
                    Intent(
                        Intent.ACTION_VIEW,
                        Uri.parse("http://maps.google.com/maps?daddr=$latitude,$longitude&mode=driving")
                    )
                )
            } catch (e: ActivityNotFoundException) {
                SCLog.e("ActionUtils", "Open map failed.", e)
            }
        }

        /**
         * Unlike hideKeyboard this needs no Activity or focused view, only the input method
         * service; it toggles, so the result depends on whether the keyboard is currently shown.
         */
        fun toggleKeyboard(context: Context?) {
            if (context == null)
                return

            val inputManager = context.getSystemService(Context.INPUT_METHOD_SERVICE) as? InputMethodManager
            inputManager?.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0)

        }
    }
}
