/*
 * Serializable hint for an input element: a title, message and image URL, all required.
 */
package de.solsavia.meinesbk.shared.datamodel.forms.api

import kotlinx.serialization.Serializable

@Serializable
class SCAPIFormInputElementHint(
    val title: String,
    val message: String,
    val imageUrl: String
)
