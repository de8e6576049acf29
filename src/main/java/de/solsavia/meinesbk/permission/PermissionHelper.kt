/*
 * Wraps Android runtime-permission checks, permission requests from an activity or fragment,
 * rationale checks and a jump to the app's system settings page.
 */
package de.solsavia.meinesbk.permission

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.provider.Settings

import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment

import de.solsavia.meinesbk.shared.logic.common.SCLog

object PermissionHelper {

    private fun hasPermission(context: Context, permission: String): Boolean {
        return ContextCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_GRANTED
    }

    /**
     * Use this method when check whether the caller has the required permission.
     */
    fun hasPermissions(context: Context, vararg permissions: String): Boolean {
        // Stops at the first permission that is not granted. With no permissions passed, the loop
        // is skipped and the method returns true.
        for (permission in permissions) {
            if (!hasPermission(context, permission)) {
                return false
            }
        }
        return true
    }

    /**
     * The result arrives later in the activity's onRequestPermissionsResult with this request
     * code.
     */
    fun requestPermissions(activity: Activity, permission: Array<String>, requestCode: Int)  {
        ActivityCompat.requestPermissions(activity, permission, requestCode)
    }

    fun openAppSettings(context: Context) {
        val settingIntent = Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS)
        // The "package" scheme with this app's package name opens this app's details screen rather
        // than a general settings page.
        settingIntent.data = Uri.fromParts("package", context.packageName, null)

        try {
            context.startActivity(settingIntent)
        } catch (e: Exception) {
            SCLog.e("PermissionHandler", "onPermissionHintDialogResult: can not start settingIntent", e)
        }
    }

    /**
     * Returns true as soon as any one permission needs a rationale. An empty array gives false.
     */
    fun shouldShowRationale(activity: Activity, permissions: Array<String>): Boolean {
        for (permission in permissions) {
            if (ActivityCompat.shouldShowRequestPermissionRationale(activity, permission)) return true
        }
        return false
    }

    fun requestPermissionsFromFragment(fragment: Fragment, permissions: Array<String>, requestCode: Int) {
        // Unlike requestPermissions above, the result is delivered to the fragment's own
        // onRequestPermissionsResult.
        fragment.requestPermissions(permissions, requestCode)
    }
}
