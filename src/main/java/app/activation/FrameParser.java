package app.activation;

import com.selrira.midapp.ast.sdk.sdkapi.SdkException;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class FrameParser {

	private static final String TAG = "HW/" + Logger2.classTag(FrameParser.class);

	/** Standard block size of usb / bluetooth data transfer */
	private static final int BLOCK_SIZE = 0x40;
	/** The index of the header byte that marks a frame carrying a status. */
	private static final int PAD_INDEX = 6;
	/** The index of the status byte within the ccid frame header. */
	private static final int TYPE_INDEX = 7;

	/** The template of a ccid frame header */
	private static final List<Byte> HEADER_TEMPLATE = Arrays.asList(
			(byte) 0x00, (byte) 0x0B,
			(byte) 0x00, (byte) 0x00, (byte) 0x00, (byte) 0x00,
			(byte) 0x00,
			(byte) 0x00,
			(byte) 0x00, (byte) 0x00);

	/**
	 * The template for scsi command requests.
	 * All bytes that are not set by {@link #buildCommand} are set here.
	 */
	private static final byte[] REQUEST_TEMPLATE = new byte[] {
			0x55, 0x53, 0x42, 0x43, 0x50, 0x60, 0x70, (byte) 0x80,
			0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00,
			0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00 };

	/** Just a little debug flag to enable chatty mode. */
	private static final boolean DEBUG = false;

	/** A {@link ErrorSource} to send exceptions with */
	private ErrorSource model;

	protected FrameParser(ErrorSource model) {
		this.model = model;
		this.frameEnd = Integer.MAX_VALUE;
	}

	/** Converts an integer to a big-endian byte array */
	static byte[] intToBytes(int value) {
		return new byte [] {(byte) ((value >>> 24) & 0xFF),
				(byte) ((value >>> 16) & 0xFF),
				(byte) ((value >>> 8) & 0xFF),
				(byte) (value & 0xFF)};
	}

	/** Converts a {@link List} of {@link Byte}s to a byte array. */
	static byte[] toByteArray(List<Byte> input) {
		byte[] result = new byte[input.size()];
		for (int i = 0; i < input.size(); i++) {
			result[i] = input.get(i);
		}
		return result;
	}

	/**
	 * Converts a big-endian integer byte array to an integer.
	 *
	 * @param b the byte array
	 * @return the integer
	 */
	static int readInt(byte[] b) {
		return (b[0] & 0xFF) << 24 | (b[1] & 0xFF) << 16 | (b[2] & 0xFF) << 8 | b[3] & 0xFF;
	}

	/**
	 * Converts a big-endian short byte array to a short.
	 *
	 * @param b the byte array
	 * @return the short
	 */
	static short readShort(byte[] b) {
		return (short) ((b[0] << 8) & 0xFF00 | (b[1] & 0xFF));
	}

	//
	// ctrl transfer
	//

	/** The template for any incoming response */
	private static final byte[] RESPONSE_TEMPLATE = new byte[] {
			0x55, 0x53, 0x42, 0x53, 0x50, 0x60, 0x70, (byte) 0x80,
			0x00, 0x00, 0x00, 0x00, 0x00 };

	/** The length of a usb response header */
	private static final int RESPONSE_SIZE = 13;

	/**
	 * Determines, if the given data array is a response frame.
	 *
	 * @param data some data
	 * @return <code>true</code> iff the first bytes match the {@link #RESPONSE_TEMPLATE}
	 */
	static boolean isResponseHeader(byte[] data) {
		if (data.length < RESPONSE_SIZE)
			return false;

		for (int i = 0; i < RESPONSE_SIZE; i++) {
			if (data[i] != RESPONSE_TEMPLATE[i]) {
				return false;
			}
		}

		return true;
	}

	//
	// Input and output buffers for usb frames
	//

	/** Temporary output usb frame as {@link List}. */
	ArrayList<Byte> outBuffer = new ArrayList<Byte>();

	/** Temporary input usb frame as {@link List}. */
	ArrayList<Byte> inBuffer = new ArrayList<Byte>();

	///
	// Information about the input data
	///

	/** The input payload */
	private byte[] payload = null;

	/** The input payload length */
	int payloadLength = 0;

	/** A boolean, indicating if the frame header has been parsed yet */
	boolean headerParsed = false;

	/** The end index of the current frame */
	private int frameEnd;

	/** The current status byte, 0 if no status is received yet */
	private int statusByte = 0;

	/** A boolean flag indicating that current frame has a status */
	private boolean statusReceived = false;

	//
	// ccid specific imps
	//

	/**
	 * Builds a new ccid frame with the given type and message payload.
	 *
	 * @param type the type
	 * @param message the payload
	 */
	protected final void encodeFrame(MessageType type, byte[] message) {
		outBuffer.clear();

		// set frame type
		switch (type) {
			case HID_MESSAGE_TYPE_VENDOR_REQUEST:
				HEADER_TEMPLATE.set(1, (byte) 0x08);
				break;
			case HID_MESSAGE_TYPE_ASM:
				HEADER_TEMPLATE.set(1, (byte) 0x0B);
				break;
		}

		// set data size
		outBuffer.addAll(HEADER_TEMPLATE.subList(0, 2));
		for (byte b : intToBytes(message.length))
			outBuffer.add(b);
		outBuffer.addAll(HEADER_TEMPLATE.subList(6, 10));

		// set data
		for (byte b : message)
			outBuffer.add(b);

		// fill up with padding zeros
		while (outBuffer.size() % BLOCK_SIZE != 0)
			outBuffer.add((byte) 0x00);
	}

	/**
	 * Inserts the given data into the temporary receive buffer
	 * and starts parsing the data when the raw data has sufficient length.
	 *
	 * @param data the data to be processed
	 */
	protected final void feed(byte[] data) throws SdkException {
		for (byte b : data)
			inBuffer.add(b);

		if (inBuffer.size() < HEADER_TEMPLATE.size())
			return;

		if (!headerParsed) {
			if (inBuffer.get(0) != 0x00 ||
					(inBuffer.get(1) != 0x0b && inBuffer.get(1) != 0x08) ||
					inBuffer.get(2) != 0x00 || inBuffer.get(3) != 0x00 ||
					inBuffer.get(6) > 0x04 ||
					inBuffer.get(8) != 0 || inBuffer.get(9) != 0) {
				Logger2.LOG.beginEntry(TAG)
						.appendText("ERROR_BT_PARSE_RX_BYTES")
						.newLine();
				throw new SdkException(model, DeviceError.ERROR_BT_PARSE_RX_BYTES.getCode());
			}

			payloadLength = readInt(toByteArray(inBuffer.subList(2, 6)));
			frameEnd = payloadLength + HEADER_TEMPLATE.size();
			while (frameEnd % BLOCK_SIZE != 0) {
				++frameEnd;
			}

			if (inBuffer.get(PAD_INDEX) == 0x04) {
				Logger2.LOG.beginEntry(TAG)
						.appendMarkedInt(10501)
						.newLine();
				statusByte = inBuffer.get(TYPE_INDEX);
				if (statusByte < 0) {
					statusByte += 256;
				}
				statusReceived = true;
			}

			inBuffer.subList(0, HEADER_TEMPLATE.size()).clear();

			headerParsed = true;
			Logger2.LOG.beginEntry(TAG)
					.appendMarkedInt(10502)
					.appendInteger(payloadLength)
					.newLine();
		}
	}

	/**
	 * Polls the next 64 bytes from the remaining frame bytes of the send buffer.
	 *
	 * @return the next 64 bytes
	 */
	protected final byte[] pollBlock() {
		if (outBuffer.isEmpty()) {
			return null;
		}
		byte[] data = new byte[BLOCK_SIZE];
		for (int i = 0; i < BLOCK_SIZE; i++) {
			data[i] = outBuffer.remove(0);
		}
		return data;
	}

	/**
	 * Builds a vendor specific scsi command to be used for the control transfer
	 *
	 * @param dir the direction of the command
	 * @param vr the vendor request of the command
	 * @param length the length of the command, if the direction is "data in"
	 * @param value the auxiliary value appended to the command
	 * @return scsi command as byte array
	 */
	protected final byte[] buildCommand(ScsiRequestCode dir, VendorRequest vr, int length, int value) {
		byte[] command = Arrays.copyOf(REQUEST_TEMPLATE, REQUEST_TEMPLATE.length);
		if (length > 0) {
			command[8] = (byte) length;
			command[9] = (byte) (length >> 8);
			if (dir == ScsiRequestCode.SCSI_VR_REQUEST_IN) {
				command[12] = (byte) 0x80;
			}
		}
		command[14] = (byte) 0x10;
		command[15] = (byte) dir.getCode();
		if (vr != null) {
			command[18] = (byte) vr.getCode();
		}
		command[19] = (byte) (length >> 8);
		command[20] = (byte) length;
		if (value != 0) {
			command[21] = (byte) (value >> 8);
			command[22] = (byte) value;
		}
		return command;
	}

	/**
	 * Loads a byte array into the send buffer. This enables polling of 64-byte-sized blocks of
	 * the given data.
	 *
	 * @param data the data to be loaded into the send buffer
	 */
	protected final void load(byte[] data) {
		outBuffer.clear();

		for (byte b : data) {
			outBuffer.add(b);
		}

		while (outBuffer.size() % BLOCK_SIZE != 0) {
			outBuffer.add((byte) 0x00);
		}
	}

	/**
	 * Extracts the RX buffer payload and stores it to an additional byte array.
	 * Returns the payload with its original length.
	 *
	 * @return the payload as x byte array
	 */
	protected final byte[] extractPayload() {
		while (inBuffer.size() % BLOCK_SIZE != 0) {
			inBuffer.add((byte) 0x00);
		}

		payload = new byte[payloadLength];
		for (int i = 0; i < payloadLength; i++) {
			payload[i] = inBuffer.get(i);
		}

		return payload;
	}

	/**
	 * Returns the current ccid frame status as <code>Integer</code>.
	 *
	 * @return the ccid frame status
	 */
	protected final Integer getStatusCode() {
		if (hasStatus()) {
			return statusByte;
		} else {
			return null;
		}
	}

	/**
	 * Determines, if there frame has more data to be fetched from the buffers.
	 *
	 * @return <code>true</code> iff the frame has more data
	 */
	protected final boolean hasMore() {
		if (!headerParsed) {
			return true;
		}
		int remaining = frameEnd - HEADER_TEMPLATE.size() - inBuffer.size();
		return remaining > 0;
	}

	/**
	 * Determines, if the current frame has a status byte.
	 *
	 * @return <code>true</code> iff current frame has a status
	 */
	protected final boolean hasStatus() {
		return statusReceived;
	}
}
