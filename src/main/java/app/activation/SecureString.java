package app.activation;

import com.selrira.midapp.ast.sdk.sdkapi.SdkErrorCode;
import com.selrira.midapp.ast.sdk.sdkapi.SdkException;

import java.nio.ByteBuffer;
import java.nio.CharBuffer;
import java.nio.charset.CharacterCodingException;
import java.nio.charset.Charset;
import java.nio.charset.CharsetEncoder;
import java.nio.charset.CodingErrorAction;
import java.util.Arrays;

/**
 * A class used to hold a password string so it can be fully zeroed-out in memory when the object is garbage
 * collected and its contents can be accessed via char[] arrays (for zeroing-out after use). By keeping the
 * string represented its most basic primitive type, we prevent accidental conversions to a String object
 * (which cannot be zeroed-out).<br>
 * <br>
 * <b>NOTE:</b> If you extract bytes from this object or a character array, zero the arrays when done with them
 * for best practice.
 */
public class SecureString  {
	
	// Use these constants rather than defining encoding logic directly in methods
	/** ISO-8859-1 encoding name as defined by {@link java.nio.charset.Charset} */
	static final String ISO_CHARSET_NAME = "ISO-8859-1";

	/** UTF-8 encoding name as defined by {@link java.nio.charset.Charset} */
	static final String UTF8_CHARSET_NAME = "UTF-8";
		
	private static final String TAG = Logger2.classTag(SecureString.class);

	/** Characters of the string */
	private char[] chars;
	
	/** Shows the object is valid (not invalidated by wiping) */
	private boolean valid = true;
	
	/** 
	 * Creates an object containing a secret string, then wipes out the string contents from the 
	 * parameter.<br>
	 * <br>
	 * @param secureString the characters to store and wipe out.
	 * Note the characters CAN be null. This means it can represent an empty (0-length) string as well
	 * as a Java string object that was never initialized  
	 */
	public SecureString(char[] secureString){
		if (secureString == null){
			// Instead of copying, just use the null reference
			chars = null;
		} else {
			// Keep our own copy and clear the caller's array
			chars = Arrays.copyOf(secureString, secureString.length);
			Arrays.fill(secureString, (char) 0);				
		}
	}
	/** Wipes the secure string object's contents and zeroes-out memory */
	public static void wipe(SecureString secureString) {
		if (secureString != null) {
			secureString.zeroOut();
		}
	}
	
	/**
	 * Single synchronized routine to perform encoding
	 * @param charset - name of the charset to encode to (as required by {@link java.nio.charset.Charset})
	 * @return the encoded bytes passed through {@link CryptoUtils#protect(byte[])}, or null (if we
	 * hold no characters)
	 * @throws java.nio.charset.CharacterCodingException if the charset encoder cant encode at least one
	 * of the characters in the string
	 */
	private synchronized byte[] encodeWith(String charset) throws CharacterCodingException {
		// Add some amount of checking so if this is screwed up we know it sooner
		if (!valid){
			Logger2.LOG.beginEntry(TAG)
			.appendMarkedInt(10008).newLine();
			CryptoUtils.reportInvalidState();
		}
		if (this.chars == null){
			// Did not have an instantiated String (an empty string is OK)
			return null;
		} else {
			return CryptoUtils.protect(encode(charset));
		}
	}

	 /**
		 * Converts a String object into a char[] for construction of a SecureString
		 * @param input the String to convert
		 * @return a copy of the input String as a character array
		 */
		public static char[] toCharArray(String input) {
			if (input == null)
				return null;
			else
				return input.toCharArray();
		}
	
	/** 
	 * Overwrites the stored characters with zeroes
	 */
	synchronized private void zeroOut() {
		valid = false;
		if (chars != null){
			Arrays.fill(chars, (char) 0);
			chars = null;
		}
	}
	

	/**
	 * Encodes the secret password string using the given charset encoding name
	 * @param charsetName  - character set to use to encode string (any name acceptable to 
	 * {@link java.nio.charset.Charset#forName(String)})
	 * @return the bytes representing the password
	 * @throws CharacterCodingException if any of the characters in the string cant be 
	 * encoded with the chosen encoding (probably an unlikely escenario with UTF8)
	 */
	synchronized public byte[] encode(String charsetName) throws CharacterCodingException{
		// Add some basic checking so if things get messed up we know immediately that there is something messed up
		if (!valid){
			Logger2.LOG.beginEntry(TAG)
			.appendMarkedInt(10009).newLine();
			CryptoUtils.reportInvalidState();
		}
		if (this.chars == null){
			return null;
		} else {
			Charset actualCharset = Charset.forName(charsetName);
			CharsetEncoder encoder = actualCharset.newEncoder();
			// Fail on encode malformed or not parsable character
			encoder.onMalformedInput(CodingErrorAction.REPORT);
			encoder.onUnmappableCharacter(CodingErrorAction.REPORT);
			ByteBuffer bBuffer = encoder.encode(CharBuffer.wrap(this.chars));
			byte[] encodedBytes = new byte[bBuffer.limit()];
			bBuffer.get(encodedBytes);
			return encodedBytes;
		}
	}
	/**
	 * Returns the password characters. <br>
	 * <b>NOTE:</b> It _IS_ possible for a SecureString object to return a <code>null</code> <code>char[]</code>. 
	 * Callers should anticipate a <code>null</code> reference as a possible result from this call. 
	 * @return the stored secret password string characters (not a copy) or null if no string 
	 * (zero-length or a string with no characters is perfectly good)
	 */
	synchronized public char[] getChars() {
		if (!valid){
			Logger2.LOG.beginEntry(TAG)
			.appendMarkedInt(10007).newLine();
			CryptoUtils.reportInvalidState();
		}
		return this.chars;
	}
	/**
	 * Encodes the secret password string using UTF8
	 * @return the UTF-8 encoded string bytes
	 * @throws CharacterCodingException if there's a problem encoding with UTF8
	 */
	synchronized public byte[] toUtf8() throws CharacterCodingException {
		return encode(UTF8_CHARSET_NAME);
	}
	
	/** 
	 * Frees up any remaining sensitive info (should normally be zeroed-out by now)
	 */
	@Override
	protected void finalize() throws Throwable {
	    if (chars != null){
		    Arrays.fill(chars, (char) 0);
	    }
	    super.finalize();
	}
	
	/**
	 * Encodes the secret password string using ISO-8859-1 and passes the bytes through
	 * {@link CryptoUtils#protect(byte[])}.<br>
	 * @return the protected Iso-8859-1 encoded string bytes<br> 
	 * @throws SdkException with ErrorCode UNSUPPORTED_SECURE_STRING_ENCODING if a PIN character can't be encoded
	 * into 1 8-bit character in ISO-8859-1
	 */
	synchronized public byte[] toIso88591Bytes() throws SdkException {
		try {
			return encodeWith(ISO_CHARSET_NAME);
		} catch (CharacterCodingException cce){
			throw new SdkException(ErrorSource.ROUTER, SdkErrorCode.UNSUPPORTED_SECURE_STRING_ENCODING.getCode());
		}
	}
	
	
	/**
	 * Alternative method to encode into UTF8 bytes intended for internal use where an SdkException is thrown instead
	 * of a CharacterCodingException
	 * @return the protected UTF-8 encoded string bytes
	 * @throws SdkException with ErrorCode UNSUPPORTED_SECURE_STRING_ENCODING if a PIN character can't be encoded
	 * into 1 or more UTF8 characters
	 */
	synchronized public byte[] toUtf8Bytes() throws SdkException {
		try {	
			return encodeWith(UTF8_CHARSET_NAME);
		} catch (CharacterCodingException cce){
			throw new SdkException(ErrorSource.ROUTER, SdkErrorCode.UNSUPPORTED_SECURE_STRING_ENCODING.getCode());
		}
	}
	
	@Override
	public boolean equals(Object obj){
		if (! (obj instanceof SecureString)){
			return false;
		} else {
			SecureString other = (SecureString) obj;
			return Arrays.equals(this.chars, other.chars);
		}
	}
	
	@Override
	public int hashCode(){
		return Arrays.hashCode(this.chars);
	}
}
