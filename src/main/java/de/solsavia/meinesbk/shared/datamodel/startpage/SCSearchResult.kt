/*
 * Builds a UI search hit from a backend SCAPISearchResult by copying its priority and picking
 * either the English or the German variant of each text field for the requested language.
 */
package de.solsavia.meinesbk.shared.datamodel.startpage

import de.solsavia.meinesbk.shared.datamodel.common.SCLanguageCode
import de.solsavia.meinesbk.shared.datamodel.startpage.api.SCAPISearchResult

/**
 * Single search hit represented for the UI.
 *
 * <p>Fields are already localised and ready for rendering.
 */
class SCSearchResult (lang: SCLanguageCode, model: SCAPISearchResult) {

    /**
     * Copied unchanged from the backend entry, whatever the language.
     */
    val priority: Int
    val title: String
    val url: String
    val description: String
    val keywords: String
    val category: String

    init {
        this.priority = model.priority
        // Only EN selects the English fields; every other language code gets the German ones.
        when (lang) {
            SCLanguageCode.EN -> {
                this.title = model.titleEn
                this.url = model.urlEn
                this.description = model.descriptionEn
                this.keywords = model.keywordsEn
                this.category = model.categoryEn
            }
            else -> {// German as fallback
                this.title = model.titleDe
                this.url = model.urlDe
                this.description = model.descriptionDe
                this.keywords = model.keywordsDe
                this.category = model.categoryDe
            }
        }
    }

}
