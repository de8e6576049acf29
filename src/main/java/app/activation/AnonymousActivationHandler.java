/*
 * Runs an anonymous activation. activate registers this handler as the session's active listener,
 * starts the asynchronous activation with a timeout, then submits the configured app name, version
 * and identifier to the callback. SDK events reach the overridden listener methods: information
 * and connection events are only logged, while the start of activation or login first clears the
 * listener and then hands the event to the base task. The async outcome arrives later through
 * setStatus, OK on success and TIMEOUT_ERROR on any error.
 */
package app.activation;

import com.selrira.midapp.ast.api.enums.AstConnectionState;
import com.selrira.midapp.ast.api.enums.AstContextType;
import com.selrira.midapp.ast.api.enums.AstDeviceType;
import com.selrira.midapp.ast.api.enums.AstInformationKey;
import com.selrira.midapp.ast.api.enums.AstStatus;
import com.selrira.midapp.ast.api.macro.anonymousactivation.AnonymousActivationUtils;
import com.selrira.midapp.ast.sdk.sdkapi.LoggingSdkCallback;

import java.util.List;

import core.bridge.api.app.services.ActivationCallback;

public class AnonymousActivationHandler extends BaseActivationTask
{
	private final String tag = Logger2.classTag(AnonymousActivationHandler.class);	
	private AnonymousActivationUtils activation;

	/**
	 * Session whose delegate is handed to the base task and whose active listener this handler
	 * sets in activate and clears once activation or login begins.
	 */
	private final LoggingSdkCallback sdkSession;
	private final ActivationCallback callback;
	private String userId;
	
	//--- init
	public AnonymousActivationHandler(AnonymousActivationUtils activation, String userId, ActivationCallback callback, LoggingSdkCallback sdkSession)
	{
		super(sdkSession.getDelegate());
		this.activation = activation;
		this.callback = callback;
		this.sdkSession = sdkSession;
		this.userId = userId;
	}
	
	//--- callbacks
	@Override
	public void onInformation(AstContextType contextType, AstInformationKey infoKey, Object infoData)
	{
		Logger2.LOG.beginEntry(tag).appendMarkedInt(10363).appendEnum(infoKey).newLine();
	}	

	@Override
	public void onServerConnection(AstDeviceType deviceType, AstConnectionState connectionState)
	{
		Logger2.LOG.beginEntry(tag).appendMarkedInt(10365).appendEnum(connectionState).newLine();
	}

	@Override
	public void onActivationBegin(AstDeviceType deviceType)
	{
		//-- unregister the callback
		sdkSession.setActiveListener(null);
		
		// The listener is cleared before delegating, which ends this handler's registration with
		// the session; the base task then handles the event.
		super.onActivationBegin(deviceType);
	}
	
	//--- activation
	public AstStatus activate()
	{
		Logger2.LOG.beginEntry(tag).appendMarkedInt(10362).newLine();
		
		//-- register the callback
		sdkSession.setActiveListener(this);
		
		//-- start activation
		new UserIdPayload(userId).startActivation();
		
		// The app details are read only after the async activation has been started, so they are
		// submitted while it runs, just after the callback state is set to 0.
		String appName = callback.getConfiguration().getAppInfo().getName();
		byte[] version = callback.getConfiguration().getAppInfo().getVersion();
		String appIdentifier = callback.getConfiguration().getAppInfo().getIdentifier();
		
		callback.setState(0);
		callback.submitAppInfo(appName, version, appIdentifier);
		
		// OK only means the activation was started; its real result comes later through setStatus.
		return AstStatus.OK;
	}	
	
	@Override
	public void onConnectionStateChanged(AstDeviceType deviceType, AstConnectionState connectionState)
	{
		Logger2.LOG.beginEntry(tag).appendMarkedInt(10364).appendEnum(connectionState).newLine();
	}

	@Override
	public void onLoginBegin(AstDeviceType deviceType, List<String> messages)
	{
		//-- unregister the callback
		sdkSession.setActiveListener(null);
		
		// Same order as for activation: unregister from the session first, then let the base task
		// handle login.
		super.onLoginBegin(deviceType, messages);
	}
	
	/**
	 * Builds the user-id request body and starts the asynchronous activation with the chosen
	 * timeout.
	 */
	class UserIdPayload
	{
		final byte[] payload;
		
		UserIdPayload (String userId)
		{
			// The user id is inserted as is, so "abc" gives {    "userId": "abc"} in the
			// platform's default charset.
			this.payload = ("{" +
					         "    \"userId\": \"" + userId + "\"" + 
					         "}").getBytes();
		}
		private int getTimeoutSeconds()
		{
			int customTimeout = ModuleRegistry.INSTANCE.getOffline().getTimeout();
			int timeout;
			// A timeout of -1 from the offline module means none was configured. For example, -1
			// gives 10 seconds and 30 gives 30 seconds.
			if (customTimeout == -1)
			{	//-- use default timeout: 10s
				timeout = 10;
			}
			else
			{	//-- use custom timeout
				timeout = customTimeout;
			}
			return timeout;
		}

		
		public void startActivation()
		{
			int timeoutSeconds = getTimeoutSeconds();
			
			// Any error result is turned into TIMEOUT_ERROR whatever its own status, which is only
			// logged; success maps to OK.
			AsynchronousAction.startAsync(sdkSession, activation, timeoutSeconds)
				.afterSuccess(new AsynchronousAction.Listener()
				{
					@Override
					public void onError (Result result)
					{
						Logger2.LOG.beginEntry(tag).appendMarkedInt(10366).appendEnum(result.getStatus()).newLine();
						setStatus(AstStatus.TIMEOUT_ERROR);
					}
					
					@Override
					public void onSuccess (Result result)
					{
						Logger2.LOG.beginEntry(tag).appendMarkedInt(10367).appendEnum(result.getStatus()).newLine();
						setStatus(AstStatus.OK);
					}
				}
			);
		}
	}
}
