/*
 * Extension helpers that let a FragmentActivity drive its Navigation controller, subscribe to
 * local broadcasts and reach the application object. Both navigation helpers run their work
 * through runOnUiThread, so they can be called from any thread. The two register functions return
 * the receiver they registered, so the caller can keep it and unregister it from
 * LocalBroadcastManager later.
 */
package de.solsavia.meinesbk.extension.view

import android.content.IntentFilter
import android.os.Bundle

import androidx.fragment.app.FragmentActivity
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import androidx.navigation.NavOptions
import androidx.navigation.findNavController

import de.solsavia.meinesbk.MeineSBKApplication
import de.solsavia.meinesbk.logic.authentication.keepalive.KeepAliveBroadcastReceiver
import de.solsavia.meinesbk.logic.maintenance.MaintenanceBroadcastReceiver
import de.solsavia.meinesbk.shared.datamodel.maintenance.SCMaintenanceFeature
import de.solsavia.meinesbk.shared.network.authentication.SCKeepAliveCallback

fun FragmentActivity.navigateUpToFragment(viewId: Int, destinationId: Int) {
    runOnUiThread {
        val controller = findNavController(viewId)
        // Runs on the UI thread and calls popBackStack() repeatedly until destinationId is the
        // current destination or nothing more can be popped.
        while (controller.currentDestination?.id != destinationId) {
            if (!controller.popBackStack()) break
        }
    }
}

/**
 * Navigates only when the current destination differs from destinationId, so repeated calls for
 * the screen already shown do not stack duplicate entries; with no current destination it always
 * navigates.
 */
fun FragmentActivity.navigationToFragment(viewId: Int, destinationId: Int, args: Bundle?, options: NavOptions?) {
    runOnUiThread {
        val controller = findNavController(viewId)
        if (controller.currentDestination == null || destinationId != controller.currentDestination?.id) {
            controller.navigate(destinationId, args, options)
        }
    }
}

/**
 * Only broadcasts sent through LocalBroadcastManager with the KEEP_ALIVE_ACTION action reach this
 * receiver, not system-wide broadcasts.
 */
fun FragmentActivity.registerKeepAliveBroadcastReceiver(callback: SCKeepAliveCallback): KeepAliveBroadcastReceiver {
    val keepAliveBroadcastReceiver = KeepAliveBroadcastReceiver(callback)
    val intentFilter = IntentFilter("de.solsavia.meinesbk.KEEP_ALIVE_ACTION")
    LocalBroadcastManager.getInstance(this).registerReceiver(keepAliveBroadcastReceiver, intentFilter)
    return keepAliveBroadcastReceiver;
}

fun FragmentActivity.registerMaintenanceBroadcastReceiver(vararg features: SCMaintenanceFeature): MaintenanceBroadcastReceiver {
    // The spread copies the vararg features into a new array for the receiver.
    val maintenanceBroadcastReceiver = MaintenanceBroadcastReceiver(this, arrayOf(*features))
    val intentFilter = IntentFilter("de.solsavia.meinesbk.MAINTENANCE_ACTION")
    LocalBroadcastManager.getInstance(this).registerReceiver(maintenanceBroadcastReceiver, intentFilter)
    return maintenanceBroadcastReceiver;
}

/**
 * Returns null when the application context is not a MeineSBKApplication.
 */
fun FragmentActivity.sbkApplication(): MeineSBKApplication? {
    return applicationContext as? MeineSBKApplication
}
