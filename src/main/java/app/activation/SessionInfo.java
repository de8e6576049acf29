/*
 * Mutable holder for the session values that the SessionData interface exposes, with plain setters
 * and getters over its fields. The setConfigFile, setAppInfo and setFirmwareVersion methods store
 * into the same fields as setDeviceName, setDisplayName and setDeviceInfo, so each pair overwrites
 * the other. The reset method returns the per-transaction fields to their initial values and
 * leaves the device, host and identity fields as they are.
 */
package app.activation;

import client.shell.app.api.sdk.session.SessionData;

import com.selrira.midapp.ast.api.enums.AstMacroState;

import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.List;

/**
 * Holds session data to be shared
 * 
 */
public class SessionInfo implements SessionData {
	private String deviceName;
	private String displayName;
	private String hostName;
	private String pinCode;
	private X509Certificate certificate;
	private FirmwareVersion deviceInfo;
	private List<String> items;
	/**
	 * Null means no error code has been set, and reset restores null.
	 */
	private Integer errorCode = null;
	/** Status code from transaction if any */
	private int statusCode = -1;
	/** State of transaction */
	private AstMacroState macroState = AstMacroState.UNINITIALIZED;
	
	public SessionInfo() {
		items = new ArrayList<String>();
	}
	
	@Override
	public String getDeviceName() {
		return deviceName;
	}
	
	@Override
	public String getDisplayName() {
		return displayName;
	}
	
	/**
	 * Clears the items list in place, so a list handed to setItems is emptied for its other
	 * holders too; device name, display name, host name, device info, device id, tenant id,
	 * timeout and SDK version survive.
	 */
	public void reset() {
		items.clear();
		certificate = null;
		errorCode = null;
		statusCode = -1;
		macroState = AstMacroState.UNINITIALIZED;
		pinCode = null;
	}
	
	public void setMacroState(AstMacroState value) {		
		macroState = value;
	}
	
	public void setErrorCode(Integer errorCode) {
		this.errorCode = errorCode;
	}
	
	/**
	 * The cast throws for a non-Integer value and unboxing throws for null; both are caught and
	 * leave statusCode unchanged, so setStatusCode("5") keeps the previous code.
	 */
	public void setStatusCode(Object status) {
		try {
			statusCode = (Integer) status; 
		} catch (Exception e) {
		}
	}
	
	public void setDeviceName(String deviceName){
		this.deviceName=deviceName;
	}
	
	/**
	 * Returns null until device info has been set through setDeviceInfo or setFirmwareVersion.
	 */
	@Override
	public byte[] getVersion(){
		if(deviceInfo!=null)
			return deviceInfo.toBytes();
		return null;
	}

	public void setCertificate(X509Certificate cert) {
		this.certificate = cert;
	}
	
	/**
	 * Keeps the given list itself rather than a copy, so later changes through getItems or reset
	 * reach the caller's list.
	 */
	public void setItems(List<String> items) {
		this.items = items;
	}
	
	public void setDeviceInfo(FirmwareVersion value){
		this.deviceInfo=value;
	}
	
	public void setDisplayName(String value){
		this.displayName=value;
	}
	
	public void setHostName(String hostName) {
		this.hostName = hostName;
	}
		
	public void setPinCode(String value){
		this.pinCode=value;
	}

	public X509Certificate getCertificate() {
		return certificate;
	}
	
	public Integer getErrorCode() {
		return errorCode;
	}
	
	public String getHostName() {
		return hostName;
	}
	
	public int getStatusCode() {
		return statusCode;
	}
	
	public AstMacroState getMacroState() {
		return macroState;
	}
	
	public String getPinCode() {
		return pinCode;
	}
	
	public List<String> getItems() {
		return items;
	}
	
	/**
	 * For major 2, minor 1 and build 7 this yields "2.1.7"; it gives null when no device info is
	 * held.
	 */
	public String describeVersion() {
		if (deviceInfo != null) {
			return deviceInfo.getMajor() + "." + deviceInfo.getMinor()
					+ "." + deviceInfo.getBuild();
		}
		return null;
	}
	


	private Integer deviceId;
	private String tenantId;
	private int serverBusyTimeout = -1;
	private String sdkVersion;

	/**
	 * The values the SDK commands and callbacks store, under the names they use.
	 */
	public void setConfigFile(String configFile) {
		// Stored in the device name field, so getDeviceName then returns the config file value.
		setDeviceName(configFile);
	}

	public void setAppInfo(String appInfo) {
		setDisplayName(appInfo);
	}

	public void setFirmwareVersion(FirmwareVersion firmwareVersion) {
		setDeviceInfo(firmwareVersion);
	}

	public void setServerBusyTimeout(int timeout) {
		this.serverBusyTimeout = timeout;
	}

	/**
	 * The server busy timeout in seconds; -1 while the app has not given one.
	 */
	public int getTimeout() {
		return serverBusyTimeout;
	}

	public void setDeviceId(Integer deviceId) {
		this.deviceId = deviceId;
	}

	public Integer getDeviceId() {
		return deviceId;
	}

	public void setTenantId(String tenantId) {
		this.tenantId = tenantId;
	}

	public String getTenantId() {
		return tenantId;
	}

	public void setSdkVersion(String sdkVersion) {
		this.sdkVersion = sdkVersion;
	}

	public String getSdkVersion() {
		return sdkVersion;
	}
}
