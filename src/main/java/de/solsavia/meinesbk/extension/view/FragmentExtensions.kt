/*
 * Small Fragment helpers for login state, back navigation, main-thread posting and access to the
 * application object.
 */
package de.solsavia.meinesbk.extension.view

import android.os.Handler
import android.os.Looper

import androidx.fragment.app.Fragment
import androidx.navigation.fragment.findNavController

import de.solsavia.meinesbk.MeineSBKApplication
import de.solsavia.meinesbk.shared.logic.privacy.SCTrackingManager
import de.solsavia.meinesbk.ui.online.OnlineActivity

/**
 * Also false when the fragment is detached, because activity is then null.
 */
fun Fragment.isLoggedIn(): Boolean {
    return activity is OnlineActivity
}

fun Fragment.navigateUpTo(destinationId: Int) {
    // Does nothing if the fragment has no view; otherwise pops until destinationId is reached or
    // the back stack runs out.
    view?.post {
        while (findNavController().currentDestination?.id != destinationId) {
            if (!findNavController().popBackStack()) break
        }
    }
}

fun Fragment.runOnUIThread(task: () -> Unit) {
    // Always posts, even when already on the main thread, so the task runs after the current
    // message finishes.
    Handler(Looper.getMainLooper()).post {
        task()
    }
}

fun Fragment.sbkApplication(): MeineSBKApplication? {
    return activity?.applicationContext as? MeineSBKApplication
}

fun Fragment.trackingManager(): SCTrackingManager? {
    return sbkApplication()?.trackingManager
}
