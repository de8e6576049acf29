package app.activation;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;

import com.selrira.midapp.ast.sdk.sdkapi.SdkException;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.UUID;

/**
 * Serial link to a Bluetooth device over an RFCOMM socket. Data arrives in 64-byte blocks, and
 * each block is answered with a one-byte acknowledge.
 */
public class DeviceTransport {

	/**
	 * Standard Serial Port Profile UUID.
	 */
	private static final UUID SPP_UUID = UUID.fromString("00001101-0000-1000-8000-00805F9B34FB");
	private static final int ACK_BYTE = 0x77; //w
	private static final boolean DEBUG = false;
	private static final int CONNECT_RETRY_DELAY_MS = 1000;

	protected final String logTag = "HW/"+ Logger2.classTag(DeviceTransport.class);
	private final ErrorSource errorContext;
	private final BtDeviceController lock;

	private BluetoothSocket socket;
	private OutputStream outputStream;
	private InputStream inputStream;
	/**
	 * Total connect attempts, not extra retries. With 5 attempts there are at most 4 waits of 1000
	 * ms.
	 */
	final int maxConnectRetries = 5;

	protected DeviceTransport(ErrorSource errorContext, BtDeviceController lock){
		this.errorContext = errorContext;
		this.lock = lock;
	}

	/**
	 * Closes input, then output, then the socket. Fields are nulled so a repeat call does nothing.
	 * An IOException skips the remaining closes and is only logged.
	 */
	void closeStreams() {
			try {
				if (inputStream != null) {
					inputStream.close();
					inputStream = null;
				}
				if (outputStream != null) {
					outputStream.close();
					outputStream = null;
				}
				if (socket != null) {
					socket.close();
					socket = null;
				}
			} catch (IOException e) {
				Logger2.LOG.beginEntry(logTag).appendMarkedInt(10412).appendThrowable(e).newLine();
			}
	}

	/**
	 * Verifies that the one-byte acknowledge is received within timeout
	 * @param timeout Timeout value in ms.
	 * @throws SdkException on error
	 */
	void verifyAck(int timeout) throws SdkException {
		byte[] result = readBytes(1, timeout);
		if (result.length != 1 || result[0] != ACK_BYTE) {
			Logger2.LOG.beginEntry(logTag).appendMarkedInt(10421).appendText(CryptoUtils.toHexStringAll(result)).newLine();
			throw new SdkException(errorContext, DeviceError.ERROR_BT_ACKNOWLEDGE_MISMATCH.getCode());
		}
	}

	/**
	 * Reads exactly expectedLength bytes, then interrupts the waiting thread whether the read
	 * succeeded or not, unless the waiting thread has stopped waiting. A null buffer signals failure.
	 */
	private class ReadThread extends Thread {
		private final int expectedLength;
		byte[] buffer = null;
		private final Thread waitingThread;
		boolean abandoned = false; // guarded by this

		public ReadThread(int expectedLength, Thread waitingThread) {
			this.waitingThread = waitingThread;
			this.expectedLength = expectedLength;
			buffer = new byte[expectedLength];
		}

		@Override
		public void run() {
			int readBytes=0;
			try {
				while (readBytes < expectedLength) {
					readBytes += inputStream.read(buffer, readBytes, expectedLength - readBytes);
				}
			} catch (Throwable t) {
				Logger2.LOG.beginEntry(logTag).appendMarkedInt(10410).appendThrowable(t).newLine();
				buffer = null;
			} finally {
				synchronized (this) {
					if (!abandoned) {
						waitingThread.interrupt();
					}
				}
			}
		}
	}

	/**
	 * Read a number of bytes from input stream
	 * Blocks reading until "length" number of bytes have been read, or until timeout occurs.
 	 * @param length Number of bytes required
	 * @param timeout in ms
	 * @return byte array of result
	 * @throws SdkException on read error or timeout
	 */
	private byte[] readBytes(int length, int timeout) throws SdkException {
		byte[] result = null;
		ReadThread thread = new ReadThread(length, Thread.currentThread());
		try {
			thread.start();
			Thread.sleep(timeout);
			Thread.yield();
		} catch (InterruptedException ex) {
			// Null here means ReadThread hit an error rather than completing.
			result = thread.buffer;
			if (result == null) {
				throw new SdkException(errorContext, DeviceError.ERROR_BT_IO_ERROR_DURING_READ.getCode());
			} else {
				return result;
			}
		}
		synchronized (thread) {
			thread.abandoned = true;
		}
		Thread.interrupted();
		if (socket != null) {
			closeSocket(socket);
		}
		Logger2.LOG.beginEntry(logTag).appendMarkedInt(10417).newLine();
		throw new SdkException(errorContext, DeviceError.ERROR_BT_ACKNOWLEDGE_TIMEOUT.getCode());
	}

	private void closeSocket(BluetoothSocket socket) {
		try {
			socket.close();
		} catch (IOException e) {
			Logger2.LOG.beginEntry(logTag).appendThrowable(e).newLine();
		}
	}

	private BluetoothSocket createSocket(BluetoothDevice device) throws SdkException {
		BluetoothSocket socket =null;

		try{
			Logger2.LOG.beginEntry(logTag).appendMarkedInt(10411).newLine();
			// Created through reflection. Any failure, including a missing method, becomes
			// ERROR_BT_CREATE_RFCOMM_SOCKET_FAILED.
			socket = (BluetoothSocket) device.getClass()
					.getMethod("createInsecureRfcommSocketToServiceRecord", UUID.class).invoke(device, SPP_UUID);
		}catch (Exception e){
			Logger2.LOG.beginEntry(logTag).appendText("ERROR_BT_CREATE_RFCOMM_SOCKET_FAILED").newLine();
			throw new SdkException(errorContext, DeviceError.ERROR_BT_CREATE_RFCOMM_SOCKET_FAILED.code);
		}

		return socket;
	}

	void writeBytes(byte[] array) throws SdkException {
		try {
			Logger2.LOG.beginEntry(logTag).appendMarkedInt(10418).appendInteger(array.length).appendMarkedInt(10419).newLine();
			// Not flushed here, unlike sendAck.
			outputStream.write(array);
		} catch (IOException either) {
			Logger2.LOG.beginEntry(logTag).appendMarkedInt(10420).newLine();
			throw new SdkException(either, errorContext, DeviceError.ERROR_BT_WRITE_IO_EXCEPTION.getCode());
		}
	}


	/**
	 * Receives 64 bytes from the device and sends back an acknowledge.
	 * @param timeout - socket read timeout value in milli seconds
	 * @return received data from the device
	 * @throws SdkException on read or write error, or timeout
	 */
	byte[] readWithAck(int timeout) throws SdkException {
		// The acknowledge is sent only after all 64 bytes arrive. On timeout or read error, none
		// is sent.
		byte[] recvData = readBytes(64, timeout);
		sendAck();
		return recvData;
	}

	private void sendAck() throws SdkException {
		try {
			byte[] ack = {ACK_BYTE};
			outputStream.write(ack);
			outputStream.flush();
		} catch (IOException ex) {
			throw new SdkException(errorContext, DeviceError.ERROR_BT_TRANSFER_DATA.code);
		}
	}

	private BluetoothSocket connectSocket(BluetoothDevice device) throws SdkException, InterruptedException {
		BluetoothSocket socket = createSocket(device);
		int tries = 0;
		while (tries < maxConnectRetries) {
			try {
				// Gives up as soon as another thread is waiting for the transfer lock, leaving the
				// link to it. connect() then returns false.
				if (lock.transferLock.hasQueuedThreads()) {
					closeSocket(socket);
					return null;
				} else {
					socket.connect();
					break;
				}
			} catch (IOException e) {
				String logText = String.format("btSocket.connect() retry (%s), exception (%s)", tries, e.getMessage());
				Logger2.LOG.beginEntry(logTag).appendRaw(logText).newLine();
				closeStreams();
				// The last attempt returns null without waiting.
				if (tries == maxConnectRetries-1) {
					String logText2 = String.format("btSocket.connect() failed (%s)", e.getMessage());
					Logger2.LOG.beginEntry(logTag).appendRaw(logText2).newLine();
					closeSocket(socket);
					return null;
				}
				Thread.sleep(CONNECT_RETRY_DELAY_MS); // wait and try again
				tries++;
			}
		}
		return socket;
	}

	/**
	 * Returns false for a null device, or a connect that failed or gave way. Throws only when the
	 * socket streams can't be obtained.
	 */
	boolean connect(BluetoothDevice device) throws SdkException {
		// connect BT device
		if (device == null){
			return false;
		}

		try {
			socket = connectSocket(device);
		} catch (InterruptedException ignore) {
			// interrupted while waiting between connect retries
		}

		if (socket == null) {
			return false;  // BT connect failed
		}

		// get streams
		try {
			inputStream = socket.getInputStream();
			outputStream = socket.getOutputStream();

		} catch (IOException e) {
			Logger2.LOG.beginEntry(logTag).appendText("ERROR_BT_CANNOT_GET_IOSTREAM").appendThrowable(e).newLine();
			throw new SdkException(errorContext, DeviceError.ERROR_BT_CANNOT_GET_IOSTREAM.code);
		}

		return true;  // success
	}

	/**
	 * The transfer calls under the names the device controller and the info reader use.
	 */
	byte[] receive(int timeout) throws SdkException {
		return readWithAck(timeout);
	}

	byte[] read(int timeout) throws SdkException {
		return readWithAck(timeout);
	}

	void waitForAck(int timeout) throws SdkException {
		verifyAck(timeout);
	}

	void awaitAck(int timeout) throws SdkException {
		verifyAck(timeout);
	}

	void send(byte[] data) throws SdkException {
		writeBytes(data);
	}

	void reset() {
		closeStreams();
	}
}
