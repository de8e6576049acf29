package app.activation;

import com.selrira.midapp.ast.sdk.sdkapi.SdkException;

import java.util.Arrays;

/**
 * Represents a cipher in CTR mode with the internal key. Advancing the counter with each
 * operation enables the cipher to be used for corresponding pairs of encryptions and decryptions.
 *
 */
public class CtrCipher {
	/**
	 * My log tag
	 */
	private static final String TAG = "HW/" + Logger2.classTag(CtrCipher.class);

	/**
	 * The key used for encryption
	 */
	private final static byte[] KEY = new byte[32];

	/**
	 * A crypto model to send error codes
	 */
	private ErrorSource model;

	/**
	 * The counter as a 16 byte array
	 */
	private byte[] counter;

	/**
	 * Prepares the cipher with the given counter
	 *
	 * @param model   The {@link ErrorSource} to send with error codes
	 * @param counter The counter as a 16 byte array
	 * @throws com.selrira.midapp.ast.sdk.sdkapi.SdkException if the counter is not 16 bytes long
	 */
	public CtrCipher(ErrorSource model, byte[] counter) throws SdkException {
		if (counter.length != 16) {
			Logger2.LOG.beginEntry(TAG)
					.appendText("ERROR_CRYPTOGUARD_INVALID_IV_LENGTH")
					.appendMarkedInt(10506)
					.appendInteger(counter.length)
					.newLine();
			throw new SdkException(model, DeviceError.ERROR_CRYPTOGUARD_INVALID_IV_LENGTH.code);
		}

		this.model = model;

		this.counter = counter;
	}

	/**
	 * Build a command to request a challenge
	 *
	 * @return a vendor get challenge command
	 * @see FrameParser#buildCommand(ScsiRequestCode, VendorRequest, int, int)
	 */
	protected static byte[] buildChallengeRequest() {
		int length = 16;
		int index = 3;
		FrameParser dummy = new FrameParser(null);
		return dummy.buildCommand(ScsiRequestCode.SCSI_VR_REQUEST_IN, VendorRequest.VR_GET_CHALLENGE, length, index);
	}

	/**
	 * Increments the given {@code counter} as a big-endian number.
	 *
	 * @param counter the counter bytes
	 * @return an incremented copy of the {@code counter}
	 */
	static byte[] incrementCounter(byte[] counter) {
		byte[] result = counter.clone();
		i:
		{
			for (int i = counter.length - 1; i >= 0; i--) {
				if (counter[i] != -1) {
					result[i] = (byte) (counter[i] + 1l);
					Arrays.fill(result, i + 1, counter.length, (byte) 0);
					break i;
				}
			}
			throw new IllegalArgumentException(Arrays.toString(counter));
		}
		return result;
	}

	/**
	 * Advances the counter for encryption or decryption of data with given length
	 *
	 * @param dataLength the length to advance the counter with
	 */
	final void advanceCounter(int dataLength) {
		int remainder = dataLength % 16;
		int blocks = dataLength / 16;
		if (remainder != 0) ++blocks;
		for (int i = 0; i < blocks; ++i) {
			counter = incrementCounter(counter);
		}
	}

	/**
	 * Encrypt some data and advance the counter
	 *
	 * @param data the data to be encrypted
	 * @return the encrypted data
	 */
	protected byte[] encrypt(byte[] data) {
		byte[] result = LibraryVerifier.applyKeystream(KEY, counter, data);
		advanceCounter(data.length);
		return result;
	}

	/**
	 * Decrypt some data and advance the counter
	 *
	 * @param data the data to be decrypted
	 * @return the decrypted data
	 */
	protected byte[] decrypt(byte[] data) throws SdkException {
		byte[] result = LibraryVerifier.transform(KEY, counter, data);
		advanceCounter(data.length);
		return result;
	}
}
