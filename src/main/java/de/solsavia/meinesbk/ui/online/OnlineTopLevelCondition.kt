/*
 * Wraps a Boolean lambda, such as AlwaysFalseCondition, as the app bar's navigate-up listener.
 */
package de.solsavia.meinesbk.ui.online

import androidx.navigation.ui.AppBarConfiguration

/**
 * [AppBarConfiguration.OnNavigateUpListener] that delegates to [condition].
 */
class OnlineTopLevelCondition internal constructor(private val condition: () -> Boolean) : AppBarConfiguration.OnNavigateUpListener {
    /**
     * Whatever the lambda returns is reported as whether navigate-up was handled.
     */
    override fun onNavigateUp(): Boolean = condition()
}
