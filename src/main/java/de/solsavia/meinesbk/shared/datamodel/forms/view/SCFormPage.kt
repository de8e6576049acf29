/*
 * Base for input and summary pages: form title, page title, identifier.
 */
package de.solsavia.meinesbk.shared.datamodel.forms.view

open class SCFormPage(val formTitle: String, val pageTitle: String, val identifier: String, )
