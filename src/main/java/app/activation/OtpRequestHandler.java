/*
 * Handles OTP requests by forwarding each one to the native SDK interface, but only after checking
 * that the session is initialized. If it is uninitialized, the method logs, answers the callback
 * with INVALID_STATE and empty values, and reports the uninitialized-state error code to the error
 * listener instead of calling native code. providePin also validates the confirmation, and it
 * wipes the PIN after forwarding it or when it rejects it for an uninitialized session.
 */
package app.activation;

import com.selrira.midapp.ast.api.enums.AstConfirmation;
import com.selrira.midapp.ast.api.enums.AstDeviceType;
import com.selrira.midapp.ast.api.enums.AstStatus;
import com.selrira.midapp.ast.sdk.sdkapi.SdkErrorCode;
import com.selrira.midapp.ast.sdk.sdkapi.InitState;
import com.selrira.midapp.ast.sdk.sdkapi.SdkFacade;
import com.selrira.midapp.ast.sdk.sdkapi.SdkInterface;

import core.bridge.api.app.services.ErrorListener;
import core.bridge.api.app.services.OtpCallback;
import core.bridge.api.app.services.OtpGeneration;

public class OtpRequestHandler implements OtpGeneration
{
	//--- member fields	
	private static final String tag = Logger2.classTag(SdkFacade.class);	
	/**
	 * The forwarded do* calls return nothing to this class; it only decides whether to make them.
	 */
	private final SdkInterface sdkInterface = new SdkInterface();
	
	/**
	 * Only its init state is read, to gate every request.
	 */
	private final SdkFacade session;
	private final OtpCallback callback;
	/**
	 * Receives the virtual-device type and the numeric error code whenever a request is rejected.
	 */
	private final ErrorListener responder;
	
	//--- init
	public OtpRequestHandler(SdkFacade session, OtpCallback callback, ErrorListener responder)
	{
		this.session = session;
		this.callback = callback;
		this.responder = responder;
	}

	//--- implementation of the interface <OtpGeneration>
	@Override
	public void generateOtp (byte[] messageHash)
	{
		//--- precondition check
		if (this.session.getState() == InitState.UNINITIALIZED)
		{				
			Logger2.LOG.beginEntry(tag).appendMarkedInt(10284).newLine();
			// A null result goes with INVALID_STATE, and the native call is skipped.
			callback.onOtpGenerated(AstStatus.INVALID_STATE, null);
			responder.onError(AstDeviceType.VIRTUALDEVICE, SdkErrorCode.UNEXPECTED_COMMAND_STATE_UNINITIALIZED.getCode());
			Logger2.LOG.beginEntry(tag).appendMarkedInt(10285).newLine();
			return;
		}		
		
		//--- forward call
		sdkInterface.doGenerateOtp(messageHash);
	}

	@Override
	public void generateSecureSequence (byte[] messageHash)
	{
		//--- precondition check
		if (this.session.getState() == InitState.UNINITIALIZED)
		{				
			Logger2.LOG.beginEntry(tag).appendMarkedInt(10286).newLine();
			// Same rejection as for OTP generation, reported through the secure-sequence callback.
			callback.onSecureSequenceGenerated(AstStatus.INVALID_STATE, null);
			responder.onError(AstDeviceType.VIRTUALDEVICE, SdkErrorCode.UNEXPECTED_COMMAND_STATE_UNINITIALIZED.getCode());
			Logger2.LOG.beginEntry(tag).appendMarkedInt(10287).newLine();
			return;
		}		
		
		//--- forward call
		sdkInterface.doGenerateSecureSequence(messageHash);
	}

	@Override
	public void getReSynchronizationData ()
	{
		//--- precondition check
		if (this.session.getState() == InitState.UNINITIALIZED)
		{				
			Logger2.LOG.beginEntry(tag).appendMarkedInt(10288).newLine();
			// The rejection passes null data and -1 for the last argument.
			callback.onReSynchronizationData(AstStatus.INVALID_STATE, null, -1);
			responder.onError(AstDeviceType.VIRTUALDEVICE, SdkErrorCode.UNEXPECTED_COMMAND_STATE_UNINITIALIZED.getCode());
			Logger2.LOG.beginEntry(tag).appendMarkedInt(10289).newLine();
			return;
		}		

		//--- forward call
		sdkInterface.doGetReSynchronizationData();
	}

	@Override
	public void providePin (AstConfirmation confirmation, byte[] pin)
	{
		//--- precondition check
		if (this.session.getState() == InitState.UNINITIALIZED)
		{				
			Logger2.LOG.beginEntry(tag).appendMarkedInt(10278).appendEnum(confirmation).appendMarkedInt(10279).newLine();
			// The PIN is wiped before returning early, so the rejected buffer does not keep its
			// contents.
			PasswordCommands.wipe(pin);
			callback.onPinProvided(AstStatus.INVALID_STATE, -1, 0);
			responder.onError(AstDeviceType.VIRTUALDEVICE, SdkErrorCode.UNEXPECTED_COMMAND_STATE_UNINITIALIZED.getCode());
			Logger2.LOG.beginEntry(tag).appendMarkedInt(10280).newLine();
			return;
		}		
		
		//--- parameter check
		try
		{
			// Throws SdkCommandException for an unacceptable confirmation; the exception's status
			// goes to the callback and its error code to the responder.
			ParamValidator.requireConfirmation(confirmation);
		}
		catch (SdkCommandException e)
		{
			Logger2.LOG.beginEntry(tag).appendMarkedInt(10281).appendEnum(confirmation).appendMarkedInt(10282).newLine();
			callback.onPinProvided(e.getStatus(), -1, 0);
			responder.onError(AstDeviceType.VIRTUALDEVICE, e.getErrorCode().getCode());
			Logger2.LOG.beginEntry(tag).appendMarkedInt(10283).newLine();
			return;
		}
		
		//--- forward call
		sdkInterface.doProvidePin(confirmation.getCode(), pin);
		
		//-- wipe the received pin to remove it from memory
		PasswordCommands.wipe(pin);
	}
}
