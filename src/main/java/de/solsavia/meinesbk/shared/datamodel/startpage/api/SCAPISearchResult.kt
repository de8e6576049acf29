package de.solsavia.meinesbk.shared.datamodel.startpage.api

import kotlinx.serialization.Serializable

/**
 * Returned search entry from the backend.
 */
@Serializable
data class SCAPISearchResult (
    val id: Int,
    val titleDe: String,
    val titleEn: String,
    val urlDe: String,
    val urlEn: String,
    val descriptionDe: String,
    val descriptionEn: String,
    val keywordsDe: String,
    val keywordsEn: String,
    val categoryDe: String,
    val categoryEn: String,
    val priority: Int,
    private val dateCreated: String,
    private val dateUpdated: String,
)
