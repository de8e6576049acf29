/*
 * Loads the form stylesheet from the app's bundled assets and returns its whole text.
 */
package de.solsavia.meinesbk.forms.android

import android.content.Context

import de.solsavia.meinesbk.shared.logic.forms.helper.SCCSSProvider

class AndroidCssProvider(private val context: Context) : SCCSSProvider {
    override fun provideCSS(): String = context.assets.open("form/style.css").bufferedReader().use { it.readText() }
}
