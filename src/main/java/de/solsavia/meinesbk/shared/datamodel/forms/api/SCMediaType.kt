package de.solsavia.meinesbk.shared.datamodel.forms.api

/**
 * The kind of content a file upload accepts, used to pick the content type of the file picker.
 */
enum class SCMediaType {
    DOCUMENT,
    IMAGE,
    MIXED
}
