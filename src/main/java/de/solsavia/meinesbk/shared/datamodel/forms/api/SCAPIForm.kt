/*
 * Holds one API form as plain immutable data: identifiers, its pages, a 2FA flag and optional
 * survey link and metadata.
 */
package de.solsavia.meinesbk.shared.datamodel.forms.api

class SCAPIForm(
    val label: String,
    val identifier: String,
    val name: String,
    val pages: List<SCAPIFormPage> = emptyList(),
    val is2FA: Boolean,
    val surveyLink: String? = null,
    val metaData: List<SCAPIFormMetaData> = emptyList()
)
