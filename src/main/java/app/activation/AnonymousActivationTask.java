/*
 * Runs one anonymous device activation and login through the SDK and reports the outcome through
 * ActivationResult. run obtains a PasswordHash, registers this task with sdkApi and as the update
 * listener's delegate, and starts activateSecure. The SDK then calls back onActivationEnd,
 * onLoginBegin (which starts sdk.login with the same pending hash) and onLoginEnd. Callbacks that
 * end the flow clear the sdkApi registration, and usually the delegate, except where an update is
 * still pending. Failing AstStatus values are turned into AnonymousActivationStatus by mapStatus
 * before they are reported.
 */
package app.activation;

import com.selrira.midapp.ast.api.enums.AstConfigParameter;
import com.selrira.midapp.ast.api.enums.AstConnectionState;
import com.selrira.midapp.ast.api.enums.AstContextType;
import com.selrira.midapp.ast.api.enums.AstDeviceType;
import com.selrira.midapp.ast.api.enums.AstInformationKey;
import com.selrira.midapp.ast.api.enums.AstStatus;
import com.selrira.midapp.ast.api.enums.AstUpdateType;
import com.selrira.midapp.ast.api.macro.anonymousactivation.AnonymousActivationUtils;
import com.selrira.midapp.ast.api.macro.anonymousactivation.AnonymousActivationStatus;
import com.selrira.midapp.ast.sdk.sdkapi.LoggingSdkCallback;

import client.base.api.ast.sdk.AstSdk;
import client.shell.app.api.sdk.DeviceContext;
import sdk.bridge.api.common.core.launch.BackgroundLauncher;

import java.util.List;

public class AnonymousActivationTask extends BaseActivationTask implements Runnable 
{
	private static final String LOG_TAG = Logger2.classTag(AnonymousActivationTask.class);
	
	private static final String USER_ID_KEY = "userId";
	
	private static final String ACTIVATION_CODE_KEY = "activationCode";

	/**
	 * Checked non-null in the constructor and also handed to ActivationResult.
	 */
	private AnonymousActivationUtils config;
	
	/**
	 * Set by run and read again in onLoginBegin, so the login uses the same hash and password as
	 * the activation; it stays null until run has loaded it.
	 */
	private PasswordHash pending;
	
	/**
	 * Receives every status and error this task reports, including the failed flag set before
	 * login results.
	 */
	private ActivationResult reporter;
	
	private final LoggingSdkCallback sdkApi;
	
	private final AstSdk sdk;
	
	private final ForwardingUpdateListener listener;
	
	/**
	 * super is given sdkApi.getDelegate() before any check, so a null sdkApi fails with
	 * NullPointerException rather than IllegalArgumentException; sdk must also implement
	 * DeviceContext, because it is cast for ActivationResult.
	 */
	public AnonymousActivationTask(BackgroundLauncher.CallbackAdapter<?> resultListener, AnonymousActivationUtils config, AstSdk sdk, LoggingSdkCallback sdkApi, ForwardingUpdateListener listener) 
	{
		super(sdkApi.getDelegate(), listener);
		this.sdk = sdk;
		this.sdkApi = sdkApi;
		this.listener = listener;
		
		if(config == null) 
		{
			throw new IllegalArgumentException("AnonymousActivationConfig may not be null.");
		}
		if(resultListener == null) 
		{
			throw new IllegalArgumentException("AstMacroSdk.OnResultListener may not be null.");
		}
		this.config = config;
		this.reporter = new ActivationResult(resultListener, config, (DeviceContext) sdk, sdkApi);
	}
	
	PasswordHash loadConfig() {
		if (config != null)
		{
			throw null;
		}
		Logger2.LOG.beginTaggedEntry(LOG_TAG)
			.appendMarkedInt(10337)
			.newLine();
		reporter.reportInternalError(ErrorSource.ANONYMOUS_ACTIVATION.getCode(), AnonymousActivationStatus2.ANONYMOUS_ACTIVATION_CONFIG_NULL.getCode());
		return null;
	}
	
	/**
	 * Only called for failing statuses; UNKNOWN_VERSION maps to REGISTER_APP just like
	 * REGISTER_APP, and anything unlisted, such as OK, becomes INTERNAL_ERROR.
	 */
	protected AnonymousActivationStatus mapStatus(AstStatus status) 
	{
		switch (status) 
		{
		case NOT_REACHABLE:
			return AnonymousActivationStatus.SSMS_NOT_REACHABLE;
		case REGISTER_APP:
			return AnonymousActivationStatus.REGISTER_APP;
		case UPDATE_NECESSARY:
			return AnonymousActivationStatus.UPDATE_NECESSARY;
		case UNKNOWN_VERSION:
			return AnonymousActivationStatus.REGISTER_APP;
		default:
			return AnonymousActivationStatus.INTERNAL_ERROR;
		}
	}

	@Override
	public void run() 
	{
		Logger2.LOG.beginTaggedEntry(LOG_TAG)
			.appendMarkedInt(10346)
			.newLine();
		
		try 
		{
			pending = loadConfig();
			// Returning here skips the registration below, so no SDK callback is routed to this
			// task.
			if(pending == null) 
			{
				return;
			}
			
			// The reporter is told the activation has started before the SDK call, using the
			// pending password.
			reporter.beginActivation(pending.getPassword());
			
			// Registration comes before activateSecure so that callbacks raised during the call
			// already find this task.
			sdkApi.setActiveListener(this);
			if (listener != null)
			{
				listener.setDelegate(this);
			}
			// The device type is always VIRTUALDEVICE; computeHash, the password and the stored
			// hash all come from the same pending value.
			sdk.activateSecure(AstDeviceType.VIRTUALDEVICE, pending.computeHash(), pending.getPassword(), pending.getHash());
		}
		catch (Throwable e)
		{
			// Any failure passes null to sdkApi.setActiveListener and clears the listener's delegate, so later
			// callbacks no longer reach this task.
			Logger2.LOG.beginTaggedEntry(LOG_TAG)
				.appendMarkedInt(10347)
				.appendThrowable(e)
				.newLine();
			
			sdkApi.setActiveListener(null);		
			if (listener != null)
			{
				listener.setDelegate(null);
			}
			reporter.reportInternalError(ErrorSource.ANONYMOUS_ACTIVATION.getCode(), AnonymousActivationStatus2.ANONYMOUS_ACTIVATION_RUN_FAILED.getCode());
		}
	}

	@Override
	public void onActivationEnd(AstDeviceType aDevice, AstStatus status) 
	{
		Logger2.LOG.beginTaggedEntry(LOG_TAG)
			.appendMarkedInt(10348)
			.appendEnum(status)
			.newLine();
		
		// OK and UPDATE_AVAILABLE need nothing here. UPDATE_NECESSARY keeps this task as the
		// listener's delegate, so the update request handled in onUpdateInfo can still be forwarded. Every
		// other status also detaches the listener.
		if (status != AstStatus.OK && status != AstStatus.UPDATE_AVAILABLE)
		{
			Logger2.LOG.beginTaggedEntry(LOG_TAG)
			.appendMarkedInt(10349)
			.appendEnum(status)
			.newLine();
			
			sdkApi.setActiveListener(null);
			if (status != AstStatus.UPDATE_NECESSARY)
			{
				if (listener != null)
				{
					listener.setDelegate(null);
				}
			}
			// The mapped status goes out together with the fixed ACTIVATION_FAILED code, whichever
			// failing status arrived.
			reporter.reportStatusWithCodes(mapStatus(status), ErrorSource.ANONYMOUS_ACTIVATION.getCode(), AnonymousActivationStatus2.ANONYMOUS_ACTIVATION_FAILED.getCode());
		}
	}

	@Override
	public void onLoginBegin(AstDeviceType aDevice, List<String> uiLocales) {
		Logger2.LOG.beginTaggedEntry(LOG_TAG)
				.appendMarkedInt(10350)
				.newLine();

		// A null pending means run() never obtained a hash, so this callback is answered with
		// INTERNAL_ERROR instead of calling sdk.login.
		if (pending == null) 
		{
			Logger2.LOG.beginTaggedEntry(LOG_TAG)
				.appendMarkedInt(10351)
				.newLine();
			
			sdkApi.setActiveListener(null);
			if (listener != null)
			{
				listener.setDelegate(null);
			}
			reporter.reportStatusWithCodes(AnonymousActivationStatus.INTERNAL_ERROR, ErrorSource.ANONYMOUS_ACTIVATION.getCode(), AnonymousActivationStatus2.ANONYMOUS_ACTIVATION_ON_LOGIN_BEGIN_INVALID_PARAMETER.getCode());
		} 
		else 
		{
			if (listener != null)
			{
				// The delegate is set to this task again before the login starts, so the login's
				// callbacks arrive here as the activation's did.
				listener.setDelegate(this);
			}
			sdk.login(aDevice, pending.computeHash(), pending.getPassword());
		}
	}

	@Override
	public void onLoginEnd(AstDeviceType aDevice, AstStatus status, String buildNumber, String handshakeMessage, int appServerError,
			int appServerRecoveryAction) 
	{
		Logger2.LOG.beginTaggedEntry(LOG_TAG)
			.appendMarkedInt(10352)
			.appendEnum(status)
			.newLine();
		
		// The sdkApi registration is cleared for every status, since the login ends the flow.
		sdkApi.setActiveListener(null);
		
		if (status == AstStatus.OK || status == AstStatus.UPDATE_AVAILABLE) 
		{
			reporter.setFailed(false);
			// Only OK clears the delegate; UPDATE_AVAILABLE is still reported as OK but keeps this
			// task as the delegate for the update info that follows.
			if (status == AstStatus.OK)
			{
				if (listener != null)
				{
					listener.setDelegate(null);
				}
			}

			reporter.reportStatus(AnonymousActivationStatus.OK);
		}
		else 
		{
			// UPDATE_NECESSARY keeps the delegate, as in onActivationEnd; every other failure
			// detaches it.
			if (status != AstStatus.UPDATE_NECESSARY)
			{
				if (listener != null)
				{
					listener.setDelegate(null);
				}
			}
			// The failed flag is set before the status is reported.
			reporter.setFailed(true);
			reporter.reportStatusWithCodes(mapStatus(status),  ErrorSource.ANONYMOUS_ACTIVATION.getCode(), AnonymousActivationStatus2.ANONYMOUS_ACTIVATION_LOGIN_FAILED.getCode());
		}
	}

	@Override
	public void onUpdateInfo(AstDeviceType aDevice, AstStatus status, String buildNumber, String updateMessage, AstUpdateType updateType, int appServerError) 
	{
		Logger2.LOG.beginTaggedEntry(LOG_TAG)
			.appendMarkedInt(10356)
			.appendText(status.toString())
			.newLine();

		// Statuses other than these two leave the delegate as it is.
		if (listener != null) 
		{
			if(status == AstStatus.UPDATE_AVAILABLE) 
			{
				listener.setDelegate(null);
			} 
			else if(status == AstStatus.UPDATE_NECESSARY) 
			{
				// The delegate is cleared before onUpdateRequest is forwarded, so the forwarded
				// request does not come back into this task.
				listener.setDelegate(null);
				listener.onUpdateRequest(aDevice, status, buildNumber, updateMessage, updateType, appServerError);
			}
		}
	}

	/**
	 * Reads SERVER_BUSY_TIMEOUT as an Integer through the inherited delegate and unboxes it; an
	 * SdkException from the reader reaches the caller.
	 */
	protected int getServerBusyTimeout() throws com.selrira.midapp.ast.sdk.sdkapi.SdkException
	{
		return new ConfigParameterReader(delegate).getParameter(Integer.class, AstConfigParameter.SERVER_BUSY_TIMEOUT);
	}

	@Override
	public void onCertificateDataAvailable(AstDeviceType type, byte[] icon) 
	{
		// Only logged; the certificate data is not used.
		Logger2.LOG.beginTaggedEntry(LOG_TAG)
			.appendMarkedInt(10355)
			.newLine();
	}

	@Override
	public void onActivationBegin(AstDeviceType type) 
	{
		// The registration with sdkApi and the listener is cleared before the call is handed to
		// sdkApi.onActivationBegin.
		sdkApi.setActiveListener(null);
		if (listener != null)
		{
			listener.setDelegate(null);
		}
		
		sdkApi.onActivationBegin(type);
	}

	@Override
	public void onDeviceConnection(AstDeviceType type, AstConnectionState state) 
	{
		Logger2.LOG.beginTaggedEntry(LOG_TAG)
			.appendMarkedInt(10354)
			.appendText(state.toString())
			.newLine();
	}

	@Override
	public void onAlert(AstDeviceType type, int errorCode, int appErrorCode) 
	{
		Logger2.LOG.beginTaggedEntry(LOG_TAG)
			.appendMarkedInt(10357)
			.appendEnum(type)
			.appendMarkedInt(10358)
			.appendInteger(errorCode)
			.appendMarkedInt(10359)
			.appendInteger(appErrorCode)
			.newLine();
		
		// Both registrations are cleared before either branch, so this alert ends the flow in
		// every case.
		sdkApi.setActiveListener(null);
		if (listener != null)
		{
			listener.setDelegate(null);
		}
		// Only this exact pair of codes is handled here. Every other pair is passed on to sdkApi.onAlert
		// after detaching.
		if (errorCode == 500 && appErrorCode == 25)
		{
			// Re-register the app with its current data and ask for registration
			String appIdentifier = sdk.getModules().getOffline().getDeviceName();
			byte[] activationCodeHash = sdk.getModules().getOffline().getVersion();
			String credentialsToken = sdk.getModules().getOffline().getDisplayName();
			// The three values are read before exit(0) and then handed to init in the same order.
			sdk.exit(0);
			sdk.init(appIdentifier, activationCodeHash, credentialsToken);
			reporter.setFailed(false);
			// The failed flag is cleared, so this re-registration is reported as a REGISTER_APP
			// status, not as an error.
			reporter.reportStatus(AnonymousActivationStatus.REGISTER_APP);
		}
		else 
		{
			sdkApi.onAlert(type, errorCode, appErrorCode);
		}
	}

	@Override
	public void onInformationAvailable(AstContextType aContext, AstInformationKey aKey, Object aValue) 
	{
		// Only the key is logged; aValue is not used.
		Logger2.LOG.beginTaggedEntry(LOG_TAG)
			.appendMarkedInt(10353)
			.appendText(aKey.toString())
			.newLine();
	}
}
