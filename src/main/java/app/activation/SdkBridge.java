package app.activation;

import com.selrira.midapp.ast.api.enums.AstDeviceType;
import com.selrira.midapp.ast.sdk.sdkapi.SdkInterface;

import java.util.ArrayList;

/**
 * Interface to SDK over bridge<br/>
 * <br/>
 * Each public inner class below forwards one call to the Bluetooth device controller. They all
 * unconditionally catch any Throwable they see, log it and show an alert.
 */
public class SdkBridge {
	private static final int NOT_INITIALIZED = -1;
	
	static BtDeviceController sdk;
	
	private static final String TAG = Logger2.classTag(SdkBridge.class);
	
	public SdkBridge(BtDeviceController sdk){
		SdkBridge.sdk=sdk;
	}
	/** Shows an alert for the JNI_BT_DEVICE error source with the given code */
	static void showAlert(int code){
		SdkInterface alertSdkInterface = new SdkInterface();
		alertSdkInterface.doAlert(AstDeviceType.MIDENTITY.getId(), ErrorSource.JNI_BT_DEVICE.getCode(), code);
	}
	
	/**
	 * Calls every bridge method once, each with the result of the previous call,
	 * unless the SDK reports a state other than -1.
	 */
	public static void callAllBridgeMethods() {
		SdkInterface sdkInterface = new SdkInterface();
		if (sdkInterface.nb_15() != NOT_INITIALIZED) {
			return;
		}
		sdkInterface.nb_12(0L);
		Object[] results = DetectDevicesCall.detectDevices();
		if (results == null || results.length == 0) {
			results = new Object[1];
		}
		results[0] = StartConnectCall.startConnect((String) results[0]);
		results[0] = DeviceNameCall.getDeviceName();
		results[0] = FwVersionCall.getFwVersion();
		results[0] = BtFwVersionCall.getBtFwVersion();
		results[0] = SerialNumberCall.getSerialNumber();
		results[0] = SendAsmDataCall.sendAsmData((byte[]) results[0]);
		ShutdownCall.shutdown();
		results[0] = IsConnectedCall.isBtConnected();
		MeasureBatteryCall.measureBattery();
		SetDeviceNameCall.setDeviceName(String.valueOf(results[0]));
	}
	
	public static class DetectDevicesCall{
		/**
		 * Starts detection of hardware devices
		 * @return the detection result of the device controller, or null on error
		 */
		public static Object[] detectDevices() {
			try {
				return SdkBridge.sdk.discoverDevices();
			} catch (Throwable e){
				Logger2.LOG.beginEntry(TAG)
				.appendMarkedInt(10422).appendThrowable(e).newLine();
				showAlert(UncheckedExceptionCode2.UNCHECKED_EXCEPTION_START_DETECT_HW_DEVICES.getCode());
				return null;
			}
		}
	}
	
	public static class StartConnectCall {
		/**
		 * Starts connecting to a hardware device
		 * @param hwAddress raw hardware address of the device
		 * @return status code of the device controller, -1 on error
		 */
		public static int startConnect(String hwAddress){
			try {
				int initializeResult = SdkBridge.sdk.connect(hwAddress);
				return initializeResult;
			} catch (Throwable e){
				Logger2.LOG.beginEntry(TAG)
				.appendMarkedInt(10423).appendThrowable(e).newLine();
				showAlert(UncheckedExceptionCode2.UNCHECKED_EXCEPTION_START_CONNECT_HW_DEVICE.getCode());
				return -1;
			}
		}
	}	
	
	public static class DeviceNameCall{
		/** Read name of connected ASM device */
		public static byte[] getDeviceName(){
			try {
				byte[] deviceNameBytes = SdkBridge.sdk.getDeviceName();
				return deviceNameBytes;
			} catch (Throwable e){
				Logger2.LOG.beginEntry(TAG)
				.appendMarkedInt(10424).appendThrowable(e).newLine();
				showAlert(UncheckedExceptionCode2.UNCHECKED_EXCEPTION_GET_DEVICE_NAME.getCode());
				return null;
			}
		}
	}
	
	
	/** Get firmware version of connected ASM device */
	public static class FwVersionCall{
		public static byte[] getFwVersion(){
			try {
				byte[] fwVersion = SdkBridge.sdk.getFirmwareVersion();
				return fwVersion;
			} catch (Throwable e){
				Logger2.LOG.beginEntry(TAG)
				.appendMarkedInt(10425).appendThrowable(e).newLine();
				showAlert(UncheckedExceptionCode2.UNCHECKED_EXCEPTION_GET_FW_VERSION.getCode());
				return null;
			}
		}		
	}
	
	/** Get Bluetooth firmware version of connected ASM device */
	public static class BtFwVersionCall {
		public static byte[] getBtFwVersion(){
			try {
				byte[] btFwBinaryBigendianVersion = SdkBridge.sdk.getBluetoothVersion();
				return btFwBinaryBigendianVersion;
			} catch (Throwable e){
				Logger2.LOG.beginEntry(TAG)
				.appendMarkedInt(10426).appendThrowable(e).newLine();
				showAlert(UncheckedExceptionCode2.UNCHECKED_EXCEPTION_GET_BT_FW_VERSION.getCode());
				return null;
			}
		}		
	}
	
	/** Get hardware serial number of connected ASM device */
	public static class SerialNumberCall {
		public static byte[] getSerialNumber(){
			try {
				byte[] btDeviceSerialNumber = SdkBridge.sdk.getSerialNumber();
				return btDeviceSerialNumber;
			} catch (Throwable e){
				Logger2.LOG.beginEntry(TAG)
				.appendMarkedInt(10427).appendThrowable(e).newLine();
				showAlert(UncheckedExceptionCode2.UNCHECKED_EXCEPTION_GET_SERIAL_NUMBER.getCode());
				return null;
			}
		}		
	}	
	
	/** Send ASM data command to the connected hardware device */
	public static class SendAsmDataCall{
		public static byte[] sendAsmData(byte[] commandBytes){
			try {
				byte[] deviceNameBytes = SdkBridge.sdk.transceive(commandBytes);
				return deviceNameBytes;
			} catch (Throwable e){
				Logger2.LOG.beginEntry(TAG)
				.appendMarkedInt(10428).appendThrowable(e).newLine();
				showAlert(UncheckedExceptionCode2.UNCHECKED_EXCEPTION_SEND_ASM_DATA_TO_DEVICE.getCode());
				return null;
			}
		}	
	}	
	
	public static class ShutdownCall{
		/** Disconnects the ASM device */
		public static void shutdown(){
			try {
				SdkBridge.sdk.disconnect();
			} catch (Throwable e){
				Logger2.LOG.beginEntry(TAG)
				.appendMarkedInt(10429).appendThrowable(e).newLine();
				showAlert(UncheckedExceptionCode2.UNCHECKED_EXCEPTION_SHUTDOWN.getCode());
			}
		}	
	}	
	
	public static class IsConnectedCall{
		/** Simple test if BT device is connected ASM style 
		 * @return true if connected, false if exception or not connected*/
		public static boolean isBtConnected(){
			try {
				boolean isConnected = SdkBridge.sdk.isConnected();
				return isConnected;
			} catch (Throwable e){
				Logger2.LOG.beginEntry(TAG)
				.appendMarkedInt(10430).appendThrowable(e).newLine();
				showAlert(UncheckedExceptionCode2.UNCHECKED_EXCEPTION_IS_BT_DEVICE_CONNECTED.getCode());
				return false;
			}
		}	
	}	
	
	public static class MeasureBatteryCall{
		/** Measure battery of connected ASM device */
		public static void measureBattery(){
			try {
				SdkBridge.sdk.checkBattery();
			} catch (Throwable e){
				Logger2.LOG.beginEntry(TAG)
				.appendMarkedInt(10431).appendThrowable(e).newLine();
				showAlert(UncheckedExceptionCode2.UNCHECKED_EXCEPTION_DO_BATTERY_MEASUREMENT.getCode());
			}
		}		
	}	
	
	public static class SetDeviceNameCall {
		/** Set name of connected ASM device */
		public static void setDeviceName(String newAsmName){
			try {
				SdkBridge.sdk.setDeviceName(newAsmName);
			} catch (Throwable e){
				Logger2.LOG.beginEntry(TAG)
				.appendMarkedInt(10432).appendThrowable(e).newLine();
				showAlert(UncheckedExceptionCode2.UNCHECKED_EXCEPTION_DO_SET_DEVICE_NAME.getCode());			
			}
		}
	}	
	
	/** Table of the bridge call classes, one entry per class
	 * @see ClassEntryFactory#createEntry(Class)
	 */
	public Object[][] getBridgeClasses(){
		ArrayList<Object[]> entries = new ArrayList<Object[]>();
		entries.add(ClassEntryFactory.createEntry(DetectDevicesCall.class));
		entries.add(ClassEntryFactory.createEntry(StartConnectCall.class));		
		entries.add(ClassEntryFactory.createEntry(DeviceNameCall.class));
		entries.add(ClassEntryFactory.createEntry(FwVersionCall.class));
		entries.add(ClassEntryFactory.createEntry(BtFwVersionCall.class));
		entries.add(ClassEntryFactory.createEntry(SerialNumberCall.class));
		entries.add(ClassEntryFactory.createEntry(SendAsmDataCall.class));
		entries.add(ClassEntryFactory.createEntry(ShutdownCall.class));
		entries.add(ClassEntryFactory.createEntry(IsConnectedCall.class));
		entries.add(ClassEntryFactory.createEntry(MeasureBatteryCall.class));
		entries.add(ClassEntryFactory.createEntry(SetDeviceNameCall.class));
		Object[][] classArrayArray = new Object[entries.size()][];
		entries.toArray(classArrayArray);
		return classArrayArray;
	}		

	/**
	 * Called once when the SDK starts.
	 */
	public static void initialize() {
		callAllBridgeMethods();
	}
}
