/*
 * Wraps one SDK media-verify session, identified by a handle created in the constructor. Every
 * call passes that handle to the matching SdkInterface method. init and update turn the returned
 * int into an AstStatus. finish packs the token bytes and the error code into a TokenResultData.
 * The handle is released only when the object is finalized.
 */
package app.activation;

import client.base.app.api.callbacks.media.result.TokenResult;

import com.selrira.midapp.ast.api.enums.AstStatus;
import com.selrira.midapp.ast.sdk.sdkapi.SdkFacade;
import com.selrira.midapp.ast.sdk.sdkapi.SdkInterface;

import java.io.ByteArrayOutputStream;

public class MediaVerifier {
	
	private final SdkInterface sdk = new SdkInterface();
	
	private long handle = 0;
	
	/**
	 * The tag is taken from SdkFacade, so these entries are logged under that class's tag.
	 */
	private static final String TAG = Logger2.classTag(SdkFacade.class);
	
	public MediaVerifier() {
		Logger2.LOG.beginEntry(TAG)
		.appendMarkedInt(10614)
		.newLine();
		
		handle = sdk.createNewMediaVerify();
		
		Logger2.LOG.beginEntry(TAG)
		.appendMarkedInt(10615)
		.appendText(Long.toHexString(handle))
		.appendMarkedInt(10616)
		.newLine();
	}
	
	@Override
	protected void finalize() throws Throwable {
		super.finalize();
		
		// The handle is destroyed only when the garbage collector finalizes this object, so it can
		// outlive the last call to finish.
		sdk.destroyMediaVerify(handle);
	}
	
	
	// API
	
	public AstStatus init(final byte[] logo) {
		Logger2.LOG.beginEntry(TAG)
		.appendMarkedInt(10617)
		.appendText(Long.toHexString(handle))
		.appendMarkedInt(10618)
		.newLine();
		
		int err = sdk.initMediaVerify(handle, logo);
		
		Logger2.LOG.beginEntry(TAG)
		.appendMarkedInt(10619)
		.newLine();
		
		return AstStatus.fromCode(err);
	}
	
	
	public AstStatus update(final byte[] html) {
		Logger2.LOG.beginEntry(TAG)
		.appendMarkedInt(10620)
		.appendText(Long.toHexString(handle))
		.appendMarkedInt(10621)
		.newLine();
		
		int err = sdk.updateMediaVerify(handle, html);
		
		Logger2.LOG.beginEntry(TAG)
		.appendMarkedInt(10622)
		.newLine();
		
		return AstStatus.fromCode(err);
	}
	
	public TokenResult finish() {
		Logger2.LOG.beginEntry(TAG)
		.appendMarkedInt(10623)
		.appendText(Long.toHexString(handle))
		.appendMarkedInt(10624)
		.newLine();
		
		ByteArrayOutputStream token = new ByteArrayOutputStream();
		int err = sdk.finalMediaVerify(handle, token);
		// The result keeps both the token and the raw error code, so callers must check the code
		// before trusting the token.
		TokenResultData result = new TokenResultData(token, err);
		
		Logger2.LOG.beginEntry(TAG)
		.appendMarkedInt(10625)
		.newLine();
		
		return result;
	}
}
