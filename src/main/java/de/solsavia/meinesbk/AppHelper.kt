/*
 * Stateless helpers that read app-wide facts from an Android Context: a fixed version name, whole
 * days since first install, the backend environment and language code taken from string resources,
 * and whether an active network connection exists.
 */
package de.solsavia.meinesbk

import android.content.Context
import android.content.pm.PackageManager
import android.net.ConnectivityManager
import de.solsavia.meinesbk.shared.datamodel.common.SCEnvironment
import de.solsavia.meinesbk.shared.datamodel.common.SCLanguageCode
import java.util.Date

object AppHelper {
    val versionName: String
        get() = "4.8.0.12"

    /**
     * Returns whole days since first install, with 0 when the package lookup throws
     * NameNotFoundException.
     */
    fun getDaysSinceInstall(context: Context): Long {
        try {
            val packageInfo = context.packageManager.getPackageInfo(context.packageName, 0)
            val firstInstall = Date(packageInfo.firstInstallTime)
            val currentDate = Date(System.currentTimeMillis())

            // Integer division at each step drops remainders, so 47 hours 59 minutes gives 2879
            // minutes, then 47 hours, then 1 day.
            val diffInSeconds = (currentDate.time - firstInstall.time) / 1000

            //Hours between date
            val diffInHour = diffInSeconds / 3600

            return diffInHour / 24


        } catch (e: PackageManager.NameNotFoundException) {
            e.printStackTrace()
        }
        return 0
    }

    /**
     * The backend environment named by the string resource backend_environment.
     */
    fun getEnvironment(context: Context): SCEnvironment =
        SCEnvironment.valueOf(context.getString(R.string.backend_environment))

    /**
     * A null context, or any localization value other than de or en, falls back to DE.
     */
    fun getLanguageCode(context: Context?) = when (context?.getString(R.string.localization) ?: "") {
        "de" -> SCLanguageCode.DE
        "en" -> SCLanguageCode.EN
        else -> SCLanguageCode.DE
    }

    fun isNetworkAvailable(context: Context?): Boolean {
        val cm = context?.getSystemService(Context.CONNECTIVITY_SERVICE) as? ConnectivityManager
        val activeNetworkInfo = cm?.activeNetworkInfo
        // A null context, a missing ConnectivityManager or no active network all give false.
        val isConnected: Boolean = activeNetworkInfo != null && activeNetworkInfo.isConnected
        return isConnected
    }
}
