package app.activation;

import client.shell.app.api.sdk.DeviceContext;
import client.shell.app.api.sdk.activation.ActivationCallbacks;
import client.shell.app.api.sdk.activation.ActivationReport;
import client.shell.app.api.sdk.activation.AnonymousActivationResult;

import com.selrira.midapp.ast.api.enums.AstStatus;
import com.selrira.midapp.ast.api.macro.anonymousactivation.AnonymousActivationStatus;
import com.selrira.midapp.ast.api.macro.anonymousactivation.AnonymousActivationUtils;
import com.selrira.midapp.ast.sdk.sdkapi.LoggingSdkCallback;

/**
 * Description of the activation result for reporting back to consumer
 * 
 */
public class ActivationResult implements AnonymousActivationResult {
	private String activationCode;
	/**
	 * If set, {@link #getAstStatus()} asks the activation handler for the status
	 */
	private boolean failed;

	/** Activation result for reporting back to consumer */
	private ActivationReport result;
	/** Status name of activation */
	private AnonymousActivationStatus activationStatus;
	/** AnonymousActivation call back to be notified */
	private final ActivationCallbacks.Listener<?> listener;
	/** Reference to device 'context' */
	private final DeviceContext deviceContext;
	/** Passed on to the activation handler */
	private final LoggingSdkCallback sdkInterface;
	
	private AnonymousActivationUtils activationService;
	private AnonymousActivationHandler session;
	
	/**
	 * Constructor
	 * 
	 * @param listener
	 *            listener for notification
	 * @param activationService
	 *            activation service
	 * @param deviceContext
	 *            device context passed on to the activation handler
	 * @param sdkInterface
	 *            SDK callback passed on to the activation handler
	 */
	public ActivationResult(ActivationCallbacks.Listener<?> listener,
			AnonymousActivationUtils activationService,
			DeviceContext deviceContext,
			LoggingSdkCallback sdkInterface) {
		failed = false;
		this.listener = listener;
		this.activationService = activationService;
		this.deviceContext = deviceContext;
		this.sdkInterface = sdkInterface;
	}


	public void reportInternalError(int resourceCode, int errorCode){
		activationStatus = AnonymousActivationStatus.INTERNAL_ERROR;
		result = ActivationFailure.createInternal(resourceCode, errorCode);
		((ActivationCallbacks.Listener) listener).onResult(this);
	}
	
	/**
	 * Reports internal activation status back to caller
	 * @param status The status to report
	 */
	public void reportStatus(AnonymousActivationStatus status) {
		activationStatus = status;
		result = ActivationFailure.createFromStatus(activationStatus);
		((ActivationCallbacks.Listener) listener).onResult(this);
	}
	
	
	public void reportStatusWithCodes(AnonymousActivationStatus status, int resourceCode, int errorCode) {
		activationStatus = status;
		result = ActivationFailure.create(activationStatus, resourceCode, errorCode);
		((ActivationCallbacks.Listener) listener).onResult(this);
	}

	/**
	 * Creates the AnonymousActivationHandler for the given activation code. 
	 * @param _activationCode activation code used for activation process
	 */
	public void beginActivation(String _activationCode) {
		this.session = new AnonymousActivationHandler(
				activationService, _activationCode, deviceContext,sdkInterface);
		activationCode = _activationCode;
	}

	/**
	 * Sets the flag "failed" silently (no further action to be taken) 
	 */
	public void setFailed(boolean failed) {
		this.failed = failed;
	}
	
	/**
	 * Compares two ActivationResults by their activation code.
	 * @param obj object to compare
	 * @return false if obj is no ActivationResult; if obj is this same object and the activation code is set,
	 * whether the codes are equal; otherwise whether the activation code of obj is null
	 */
	@Override
	public boolean equals(Object obj){
		if (! (obj instanceof ActivationResult)){
			return false;
		} else if (super.equals(obj)){
			boolean xtra = (obj instanceof ActivationResult);
			if ((activationCode != null) && xtra){
				return (activationCode.equals(((ActivationResult) obj).activationCode));
			}
		}
		return (((ActivationResult) obj).activationCode == null);
	}

	public ActivationReport getResult() {
		return this.result;
	}

	/**
	 * Exposes detailed activation status (if a failure)
	 * 
	 * @return detailed status of activation
	 */
	public AnonymousActivationStatus getStatus() {
		return activationStatus;
	}

	/** 
	 * Getter for associated activation code (may be null--but shouldnt) 
	 * @return activation code that this is result for
	 */
	public String getActivationCode() {
		return activationCode;
	}

	/**
	 * Obtain success status of activation (true/false only) 
	 */
	public boolean isSuccessful() {
		return (activationStatus == AnonymousActivationStatus.OK);
	}

	/**
	 * Returns the status of the activation handler if the failed flag is set, else OK
	 */
	public AstStatus getAstStatus() {
		if (failed) {
			return session.checkStatus();
		}
		return AstStatus.OK;
	}
	
	@Override
	public String toString() {
		return super.toString();
	}


}
