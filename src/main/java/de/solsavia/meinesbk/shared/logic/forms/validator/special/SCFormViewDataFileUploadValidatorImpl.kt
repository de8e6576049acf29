/*
 * Checks an uploaded form file offline in three separate passes: name, size and content. The
 * injected calculator, name generator and file reader supply each pass with its input. Size limits
 * are given as size strings and converted to bytes. Each method returns a new list of failure
 * causes, which is empty when the check passes.
 */
package de.solsavia.meinesbk.shared.logic.forms.validator.special

import de.solsavia.meinesbk.shared.datamodel.forms.api.SCMIMEType
import de.solsavia.meinesbk.shared.datamodel.forms.data.SCFormViewDataFileUploadItem
import de.solsavia.meinesbk.shared.datamodel.forms.validation.SCFormOfflineValidationFailureCause
import de.solsavia.meinesbk.shared.helper.SCFileSizeUtil
import de.solsavia.meinesbk.shared.logic.common.SCLog
import de.solsavia.meinesbk.shared.logic.forms.SCMIMETypeCheckerImpl
import de.solsavia.meinesbk.shared.logic.forms.helper.SCFileMetaDataReader
import de.solsavia.meinesbk.shared.logic.forms.helper.SCFileNameGenerator
import de.solsavia.meinesbk.shared.logic.forms.helper.SCFileReader
import de.solsavia.meinesbk.shared.logic.forms.helper.SCFileSizeCalculator
import kotlin.text.RegexOption

/**
 * Size limits use the same string form as the defaults "0B" and "15M". Blank values fall back to
 * those defaults in validateFileSize.
 */
class SCFormViewDataFileUploadValidatorImpl(
    private val fileSizeCalculator: SCFileSizeCalculator,
    private val nameGenerator: SCFileNameGenerator,
    private val fileReader: SCFileReader,
    private val minFileSize: String = "0B",
    private val maxFileSize: String = "15M"
) : SCFormViewDataFileUploadValidator {

    private val metaDataReader = SCFileMetaDataReader()

    override fun validateFileName(item: SCFormViewDataFileUploadItem): List<SCFormOfflineValidationFailureCause> {
        // The returned name is not used. The regex below checks item.value as it stands after this
        // call.
        nameGenerator.generateFileName(item)
        // The name must be at least one character long and contain none of < > / : ? | " * % $ or
        // backslash. For example, "scan.pdf" passes, while "a/b.pdf" or an empty name fails.
        if (!regex.matches(item.value)) {
            return listOf(SCFormOfflineValidationFailureCause.FILE_NAME_INVALID)
        }
        return listOf()
    }

    override fun validateFileSize(item: SCFormViewDataFileUploadItem): List<SCFormOfflineValidationFailureCause> {
        val result = mutableListOf<SCFormOfflineValidationFailureCause>()
        val minSize = minFileSize.ifBlank { "0B" }
        val maxSize = maxFileSize.ifBlank { "15M" }

        val minCalculated = SCFileSizeUtil.sizeInBytes(minSize)
        val maxCalculated = SCFileSizeUtil.sizeInBytes(maxSize)

        val itemSize = fileSizeCalculator.calculateFileSize(item)
        // A size equal to either limit passes. The two checks are independent, so an inverted
        // min/max pair could report both causes.
        if (itemSize < minCalculated) {
            result.add(SCFormOfflineValidationFailureCause.FILE_SIZE_TOO_SMALL)
        }
        if (itemSize > maxCalculated) {
            result.add(SCFormOfflineValidationFailureCause.FILE_SIZE_TOO_LARGE)
        }
        return result.toList()
    }

    override fun validateMetaData(item: SCFormViewDataFileUploadItem): List<SCFormOfflineValidationFailureCause> {
        val result = mutableListOf<SCFormOfflineValidationFailureCause>()
        // A null file skips the encryption and signature checks and only writes a log entry.
        val file = fileReader.readFile(item)
        if (file != null) {
            if (metaDataReader.itemIsEncrypted(file)) {
                result.add(SCFormOfflineValidationFailureCause.FILE_ENCRYPTED)
            }
            if (metaDataReader.itemIsSigned(file)) {
                result.add(SCFormOfflineValidationFailureCause.FILE_SIGNED)
            }
        } else {
            SCLog.e(TAG, "validateMetaData: fileReader returns nullable string")
        }

        // The bytes are read separately for the media-type check. If they are null, the method
        // returns only what the first part found, possibly an empty list.
        val fileBytes = fileReader.readFileToByteArray(item)
        if (fileBytes != null) {
            // Only PDF, PNG and JPEG are accepted. Both an unrecognised type (null) and any other
            // detected type add FILE_INVALID_MEDIA_TYPE.
            val mimeType = SCMIMETypeCheckerImpl().getMimeTypeForBytesOfFile(fileBytes)
            if (mimeType == null) {
                result.add(SCFormOfflineValidationFailureCause.FILE_INVALID_MEDIA_TYPE)
            } else {
                when (mimeType) {
                    SCMIMEType.PDF -> {}
                    SCMIMEType.PNG -> {}
                    SCMIMEType.JPEG -> {}
                    else -> {
                        result.add(SCFormOfflineValidationFailureCause.FILE_INVALID_MEDIA_TYPE)
                    }
                }
            }
        } else {
            SCLog.e(TAG, "validateMetaData: fileReader returns nullable byte array")
        }
        return result.toList()
    }

    companion object {
        private const val TAG = "SCFormViewDataFileUploadValidatorImpl"
        private val regex = "^[^<>/:?|\\\"*%$\\\\]+$".toRegex(setOf(RegexOption.IGNORE_CASE))
    }
}
