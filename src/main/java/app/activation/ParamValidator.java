/*
 * Static parameter checks for SDK commands. Each require method returns quietly on valid input and
 * otherwise throws SdkCommandException, pairing an AstStatus with an SdkErrorCode; encodeIa5 turns
 * a string into bytes. The character checks use either the ISO-8859-1 charset or a printable-ASCII
 * pattern, and no state is kept between calls.
 */
package app.activation;

import com.selrira.midapp.ast.api.enums.AstConfirmation;
import com.selrira.midapp.ast.api.enums.AstDeviceType;
import com.selrira.midapp.ast.api.enums.AstKeyMode;
import com.selrira.midapp.ast.api.enums.AstPropertyOwner;
import com.selrira.midapp.ast.api.enums.AstPropertyType;
import com.selrira.midapp.ast.api.enums.AstStatus;
import com.selrira.midapp.ast.sdk.sdkapi.SdkErrorCode;
import com.selrira.midapp.ast.sdk.sdkapi.SdkException;

import java.io.UnsupportedEncodingException;
import java.nio.CharBuffer;
import java.nio.charset.Charset;
import java.nio.charset.CharsetEncoder;
import java.nio.charset.CodingErrorAction;
import java.util.List;

public class ParamValidator {

    /**
     * In Java regex, \p{Print} covers printable ASCII from space through tilde, and * lets an
     * empty input match.
     */
    static final String PRINTABLE_PATTERN = "\\A\\p{Print}*\\z";
    static final String IA5_CHARSET = "ISO-8859-1";

    public static void requireConfirmation(AstConfirmation confirmation) throws SdkCommandException {
        if (confirmation == null) {
            throw new SdkCommandException(AstStatus.INVALID_PARAMETER, SdkErrorCode.PARAM_SDK_CONFIRMATION_TYPE_IS_NULL);
        }
    }

    /**
     * Unlike the other null checks, a null device type is reported as INVALID_DEVICE rather than
     * INVALID_PARAMETER.
     */
    public static void requireDeviceType(AstDeviceType confirmation) throws SdkCommandException {
        if (confirmation == null) {
            throw new SdkCommandException(AstStatus.INVALID_DEVICE, SdkErrorCode.INVALID_DEVICE_TYPE);
        }
    }

    public static void requireKeyMode(AstKeyMode keyMode) throws SdkCommandException {
        if (keyMode == null) {
            throw new SdkCommandException(AstStatus.INVALID_PARAMETER, SdkErrorCode.PARAM_KEY_MODE_IS_NULL);
        }
    }

    public static void requirePropertyOwner(AstPropertyOwner owner) throws SdkCommandException {
        if (owner == null) {
            throw new SdkCommandException(AstStatus.INVALID_PARAMETER, SdkErrorCode.PARAM_PROPERTY_OWNER_IS_NULL);
        }
    }

    public static void requirePropertyType(AstPropertyType type) throws SdkCommandException {
        if (type == null) {
            throw new SdkCommandException(AstStatus.INVALID_PARAMETER, SdkErrorCode.PARAM_PROPERTY_TYPE_IS_NULL);
        }
    }

    /**
     * Only null is rejected; an empty list passes.
     */
    public static <T> void requireList(List<T> list) throws SdkCommandException {
        if (list == null) {
            throw new SdkCommandException(AstStatus.INVALID_PARAMETER, SdkErrorCode.PARAM_LIST_IS_NULL);
        }
    }

    public static void requireIa5Encoded(SecureString string) throws SdkCommandException {
        // A SecureString holding no chars passes without any charset check.
        if (string.getChars() == null) {
            return;
        }
        // A new encoder is made on each call because CharsetEncoder instances are not thread-safe.
        // With ISO-8859-1, characters up to U+00FF pass, so 'é' is accepted while '€' raises
        // STRING_IS_NOT_IA5_ENCODED.
        CharsetEncoder enc = Charset.forName(IA5_CHARSET).newEncoder();
        enc.onMalformedInput(CodingErrorAction.REPORT);
        enc.onUnmappableCharacter(CodingErrorAction.REPORT);
        if (!enc.canEncode(CharBuffer.wrap(string.getChars()))) {
            throw new SdkCommandException(AstStatus.INVALID_PARAMETER, SdkErrorCode.STRING_IS_NOT_IA5_ENCODED);
        }
    }

    /**
     * @param array characters to be checked
     * @throws SdkCommandException if array is null or not printable ascii
     */
    public static void requireAsciiChars(char[] array) throws SdkCommandException {
        if (array == null) {
            throw new SdkCommandException(AstStatus.INVALID_PARAMETER, SdkErrorCode.PARAM_IS_NULL);
        }
        // Tabs, line breaks and any non-ASCII character fail the pattern, so "a\tb" is rejected.
        if (!String.valueOf(array).matches(PRINTABLE_PATTERN)) {
            throw new SdkCommandException(AstStatus.INVALID_PARAMETER, SdkErrorCode.PARAM_IS_NOT_ASCII_ENCODED);
        }
    }

    /**
     * @param stringValue string to be encoded
     * @return byte[] IA5 encoded byte array, or null if stringValue == null
     * @throws SdkException if the charset is not supported
     */
    public static byte[] encodeIa5(String stringValue) throws SdkException {
        if (stringValue == null) {
            return null;
        }
        CharsetEncoder enc = Charset.forName(IA5_CHARSET).newEncoder();
        enc.onMalformedInput(CodingErrorAction.REPORT);
        enc.onUnmappableCharacter(CodingErrorAction.REPORT);
        try {
            // getBytes replaces characters outside ISO-8859-1 with the charset's replacement byte
            // instead of throwing, so "€" yields a single '?' byte.
            return stringValue.getBytes(IA5_CHARSET);
        } catch (UnsupportedEncodingException e) {
            // The failure is reported under ErrorSource.ROUTER with the numeric code of
            // UNSUPPORTED_STRING_ENCODING.
            throw new SdkException(ErrorSource.ROUTER, SdkErrorCode.UNSUPPORTED_STRING_ENCODING.getCode());
        }
    }

    /**
     * @param string string to be encoded
     * @throws SdkCommandException if string is not null and not IA5 encodeable
     */
    public static void requireIa5String(String string) throws SdkCommandException {
        if (string == null) {
            return;
        }
        CharsetEncoder enc = Charset.forName(IA5_CHARSET).newEncoder();
        enc.onMalformedInput(CodingErrorAction.REPORT);
        enc.onUnmappableCharacter(CodingErrorAction.REPORT);
        // Applies the same ISO-8859-1 check as requireIa5Encoded, but to a String rather than a
        // SecureString's chars.
        if (!enc.canEncode(string)) {
            throw new SdkCommandException(AstStatus.INVALID_PARAMETER, SdkErrorCode.STRING_IS_NOT_IA5_ENCODED);
        }
    }
}
