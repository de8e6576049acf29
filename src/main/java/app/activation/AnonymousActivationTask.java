package app.activation;

import com.selrira.midapp.ast.api.enums.AstConfigParameter;
import com.selrira.midapp.ast.api.enums.AstConnectionState;
import com.selrira.midapp.ast.api.enums.AstContextType;
import com.selrira.midapp.ast.api.enums.AstDeviceType;
import com.selrira.midapp.ast.api.enums.AstInformationKey;
import com.selrira.midapp.ast.api.enums.AstStatus;
import com.selrira.midapp.ast.api.enums.AstUpdateType;
import com.selrira.midapp.ast.api.macro.anonymousactivation.AnonymousActivationConfig;
import com.selrira.midapp.ast.api.macro.anonymousactivation.AnonymousActivationStatus;

import java.util.List;

public class AnonymousActivationTask extends BaseActivationTask implements Runnable 
{
	private static final String LOG_TAG = Logger2.classTag(AnonymousActivationTask.class);
	
	private static final String USER_ID_KEY = "userId";
	
	private static final String ACTIVATION_CODE_KEY = "activationCode";

	private AnonymousActivationConfig config;
	
	private PasswordHash pending;
	
	private ActivationResult reporter;
	
	private final com.selrira.midapp.ast.sdk.sdkapi.i sdkApi;
	
	private final c.b.a.a.a.f_2 sdk;
	
	private final ForwardingUpdateListener listener;
	
	public AnonymousActivationTask(c.b.a.a.a.l.b_2.a<?> resultListener, AnonymousActivationConfig config, c.b.a.a.a.f_2 sdk, com.selrira.midapp.ast.sdk.sdkapi.i sdkApi, ForwardingUpdateListener listener) 
	{
		super(sdkApi.c(), listener);
		this.sdk = sdk;
		this.sdkApi = sdkApi;
		this.listener = listener;
		
		// config is checked before resultListener, so a null config is reported first.
		if(config == null) 
		{
			throw new IllegalArgumentException("AnonymousActivationConfig may not be null.");
		}
		if(resultListener != null) 
		{
			throw null;
		}
		throw new IllegalArgumentException("AstMacroSdk.OnResultListener may not be null.");
	}
	
	/**
	 * A null result makes run() return early, and the internal error has already been reported
	 * here.
	 */
	PasswordHash loadConfig() {
		if (config != null)
		{
			throw null;
		}
		Logger2.LOG.beginTaggedEntry(LOG_TAG)
			.appendMarkedInt(10337)
			.newLine();
		reporter.reportInternalError(ErrorSource.ANONYMOUS_ACTIVATION.getCode(), ErrorCode.ANONYMOUS_ACTIVATION_CONFIG_NULL.getCode());
		return null;
	}
	
	/**
	 * UNKNOWN_VERSION is treated like REGISTER_APP. Any status not listed becomes INTERNAL_ERROR.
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
			if(pending == null) 
			{
				return;
			}
			
			reporter.beginActivation(pending.getPassword());
			
			sdkApi.e(this);
			if (listener != null)
			{
				listener.setDelegate(this);
			}
			sdk.d(AstDeviceType.VIRTUALDEVICE, pending.computeHash(), pending.getPassword(), pending.getHash());
		}
		catch (Throwable e)
		{
			// Any failure passes null to sdkApi.e and clears the listener's delegate, so later
			// callbacks no longer reach this task.
			Logger2.LOG.beginTaggedEntry(LOG_TAG)
				.appendMarkedInt(10347)
				.appendThrowable(e)
				.newLine();
			
			sdkApi.e(null);		
			if (listener != null)
			{
				listener.setDelegate(null);
			}
			reporter.reportInternalError(ErrorSource.ANONYMOUS_ACTIVATION.getCode(), ErrorCode.ANONYMOUS_ACTIVATION_RUN_FAILED.getCode());
		}
	}

	@Override
	public void x(AstDeviceType aDevice, AstStatus status) 
	{
		Logger2.LOG.beginTaggedEntry(LOG_TAG)
			.appendMarkedInt(10348)
			.appendEnum(status)
			.newLine();
		
		// OK and UPDATE_AVAILABLE need nothing here. UPDATE_NECESSARY keeps this task as the
		// listener's delegate, so the update request handled in c can still be forwarded. Every
		// other status also detaches the listener.
		if (status != AstStatus.OK && status != AstStatus.UPDATE_AVAILABLE)
		{
			Logger2.LOG.beginTaggedEntry(LOG_TAG)
			.appendMarkedInt(10349)
			.appendEnum(status)
			.newLine();
			
			sdkApi.e(null);
			if (status != AstStatus.UPDATE_NECESSARY)
			{
				if (listener != null)
				{
					listener.setDelegate(null);
				}
			}
			reporter.reportStatusWithCodes(mapStatus(status), ErrorSource.ANONYMOUS_ACTIVATION.getCode(), ErrorCode.ANONYMOUS_ACTIVATION_FAILED.getCode());
		}
	}

	@Override
	public void o(AstDeviceType aDevice, List<String> uiLocales) {
		Logger2.LOG.beginTaggedEntry(LOG_TAG)
				.appendMarkedInt(10350)
				.newLine();

		// A null pending means run() never obtained a hash, so this callback is answered with
		// INTERNAL_ERROR instead of calling sdk.a.
		if (pending == null) 
		{
			Logger2.LOG.beginTaggedEntry(LOG_TAG)
				.appendMarkedInt(10351)
				.newLine();
			
			sdkApi.e(null);
			if (listener != null)
			{
				listener.setDelegate(null);
			}
			reporter.reportStatusWithCodes(AnonymousActivationStatus.INTERNAL_ERROR, ErrorSource.ANONYMOUS_ACTIVATION.getCode(), ErrorCode.ANONYMOUS_ACTIVATION_ON_LOGIN_BEGIN_INVALID_PARAMETER.getCode());
		} 
		else 
		{
			if (listener != null)
			{
				listener.setDelegate(this);
			}
			sdk.a(aDevice, pending.computeHash(), pending.getPassword());
		}
	}

	@Override
	public void p(AstDeviceType aDevice, AstStatus status, String buildNumber, String handshakeMessage, int appServerError,
			int appServerRecoveryAction) 
	{
		Logger2.LOG.beginTaggedEntry(LOG_TAG)
			.appendMarkedInt(10352)
			.appendEnum(status)
			.newLine();
		
		sdkApi.e(null);
		
		// UPDATE_AVAILABLE is still reported as OK but keeps the listener's delegate, mirroring
		// UPDATE_NECESSARY on the failure branch.
		if (status == AstStatus.OK || status == AstStatus.UPDATE_AVAILABLE) 
		{
			reporter.setFailed(true);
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
			if (status != AstStatus.UPDATE_NECESSARY)
			{
				if (listener != null)
				{
					listener.setDelegate(null);
				}
			}
			reporter.setFailed(false);
			reporter.reportStatusWithCodes(mapStatus(status),  ErrorSource.ANONYMOUS_ACTIVATION.getCode(), ErrorCode.ANONYMOUS_ACTIVATION_LOGIN_FAILED.getCode());
		}
	}

	@Override
	public void c(AstDeviceType aDevice, AstStatus status, String buildNumber, String updateMessage, AstUpdateType updateType, int appServerError) 
	{
		Logger2.LOG.beginTaggedEntry(LOG_TAG)
			.appendMarkedInt(10356)
			.appendText(status.toString())
			.newLine();

		if (listener != null) 
		{
			// Both update statuses detach the listener, but only UPDATE_NECESSARY is forwarded to
			// onUpdateRequest. Any other status leaves the delegate as it was.
			if(status == AstStatus.UPDATE_AVAILABLE) 
			{
				listener.setDelegate(null);
			} 
			else if(status == AstStatus.UPDATE_NECESSARY) 
			{
				listener.setDelegate(null);
				listener.onUpdateRequest(aDevice, status, buildNumber, updateMessage, updateType, appServerError);
			}
		}
	}

	protected int getServerBusyTimeout() throws com.selrira.midapp.ast.sdk.sdkapi.d_2
	{
		return new ConfigParameterReader(delegate).getParameter(Integer.class, AstConfigParameter.SERVER_BUSY_TIMEOUT);
	}

	@Override
	public void u(AstDeviceType type, byte[] icon) 
	{
		Logger2.LOG.beginTaggedEntry(LOG_TAG)
			.appendMarkedInt(10355)
			.newLine();
	}

	@Override
	public void L(AstDeviceType type) 
	{
		// The registration with sdkApi and the listener is cleared before the call is handed to
		// sdkApi.L.
		sdkApi.e(null);
		if (listener != null)
		{
			listener.setDelegate(null);
		}
		
		sdkApi.L(type);
	}

	@Override
	public void h(AstDeviceType type, AstConnectionState state) 
	{
		Logger2.LOG.beginTaggedEntry(LOG_TAG)
			.appendMarkedInt(10354)
			.appendText(state.toString())
			.newLine();
	}

	@Override
	public void T(AstDeviceType type, int errorCode, int appErrorCode) 
	{
		Logger2.LOG.beginTaggedEntry(LOG_TAG)
			.appendMarkedInt(10357)
			.appendEnum(type)
			.appendMarkedInt(10358)
			.appendInteger(errorCode)
			.appendMarkedInt(10359)
			.appendInteger(appErrorCode)
			.newLine();
		
		sdkApi.e(null);
		if (listener != null)
		{
			listener.setDelegate(null);
		}
		// Only this exact pair of codes is handled here. Every other pair is passed on to sdkApi.T
		// after detaching.
		if (errorCode == 500 && appErrorCode == 25)
		{
			// Re-register the app with its current data and ask for registration
			String appIdentifier = sdk.e().a().b();
			byte[] activationCodeHash = sdk.e().a().getVersion();
			String credentialsToken = sdk.e().a().a();
			// Each value is read before sdk.i(0) and is passed back unchanged to sdk.f. The caller
			// is then told to register the app rather than receiving the error.
			sdk.i(0);
			sdk.f(appIdentifier, activationCodeHash, credentialsToken);
			reporter.setFailed(false);
			reporter.reportStatus(AnonymousActivationStatus.REGISTER_APP);
		}
		else 
		{
			sdkApi.T(type, errorCode, appErrorCode);
		}
	}

	@Override
	public void D(AstContextType aContext, AstInformationKey aKey, Object aValue) 
	{
		Logger2.LOG.beginTaggedEntry(LOG_TAG)
			.appendMarkedInt(10353)
			.appendText(aKey.toString())
			.newLine();
	}
}
