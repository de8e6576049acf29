package de.solsavia.meinesbk.shared.datamodel.forms.data

import de.solsavia.meinesbk.shared.datamodel.forms.api.SCAPIFormElementFileUploadInput
import de.solsavia.meinesbk.shared.datamodel.forms.api.SCMIMEType
import de.solsavia.meinesbk.shared.datamodel.forms.api.SCMediaType
import de.solsavia.meinesbk.shared.datamodel.forms.validation.SCFormElementValidatorIdentifier
import de.solsavia.meinesbk.shared.logic.common.SCLog
import de.solsavia.meinesbk.shared.logic.forms.helper.SCFileNameGenerator
import de.solsavia.meinesbk.shared.logic.forms.helper.SCFileReader
import de.solsavia.meinesbk.shared.logic.forms.helper.SCFileSizeCalculator
import de.solsavia.meinesbk.shared.logic.forms.validator.special.SCFormViewDataFileUploadValidator
import de.solsavia.meinesbk.shared.logic.forms.validator.special.SCFormViewDataFileUploadValidatorImpl

/**
 * File upload that provides set of items that can be uploaded,
 * each item can be removed from the array or recreated with a new image name
 */
class SCFormViewDataFileUpload(
    private val fileSizeCalculator: SCFileSizeCalculator,
    private val fileNameGenerator: SCFileNameGenerator,
    private val fileReader: SCFileReader,
    override val element: SCAPIFormElementFileUploadInput
) : SCFormInputViewData(element) {

    companion object {
        private const val TAG = "SCFormViewDataFileUpload"
    }

    // MARK: Public members
    var itemList: MutableList<SCFormViewDataFileUploadItem> = mutableListOf()

    // MARK: Internal members
    private fun addItem(item: SCFormViewDataFileUploadItem) {
        // Duplicates are detected by filename only.
        if (itemList.any { it.value == item.value }) {
            // item with same file name can not be added twice
            SCLog.d(TAG, "addItem: item with same value already added")
        } else {
            itemList.add(item)
        }
        // Runs even when the item was rejected, so the value is always revalidated.
        generateValue()
    }

    private fun createFileValidator(): SCFormViewDataFileUploadValidator {
        // Only the first file-size configuration is used.
        val configuration = element.validatorConfiguration
            ?.firstOrNull { it.identifier == SCFormElementValidatorIdentifier.FILE_SIZE.value }
        val options = configuration?.options

        return if (options != null) {
            SCFormViewDataFileUploadValidatorImpl(
                fileSizeCalculator,
                fileNameGenerator,
                fileReader,
                options["minimum"] ?: "",
                options["maximum"] ?: ""
            )
        } else {
            // With no options, the validator's own limits apply. Missing keys above become "".
            SCFormViewDataFileUploadValidatorImpl(
                fileSizeCalculator,
                fileNameGenerator,
                fileReader
            )
        }
    }

    private fun generateValue() {
        var newValue = ""
        itemList.forEach { item ->
            if (newValue.isNotBlank()) {
                // Joins the names with ", ", for example "a.pdf, b.png". A blank first name gets
                // no separator after it.
                newValue += ", "
            }
            newValue += item.value
        }
        setValueAndValidate(newValue)
    }

    private fun startValidation(item: SCFormViewDataFileUploadItem) {
        // Cleared so that only this item's failures are reported.
        lastOfflineValidationFailureCause.clear()

        val validator = createFileValidator()
        // All three checks run, and every cause is kept.
        lastOfflineValidationFailureCause.addAll(validator.validateFileName(item))
        lastOfflineValidationFailureCause.addAll(validator.validateFileSize(item))
        lastOfflineValidationFailureCause.addAll(validator.validateMetaData(item))

        // The item is added only if no check failed.
        if (lastOfflineValidationFailureCause.isEmpty()) {
            addItem(item)
        }
    }

    // MARK: Instance methods
    /**
     * Add an item to the array that is automatically named
     * @param item item that is added
     */
    fun addItemFromImageCreation(item: SCFormViewDataFileUploadItem) {
        // A created image does not have an image name yet. We use a generated name.
        lastOfflineValidationFailureCause.clear()
        // Created images skip validation. This runs before addItem, which compares filenames.
        fileNameGenerator.generateFileName(item)
        addItem(item)
        notifyValidationObserver()
    }

    /**
     * Add an item to the array
     * @param item item that is added
     */
    fun addItemFromImageSelection(item: SCFormViewDataFileUploadItem) {
        startValidation(item)
        // Observers are notified even when validation rejected the item.
        notifyValidationObserver()
    }

    /**
     * The media type for content picker
     */
    val mediaType: SCMediaType
        get() {
            val allowedMimeTypes = element.allowedMimeTypes

            // Only a list that is exactly [PDF] gives DOCUMENT. [PDF, PNG] gives MIXED.
            if (allowedMimeTypes.size == 1 && allowedMimeTypes.first() == SCMIMEType.PDF) {
                return SCMediaType.DOCUMENT
            }

            // all() is true for an empty list, so no allowed types yields IMAGE.
            val containsOnlyImages = allowedMimeTypes.all { it == SCMIMEType.PNG || it == SCMIMEType.JPEG }

            return if (containsOnlyImages) SCMediaType.IMAGE else SCMediaType.MIXED
        }

    /**
     * Remove an item from the array
     * @param item item that is removed
     */
    fun removeItem(item: SCFormViewDataFileUploadItem) {
        // Equality here is object identity, because the item class does not override equals.
        itemList.remove(item)
        generateValue()
    }
}
