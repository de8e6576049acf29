/*
 * Holds one fixed byte string, decoded from hex once when the class loads; every call returns that
 * same instance.
 */
package okhttp3.internal.deflate;

import okio.ByteString;

public final class HeaderBytes {
   private static final ByteString BYTES = ByteString.Companion.decodeHex("000000ffff");

   public static final ByteString getBytes() {
      return BYTES;
   }
}
