/*
 * Wraps one message-security handle from the SDK interface and runs decrypt, encrypt, sign and
 * verify against it. The constructor creates the handle and each operation passes it to the
 * matching SDK call. The call writes its output bytes into a fresh ByteArrayOutputStream and
 * returns an int status. Both are then packed into a result object and logged. The handle is
 * released only when the object is finalized, so each instance owns exactly one handle for its
 * lifetime.
 */
package app.activation;

import com.selrira.midapp.ast.sdk.sdkapi.SdkFacade;
import com.selrira.midapp.ast.sdk.sdkapi.SdkInterface;

import app.sdk.core.api.client.message.result.DecryptResult;
import app.sdk.core.api.client.message.result.EncryptResult;
import app.sdk.core.api.client.message.result.SignResult;
import app.sdk.core.api.client.message.result.VerifyResult;

import java.io.ByteArrayOutputStream;
import java.util.List;

public class MessageSecurity {
	private static final String TAG = Logger2.classTag(SdkFacade.class);
	private final SdkInterface sdk = new SdkInterface();
	/**
	 * Set once in the constructor, passed unchanged to every SDK call, and destroyed in finalize;
	 * it is never replaced or reset.
	 */
	private long messageSecurityHandle;

	public MessageSecurity(){
		Logger2.LOG.beginEntry(TAG).appendMarkedInt(10533).newLine();
		this.messageSecurityHandle = sdk.createNewMessageSecurity();
		Logger2.LOG.beginEntry(TAG).appendMarkedInt(10534).appendText(Long.toHexString(this.messageSecurityHandle)).appendMarkedInt(10535).newLine();
	}

	public DecryptResult decrypt(byte[] message) {
		Logger2.LOG.beginEntry(TAG).appendMarkedInt(10540).appendText(Long.toHexString(this.messageSecurityHandle)).appendMarkedInt(10541).newLine();
		ByteArrayOutputStream sendBuffer = new ByteArrayOutputStream();
		// The result pairs the returned status with whatever the call wrote into the buffer, so
		// callers should read the status before relying on the bytes.
		int status = sdk.decrypt(this.messageSecurityHandle, message, sendBuffer);
		ByteStatusResult result =  new ByteStatusResult(sendBuffer, status);
		Logger2.LOG.beginEntry(TAG).appendMarkedInt(10542).appendText(result.toString()).appendMarkedInt(10543).newLine();
		return result;
	}

	public EncryptResult encrypt(byte[] message, List<byte[]> recipients){
		Logger2.LOG.beginEntry(TAG).appendMarkedInt(10536).appendText(Long.toHexString(this.messageSecurityHandle)).appendMarkedInt(10537).newLine();
		Object[] convertedList;

		// A null recipient list is passed on as a null array rather than an empty one, so the SDK
		// can tell "no list" apart from "empty list".
		if(recipients == null) convertedList = null;
		else convertedList = recipients.toArray();

		ByteArrayOutputStream sendBuffer = new ByteArrayOutputStream();
		int status = sdk.encrypt(this.messageSecurityHandle, message, convertedList, sendBuffer);
		BytesStatusResultC result = new BytesStatusResultC(sendBuffer, status);

		Logger2.LOG.beginEntry(TAG).appendMarkedInt(10538).appendText(result.toString()).appendMarkedInt(10539).newLine();
		return result;
	}

	public SignResult sign(byte[] message){
		Logger2.LOG.beginEntry(TAG).appendMarkedInt(10544).appendText(Long.toHexString(this.messageSecurityHandle)).appendMarkedInt(10545).newLine();
		ByteArrayOutputStream sendBuffer = new ByteArrayOutputStream();
		int status = sdk.sign(this.messageSecurityHandle, message, sendBuffer);
		BytesStatusResultB result = new  BytesStatusResultB(sendBuffer, status);
		Logger2.LOG.beginEntry(TAG).appendMarkedInt(10546).appendText(result.toString()).appendMarkedInt(10547).newLine();
		return result;
	}

	public VerifyResult verify(byte[] message) {
		Logger2.LOG.beginEntry(TAG).appendMarkedInt(10548).appendText(Long.toHexString(this.messageSecurityHandle)).appendMarkedInt(10549).newLine();
		ByteArrayOutputStream sendBuffer = new ByteArrayOutputStream();
		ByteArrayOutputStream receiveBuffer = new ByteArrayOutputStream();
		// Verify is the only operation with two output buffers; both are handed to the result
		// together with the status.
		int status = sdk.verify(this.messageSecurityHandle, message, sendBuffer, receiveBuffer);
		CommandResult result = new CommandResult(sendBuffer, receiveBuffer, status);
		Logger2.LOG.beginEntry(TAG).appendMarkedInt(10550).appendText(result.toString()).appendMarkedInt(10551).newLine();
		return result;
	}

	/**
	 * The handle is freed only when the garbage collector finalizes this object, so its release
	 * time is not predictable; super.finalize runs first.
	 */
	@Override
	protected void finalize() throws Throwable {
		super.finalize();
		sdk.destroyMessageSecurity(this.messageSecurityHandle);
	}
}
