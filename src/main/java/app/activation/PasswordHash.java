/*
 * Holds a password and a caller-supplied hash, and derives from the password a 32-character
 * uppercase hex string based on its SHA-256 digest.
 */
package app.activation;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Arrays;

class PasswordHash {

    private final String tag = Logger2.classTag(PasswordHash.class);

    private final char[] hash;
    private final String password;

    PasswordHash(char[] hash, String password) {
        this.hash = hash;
        this.password = password;
    }

    /**
     * Returns the stored array itself, not a copy.
     */
    public char[] getHash() {
        return hash;
    }

    char[] hashPassword(String password) {
        // store sha256 hash as char array
        try {
            MessageDigest digest = MessageDigest.getInstance("SHA-256");
            // Keeps only the first 16 of the 32 digest bytes, which hex-encode to 32 characters,
            // the same length as the all-'0' fallback.
            byte[] digest_array = Arrays.copyOf(digest.digest(password.getBytes(StandardCharsets.UTF_8)), 16);
            return toHex(digest_array);
        } catch (NoSuchAlgorithmException e) {
            Logger2.LOG.beginEntry(tag)
                    .appendMarkedInt(10360)
                    .appendThrowable(e)
                    .newLine();
            // use default hash, if no sha256 algorithm present
            return new char[]{'0', '0', '0', '0', '0', '0', '0', '0', '0', '0', '0', '0', '0', '0', '0', '0', '0',
                    '0', '0', '0', '0', '0', '0', '0', '0', '0', '0', '0', '0', '0', '0', '0'};
        }
    }

    private static final String HEX_DIGITS = "0123456789ABCDEF";

    char[] toHex(byte[] data) {
        char[] ret = new char[data.length * 2];
        int c = 0;

        for (byte d : data) {
            // & 0xf discards the sign extension of >>: byte 0xA5 (-91) gives (d >> 4) & 0xf = 10,
            // 'A', and d & 0xf = 5, '5'.
            ret[c++] = HEX_DIGITS.charAt((d >> 4) & 0xf);
            ret[c++] = HEX_DIGITS.charAt(d & 0xf);
        }
        return ret;
    }

    public char[] computeHash() {
        return hashPassword(password);
    }

    public String getPassword() {
        return password;
    }
}
