/*
 * Reads SDK configuration parameters through ConfigParameterReader and runs two host checks: a
 * runtime permission check and a match against the ALLOWED_HOST_DEVICES rule. The constructor must
 * succeed in reading CONFIG_BUNDLE, which also becomes the ConfigStorage base path. Check failures
 * are reported to the ConfigSource callback and also returned as an AstStatus. Some failures go
 * through reportError, which runs the callback on a new thread; others call onInformation
 * directly. The trailing methods only forward to the named getters and checks.
 */
package app.activation;

import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;

import com.selrira.midapp.ast.api.enums.AstConfigParameter;
import com.selrira.midapp.ast.api.enums.AstContextType;
import com.selrira.midapp.ast.api.enums.AstDeviceType;
import com.selrira.midapp.ast.api.enums.AstInformationKey;
import com.selrira.midapp.ast.api.enums.AstStatus;
import com.selrira.midapp.ast.sdk.sdkapi.LoggingSdkCallback;
import com.selrira.midapp.ast.sdk.sdkapi.SdkContextHolder;
import com.selrira.midapp.ast.sdk.sdkapi.SdkErrorCode;
import com.selrira.midapp.ast.sdk.sdkapi.SdkException;

import app.sdk.core.api.client.ConfigSource;

import java.lang.reflect.Field;
import java.security.InvalidParameterException;
import java.util.List;

public class SdkConfig {
	private static final String TAG = Logger2.classTag(SdkConfig.class);
	private final ConfigParameterReader configReader;
	private final String configBundle;
	private ConfigSource reporter;
	private static final AstDeviceType virtualDeviceType = AstDeviceType.VIRTUALDEVICE;

	/**
	 * A missing or invalid CONFIG_BUNDLE is reported synchronously as a VIRTUALDEVICE error and
	 * then rethrown as an unchecked InvalidParameterException, so no instance can exist without
	 * configBundle set.
	 */
	public SdkConfig(LoggingSdkCallback client) {
		configReader = new ConfigParameterReader(client);
		reporter = client;

		try {
			configBundle = configReader.getParameter(String.class, AstConfigParameter.CONFIG_BUNDLE);
			ConfigStorage.INSTANCE.getInstance().setBasePath(configBundle);
		}
		catch (SdkException e){
			// Report the invalid parameter
			reporter.reportDeviceError(AstDeviceType.VIRTUALDEVICE, e.subCode);
			throw new InvalidParameterException("Invalid AstConfigParameter.CONFIG_BUNDLE: " + e.subCode);
		}
	}
	public enum CertificatePolicy {SOFTWARE, HARDWARE, BOTH}

	/**
	 * Runs reportDeviceError on its own thread so the calling check does not wait on the callback;
	 * each report starts a new thread, so the order of several reports is not fixed.
	 */
	private class ErrorReportThread extends Thread {
		int errorCode;
		ConfigSource reporter;

		public ErrorReportThread(int errorCode, ConfigSource reporter) {
			this.errorCode = errorCode;
			this.reporter = reporter;
		}

		@Override
		public void run() {
			reporter.reportDeviceError(virtualDeviceType, errorCode);
		}
	}

	private void reportError(int errorCode) {
		new ErrorReportThread(errorCode, this.reporter).start();
	}

	private String getAllowedHostDevices() throws SdkException {
		return configReader.getParameter(String.class, AstConfigParameter.ALLOWED_HOST_DEVICES);
	}

	public AstStatus checkPermissions() {

		PackageManager pm = SdkContextHolder.INSTANCE.getContext().getPackageManager();
		String packageName = SdkContextHolder.INSTANCE.getContext().getPackageName();

		// READ_PHONE_STATE is checked only on API levels 26 to 28 (O through P); on any other
		// level this method returns OK.
		if ((android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) && (android.os.Build.VERSION.SDK_INT <= android.os.Build.VERSION_CODES.P)) {
			if (pm.checkPermission(android.Manifest.permission.READ_PHONE_STATE, packageName) == PackageManager.PERMISSION_DENIED) {
				reportError(SdkErrorCode.ERROR_MISSING_READ_PHONE_STATE_PERMISSION.getCode());
				return AstStatus.INTERNAL_ERROR;
			}
		}


		return AstStatus.OK;
	}

	public int getBluetoothDisableTimeout() throws SdkException {
		return configReader.getParameter(Integer.class, AstConfigParameter.BLUETOOTH_DISABLE_TIMEOUT);
	}

	public CertificatePolicy getCertificatePolicy() throws SdkException {
		CertificatePolicy certificatPolicy;
		// The match is exact and case-sensitive, so any other text, such as "Software", yields
		// BOTH.
		String certIdentification = configReader.getParameter(String.class, AstConfigParameter.CERTIFICATE_POLICY);
		if (certIdentification.equals("software")) {
			certificatPolicy = CertificatePolicy.SOFTWARE;
		} else if (certIdentification.equals("hardware")) {
			certificatPolicy = CertificatePolicy.HARDWARE;
		} else {
			certificatPolicy = CertificatePolicy.BOTH;
		}
		return certificatPolicy;
	}

	public String getConfigBundle() {
		return configBundle;
	}

	public String getWebViewErrorPage() throws SdkException {
		String pageLocation = configReader.getParameter(String.class, AstConfigParameter.WEB_VIEW_ERROR_PAGE);
		return pageLocation;
	}

	public List<String> getWhitelist() throws SdkException {
		return configReader.getParameterList(AstConfigParameter.WHITELIST);
	}

	public AstStatus checkSupportedDevice() {
		Resources resources = SdkContextHolder.INSTANCE.getContext().getResources();
		Configuration conf = resources.getConfiguration();
		String normalizedRegex = null;
		try {
			normalizedRegex = getAllowedHostDevices();
		} catch (SdkException e) {
			// A missing parameter gives INVALID_PARAMETER and is reported on a thread, unlike the
			// format and size failures below, which give INVALID_STATE.
			reportError(e.subCode);
			return AstStatus.INVALID_PARAMETER;
		}
		// Computed before the format check; for ".*" it is -1, but that case returns before pos is
		// used.
		int pos = normalizedRegex.indexOf(';');
		Boolean geq = false;
		Logger2.LOG.beginEntry(TAG).appendMarkedInt(10366).newLine();

		// Check the format of the allowed host devices value
		String element = "^(\\.\\*|[<>][=](small|normal|large|xlarge)[;][<>][=][0-9]{3})";
		Boolean checkSupportVirtualDeviceResult = normalizedRegex.matches(element);
		if (checkSupportVirtualDeviceResult == false) {
			Logger2.LOG.beginEntry(TAG).appendMarkedInt(10367).appendText(normalizedRegex).newLine();
			// A malformed rule is reported directly through onInformation as an unsupported host
			// rather than through reportError.
			reporter.onInformation(AstContextType.SYSTEM, AstInformationKey.UNSUPPORTED_HOST_DEVICE, null);
			return AstStatus.INVALID_STATE;
		}

		// If allowed host devices is .* return true directly
		if (normalizedRegex.equals(".*")) {
			Logger2.LOG.beginEntry(TAG).appendMarkedInt(10368).newLine();
			return AstStatus.OK;
		}

		int currentapiVersion = android.os.Build.VERSION.SDK_INT;

		String userSpecified;
		// The half of the rule that applies depends on the API level, and its operator sets geq.
		// Example ">=normal;<=600": on API 13+ the half is ";<=600", which has no ">=", so geq is
		// false and the value is 600. On older levels it is ">=normal", so geq is true and the
		// value is "normal".
		if (currentapiVersion >= 13) {
			userSpecified = normalizedRegex.substring(pos);
		} else {
			userSpecified = normalizedRegex.substring(0, pos);
		}
		userSpecified = userSpecified.trim();

		if (userSpecified.contains(">=")) {
			geq = true;
		}

		// Removes the operator characters and the ';', leaving only the digits or the size name.
		String pureUserSpecified = userSpecified.replaceAll("[><=;]", "");

		Logger2.LOG.beginEntry(TAG).appendMarkedInt(10369).appendText(pureUserSpecified)
				.appendMarkedInt(10370).appendInteger(currentapiVersion).newLine();

		if (currentapiVersion >= 13) { // for android version above/equal to 3.2, semantic slightly changed

			int userSpecifiedValue = Integer.valueOf(pureUserSpecified);
			try {
				// smallestScreenWidthDp is read by reflection; any failure here reports an error
				// and returns INVALID_STATE instead of falling through to the unsupported-host
				// path.
				Field field = conf.getClass().getDeclaredField("smallestScreenWidthDp");
				int smallestScreenWidthDp = field.getInt(conf);
				Logger2.LOG.beginEntry(TAG).appendMarkedInt(10371).appendInteger(smallestScreenWidthDp).newLine();
				// Example with the rule "<=600": a smallest width of 360 passes (360 <= 600); 720
				// fails and falls through to the unsupported-host report.
				if (	  ((smallestScreenWidthDp <= userSpecifiedValue) && !geq)
						|| ((smallestScreenWidthDp >= userSpecifiedValue) && geq)){
					Logger2.LOG.beginEntry(TAG).appendMarkedInt(10372).newLine();
					return AstStatus.OK;
				}
			} catch (Exception e) {
				reportError(SdkErrorCode.ERROR_ALLOWED_HOST_DEVICES_ACCESSING_DEVICE_CONFIG.getCode());
				Logger2.LOG.beginEntry(TAG).appendMarkedInt(10373).newLine();
				return AstStatus.INVALID_STATE;
			}

		} else {
			// The names map to 1 to 4, matching Android's SCREENLAYOUT_SIZE_SMALL to XLARGE
			// values. For ">=large" on a normal-size screen (2), 2 >= 3 is false, so the device is
			// rejected.
			int deviceSizeValue = 0;
			if (pureUserSpecified.equals("small")) {
				deviceSizeValue = 1;
			} else if (pureUserSpecified.equals("normal")) {
				deviceSizeValue = 2;
			} else if (pureUserSpecified.equals("large")) {
				deviceSizeValue = 3;
			} else if (pureUserSpecified.equals("xlarge")) {
				deviceSizeValue = 4;
			}
			Logger2.LOG.beginEntry(TAG).appendMarkedInt(10374)
					.appendInteger(conf.screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK).newLine();
			if (		 (((conf.screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) <= deviceSizeValue) && !geq)
					|| (((conf.screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) >= deviceSizeValue) && geq)){
				Logger2.LOG.beginEntry(TAG).appendMarkedInt(10375).newLine();
				return AstStatus.OK;
			}
		}
		// Reaching here means the size or width comparison failed; this is reported the same way
		// as a malformed rule.
		Logger2.LOG.beginEntry(TAG).appendMarkedInt(10376).newLine();
		reporter.onInformation(AstContextType.SYSTEM, AstInformationKey.UNSUPPORTED_HOST_DEVICE, null);
		return AstStatus.INVALID_STATE;
	}

	/**
	 * The config reads under the names the SDK commands use.
	 */
	public CertificatePolicy getMode() throws SdkException {
		return getCertificatePolicy();
	}

	public int getTimeoutSeconds() throws SdkException {
		return getBluetoothDisableTimeout();
	}

	public String getErrorMessage() throws SdkException {
		return getWebViewErrorPage();
	}

	public String getBasePath() throws SdkException {
		return getConfigBundle();
	}

	/**
	 * validateConfig runs the host-device check and validateSignature runs the permission check;
	 * both only delegate and add no logic of their own.
	 */
	public AstStatus validateConfig() {
		return checkSupportedDevice();
	}

	public AstStatus validateSignature() {
		return checkPermissions();
	}
}
