/*
 * Wraps one native access-token security object. The constructor creates it and keeps its handle,
 * createToken and verifyToken pass that handle to the SDK interface, and finalize releases it when
 * the manager is collected. Each call logs on entry and on result through Logger2 with the handle
 * printed in hex, so log lines can be matched to one instance.
 */
package app.activation;

import com.selrira.midapp.ast.api.enums.AstStatus;
import com.selrira.midapp.ast.sdk.sdkapi.SdkFacade;
import com.selrira.midapp.ast.sdk.sdkapi.SdkInterface;

import java.io.ByteArrayOutputStream;

import core.bridge.api.app.services.model.results.SignedTokenData;

public class AccessTokenManager
{
	private static final String tag = Logger2.classTag(SdkFacade.class);	
	private final SdkInterface sdkInterface = new SdkInterface();
	
	/**
	 * Native handle from createNewAccessTokenSecurity; every token call uses it, and only finalize
	 * destroys it, so it has to stay valid for the object's whole life.
	 */
	private long	accessTokenHandle;
	
	public AccessTokenManager()
	{
		Logger2.LOG.beginEntry(tag).appendMarkedInt(10626).newLine();
		accessTokenHandle = sdkInterface.createNewAccessTokenSecurity();
		Logger2.LOG.beginEntry(tag).appendMarkedInt(10627).appendText(Long.toHexString(accessTokenHandle)).appendMarkedInt(10628).newLine();
	}

	public SignedTokenData createToken(byte[] useCaseData)
	{
		Logger2.LOG.beginEntry(tag).appendMarkedInt(10629).appendText(Long.toHexString(accessTokenHandle)).appendMarkedInt(10630).newLine();
		// The native call writes the signed token bytes into this stream and returns its status
		// separately as an int.
		ByteArrayOutputStream signedTokenOutput = new ByteArrayOutputStream();
		int status = sdkInterface.generateAccessToken(accessTokenHandle, useCaseData, signedTokenOutput);
		// SignedTokenResult copies the stream's bytes and maps the int status to an AstStatus.
		SignedTokenResult result = new SignedTokenResult(signedTokenOutput, status);
		Logger2.LOG.beginEntry(tag).appendMarkedInt(10631).appendText(result.toString()).appendMarkedInt(10632).newLine();
		return result;
	}	
	
	public AstStatus verifyToken(byte[] signedToken, byte[] publicKey)
	{
		Logger2.LOG.beginEntry(tag).appendMarkedInt(10633).appendText(Long.toHexString(accessTokenHandle)).appendMarkedInt(10634).newLine();
		// Verification maps its native code with fromVerifyCode, not with the fromCode mapping
		// that token creation uses.
		AstStatus status = AstStatus.fromVerifyCode(sdkInterface.verifyAccessToken( accessTokenHandle, signedToken, publicKey ));
		Logger2.LOG.beginEntry(tag).appendMarkedInt(10635).appendText(status.toString()).appendMarkedInt(10636).newLine();
		return status;
	}
	
	@Override
	protected void finalize() throws Throwable
	{
		Logger2.LOG.beginEntry(tag).appendMarkedInt(10637).newLine();
		super.finalize();
		// Releases the native object; the handle must not be used after this.
		sdkInterface.destroyAccessTokenSecurity(accessTokenHandle);
		Logger2.LOG.beginEntry(tag).appendMarkedInt(10638).newLine();
	}
}
