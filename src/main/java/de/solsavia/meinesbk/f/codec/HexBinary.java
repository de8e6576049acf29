/*
 * Converts between byte arrays and hexadecimal text. parseHex reads two characters per byte and
 * accepts either letter case; toHex writes two uppercase digits per byte, high nibble first.
 */
package de.solsavia.meinesbk.f.codec;

public abstract class HexBinary {
  private static final char[] HEX_DIGITS = "0123456789ABCDEF".toCharArray();
  
  public static byte[] parseHex(String paramString) {
    int i = paramString.length();
    // Odd lengths are rejected before parsing; an empty string passes and yields an empty array.
    if (i % 2 == 0) {
      byte[] arrayOfByte = new byte[i / 2];
      for (int j = 0; j < i; j += 2) {
        int k = hexValue(paramString.charAt(j));
        int m = hexValue(paramString.charAt(j + 1));
        if (k != -1 && m != -1) {
          // For "7f", k=7 and m=15 give 127; for "FF", 255 wraps to -1 in the byte cast.
          arrayOfByte[j / 2] = (byte)(k * 16 + m);
          continue;
        } 
        throw new IllegalArgumentException("contains illegal character for hexBinary: " + paramString);
      } 
      return arrayOfByte;
    } 
    throw new IllegalArgumentException("hexBinary needs to be even-length: " + paramString);
  }
  
  public static String toHex(byte[] paramArrayOfbyte) {
    StringBuilder stringBuilder = new StringBuilder(paramArrayOfbyte.length * 2);
    for (byte b : paramArrayOfbyte) {
      // b is sign-extended before the shift, and the mask keeps only the high nibble: b=-1 gives
      // index 15, so the output is "FF".
      stringBuilder.append(HEX_DIGITS[b >> 4 & 0xF]);
      stringBuilder.append(HEX_DIGITS[b & 0xF]);
    } 
    return stringBuilder.toString();
  }
  
  private static int hexValue(char paramChar) {
    if ('0' <= paramChar && paramChar <= '9')
      return paramChar - 48; 
    if ('A' <= paramChar && paramChar <= 'F')
      return paramChar - 65 + 10; 
    if ('a' <= paramChar && paramChar <= 'f')
      return paramChar - 97 + 10; 
    return -1;
  }
}
