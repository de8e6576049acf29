/*
 * Forwards events from the native SDK to the application: each nested static handler class has one
 * static method that turns raw int codes into the Ast enums through fromValue and calls the
 * matching method on the shared LoggingSdkCallback in sdk, or on the LogCallback for log messages.
 * Every handler catches any Throwable, writes it to the SDK log and the Android log, and reports
 * it as a virtual-device alert with its own CallbackErrorCode instead of letting it propagate.
 * Some handlers also update the offline module from ModuleRegistry or flush pending device events.
 * dispatchEvents polls one string array from SdkInterface and feeds it to every handler in turn,
 * while getHandlerClasses lists the handler classes for ClassEntryFactory.
 */
package com.selrira.midapp.ast.sdk.sdkapi;

import android.util.Log;

import com.selrira.midapp.ast.api.LogCallback;
import com.selrira.midapp.ast.api.enums.AstCheckPinReason;
import com.selrira.midapp.ast.api.enums.AstConfigParameter;
import com.selrira.midapp.ast.api.enums.AstConfirmationType;
import com.selrira.midapp.ast.api.enums.AstConnectionState;
import com.selrira.midapp.ast.api.enums.AstContextType;
import com.selrira.midapp.ast.api.enums.AstDeviceType;
import com.selrira.midapp.ast.api.enums.AstInformationKey;
import com.selrira.midapp.ast.api.enums.AstLogStatus;
import com.selrira.midapp.ast.api.enums.AstMessageType;
import com.selrira.midapp.ast.api.enums.AstPinReason;
import com.selrira.midapp.ast.api.enums.AstPropertyOwner;
import com.selrira.midapp.ast.api.enums.AstPropertySynchronizationDirection;
import com.selrira.midapp.ast.api.enums.AstPropertyType;
import com.selrira.midapp.ast.api.enums.AstStatus;
import com.selrira.midapp.ast.api.enums.AstUrlBlockedReason;

import java.io.BufferedInputStream;
import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import app.activation.ConfigParameterReader;
import app.activation.DeviceEventDispatcher;
import app.activation.ErrorSource;
import app.activation.Logger2;
import app.activation.ModuleRegistry;
import app.activation.ClassEntryFactory;
import app.activation.ResponseHolder;

/**
 * This class forwards the callbacks of the native SDK to the registered application callbacks
 *
 */
public class SdkCallbacks {

	/**
	 * Tag that Logger2 derives from this class; every entry this class writes to the SDK log
	 * starts with it.
	 */
	private static final String LOG_TAG = Logger2.classTag(SdkCallbacks.class);

	protected static int counter = 0;
	/**
	 * Receives every SDK event except log messages. It is static, so the last constructor or
	 * setSdk call sets it for every handler in the process. While it is null, each handler's call
	 * throws NullPointerException, and the handler's catch turns that into a log entry and a
	 * virtual-device alert.
	 */
	protected static LoggingSdkCallback sdk;
	/**
	 * Receiver for native log messages. Only ReceiveLogMessage reads it, and unlike sdk it may
	 * stay null, in which case log messages are dropped.
	 */
	protected static LogCallback callback;
	/**
	 * Shared native interface that dispatchEvents uses to poll for pending events.
	 */
	private static SdkInterface sdkInterface = new SdkInterface();

	/**
	 * Writes the static field, so building a second instance also replaces the receiver seen
	 * through any instance built earlier.
	 */
	public SdkCallbacks(LoggingSdkCallback sdk) {
		super();
		SdkCallbacks.sdk = sdk;
	}
	
	/* reports the given error code as an alert of the virtual device */
	private static void sendVirtualDeviceAlert(int errorID){
		// Every alert carries the virtual device type and the JNI_SDK_LISTENER error source, which
		// marks it as a failure inside this bridge rather than one raised by a device. Only
		// errorID differs between handlers.
		new SdkInterface().doAlert(AstDeviceType.VIRTUALDEVICE.getValue(), ErrorSource.JNI_SDK_LISTENER.getCode(),errorID);
	}

	/**
	 *
	 * @param reportMessage This message is associated with an exception.
	 *                      Usually this is the name of the method forwarding the callback to the SDK (e.g. onTransactionBegin()).
	 * @param throwable The exception that has occured
	 *
	 */
	private static void logUncaughtException(String reportMessage, Throwable throwable) {

		// write the exception to the SDK log
		Logger2.LOG.beginEntry(LOG_TAG).appendText(reportMessage).appendMarkedInt(10142).appendThrowable(throwable).appendMarkedInt(10143).newLine();

		// The same failure also goes to Android's log under the fixed tag "AstSdk" with its stack
		// trace, so it stays visible without reading the SDK log.
		Log.e("AstSdk", "Uncaught exception in " + reportMessage, throwable);

	}

	/** Dispatcher for all registered sdkcallback events **/
	public static void dispatchEvents(){

		// Polling goes on only when nb_15 returns -1; any other value ends the call before any
		// handler runs.
		if(sdkInterface.nb_15() != -1)
			return;

		// A single nb_12 call yields one string array, and every handler below reads its arguments
		// from the front of that same array. Entries read as numbers must parse with
		// Integer.parseInt, and the array needs six entries for the widest readers (LoginEnd,
		// GetPropertyEnd). Otherwise NumberFormatException or ArrayIndexOutOfBoundsException
		// leaves this method before the later handlers run.
		String[] events = sdkInterface.nb_12(0L);
		// Handlers run strictly in this order. Each one catches failures of its own application
		// callback, so a throwing callback does not stop the handlers after it; only parsing
		// errors here do.
		ActivationBegin.onActivationBegin2(Integer.parseInt(events[0]));

		ActivationEnd.onActivationEnd2(Integer.parseInt(events[0]), Integer.parseInt(events[1]));

		// Handlers that take a device list get a one-element immutable list built from a single
		// entry.
		LoginBegin.onLoginBegin2(Integer.parseInt(events[0]), Collections.singletonList(events[1]));
		

		LoginEnd.onLoginEnd2(Integer.parseInt(events[0]), Integer.parseInt(events[1]), events[2],
				events[3], Integer.parseInt(events[4]), Integer.parseInt(events[5]));

		ReActivationEnd.onReActivationEnd2(Integer.parseInt(events[0]));

		PinChangeBegin.onPinChangeBegin2(Integer.parseInt(events[0]), Integer.parseInt(events[1]));

		PinChangeEnd.onPinChangeEnd2(Integer.parseInt(events[0]), Integer.parseInt(events[1]),
				Integer.parseInt(events[2]));

		ServerConnection.onServerConnection2(Integer.parseInt(events[0]), Integer.parseInt(events[1]));
		
		DeviceConnection.onDeviceConnection2(Integer.parseInt(events[0]), Integer.parseInt(events[1]));	

		TransactionBlockBegin.onTransactionBlockBegin2(Integer.parseInt(events[0]), Integer.parseInt(events[1]));
		
		TransactionBlockEnd.onTransactionBlockEnd2(Integer.parseInt(events[0]));
		
		TransactionBegin.onTransactionBegin2(Integer.parseInt(events[0]), events[1], 
				Integer.parseInt(events[2]));
		
		TransactionEnd.onTransactionEnd2(Integer.parseInt(events[0]), Integer.parseInt(events[1]));
		
		DisplayMessage.onDisplayMessage2(Integer.parseInt(events[0]), events[1], Integer.parseInt(events[2]));
		
		// Handlers without parameters ignore the array completely.
		InfoHardwareDisplayMessageBegin.onInfoHardwareDisplayMessageBegin2();
		
		InfoHardwareDisplayMessageEnd.onInfoHardwareDisplayMessageEnd2();
		
		InfoHardwareTransactionBegin.onInfoHardwareTransactionBegin2();
		
		InfoHardwareTransactionEnd.onInfoHardwareTransactionEnd2();
		
		PinRequiredBegin.onPinRequiredBegin2(Integer.parseInt(events[0]), Integer.parseInt(events[1]));
		
		PinRequiredEnd.onPinRequiredEnd2(Integer.parseInt(events[0]), Integer.parseInt(events[1]), Integer.parseInt(events[2]));
		
		Alert.onAlert2(Integer.parseInt(events[0]), Integer.parseInt(events[1]), Integer.parseInt(events[2]));
		
		// The parameter strings this handler returns are discarded here; only its side effects,
		// such as storing the busy timeout, remain.
		AppConfigParameter.getAppConfigParameter2(Integer.parseInt(events[0]));
		
		// The string is encoded as UTF-8 bytes before the handler parses those bytes as an X.509
		// certificate.
		CertificateDataAvailable.onCertificateDataAvailable2(Integer.parseInt(events[0]), events[1].getBytes(StandardCharsets.UTF_8));
		
		TransportPinBegin.onTransportPinBegin2(Integer.parseInt(events[0]));
				
		TransportPinEnd.onTransportPinEnd2(Integer.parseInt(events[0]));		
		
		PinUnblockBegin.onPinUnblockBegin2();
		
		PinUnblockEnd.onPinUnblockEnd2(Integer.parseInt(events[0]), Integer.parseInt(events[1]));		
		
		SetPropertyBegin.onSetPropertyBegin2(Integer.parseInt(events[0]), Integer.parseInt(events[1]));		
		
		SetPropertyEnd.onSetPropertyEnd2(Integer.parseInt(events[0]), Integer.parseInt(events[1]), Integer.parseInt(events[2]), Integer.parseInt(events[3]));		
		
		GetPropertyBegin.onGetPropertyBegin2(Integer.parseInt(events[0]), Integer.parseInt(events[1]));		
		
		// The payload string reaches the handler as UTF-8 bytes, with the next entries read as
		// property type, offset and length.
		GetPropertyEnd.onGetPropertyEnd2(Integer.parseInt(events[0]), Integer.parseInt(events[1]), events[2].getBytes(StandardCharsets.UTF_8), Integer.parseInt(events[3]), Integer.parseInt(events[4]), Integer.parseInt(events[5]));		
		
		InformationAvailable.onInformationAvailable2(Integer.parseInt(events[0]), Integer.parseInt(events[1]), events[2], events[3], events[4]);
		
		Report.onReport2(Integer.parseInt(events[0]),  Integer.parseInt(events[1]));	
		
		DeactivateEnd.onDeactivateEnd2(Integer.parseInt(events[0]), Collections.singletonList(events[1]));
		
		DetectHwDevicesEnd.onDetectHwDevicesEnd2(Integer.parseInt(events[0]), Collections.singletonList(events[1]));
		
		ConnectHwDeviceEnd.onConnectHwDeviceEnd2(Integer.parseInt(events[0]));
		
		DisconnectHwDeviceEnd.onDisconnectHwDeviceEnd2(Integer.parseInt(events[0]));
		
		RegisterOfflineFunctionsEnd.onRegisterOfflineFunctionsEnd2(Integer.parseInt(events[0]));
		
		// Here the first entry is read as a property name, not a number, and the next three as
		// owner, direction and status codes.
		PropertySynchronization.onPropertySynchronization2(events[0], Integer.parseInt(events[1]), Integer.parseInt(events[2]), Integer.parseInt(events[3]));		
		
		BusyBegin.onBusyBegin2();
		
		BusyEnd.onBusyEnd2();
		
		SetUserIdEnd.onSetUserIdEnd2(Integer.parseInt(events[0]));
		
		UrlBlocked.onUrlBlocked2(events[0], Integer.parseInt(events[1]));

		// Log messages go to the LogCallback, not to sdk, and are skipped when no log callback is
		// set.
		ReceiveLogMessage.onReceiveLogMessage2(events[0], Integer.parseInt(events[1]));

		RegisterMessagingEnd.onRegisterMessagingEnd2(Integer.parseInt(events[0]));

				
	}

	/**
	 * This method is used to register the given logcallback
	 * @param cb
	 * 				Registered application callback for log messages
	 */
	public void setCallback(LogCallback cb) {
		// Replaces the static log receiver for every instance; passing null turns off forwarding
		// of native log messages.
		callback = cb;
	}
	
	/**
	 * This method is used to register the given LoggingSdkCallback
	 * @param cb
	 * 				Registered application callback for sdk events
	 */
	public void setSdk(LoggingSdkCallback cb) {
		// Sets the same static field as the constructor; the next event forwarded by any handler
		// goes to the new receiver.
		sdk = cb;
	}
	
	/**
	 * Returns one method description per handler class. A handler class that is not listed here is
	 * not described to ClassEntryFactory.
	 */
	public Object[][] getHandlerClasses() {
		// Rows keep the order of the add calls below, one describeMethods result per handler
		// class. dispatchEvents keeps its own list of calls, so a new handler has to be added both
		// here and there to be both described and polled.
		List<Object[]> result = new ArrayList<Object[]>();
		result.add(ClassEntryFactory.describeMethods(AppConfigParameter.class));
		result.add(ClassEntryFactory.describeMethods(ActivationBegin.class));
		result.add(ClassEntryFactory.describeMethods(ActivationEnd.class));
		result.add(ClassEntryFactory.describeMethods(Alert.class));
		result.add(ClassEntryFactory.describeMethods(CertificateDataAvailable.class));	
		result.add(ClassEntryFactory.describeMethods(ConnectHwDeviceEnd.class));
		result.add(ClassEntryFactory.describeMethods(DeactivateEnd.class));
		result.add(ClassEntryFactory.describeMethods(DetectHwDevicesEnd.class));
		result.add(ClassEntryFactory.describeMethods(DeviceConnection.class));
		result.add(ClassEntryFactory.describeMethods(DisconnectHwDeviceEnd.class));
		result.add(ClassEntryFactory.describeMethods(DisplayMessage.class));
		result.add(ClassEntryFactory.describeMethods(GetPropertyBegin.class));
		result.add(ClassEntryFactory.describeMethods(GetPropertyEnd.class));
		result.add(ClassEntryFactory.describeMethods(InfoHardwareDisplayMessageBegin.class));
		result.add(ClassEntryFactory.describeMethods(InfoHardwareDisplayMessageEnd.class));
		result.add(ClassEntryFactory.describeMethods(InfoHardwareTransactionBegin.class));
		result.add(ClassEntryFactory.describeMethods(InfoHardwareTransactionEnd.class));
		result.add(ClassEntryFactory.describeMethods(InformationAvailable.class));
		result.add(ClassEntryFactory.describeMethods(LoginBegin.class));
		result.add(ClassEntryFactory.describeMethods(LoginEnd.class));
		result.add(ClassEntryFactory.describeMethods(PinChangeBegin.class));
		result.add(ClassEntryFactory.describeMethods(PinChangeEnd.class));
		result.add(ClassEntryFactory.describeMethods(PinRequiredBegin.class));
		result.add(ClassEntryFactory.describeMethods(PinRequiredEnd.class));
		result.add(ClassEntryFactory.describeMethods(PinUnblockBegin.class));
		result.add(ClassEntryFactory.describeMethods(PinUnblockEnd.class));
		result.add(ClassEntryFactory.describeMethods(ReActivationEnd.class));
		result.add(ClassEntryFactory.describeMethods(Report.class));
		result.add(ClassEntryFactory.describeMethods(ServerConnection.class));
		result.add(ClassEntryFactory.describeMethods(SetPropertyBegin.class));
		result.add(ClassEntryFactory.describeMethods(SetPropertyEnd.class));
		result.add(ClassEntryFactory.describeMethods(TransactionBegin.class));
		result.add(ClassEntryFactory.describeMethods(TransactionBlockBegin.class));
		result.add(ClassEntryFactory.describeMethods(TransactionBlockEnd.class));
		result.add(ClassEntryFactory.describeMethods(TransactionEnd.class));
		result.add(ClassEntryFactory.describeMethods(TransportPinBegin.class));
		result.add(ClassEntryFactory.describeMethods(TransportPinEnd.class));
		result.add(ClassEntryFactory.describeMethods(RegisterOfflineFunctionsEnd.class));
		result.add(ClassEntryFactory.describeMethods(PropertySynchronization.class));
		result.add(ClassEntryFactory.describeMethods(BusyBegin.class));
		result.add(ClassEntryFactory.describeMethods(BusyEnd.class));
		result.add(ClassEntryFactory.describeMethods(SetUserIdEnd.class));
		result.add(ClassEntryFactory.describeMethods(UrlBlocked.class));
		result.add(ClassEntryFactory.describeMethods(ReceiveLogMessage.class));
		result.add(ClassEntryFactory.describeMethods(RegisterMessagingEnd.class));

		// The array is sized to the list, so toArray fills this array in place rather than
		// allocating another.
		Object[][] out = new Object[result.size()][];
		result.toArray(out);
		return out;
	}

	/**
	 * This class implements the callback method onGetPropertyEnd for JNI calls
	 *
	 */
	public static class GetPropertyEnd {
		/**
		 * The property payload bytes, offset and length pass through unchanged; only device type,
		 * status and property type become enums.
		 */
		public static void onGetPropertyEnd2(int deviceType, int status, byte[] encryptedMessage, int propertyType, int offset, int length) {
			try {
				sdk.onGetPropertyEnd(AstDeviceType.fromValue(deviceType),AstStatus.fromValue(status),encryptedMessage,AstPropertyType.fromValue(propertyType),offset,length);
			}
			catch (Throwable t) {
				logUncaughtException("onGetPropertyEnd()", t);
				// Each handler reports its own CallbackErrorCode, so the alert tells which
				// callback failed.
				sendVirtualDeviceAlert(CallbackErrorCode.UNCHECKED_EXCEPTION_ON_GET_PROPERTY_END.getCode());
			}
		}

	}

	/**
	 * This class implements the callback method onGetPropertyBegin for JNI calls
	 *
	 */
	public static class GetPropertyBegin {
		/**
		 * Maps device type and status to AstDeviceType and AstStatus before forwarding.
		 */
		public static void onGetPropertyBegin2(int deviceType, int status){
			try {
				sdk.onGetPropertyBegin(AstDeviceType.fromValue(deviceType), AstStatus.fromValue(status));
			}
			catch (Throwable t) {
				logUncaughtException("onGetPropertyBegin()", t);
				sendVirtualDeviceAlert(CallbackErrorCode.UNCHECKED_EXCEPTION_ON_GET_PROPERTY_BEGIN.getCode());
			}
		}
	}

	/**
	 * This class implements the callback method onSetPropertyEnd for JNI calls
	 *
	 */
	public static class SetPropertyEnd {
		/**
		 * The two license counts pass through as raw ints; only device type and status are mapped.
		 */
		public static void onSetPropertyEnd2(int deviceType, int status, int maxLicenses, int countLicenses) {
			try {
				sdk.onSetPropertyEnd(AstDeviceType.fromValue(deviceType), AstStatus.fromValue(status), maxLicenses, countLicenses);
			}
			catch (Throwable t) {
				logUncaughtException("onSetPropertyEnd()", t);
				sendVirtualDeviceAlert(CallbackErrorCode.UNCHECKED_EXCEPTION_ON_SET_PROPERTY_END.getCode());
			}

		}
	}

	/**
	 * This class implements the callback method onSetPropertyBegin for JNI calls
	 *
	 */
	public static class SetPropertyBegin {
		/**
		 * Maps device type and status to enums and forwards them.
		 */
		public static void onSetPropertyBegin2(int deviceType, int status) {
			try {
				sdk.onSetPropertyBegin(AstDeviceType.fromValue(deviceType), AstStatus.fromValue(status));
			}
			catch (Throwable t) {
				logUncaughtException("onSetPropertyBegin()", t);
				sendVirtualDeviceAlert(CallbackErrorCode.UNCHECKED_EXCEPTION_ON_SET_PROPERTY_BEGIN.getCode());
			}

		}
	}

	/**
	 * This class implements the callback method onPinUnblockEnd for JNI calls
	 *
	 */
	public static class PinUnblockEnd {
		/**
		 * retriesLeft passes through unchanged; only status is mapped to AstStatus.
		 */
		public static void onPinUnblockEnd2(int status, int retriesLeft) {
			try {
				sdk.onPinUnblockEnd(AstStatus.fromValue(status), retriesLeft);
			}
			catch (Throwable t) {
				logUncaughtException("onPinUnblockEnd()", t);
				sendVirtualDeviceAlert(CallbackErrorCode.UNCHECKED_EXCEPTION_ON_PIN_UNBLOCK_END.getCode());
			}

		}

	}

	/**
	 * This class implements the callback method onPinUnblockBegin for JNI calls
	 *
	 */
	public static class PinUnblockBegin {
		/**
		 * Nothing to convert; the call is only wrapped in the common catch.
		 */
		public static void onPinUnblockBegin2() {
			try {
				sdk.onPinUnblockBegin();
			}
			catch (Throwable t) {
				logUncaughtException("onPinUnblockBegin()", t);
				sendVirtualDeviceAlert(CallbackErrorCode.UNCHECKED_EXCEPTION_ON_PIN_UNBLOCK_BEGIN.getCode());
			}

		}

	}
	/**
	 * This class implements the callback method onTransportPinEnd for JNI calls
	 *
	 */
	public static class TransportPinEnd {

		/**
		 * Only the status code is mapped before forwarding.
		 */
		public static void onTransportPinEnd2(int status) {
			try {
				sdk.onTransportPinEnd(AstStatus.fromValue(status));
			}
			catch (Throwable t) {
				logUncaughtException("onTransportPinEnd()", t);
				sendVirtualDeviceAlert(CallbackErrorCode.UNCHECKED_EXCEPTION_ON_TRANSPORT_PIN_END.getCode());
			}

		}

	}

	/**
	 * This class implements the callback method onTransportPinBegin for JNI calls
	 *
	 */
	public static class TransportPinBegin {
		/**
		 * The code is mapped to AstCheckPinReason, not to AstPinReason as in PinRequiredBegin.
		 */
		public static void onTransportPinBegin2(int checkPinReason) {
			try {
				sdk.onTransportPinBegin(AstCheckPinReason.fromValue(checkPinReason));
			}
			catch (Throwable t) {
				logUncaughtException("onTransportPinBegin()", t);
				sendVirtualDeviceAlert(CallbackErrorCode.UNCHECKED_EXCEPTION_ON_TRANSPORT_PIN_BEGIN.getCode());
			}

		}

	}
	/**
	 * This class implements the callback method onCertificateDataAvailable for JNI calls
	 *
	 */
	public static class CertificateDataAvailable {
		/**
		 * The certificate is parsed and stored in the offline module before the application sees
		 * it. If the bytes are not a valid X.509 certificate, generateCertificate throws, so
		 * neither the store nor the application call happens and only the alert goes out.
		 */
		public static void onCertificateDataAvailable2(int deviceType, byte[] certificate) {
			try {
				X509Certificate cert;
				CertificateFactory cf;
				BufferedInputStream bis = new BufferedInputStream(
						new ByteArrayInputStream(certificate));
				// X.509 is the certificate type the standard CertificateFactory supports on every
				// Java platform.
				cf = CertificateFactory.getInstance("X.509");
				cert = (X509Certificate) cf.generateCertificate(bis);
				ModuleRegistry.INSTANCE.getOffline().setCertificate(cert);

				// The application gets the raw bytes, not the parsed certificate stored above.
				sdk.onCertificateDataAvailable(AstDeviceType.fromValue(deviceType), certificate);
			}
			catch (Throwable t) {
				logUncaughtException("onCertificateDataAvailable()", t);
				sendVirtualDeviceAlert(CallbackErrorCode.UNCHECKED_EXCEPTION_ON_CERTIFICATE_DATA_AVAILABLE.getCode());
			}


		}

	}
	/**
	 * This class implements the callback method getAppConfigParameter for JNI calls
	 *
	 */
	public static class AppConfigParameter {
		/**
		 * Returns the value strings for the requested parameter. The shapes are: one string for
		 * single values, one string per entry for WHITELIST, {""} for parameters with no case, an
		 * empty array when a case raises SdkException, and null when anything else fails.
		 */
		public static String[] getAppConfigParameter2(int appCfgType) {
			try {
				/* first of all, get the requested parameter out of the application */
				ConfigParameterReader configParameterReader = new ConfigParameterReader(sdk);
				AstConfigParameter appConfigParam = AstConfigParameter.fromValue(appCfgType);
				
				/* parameters without a handled case yield an empty string */
				String[] retVal = {""};

				// The inner try separates SdkException failures, which yield an empty array, from
				// any other Throwable. Those reach the outer catch and yield null plus an alert.
				try {
					switch(appConfigParam) {
						case CONFIG_BUNDLE:
						case CERTIFICATE_POLICY:
						case WEB_VIEW_ERROR_PAGE:
						case ALLOWED_HOST_DEVICES:
							retVal = new String[] {configParameterReader.getValue(String.class, appConfigParam)};
							break;
						
						case SERVER_BUSY_TIMEOUT:
							// Assigning to a primitive int unboxes the reader's result, so a null
							// value would throw NullPointerException and take the outer path to
							// null.
							final int serverBusyTimeout = configParameterReader.getValue(Integer.class, appConfigParam);
							// Unlike the other parameters, the timeout is also stored in the
							// offline module before it is returned; for example, 30 is stored and
							// returned as {"30"}.
							ModuleRegistry.INSTANCE.getOffline().setServerBusyTimeout(serverBusyTimeout);
							retVal = new String[] {Integer.toString(serverBusyTimeout)};
							break;


						// Falls through: both retry settings share the integer path below.
						case CONNECTION_RETRY_COUNTER:

						case CONNECTION_RETRY_INTERVAL:
							retVal = new String[] {Integer.toString(configParameterReader.getValue(Integer.class, appConfigParam))};
							break;

						case USE_DEVICE_NAME_SOFTWARE:
						case USE_DEVICE_NAME_HARDWARE:
						case ALLOW_OFFLINE_PIN_VERIFICATION:
							// Boolean values are returned as the strings "true" or "false".
							retVal = new String[] {Boolean.toString(configParameterReader.getValue(Boolean.class, appConfigParam))};
							break;

						case WHITELIST:
							// List.toArray(T[]) returns an array holding exactly the values. An
							// empty list yields {""}, one value "a" yields {"a"}, and three values
							// yield an array of length 3.
							retVal = configParameterReader.getValues(appConfigParam).toArray(new String[0]);
							// An empty whitelist comes back as {""}, the same shape as an
							// unhandled parameter, not as the empty array used for SdkException
							// failures.
							if (retVal.length == 0)
								retVal = new String[] {""};
							break;

						case USER_CREDENTIALS_PATH:
						case WEB_VIEW_BASIC_AUTH:
						case BROWSER_ERROR_CODES:
						case LANGUAGE:
						case BLUETOOTH_DISABLE_TIMEOUT:
							// These parameters always end here: the SdkException is caught just
							// below, logged, and answered with an empty array.
							throw new SdkException(ErrorSource.ROUTER, SdkErrorCode.UNKNOWN_PARAMETER_ERROR.getCode());

						// Any other parameter keeps the default {""}.
						default:
							break;
					}
				} catch (SdkException e) {
					// The log entry names the parameter enum together with the exception before
					// the empty array is set.
					Logger2.LOG.beginEntry(LOG_TAG).appendMarkedInt(10141).appendEnum(appConfigParam).appendThrowable(e).newLine();
					retVal = new String[0];
				}

				return retVal;
			}
			catch (Throwable t) {
				logUncaughtException("getAppConfigParameter()", t);
				sendVirtualDeviceAlert(CallbackErrorCode.UNCHECKED_EXCEPTION_GET_APP_CONFIG_PARAMETER.getCode());
				// null marks an unexpected failure, distinct from both {""} and the empty array.
				return null;
			}
		}

	}

	/**
	 * This class implements the callback method onAlert for JNI calls
	 *
	 */
	public static class Alert {
		/**
		 * error and errorSource pass through as raw ints; only device type is mapped.
		 */
		public static void onAlert2(int deviceType, int error, int errorSource) {
			try {
				sdk.onAlert(AstDeviceType.fromValue(deviceType), error, errorSource);
			}
			catch (Throwable t) {
				logUncaughtException("onAlert()", t);
				sendVirtualDeviceAlert(CallbackErrorCode.UNCHECKED_EXCEPTION_ON_ALERT.getCode());
			}

		}

	}
	/**
	 * This class implements the callback method onPinRequiredEnd for JNI calls
	 *
	 */
	public static class PinRequiredEnd {
		/**
		 * retriesLeft passes through unchanged next to the mapped device type and status.
		 */
		public static void onPinRequiredEnd2(int deviceType, int status, int retriesLeft) {
			try {
				sdk.onPinRequiredEnd(AstDeviceType.fromValue(deviceType), AstStatus.fromValue(status), retriesLeft);
			}
			catch (Throwable t) {
				logUncaughtException("onPinRequiredEnd()", t);
				sendVirtualDeviceAlert(CallbackErrorCode.UNCHECKED_EXCEPTION_ON_PIN_REQUIRED_END.getCode());
			}

		}

	}

	/**
	 * This class implements the callback method onPinRequiredBegin for JNI calls
	 *
	 */
	public static class PinRequiredBegin {
		/**
		 * Maps pinReason to AstPinReason along with the device type.
		 */
		public static void onPinRequiredBegin2(int deviceType, int pinReason) {
			try {
				sdk.onPinRequiredBegin(AstDeviceType.fromValue(deviceType), AstPinReason.fromValue(pinReason));
			}
			catch (Throwable t) {
				logUncaughtException("onPinRequiredBegin()", t);
				sendVirtualDeviceAlert(CallbackErrorCode.UNCHECKED_EXCEPTION_ON_PIN_REQUIRED_BEGIN.getCode());
			}

		}

	}

	/**
	 * This class implements the callback method onInfoHardwareTransactionEnd for JNI calls
	 *
	 */
	public static class InfoHardwareTransactionEnd {

		/**
		 * Nothing to convert; only the common catch applies.
		 */
		public static void onInfoHardwareTransactionEnd2() {
			try {
				sdk.onInfoHardwareTransactionEnd();
			}
			catch (Throwable t) {
				logUncaughtException("onInfoHardwareTransactionEnd()", t);
				sendVirtualDeviceAlert(CallbackErrorCode.UNCHECKED_EXCEPTION_ON_INFO_HARDWARE_TRANSACTION_END.getCode());
			}

		}

	}

	/**
	 * This class implements the callback method onInfoHardwareTransactionBegin for JNI calls
	 *
	 */
	public static class InfoHardwareTransactionBegin {

		/**
		 * Nothing to convert; only the common catch applies.
		 */
		public static void onInfoHardwareTransactionBegin2() {
			try {
				sdk.onInfoHardwareTransactionBegin();
			}
			catch (Throwable t) {
				logUncaughtException("onInfoHardwareTransactionBegin()", t);
				sendVirtualDeviceAlert(CallbackErrorCode.UNCHECKED_EXCEPTION_ON_INFO_HARDWARE_TRANSACTION_BEGIN.getCode());
			}

		}
	}

	/**
	 * This class implements the callback method onInfoHardwareDisplayMessageEnd for JNI calls
	 *
	 */
	public static class InfoHardwareDisplayMessageEnd {
		/**
		 * Nothing to convert; only the common catch applies.
		 */
		public static void onInfoHardwareDisplayMessageEnd2() {
			try {
				sdk.onInfoHardwareDisplayMessageEnd();
			}
			catch (Throwable t) {
				logUncaughtException("onInfoHardwareDisplayMessageEnd()", t);
				sendVirtualDeviceAlert(CallbackErrorCode.UNCHECKED_EXCEPTION_ON_INFO_HARDWARE_DISPLAY_MESSAGE_END.getCode());
			}

		}

	}

	/**
	 * This class implements the callback method onInfoHardwareDisplayMessageBegin for JNI calls
	 *
	 */
	public static class InfoHardwareDisplayMessageBegin {
		/**
		 * Nothing to convert; only the common catch applies.
		 */
		public static void onInfoHardwareDisplayMessageBegin2() {
			try {
				sdk.onInfoHardwareDisplayMessageBegin();
			}
			catch (Throwable t) {
				logUncaughtException("onInfoHardwareDisplayMessageBegin()", t);
				sendVirtualDeviceAlert(CallbackErrorCode.UNCHECKED_EXCEPTION_ON_INFO_HARDWARE_DISPLAY_MESSAGE_BEGIN.getCode());
			}

		}
	}

	/**
	 * This class implements the callback method onDisplayMessage for JNI calls
	 *
	 */
	public static class DisplayMessage {
		/**
		 * The message text passes through unchanged; its type code is mapped to AstMessageType.
		 */
		public static void onDisplayMessage2(int deviceType, String message, int messageType) {
			try {
				sdk.onDisplayMessage(AstDeviceType.fromValue(deviceType), message, AstMessageType.fromValue(messageType));
			}
			catch (Throwable t) {
				logUncaughtException("onDisplayMessage()", t);
				sendVirtualDeviceAlert(CallbackErrorCode.UNCHECKED_EXCEPTION_ON_DISPLAY_MESSAGE.getCode());
			}

		}

	}

	/**
	 * This class implements the callback method onTransactionEnd for JNI calls
	 *
	 */
	public static class TransactionEnd {
		/**
		 * Maps device type and status before forwarding.
		 */
		public static void onTransactionEnd2(int deviceType, int status) {
			try {
				sdk.onTransactionEnd(AstDeviceType.fromValue(deviceType), AstStatus.fromValue(status));
			}
			catch (Throwable t) {
				logUncaughtException("onTransactionEnd()", t);
				sendVirtualDeviceAlert(CallbackErrorCode.UNCHECKED_EXCEPTION_ON_TRANSACTION_END.getCode());
			}

		}

	}
	/**
	 * This class implements the callback method onTransactionBegin for JNI calls
	 *
	 */
	public static class TransactionBegin {
		/**
		 * The message passes through; the confirmation code is mapped to AstConfirmationType.
		 */
		public static void onTransactionBegin2(int deviceType, String message, int confirmationType) {
			try {
				sdk.onTransactionBegin(AstDeviceType.fromValue(deviceType), message, AstConfirmationType.fromValue(confirmationType));
			}
			catch (Throwable t) {
				logUncaughtException("onTransactionBegin()", t);
				sendVirtualDeviceAlert(CallbackErrorCode.UNCHECKED_EXCEPTION_ON_TRANSACTION_BEGIN.getCode());
			}

		}

	}
	/**
	 * This class implements the callback method onTransactionBlockEnd for JNI calls
	 *
	 */
	public static class TransactionBlockEnd {
		/**
		 * Only the device type is mapped.
		 */
		public static void onTransactionBlockEnd2(int deviceType) {
			try {
				sdk.onTransactionBlockEnd(AstDeviceType.fromValue(deviceType));
			}
			catch (Throwable t) {
				logUncaughtException("onTransactionBlockEnd()", t);
				sendVirtualDeviceAlert(CallbackErrorCode.UNCHECKED_EXCEPTION_ON_TRANSACTION_BLOCK_END.getCode());
			}

		}

	}
	/**
	 * This class implements the callback method onTransactionBlockBegin for JNI calls
	 *
	 */
	public static class TransactionBlockBegin {
		/**
		 * blockReason stays a raw int; there is no enum mapping for it here.
		 */
		public static void onTransactionBlockBegin2(int deviceType, int blockReason) {
			try {
				sdk.onTransactionBlockBegin(AstDeviceType.fromValue(deviceType), blockReason);
			}
			catch (Throwable t) {
				logUncaughtException("onTransactionBlockBegin()", t);
				sendVirtualDeviceAlert(CallbackErrorCode.UNCHECKED_EXCEPTION_ON_TRANSACTION_BLOCK_BEGIN.getCode());
			}

		}

	}
	/**
	 * This class implements the callback method onDeviceConnection for JNI calls
	 *
	 */
	public static class DeviceConnection {
		/**
		 * Maps the connection state code to AstConnectionState.
		 */
		public static void onDeviceConnection2(int deviceType, int connectionState) {
			try {
				sdk.onDeviceConnection(AstDeviceType.fromValue(deviceType), AstConnectionState.fromValue(connectionState));
			}
			catch (Throwable t) {
				logUncaughtException("onDeviceConnection()", t);
				sendVirtualDeviceAlert(CallbackErrorCode.UNCHECKED_EXCEPTION_ON_DEVICE_CONNECTION.getCode());
			}

		}

	}

	/**
	 * This class implements the callback method onServerConnection for JNI calls
	 *
	 */
	public static class ServerConnection {
		/**
		 * Uses the same AstConnectionState mapping as DeviceConnection, for the server link.
		 */
		public static void onServerConnection2(int deviceType, int connectionState) {
			try {
				sdk.onServerConnection(AstDeviceType.fromValue(deviceType), AstConnectionState.fromValue(connectionState));
			}
			catch (Throwable t) {
				logUncaughtException("onServerConnection()", t);
				sendVirtualDeviceAlert(CallbackErrorCode.UNCHECKED_EXCEPTION_ON_SERVER_CONNECTION.getCode());
			}

		}
	}

	/**
	 * This class implements the callback method onPinChangeEnd for JNI calls
	 *
	 */
	public static class PinChangeEnd {
		/**
		 * retriesLeft passes through unchanged after the device type and status.
		 */
		public static void onPinChangeEnd2(int deviceType, int status, int retriesLeft) {
			try {
				sdk.onPinChangeEnd(AstDeviceType.fromValue(deviceType), AstStatus.fromValue(status), retriesLeft);
			}
			catch (Throwable t) {
				logUncaughtException("onPinChangeEnd()", t);
				sendVirtualDeviceAlert(CallbackErrorCode.UNCHECKED_EXCEPTION_ON_PIN_CHANGE_END.getCode());
			}

		}

	}
	/**
	 * This class implements the callback method onPinChangeBegin for JNI calls
	 *
	 */
	public static class PinChangeBegin {
		/**
		 * Maps device type and status and forwards them.
		 */
		public static void onPinChangeBegin2(int deviceType, int status) {
			try {
				sdk.onPinChangeBegin(AstDeviceType.fromValue(deviceType), AstStatus.fromValue(status));
			}
			catch (Throwable t) {
				logUncaughtException("onPinChangeBegin()", t);
				sendVirtualDeviceAlert(CallbackErrorCode.UNCHECKED_EXCEPTION_ON_PIN_CHANGE_BEGIN.getCode());
			}

		}

	}
	/**
	 * This class implements the callback method onReActivationEnd for JNI calls
	 *
	 */
	public static class ReActivationEnd {
		/**
		 * The application hears the status first. Only for UPDATE_AVAILABLE or UPDATE_NECESSARY
		 * are pending events of the virtual device then flushed, and an exception from the
		 * application callback skips the flush.
		 */
		public static void onReActivationEnd2(int status) {
			try {
				sdk.onReActivationEnd(AstStatus.fromValue(status));
				if(AstStatus.fromValue(status).equals(AstStatus.UPDATE_AVAILABLE) ||
					AstStatus.fromValue(status).equals(AstStatus.UPDATE_NECESSARY))
					DeviceEventDispatcher.flushPending(AstDeviceType.VIRTUALDEVICE);
			}
			catch (Throwable t) {
				logUncaughtException("onReActivationEnd()", t);
				sendVirtualDeviceAlert(CallbackErrorCode.UNCHECKED_EXCEPTION_ON_RE_ACTIVATION_END.getCode());
			}

		}

	}
	/**
	 * This class implements the callback method onLoginEnd for JNI calls
	 *
	 */
	public static class LoginEnd {
		/**
		 * After forwarding, two rules apply. Any status other than OK or UPDATE_AVAILABLE clears
		 * the offline certificate and tenant id. UPDATE_AVAILABLE or UPDATE_NECESSARY flushes
		 * pending events for the reporting device. Traced: OK changes nothing, UPDATE_AVAILABLE
		 * only flushes, UPDATE_NECESSARY clears and flushes, any other status only clears.
		 */
		public static void onLoginEnd2(int deviceType, int status, String publicKey, String id, int appPinReqForPlainCert, int qrcodeFilter) {
			try {
				sdk.onLoginEnd(AstDeviceType.fromValue(deviceType), AstStatus.fromValue(status), publicKey, id, appPinReqForPlainCert, qrcodeFilter);
				if(!AstStatus.fromValue(status).equals(AstStatus.UPDATE_AVAILABLE) && !AstStatus.fromValue(status).equals(AstStatus.OK)) {
					// Clearing both together means the offline module holds no certificate or
					// tenant id from an earlier login once a login fails.
					ModuleRegistry.INSTANCE.getOffline().setCertificate(null);
					ModuleRegistry.INSTANCE.getOffline().setTenantId(null);
				}
				if(AstStatus.fromValue(status).equals(AstStatus.UPDATE_AVAILABLE) ||
					AstStatus.fromValue(status).equals(AstStatus.UPDATE_NECESSARY))
					DeviceEventDispatcher.flushPending(AstDeviceType.fromValue(deviceType));
			}
			catch (Throwable t) {
				logUncaughtException("onLoginEnd()", t);
				sendVirtualDeviceAlert(CallbackErrorCode.UNCHECKED_EXCEPTION_ON_LOGIN_END.getCode());
			}

		}

	}


	/**
	 * This class implements the callback method onLoginBegin for JNI calls
	 *
	 */
	public static class LoginBegin {
		/**
		 * The device list passes through unchanged.
		 */
		public static void onLoginBegin2(int deviceType, List<String> devList) {
			try {
				sdk.onLoginBegin(AstDeviceType.fromValue(deviceType), devList);
			}
			catch (Throwable t) {
				logUncaughtException("onLoginBegin()", t);
				sendVirtualDeviceAlert(CallbackErrorCode.UNCHECKED_EXCEPTION_ON_LOGIN_BEGIN.getCode());
			}

		}

	}

	/**
	 * This class implements the callback method onActivationEnd for JNI calls
	 *
	 */
	public static class ActivationEnd {
		/**
		 * The flush uses the reporting device type, while ReActivationEnd always flushes the
		 * virtual device.
		 */
		public static void onActivationEnd2(int deviceType, int status) {
			try {
				sdk.onActivationEnd(AstDeviceType.fromValue(deviceType), AstStatus.fromValue(status));
				if(AstStatus.fromValue(status).equals(AstStatus.UPDATE_AVAILABLE) ||
					AstStatus.fromValue(status).equals(AstStatus.UPDATE_NECESSARY))
					DeviceEventDispatcher.flushPending(AstDeviceType.fromValue(deviceType));
			}
			catch (Throwable t) {
				logUncaughtException("onActivationEnd()", t);
				sendVirtualDeviceAlert(CallbackErrorCode.UNCHECKED_EXCEPTION_ON_ACTIVATION_END.getCode());
			}

		}

	}
	/**
	 * This class implements the callback method onActivationBegin for JNI calls
	 *
	 */
	public static class ActivationBegin {

		/**
		 * Only the device type is mapped.
		 */
		public static void onActivationBegin2(int deviceType) {
			try {
				sdk.onActivationBegin(AstDeviceType.fromValue(deviceType));
			}
			catch (Throwable t) {
				logUncaughtException("onActivationBegin()", t);
				sendVirtualDeviceAlert(CallbackErrorCode.UNCHECKED_EXCEPTION_ON_ACTIVATION_BEGIN.getCode());
			}

		}
	}

	/**
	 * This class implements the callback method onInformationAvailable for JNI calls
	 *
	 */
	public static class InformationAvailable {
		/**
		 * Only keys with their own case reach the application, and each case fixes the type of
		 * param1. A value of the wrong type makes cast throw ClassCastException, which lands in
		 * the outer catch and sends an alert instead of forwarding.
		 */
		public static void onInformationAvailable2(int contextType, int infoType, Object param1, Object param2, Object param3) {
			try {
				switch(AstInformationKey.fromValue(infoType)){
					case LOCAL_KS_DEVICE_NAME:
					case DEVICE_SERIAL_NUMBER:
					case DEVICE_HARDWARE_VERSION:
						// cast checks the type without changing the value, so these keys forward
						// the byte array as is.
						param1 = byte[].class.cast(param1);
						break;
					case DEVICE_ID:
						param1 = Integer.class.cast(param1);
						// The device id is also recorded in the offline module before it is
						// forwarded.
						ModuleRegistry.INSTANCE.getOffline().setDeviceId((Integer)Integer.class.cast(param1));
						break;

					case UNSUPPORTED_HOST_DEVICE:
					case OFFLINE_KEYSTORE_PASSWORD_RESET_NECESSARY:
					case MASS_ACTIVATION_NECESSARY:
						// These keys forward null as param1, whatever the SDK passed.
						param1 = null;
						break;
					case SDK_VERSION:
						param1 = byte[].class.cast(param1);
						// new String(byte[]) decodes with the platform default charset. The
						// decoded version is stored, while the application still gets the raw
						// bytes.
						ModuleRegistry.INSTANCE.getOffline().setSdkVersion(new String((byte[]) param1));
						break;
					case TENANT_ID:
						param1 = byte[].class.cast(param1);
						// Decoded the same way; this stored tenant id is what LoginEnd clears
						// after a failed login.
						ModuleRegistry.INSTANCE.getOffline().setTenantId(new String((byte[]) param1));
						break;
					// Combines the three params into one ResponseHolder: param1 as status code,
					// param2 as message, param3 as payload.
					case DEVICE_INFORMATION:
						try {
							ResponseHolder aux = new ResponseHolder();
							aux.setStatusCode(Integer.class.cast(param1));
							aux.setMessage(String.class.cast(param2));
							aux.setPayload(byte[].class.cast(param3));
							// param1 is replaced only after all three setters succeed. On a failed
							// cast the inner catch logs without an alert, and the original param1
							// is forwarded unchanged.
							param1 = aux;

						} catch (Exception e) {
							logUncaughtException("OnInformationAvailableClass()", e);
						}
						break;

					case DEVICE_FIRMWARE_VERSION:
					case DEVICE_BLUETOOTH_VERSION:
					case DEVICE_PRODUCT_ID:
					// These keys and any key without a case return here, so the application
					// callback is never called for them.
					default:
						/* other information is not forwarded to the application */
						return;
				}
				// fromValue is applied to infoType again here to produce the forwarded key.
				sdk.onInformationAvailable(AstContextType.fromValue(contextType),AstInformationKey.fromValue(infoType),param1);
			}
			catch (Throwable t) {
				logUncaughtException("onInformationAvailable()", t);
				sendVirtualDeviceAlert(CallbackErrorCode.UNCHECKED_EXCEPTION_ON_INFORMATION_AVAILABLE.getCode());
			}

		}
	}


	/**
	 * This class implements the callback method onReport for JNI calls
	 *
	 */

	public static class Report {
		/**
		 * errorNumber passes through as a raw int.
		 */
		public static void onReport2(int deviceType, int errorNumber){
			try {
				sdk.onReport(AstDeviceType.fromValue(deviceType),errorNumber);
			}
			catch (Throwable t) {
				logUncaughtException("onReport()", t);
				sendVirtualDeviceAlert(CallbackErrorCode.UNCHECKED_EXCEPTION_ON_REPORT.getCode());
			}
		}
	}

	/**
	 * This class implements the callback method onDeactivateEnd for JNI calls
	 *
	 */
	public static class DeactivateEnd {
		/**
		 * Maps status and forwards the device list unchanged.
		 */
		public static void onDeactivateEnd2(int status, List<String> devList){
			try {
				sdk.onDeactivateEnd(AstStatus.fromValue(status),devList);
			}
			catch (Throwable t) {
				logUncaughtException("onDeactivateEnd()", t);
				sendVirtualDeviceAlert(CallbackErrorCode.UNCHECKED_EXCEPTION_ON_DEACTIVATE_END.getCode());
			}

		}
	}

	/**
	 * This class implements the callback method onDetectHwDevicesEnd for JNI calls
	 *
	 */
	public static class DetectHwDevicesEnd {
		/**
		 * Maps status and forwards the detected device list unchanged.
		 */
		public static void onDetectHwDevicesEnd2(int status, List<String> devList){
			try {
				sdk.onDetectHwDevicesEnd(AstStatus.fromValue(status),devList);
			}
			catch (Throwable t) {
				logUncaughtException("onDetectHwDevicesEnd()", t);
				sendVirtualDeviceAlert(CallbackErrorCode.UNCHECKED_EXCEPTION_ON_DETECT_HW_DEVICES_END.getCode());
			}

		}
	}

	/**
	 * This class implements the callback method onConnectHwDeviceEnd for JNI calls
	 *
	 */
	public static class ConnectHwDeviceEnd {
		/**
		 * Only the status is mapped.
		 */
		public static void onConnectHwDeviceEnd2(int status){
			try {
				sdk.onConnectHwDeviceEnd(AstStatus.fromValue(status));
			}
			catch (Throwable t) {
				logUncaughtException("onConnectHwDeviceEnd()", t);
				sendVirtualDeviceAlert(CallbackErrorCode.UNCHECKED_EXCEPTION_ON_CONNECT_HW_DEVICE_END.getCode());
			}

		}
	}

	/**
	 * This class implements the callback method onDisconnectHwDeviceEnd for JNI calls
	 *
	 */
	public static class DisconnectHwDeviceEnd {
		/**
		 * Only the status is mapped.
		 */
		public static void onDisconnectHwDeviceEnd2(int status){
			try {
				sdk.onDisconnectHwDeviceEnd(AstStatus.fromValue(status));
			}
			catch (Throwable t) {
				logUncaughtException("onDisconnectHwDeviceEnd()", t);
				sendVirtualDeviceAlert(CallbackErrorCode.UNCHECKED_EXCEPTION_ON_DISCONNECT_HW_DEVICE_END.getCode());
			}

		}
	}

	/**
	 * This class implements the callback method onRegisterOfflineFunctionsEnd for JNI calls
	 *
	 */
	public static class RegisterOfflineFunctionsEnd {
		/**
		 * Only the status is mapped.
		 */
		public static void onRegisterOfflineFunctionsEnd2(int status){
			try {
				sdk.onRegisterOfflineFunctionsEnd(AstStatus.fromValue(status));
			}
			catch (Throwable t) {
				logUncaughtException("onRegisterOfflineFunctionsEnd()", t);
				sendVirtualDeviceAlert(CallbackErrorCode.UNCHECKED_EXCEPTION_ON_REGISTER_OFFLINE_FUNCTIONS_END.getCode());
			}
		}
	}

	/**
	 * This class implements the callback method onPropertySynchronization for JNI calls
	 *
	 */
	public static class PropertySynchronization {
		/**
		 * The property name passes through. Owner, direction and status are mapped to their own
		 * enums, with the status using AstStatus.
		 */
		public static void onPropertySynchronization2(String propertyName, int propertyOwner, int propertySyncDirection, int propertySyncStatus){
			try {
				sdk.onPropertySynchronization(propertyName, AstPropertyOwner.fromValue(propertyOwner), AstPropertySynchronizationDirection.fromValue(propertySyncDirection), AstStatus.fromValue(propertySyncStatus));
			}
			catch (Throwable t) {
				logUncaughtException("onPropertySynchronization()", t);
				sendVirtualDeviceAlert(CallbackErrorCode.UNCHECKED_EXCEPTION_ON_PROPERTY_SYNCHRONIZATION.getCode());
			}
		}
	}

	/**
	 * This class implements the callback method onBusyBegin for JNI calls
	 *
	 */
	public static class BusyBegin {
		/**
		 * Nothing to convert; only the common catch applies.
		 */
		public static void onBusyBegin2(){
			try {
				sdk.onBusyBegin();
			}
			catch (Throwable t) {
				logUncaughtException("onBusyBegin()", t);
				sendVirtualDeviceAlert(CallbackErrorCode.UNCHECKED_EXCEPTION_ON_BUSY_BEGIN.getCode());
			}
		}
	}

	/**
	 * This class implements the callback method onBusyEnd for JNI calls
	 *
	 */
	public static class BusyEnd {
		/**
		 * Nothing to convert; only the common catch applies.
		 */
		public static void onBusyEnd2(){
			try {
				sdk.onBusyEnd();
			}
			catch (Throwable t) {
				logUncaughtException("onBusyEnd()", t);
				sendVirtualDeviceAlert(CallbackErrorCode.UNCHECKED_EXCEPTION_ON_BUSY_END.getCode());
			}
		}
	}

	/**
	 * This class implements the callback method onSetUserIdEnd for JNI calls
	 *
	 */
	public static class SetUserIdEnd {
		/**
		 * Only the status is mapped.
		 */
		public static void onSetUserIdEnd2(int status){
			try {
				sdk.onSetUserIdEnd(AstStatus.fromValue(status));
			} catch (Throwable t) {
				logUncaughtException("onSetUserIdEnd()", t);
				sendVirtualDeviceAlert(CallbackErrorCode.UNCHECKED_EXCEPTION_ON_SET_USER_ID_END.getCode());
			}
		}
	}

	/**
	 * Forwards a blocked URL with its reason code mapped to AstUrlBlockedReason, using the same
	 * catch, log and alert pattern as the other handlers.
	 */
	public static class UrlBlocked {
		public static void onUrlBlocked2(final String blockedUrl, final int urlBlockedReason){
			try {
				sdk.onUrlBlocked(blockedUrl, AstUrlBlockedReason.fromValue(urlBlockedReason));
			} catch (Throwable t) {
				logUncaughtException("onUrlBlocked()", t);
				sendVirtualDeviceAlert(CallbackErrorCode.UNCHECKED_EXCEPTION_ON_URL_BLOCKED.getCode());
			}
		}
	}

	/**
	 * This class implements the callback method
	 * {@link LogCallback#log}
	 * for JNI calls
	 *
	 */
	public static class ReceiveLogMessage {
		public static void onReceiveLogMessage2(final String logMessage, final int logStatus) {
			try {
				// Reading the static field once means the null check and the call use the same
				// reference, even if setCallback runs in between.
				LogCallback cb = SdkCallbacks.callback;
				if(cb != null) {
					// The status code is mapped to AstLogStatus; the message text passes through.
					cb.log(logMessage, AstLogStatus.fromValue(logStatus));
				}
			} catch (Throwable t) {
				logUncaughtException("onReceiveLogMessage()", t);
				sendVirtualDeviceAlert(CallbackErrorCode.UNCHECKED_EXCEPTION_ON_RECEIVE_LOG_MESSAGE.getCode());
			}
		}
	}

	/**
	 * This class implements the callback method
	 * onRegisterMessagingEnd
	 * for JNI calls
	 *
	 */
	public static class RegisterMessagingEnd {
		/**
		 * Only the status is mapped; a failure reports the messaging-specific CallbackErrorCode.
		 */
		public static void onRegisterMessagingEnd2(final int status) {
			try {
				sdk.onRegisterMessagingEnd(AstStatus.fromValue(status));
			} catch (Throwable t) {
				logUncaughtException("onRegisterMessagingEnd()", t);
				sendVirtualDeviceAlert(CallbackErrorCode.UNCHECKED_EXCEPTION_ON_REGISTER_MESSAGING_END_MESSAGE.getCode());
			}
		}
	}
}
