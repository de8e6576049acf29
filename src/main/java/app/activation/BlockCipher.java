/*
 * Wraps a JCE AES cipher in ECB mode without padding, so callers push one 16-byte block at a time.
 * init must run first to pick the direction and key, then each processBlock call transforms one
 * block.
 */
package app.activation;

import java.security.GeneralSecurityException;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * AES on single 16-byte blocks, used to build the counter-mode key stream.
 */
public class BlockCipher {

    private Cipher cipher;

    public void init(boolean forEncryption, byte[] key) {
        try {
            cipher = Cipher.getInstance("AES/ECB/NoPadding");
            cipher.init(forEncryption ? Cipher.ENCRYPT_MODE : Cipher.DECRYPT_MODE, new SecretKeySpec(key, "AES"));
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }

    public int processBlock(byte[] in, int inOff, byte[] out, int outOff) {
        try {
            // The length is fixed at 16, so in and out each need 16 bytes from their offsets;
            // checked exceptions, including a short output buffer, come out as
            // IllegalStateException.
            return cipher.update(in, inOff, 16, out, outOff);
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }
}
