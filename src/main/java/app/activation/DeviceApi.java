/*
 * Guards update-related commands before they reach the SDK, reporting each refusal both to the
 * UpdateListener, as an AstUpdateStatus, and to the ConfigSource, as an SDK error code. Both
 * commands run the same checks in the same order: the SDK state is tested first, then a null
 * device type. Only when both pass is the device type's id forwarded to the SdkInterface. The
 * static createViewIntent helper builds a view intent that can be started from a non-Activity
 * context.
 */
package app.activation;

import android.content.Intent;

import client.base.app.api.callbacks.ConfigSource;
import client.base.app.api.callbacks.UpdateApi;
import client.base.api.ast.sdk.UpdateListener;

import com.selrira.midapp.ast.api.enums.AstDeviceType;
import com.selrira.midapp.ast.api.enums.AstUpdateStatus;
import com.selrira.midapp.ast.sdk.sdkapi.SdkErrorCode;
import com.selrira.midapp.ast.sdk.sdkapi.InitState;
import com.selrira.midapp.ast.sdk.sdkapi.SdkFacade;
import com.selrira.midapp.ast.sdk.sdkapi.SdkInterface;

public class DeviceApi implements UpdateApi {
	
	private static final String TAG = "API";
	
	/**
	 * Each DeviceApi owns its own SdkInterface for issuing commands, while the init state is read
	 * from the separate sdkController.
	 */
	private final SdkInterface sdk = new SdkInterface();
	
	private final SdkFacade sdkController;
	
	private final UpdateListener listener;
	
	private final ConfigSource callback;

	
	public DeviceApi(SdkFacade sdkController, UpdateListener listener, ConfigSource callback) {
		this.sdkController = sdkController;
		this.listener = listener;
		this.callback = callback;
	}
	
	/**
	 * Create a view intent that starts in a new task.
	 * @return the new Intent
	 */
	public static Intent createViewIntent() {
		Intent intent = new Intent(Intent.ACTION_VIEW);
		
		// Android requires FLAG_ACTIVITY_NEW_TASK when an activity is started from a context that
		// is not an Activity.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		
		return intent;
	}
	
	/** Implements UpdateApi.openInfoUrl(). */
	@Override
	public void openInfoUrl(AstDeviceType deviceType) {
		Logger2.LOG.beginEntry(TAG)
		.appendMarkedInt(10684)
		.newLine();
		
		// The state check comes before the null check, so a null device type on an uninitialized
		// SDK is reported as INVALID_STATE, not INVALID_DEVICE.
		if (sdkController.getState() == InitState.UNINITIALIZED) {
			listener.onOpenInfoUrlResult(deviceType, AstUpdateStatus.INVALID_STATE);
			callback.reportError(deviceType, SdkErrorCode.UNEXPECTED_COMMAND_STATE_UNINITIALIZED.getCode());
			Logger2.LOG.beginEntry(TAG)
			.appendMarkedInt(10685)
			.appendEnum(AstUpdateStatus.INVALID_STATE)
			.appendMarkedInt(10686)
			.newLine();
		} else if (deviceType == null) {
			// deviceType is null on this branch, so the listener and the callback both receive a
			// null device.
			listener.onOpenInfoUrlResult(deviceType, AstUpdateStatus.INVALID_DEVICE);
			callback.reportError(deviceType, SdkErrorCode.INVALID_DEVICE_TYPE.getCode());
			Logger2.LOG.beginEntry(TAG)
			.appendMarkedInt(10687)
			.appendEnum(AstUpdateStatus.INVALID_DEVICE)
			.appendMarkedInt(10688)
			.newLine();
		} else {
			// On success, neither the listener nor the callback is notified here.
			sdk.doOpenInfoUrl(deviceType.getId());
			Logger2.LOG.beginEntry(TAG)
			.appendMarkedInt(10689)
			.newLine();
		}
	}

	@Override
	public void startUpdate(AstDeviceType deviceType) {
		Logger2.LOG.beginEntry(TAG)
		.appendMarkedInt(10677)
		.appendEnum(deviceType)
		.appendMarkedInt(10678)
		.newLine();
		
		// Uses the same check order as openInfoUrl: uninitialized state wins over a null device
		// type.
		if (sdkController.getState() == InitState.UNINITIALIZED) {
			listener.onStartUpdateResult(deviceType, AstUpdateStatus.INVALID_STATE);
			callback.reportError(deviceType, SdkErrorCode.UNEXPECTED_COMMAND_STATE_UNINITIALIZED.getCode());
			Logger2.LOG.beginEntry(TAG)
			.appendMarkedInt(10679)
			.appendEnum(AstUpdateStatus.INVALID_STATE)
			.appendMarkedInt(10680)
			.newLine();
		} else if (deviceType == null) {
			listener.onStartUpdateResult(deviceType, AstUpdateStatus.INVALID_DEVICE);
			callback.reportError(deviceType, SdkErrorCode.INVALID_DEVICE_TYPE.getCode());
			Logger2.LOG.beginEntry(TAG)
			.appendMarkedInt(10681)
			.appendEnum(AstUpdateStatus.INVALID_DEVICE)
			.appendMarkedInt(10682)
			.newLine();
		} else {
			sdk.doStartUpdate(deviceType.getId());
			Logger2.LOG.beginEntry(TAG)
			.appendMarkedInt(10683)
			.newLine();
		}
	}

}
