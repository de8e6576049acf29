/*
 * Holds one form's identity, titles, optional survey link, input pages, optional summary page and
 * metadata; pages and metadata default to empty.
 */
package de.solsavia.meinesbk.shared.datamodel.forms.view

import de.solsavia.meinesbk.shared.datamodel.forms.api.SCAPIFormMetaData

class SCForm(
    val identifier: String,
    val title: String,
    val name: String,
    private val is2FA: Boolean,
    val surveyLink: String?,
    val inputPages: List<SCFormInputPage> = arrayListOf(),
    val summaryPage: SCFormSummaryPage? = null,
    val metadata: List<SCAPIFormMetaData> = emptyList(),
) {

    /**
     * Gives read access to the private flag.
     */
    fun is2FA(): Boolean {
        return is2FA
    }
}
