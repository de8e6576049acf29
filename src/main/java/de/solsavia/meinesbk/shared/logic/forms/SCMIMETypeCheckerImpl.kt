/*
 * Detects whether file content is a PDF, PNG or JPEG by comparing its leading bytes with fixed
 * signatures, and returns the matching SCMIMEType or null. It reads at most the first eleven
 * bytes.
 */
package de.solsavia.meinesbk.shared.logic.forms

import de.solsavia.meinesbk.shared.datamodel.forms.api.SCMIMEType
import kotlin.experimental.and

class SCMIMETypeCheckerImpl : SCMIMETypeChecker
{

    // region private properties

    companion object
    {
        private const val TAG = "SCMIMETypeCheckerImpl"
    }

    // endregion

    // region SCMIMETypeChecker methods

    override fun getMimeTypeForBytesOfFile(bytes: ByteArray): SCMIMEType?
    {
        // An empty array is rejected before any buffer is built.
        if (bytes.isEmpty())
        {
            return null
        }

        val minLength = 11
        val bytesCopied = ByteArray(minLength)
        // The eleven-byte buffer lets the checks index positions 0 to 10 for input of any length,
        // and positions past the end of a shorter input stay zero. For example, a three-byte input
        // FF D8 FF passes the JPEG start test, but its byte three is zero, so no branch matches
        // and null is returned.
        bytes.copyInto(bytesCopied, 0, 0, minOf(minLength, bytes.size))

        // And-ing with 0xFF.toByte() keeps each value as it is, so every comparison below is
        // between signed Byte values. That is why each constant is converted with toByte().
        val byteZero : Byte = 0xFF.toByte() and bytesCopied[0]
        val byteOne : Byte = 0xFF.toByte() and bytesCopied[1]
        val byteTwo : Byte = 0xFF.toByte() and bytesCopied[2]
        val byteThree : Byte = 0xFF.toByte() and bytesCopied[3]
        val byteFour : Byte = 0xFF.toByte() and bytesCopied[4]
        val byteFive : Byte = 0xFF.toByte() and bytesCopied[5]
        val byteSix : Byte = 0xFF.toByte() and bytesCopied[6]
        val byteSeven : Byte = 0xFF.toByte() and bytesCopied[7]
        val byteEight : Byte = 0xFF.toByte() and bytesCopied[8]
        val byteNine : Byte = 0xFF.toByte() and bytesCopied[9]
        val byteTen : Byte = 0xFF.toByte() and bytesCopied[10]

        // PDF : %PDF-1 25 50 44 46 2D 31
        if ((byteZero == 0x25.toByte()) &&
            (byteOne == 0x50.toByte()) &&
            (byteTwo == 0x44.toByte()) &&
            (byteThree == 0x46.toByte()) &&
            (byteFour == 0x2D.toByte()) &&
            (byteFive == 0x31.toByte()) &&
            (byteSix == 0x2E.toByte()))
        {
            return SCMIMEType.PDF
        }
        // PNG : ‰PNG^M)^Z)
        // 89 50 4E 47 0D 0A 1A 0A
        else if ((byteZero == 0x89.toByte()) &&
                 (byteOne == 0x50.toByte()) &&
                 (byteTwo == 0x4E.toByte()) &&
                 (byteThree == 0x47.toByte()) &&
                 (byteFour == 0x0D.toByte()) &&
                 (byteFive == 0x0A.toByte()) &&
                 (byteSix == 0x1A.toByte()) &&
                 (byteSeven == 0x0A.toByte()))
        {
            return SCMIMEType.PNG
        }
        // JPEG
        // Start : FF D8 FF
        // End : FF D9
        // JFIF : FF D8 FF E0 ?? ?? 4A 46 49 46 00 (ignore ?? ??)
        // EXIF : FF D8 FF E1 ?? ?? 45 78 69 66 00 (ignore ?? ??)
        // Other : FF D8 FF EE
        else if ((byteZero == 0xFF.toByte()) &&
                 (byteOne == 0xD8.toByte()) &&
                 (byteTwo == 0xFF.toByte()))
        {
            // After the JPEG start, byte three picks the variant: E0 and EE are accepted on their
            // own, while E1 also needs bytes six to ten to match.
            if ((byteThree == 0xE0.toByte()))
            {
                return SCMIMEType.JPEG
            }
            else if ((byteThree == 0xE1.toByte()) && (byteSix == 0x45.toByte()) && (byteSeven == 0x78.toByte()) && (byteEight == 0x69.toByte()) && (byteNine == 0x66.toByte()) && (byteTen == 0x00.toByte()))
            {
                return SCMIMEType.JPEG
            }
            else if ((byteThree == 0xEE.toByte()))
            {
                return SCMIMEType.JPEG
            }
        }

        // Also reached when a JPEG start has any other byte three, or an E1 marker whose trailing
        // bytes do not match.
        return null
    }

    // endregion
}
