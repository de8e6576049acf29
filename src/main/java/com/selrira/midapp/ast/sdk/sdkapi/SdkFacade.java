/*
 * Routes an app's identity-SDK calls into a native interface, and most public commands run under
 * one shared lock and log an entry and exit marker around the native call. Command methods check
 * their enum and string parameters, turn secrets into byte arrays, and wipe the wrappers in a
 * finally block. Failures come back through the listener: a SdkCommandException becomes the
 * matching end callback with its status followed by onError, while a SdkException goes to the
 * native alert path or to onError. The constructor wires callbacks, the command launcher and the
 * native modules, and then stores the listener and SdkConfig; init or initSdk must succeed before
 * the state is INITIALIZED, which gates currentChannel, enableAtcResync and native update
 * registration. Per-thread HTTP channels and per-activity web views are cached in maps that
 * shutdown tears down.
 */
package com.selrira.midapp.ast.sdk.sdkapi;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Debug;
import android.webkit.WebView;
import android.widget.Toast;

import com.selrira.midapp.ast.api.astchannel.AstChannel;
import com.selrira.midapp.ast.api.enums.AstConfigParameter;
import com.selrira.midapp.ast.api.enums.AstConfirmation;
import com.selrira.midapp.ast.api.enums.AstCookieCleaning;
import com.selrira.midapp.ast.api.enums.AstDeviceType;
import com.selrira.midapp.ast.api.enums.AstPropertyOwner;
import com.selrira.midapp.ast.api.enums.AstPropertyType;
import com.selrira.midapp.ast.api.enums.AstStatus;
import com.selrira.midapp.ast.api.enums.AstUrlBlockedReason;

import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.security.KeyManagementException;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.UnrecoverableKeyException;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import client.base.api.ast.sdk.AstSdk;
import client.base.api.ast.sdk.CommandCallback;
import client.base.api.ast.sdk.LogConfig;
import client.base.api.ast.sdk.OfflineFunctions;
import client.base.api.ast.sdk.OfflineListener;
import client.base.api.ast.sdk.PasswordOperations;
import client.base.api.ast.sdk.UpdateControl;
import client.base.api.ast.sdk.UpdateListener;
import client.base.api.ast.sdk.WebViewListener;
import client.base.api.ast.sdk.messaging.IdentityService;
import client.base.api.ast.sdk.messaging.MessagingChannel;
import client.base.api.ast.sdk.modules.AstModules;
import client.base.api.ast.sdk.routing.PageRouter;
import client.shell.app.api.sdk.DeviceContext;
import sdk.bridge.api.common.core.SdkContext;

import app.activation.NetworkChangeReceiver;
import app.activation.ForwardingUpdateListener;
import app.activation.SecureString;
import app.activation.SdkBridge;
import app.activation.OtpRequestHandler;
import app.activation.Logger2;
import app.activation.ParamValidator;
import app.activation.ErrorSource;
import app.activation.BtDeviceController;
import app.activation.FirmwareVersion;
import app.activation.ErrorCode2;
import app.activation.CommandLauncher;
import app.activation.SdkCommandException;
import app.activation.CryptoUtils;
import app.activation.PageDownloader;
import app.activation.ReceiverRegistry;
import app.activation.DeviceApi;
import app.activation.ConfigStorage;
import app.activation.KeyStorageCallbacks;
import app.activation.IdentityMessagingCallbacks;
import app.activation.SdkConfig;
import app.activation.UrlBlocker;
import app.activation.DeviceEventDispatcher;
import app.activation.ModuleRegistry;
import app.activation.OfflineFunctionsDispatcher;
import app.activation.IdentityController;
import app.activation.ClassEntryFactory;
import app.activation.NativeHttpChannel;
import app.activation.LibraryVerifier;
import app.activation.PasswordCommands;

/**
 * Serves at once as the public SDK, the context handed to bridge components and the device
 * context, so the command wrappers built here (DeviceApi, PasswordCommands, IdentityController,
 * OtpRequestHandler) receive this same instance.
 */
public class SdkFacade implements AstSdk, SdkContext, DeviceContext {

	/**
	 * Error source that reportDeviceError and the web-view exception mapping attach to their
	 * codes; getProperty and setProperty instead pass the exception's own errorCode.
	 */
	private static final ErrorSource errorSource = ErrorSource.ROUTER;

	/**
	 * Both tags are derived from the same class, so general log lines and command log lines carry
	 * the same tag.
	 */
	private static final String logTag = Logger2.classTag(SdkFacade.class);
	private static final String commandLogTag = Logger2.classTag(SdkFacade.class);
	
	private static final AstDeviceType virtualDeviceType = AstDeviceType.VIRTUALDEVICE;
    /**
     * Static, so each new facade replaces the reference to the integrity-check thread started by
     * the previous one.
     */
    public static SignatureCheckThread signatureThread;

    /**
     * Serializes the command methods against each other; closeWebView and closeAllWebViews lock
     * the instance monitor instead, so they do not wait for a running command.
     */
    private final Object lock = new Object();
    private final SdkInterface nativeInterface = new SdkInterface();
    /**
     * Created in the constructor before the native SDK is built, because its handler classes are
     * passed to createSdk; initListener and applyLogging rely on it being set.
     */
    private SdkCallbacks callbackHolder;
    /**
     * Set only by registerUpdates; initSdk registers its handlers with the native side when it is
     * non-null, so updates registered before init are hooked up at init time.
     */
    private DeviceEventDispatcher updater;
    /**
     * Non-null only while a connectivity receiver is registered on the stored context; initSdk
     * replaces it and shutdown unregisters it and sets it back to null.
     */
    private NetworkChangeReceiver connectivityReceiver;

    /**
     * Created in initSdk only when the configured certificate policy is not SOFTWARE.
     */
    private BtDeviceController btConnection;
    /**
     * Built in initListener from the listener and read by initSdk, openWebView, readAppConfig and
     * disconnectHwDevice, so those calls need the constructor to have completed.
     */
    private SdkConfig connectionMode;

    /**
     * Becomes INITIALIZED only after a successful native init, and shutdown sets it back to
     * UNINITIALIZED.
     */
    private InitState state = InitState.UNINITIALIZED;

    private CommandLauncher router;
    private ForwardingUpdateListener messageHandler;

    /**
     * One channel per thread id, guarded by the map's own monitor; the map itself is passed to
     * each NativeHttpChannel it creates.
     */
    private HashMap<Long, AstChannel> channelsByThread = new HashMap<Long, AstChannel>();

    /**
     * One UrlBlocker per activity, reused by createWebView and removed by the close methods.
     */
    private HashMap<Activity, UrlBlocker> webViews = new HashMap<Activity, UrlBlocker>();
    /**
     * Assigned only in initListener, so methods that report errors through it need the constructor
     * to have run past that point.
     */
    private LoggingSdkCallback listener;


	/**
	 * When the native library is not loaded, the error goes straight to the handler and the
	 * constructor returns early, leaving callbackHolder, router, listener and connectionMode unset
	 * and the integrity thread unstarted.
	 */
	public SdkFacade(Context context, LoggingSdkCallback handler) {
		if (ClassEntryFactory.loaded) {
			setState(InitState.UNINITIALIZED);
		} else {
	        // The handler argument is used here because the listener field has not been assigned
	        // yet.
	        Logger2.LOG.beginEntry(logTag).appendText("ERROR_NATIVE_LIBRARY_NOT_EXIST");
	        handler.onError(virtualDeviceType, SdkErrorCode.ERROR_NATIVE_LIBRARY_NOT_EXIST.getCode());
	        return;
		}

		// The app's own launch intent is handed to the native SDK; FLAG_ACTIVITY_NEW_TASK is
		// required on Android to start an activity from a non-activity context, and CLEAR_TOP
		// brings an existing instance forward instead of stacking a new one.
		final String packageName = context.getPackageName();
		Intent launchIntent = context.getPackageManager().getLaunchIntentForPackage(packageName);
		launchIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		launchIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		
		callbackHolder = new SdkCallbacks(handler);
		
		// The native return value is only logged; a failing result does not stop construction.
		int result = nativeInterface.createSdk(callbackHolder.getHandlerClasses(), context, context.getAssets(), 
				launchIntent);
		
        // The launcher must exist before initListener runs, because initListener passes the
        // listener to it through setDeviceInfo.
        router = new CommandLauncher(this, handler);
        nativeInterface.setJavaWrapperCallbacks(SdkApiSupport.getTestClasses());
        
        // Runs the static dispatch and initialize hooks once per construction, after the native
        // SDK has been created.
        initNativeModules();

        Logger2.LOG.beginEntry(logTag).appendText("<- create native sdk returned ").appendInteger(result).newLine();

        // scan the log files of the app
        Logger2.LOG.scanLogFiles(context);

        // Stores the context and listener and builds SdkConfig; it depends on callbackHolder and
        // router already existing, so it cannot move above them.
        initListener(context, handler);
        // Toast.makeText needs a thread with a Looper, so this constructor is expected to run on
        // such a thread, normally the main thread.
        checkDevelopmentLibs(context);

        // Thread for checking the integrity of native libraries.
        signatureThread = new SdkFacade.SignatureCheckThread(handler);
        signatureThread.start();

        // Raises a security alert through the handler when a debugger is attached and waiting at
        // construction time.
        if (Debug.waitingForDebugger()) {
            Logger2.LOG.beginEntry(logTag).appendMarkedInt(10023).newLine();
            handler.onSecurityAlert(15);
        }

        // Raises a second kind of security alert when the build fingerprint starts with "generic".
        if (Build.FINGERPRINT.startsWith("generic")) {
            Logger2.LOG.beginEntry(logTag).appendMarkedInt(10024).newLine();
            handler.onSecurityAlert(116);
        }
	}
	
    /**
     * Returns the WebView of this activity's UrlBlocker, creating and caching the blocker on the
     * first call; every checked failure is rethrown as SdkException with its own code under
     * errorSource.
     */
    private WebView createWebView(Activity activity, String url, List<String> whitelist, String errorMessage,
            WebViewListener webViewListener) throws SdkException {
        // On reuse, only the URL is reloaded with the offline module's app info; the whitelist,
        // error message and listener passed in this call are not applied to the existing blocker.
        if (webViews.get(activity) != null) {
            Logger2.LOG.beginEntry(logTag).appendMarkedInt(10072).newLine();
			webViews.get(activity).openUrl(url, getModules().getOffline().getAppInfo());
            return webViews.get(activity).getWebView();
        }

        // extract the white list to pass it to the UrlBlocker
        HashSet<String> whitelistHashSet;
        // A null whitelist becomes an empty set rather than null, so the blocker always receives a
        // set.
        if (whitelist != null) {
            whitelistHashSet = new HashSet<String>(whitelist);
        } else {
            whitelistHashSet = new HashSet<String>();
        }

        WebView result;
        try {
            UrlBlocker blocker = new UrlBlocker(activity, whitelistHashSet, listener, webViewListener);
            blocker.setErrorMessage(errorMessage);
            // A null URL still creates and caches the blocker, but no page is loaded.
            if (url != null) {
                // For example, "example.com" has no protocol, so the URL constructor throws
                // MalformedURLException and the caller receives ERROR_INVALID_URL_FORMAT.
                new URL(url); // only to check the validity of the URL and
                // subsequently throw an ex. if needed.
				blocker.openUrl(url, getModules().getOffline().getAppInfo());
            }
            // The blocker is cached only after it was built and the page opened, so a failure
            // leaves no map entry and the next call tries again.
            webViews.put(activity, blocker);
            result = blocker.getWebView();
        } catch (final UnrecoverableKeyException e) {
            throw new SdkException(errorSource, ErrorCode2.ERROR_MID_VIEW_UNRECOVERABLE_EXCEPTION.getCode());
        } catch (final KeyManagementException e) {
            throw new SdkException(errorSource, ErrorCode2.ERROR_MID_VIEW_KEY_MANAGEMENT_EXCEPTION.getCode());
        } catch (final KeyStoreException e) {
            throw new SdkException(errorSource, ErrorCode2.ERROR_MID_VIEW_KEY_STORE_EXCEPTION.getCode());
        } catch (final NoSuchAlgorithmException e) {
            throw new SdkException(errorSource, ErrorCode2.ERROR_MID_VIEW_NO_SUCH_ALGORITHM_EXCEPTION.getCode());
        } catch (final IllegalArgumentException e) {
            throw new SdkException(errorSource, ErrorCode2.ERROR_MID_VIEW_ILLEGAL_ARGUMENT_EXCEPTION.getCode());
        } catch (final ClassNotFoundException e) {
            throw new SdkException(errorSource, ErrorCode2.ERROR_MID_VIEW_CLASS_NOT_FOUND_EXCEPTION.getCode());
        } catch (final IllegalAccessException e) {
            throw new SdkException(errorSource, ErrorCode2.ERROR_MID_VIEW_ILLEGAL_ACCESS_EXCEPTION.getCode());
        } catch (final MalformedURLException e) {
            throw new SdkException(errorSource, ErrorCode2.ERROR_INVALID_URL_FORMAT.getCode());
        }
        return result;
    }

	/**
	 * Reports to the listener under the virtual device type; the listener must already be set.
	 */
	private void reportError(int errorCode) {
        listener.onError(virtualDeviceType, errorCode);
    }
	
	/**
	 * Sends the code to the native alert with the ROUTER source, not to the listener directly.
	 */
	private void reportDeviceError(AstDeviceType aType, int errorCode) {
            alertDeviceWithSource(aType, errorSource, errorCode);
    }

    /**
     * Hands the device code, the source code and the error code to the native alert function.
     */
    private void alertDevice(AstDeviceType device, int errorSource, int errorCode) {
        nativeInterface.doAlert(device.getCode(), errorSource, errorCode);
    }

    private void alertDeviceWithSource(AstDeviceType device, ErrorSource errorSource, int errorCode) {
        alertDevice(device, errorSource.getCode(), errorCode);
    }

    private void setState(InitState state) {
        this.state = state;
    }

    /**
     * Each static hook is called once per construction in this fixed order, with the main
     * callbacks dispatched and SdkInterface initialized before the other modules.
     */
    private void initNativeModules() {
        // call one time at start
        SdkApiSupport.clearCookiesIfNeeded();

        // must call one time at start
        SdkCallbacks.dispatchEvents();
        SdkInterface.initialize();

        // call one time at start
        OfflineFunctionsDispatcher.dispatchEvents();

        // call one time at start
        KeyStorageCallbacks.dispatchPendingCallbacks();

        // call one time at start
        DeviceEventDispatcher.dispatchEvents();

        // call one time at start
        SdkBridge.initialize();

        // call one time at start
        IdentityMessagingCallbacks.dispatchPendingCallbacks();
    }

    @Deprecated
    public void deactivateAll() {
        synchronized (lock) {
            Logger2.LOG.beginEntry(commandLogTag).appendMarkedInt(10081).newLine();

            nativeInterface.doDeactivate(null);

            Logger2.LOG.beginEntry(commandLogTag).appendMarkedInt(10082).newLine();
        }
    }

    /**
     * Maps osPin to the token activation secret, passes initSecret in the iccSerial position and
     * uses confirmPin as the backup secret, then delegates to activateSecure.
     */
    public void activate(AstDeviceType device, String osPin, String initSecret, String confirmPin) {
        activateSecure(device, SecureString.toCharArray(osPin),
                initSecret, SecureString.toCharArray(confirmPin));
    }

    /**
     * Works like activateSecure and also sends a token PIN; the activation secret and the PIN go
     * out as UTF-8, while the backup secret is IA5-checked and sent as ISO-8859-1.
     */
    public void activateWithPin(AstDeviceType device, char[] tokenActivationSecret, String iccSerial, char[] backupSecret, char[] tokenPin) {
        synchronized (lock) {
            // Only the serial is logged; no secret value reaches the log.
            Logger2.LOG.beginEntry(commandLogTag).appendMarkedInt(10047).appendText(iccSerial).appendMarkedInt(10048).newLine();

            // The wrappers are created before the try block so that the finally block can wipe all
            // three, even when validation throws.
            SecureString secBackupSecret = new SecureString(backupSecret);
            SecureString secTokenActivationSecret = new SecureString(tokenActivationSecret);
            SecureString secTokenPin = new SecureString(tokenPin);

            try {
                ParamValidator.requireDeviceType(device);
                ParamValidator.requireIa5Encoded(secBackupSecret);
                nativeInterface.doActivation(device.getCode(), secTokenActivationSecret.toUtf8Bytes(), iccSerial, secBackupSecret.toIso88591Bytes(),
                        secTokenPin.toUtf8Bytes());
            } catch(final SdkCommandException e) {
                listener.onActivationEnd(device, e.getStatus());
                listener.onError(device, e.getError().code);
            } catch(final SdkException e) {
                // Any other SDK error goes to the native alert under the ROUTER source.
                reportDeviceError(device, e.subCode);
            } finally {
                // Wipe secrets
                SecureString.wipe(secBackupSecret);
                SecureString.wipe(secTokenActivationSecret);
                SecureString.wipe(secTokenPin);
            }
            Logger2.LOG.beginEntry(commandLogTag).appendMarkedInt(10049).newLine();
        }
    }

    /**
     * Calls the native side directly, with no validation and no catch here.
     */
    public void checkServerReachable() {
        synchronized (lock) {
            Logger2.LOG.beginEntry(commandLogTag).appendMarkedInt(10126).newLine();

            nativeInterface.doCheckServerReachable();

            Logger2.LOG.beginEntry(commandLogTag).appendMarkedInt(10127).newLine();
        }
    }

    /**
     * The reference is logged and forwarded unchanged to the native side.
     */
    public void connectHwDevice(String reference) {
        synchronized (lock) {
            Logger2.LOG.beginEntry(commandLogTag).appendMarkedInt(10106).appendText(reference).appendMarkedInt(10107).newLine();

            nativeInterface.doConnectHwDevice(reference);

            Logger2.LOG.beginEntry(commandLogTag).appendMarkedInt(10108).newLine();
        }
    }

    public void detectHwDevices() {
        synchronized (lock) {
            Logger2.LOG.beginEntry(commandLogTag).appendMarkedInt(10104).newLine();

            nativeInterface.doDetectHwDevices();

            Logger2.LOG.beginEntry(commandLogTag).appendMarkedInt(10105).newLine();
        }
    }

    /**
     * In HARDWARE mode the HTTP session is reset before the native disconnect; if reading the mode
     * throws, the error is reported and the session is reset anyway, and the native disconnect
     * runs in every case.
     */
    public void disconnectHwDevice() {

        synchronized (lock) {
            Logger2.LOG.beginEntry(commandLogTag).appendMarkedInt(10109).newLine();

            try {
                if (connectionMode.getMode() == SdkConfig.CertificatePolicy.HARDWARE) {
                    NativeHttpChannel.resetSession();
                }
            } catch (final SdkException ex) {
                reportError(ex.subCode);
                NativeHttpChannel.resetSession();
            }
            nativeInterface.doDisconnectHwDevice();

            Logger2.LOG.beginEntry(commandLogTag).appendMarkedInt(10110).newLine();
        }
    }

    /**
     * Checks the device, owner and IA5 name, then sends the encoded name; a command error ends the
     * request with null data and zero values, and other SDK errors alert with the exception's own
     * errorCode.
     */
    public void getProperty(AstDeviceType device, String propertyName, AstPropertyOwner owner) {
        synchronized (lock) {
            Logger2.LOG.beginEntry(commandLogTag).appendMarkedInt(10094).newLine();

            try {
                ParamValidator.requireDeviceType(device);
                ParamValidator.requirePropertyOwner(owner);
                ParamValidator.requireIa5String(propertyName);
                nativeInterface.doGetProperty(device.getCode(), ParamValidator.encodeIa5(propertyName), owner.getCode());
            } catch (SdkCommandException e) {
                listener.onGetPropertyEnd(device, e.getStatus(), null, null, 0, 0);
                listener.onError(device, e.getError().code);
            } catch (SdkException e) {
                alertDevice(device, e.errorCode, e.subCode);
            }

            Logger2.LOG.beginEntry(commandLogTag).appendMarkedInt(10095).newLine();
        }
    }

    /**
     * Only command exceptions are caught here; any other exception from validation or the native
     * call reaches the caller.
     */
    public void requestProperty(AstDeviceType device) {
        synchronized (lock) {
            Logger2.LOG.beginEntry(commandLogTag).appendMarkedInt(10096).newLine();
            try {
                ParamValidator.requireDeviceType(device);
                nativeInterface.doGetPropertyRequest(device.getCode());
            } catch (SdkCommandException e) {
                listener.onGetPropertyRequestEnd(device, e.getStatus());
                listener.onError(device, e.getError().code);
            }
            Logger2.LOG.beginEntry(commandLogTag).appendMarkedInt(10097).newLine();
        }
    }

    /**
     * Converts the PIN to a char array so that login can wrap and wipe it.
     */
    public void loginPlain(AstDeviceType device, String pin, String additionalData) {
        login(device, SecureString.toCharArray(pin), additionalData);
    }

    /**
     * Converts both secrets to char arrays and delegates to changePinSecure.
     */
    public void changePin(AstDeviceType device, AstConfirmation persistence, String oldSecret, String newSecret) {
        changePinSecure(device, persistence,
                SecureString.toCharArray(oldSecret),
                SecureString.toCharArray(newSecret));
    }

    /**
     * Both secrets are sent as UTF-8 with no IA5 check, unlike the PIN unblock and transport PIN
     * paths.
     */
    public void changePinSecure(AstDeviceType device, AstConfirmation persistence, char[] oldSecret, char[] newSecret) {
        synchronized (lock) {
            Logger2.LOG.beginEntry(commandLogTag).appendMarkedInt(10061).appendEnum(persistence).appendMarkedInt(10062).newLine();

            SecureString secureOldSecret = new SecureString(oldSecret);
            SecureString secureNewSecret = new SecureString(newSecret);

            try {
                ParamValidator.requireDeviceType(device);
                ParamValidator.requireConfirmation(persistence);
                nativeInterface.doPinChange(device.getCode(), persistence.getCode(),
                        secureOldSecret.toUtf8Bytes(), secureNewSecret.toUtf8Bytes());
            } catch (SdkCommandException e) {
                // Ends the PIN change with zero as its numeric result before reporting the error.
                listener.onPinChangeEnd(device, e.getStatus(), 0);
                listener.onError(device, e.getError().code);
            } catch (SdkException e) {
                reportDeviceError(device, e.subCode);
            } finally {
                SecureString.wipe(secureOldSecret);
                SecureString.wipe(secureNewSecret);
            }

            Logger2.LOG.beginEntry(commandLogTag).appendMarkedInt(10063).newLine();
        }
    }

    /**
     * Validates only the device type; no secret is involved, so there is nothing to wipe.
     */
    public void requestPinChange(AstDeviceType device) {
        synchronized (lock) {
            Logger2.LOG.beginEntry(commandLogTag).appendMarkedInt(10058).appendEnum(device)
                    .appendMarkedInt(10059).newLine();
            try {
                ParamValidator.requireDeviceType(device);
                nativeInterface.doPinChangeRequest(device.getCode());
            } catch (SdkCommandException e) {
                listener.onPinChangeRequestEnd(device, e.getStatus());
                listener.onError(device, e.getError().code);
            }
            Logger2.LOG.beginEntry(commandLogTag).appendMarkedInt(10060).newLine();
        }
    }

    public void pinRequired(AstDeviceType device, AstConfirmation persistence, String userSecret) {
        pinRequiredSecure(device, persistence, SecureString.toCharArray(userSecret));
    }

    /**
     * Validates the device and the confirmation mode, sends the secret as UTF-8 and wipes it in
     * the finally block.
     */
    public void pinRequiredSecure(AstDeviceType device, AstConfirmation persistence, char[] userSecret) {
        synchronized (lock) {
            Logger2.LOG.beginEntry(commandLogTag).appendMarkedInt(10055).appendEnum(persistence).appendMarkedInt(10056).newLine();

            SecureString secureUserSecret = new SecureString(userSecret);

            try {
                ParamValidator.requireDeviceType(device);
                ParamValidator.requireConfirmation(persistence);
                nativeInterface.doPinRequired(device.getCode(), persistence.getCode(), secureUserSecret.toUtf8Bytes());
            } catch (SdkCommandException e) {
                // On a command error the end callback receives zero as its numeric value.
                listener.onPinRequiredEnd(device, e.getStatus(), 0);
                listener.onError(device, e.getError().code);
            } catch (SdkException e) {
                reportDeviceError(device, e.subCode);
            } finally {
                SecureString.wipe(secureUserSecret);
            }

            Logger2.LOG.beginEntry(commandLogTag).appendMarkedInt(10057).newLine();
        }
    }

    /**
     * Converts both strings to char arrays and delegates to unblockPinSecure.
     */
    public void unblockPin(String tokenActivationSecret, String newPin) {
        unblockPinSecure(SecureString.toCharArray(tokenActivationSecret), SecureString.toCharArray(newPin));
    }

    /**
     * Takes no device parameter, so every error from this call is attributed to MIDENTITY; both
     * secrets must be IA5 and are sent as ISO-8859-1.
     */
    public void unblockPinSecure(char[] tokenActivationSecret, char[] newPin) {

        synchronized (lock) {
            Logger2.LOG.beginEntry(commandLogTag).appendMarkedInt(10086).newLine();

            SecureString secTokenActivationSecret = new SecureString(tokenActivationSecret);
            SecureString secNewPin = new SecureString(newPin);
            try {
                ParamValidator.requireIa5Encoded(secTokenActivationSecret);
                ParamValidator.requireIa5Encoded(secNewPin);
                nativeInterface.doPinUnblock(secTokenActivationSecret.toIso88591Bytes(), secNewPin.toIso88591Bytes());
            } catch (SdkException ex) {
                reportDeviceError(AstDeviceType.MIDENTITY, ex.subCode);
            } catch(final SdkCommandException ex) {
                // Reports -1 as the numeric result when the command fails.
                listener.onPinUnblockEnd(ex.getStatus(), -1);
                listener.onError(AstDeviceType.MIDENTITY, ex.getError().code);
            } finally {
                SecureString.wipe(secTokenActivationSecret);
                SecureString.wipe(secNewPin);
            }

            Logger2.LOG.beginEntry(commandLogTag).appendMarkedInt(10087).newLine();
        }

    }

    public void reactivate(String pin, String hwSerial, String activationSecret) {
        reactivateSecure(SecureString.toCharArray(pin),
                hwSerial, SecureString.toCharArray(activationSecret));
    }

    /**
     * The PIN is sent as UTF-8 and the activation secret is IA5-checked and sent as ISO-8859-1;
     * errors are attributed to VIRTUALDEVICE.
     */
    public void reactivateSecure(char[] pin, String hwSerial, char[] activationSecret) {
        synchronized (lock) {
            Logger2.LOG.beginEntry(commandLogTag).appendMarkedInt(10053).newLine();

            SecureString secPin = new SecureString(pin);
            SecureString secActivationSecret = new SecureString(activationSecret);

            try {
                ParamValidator.requireIa5Encoded(secActivationSecret);
                nativeInterface.doReactivation(secPin.toUtf8Bytes(), hwSerial, secActivationSecret.toIso88591Bytes());
            } catch (SdkException ex) {
                reportDeviceError(AstDeviceType.VIRTUALDEVICE, ex.subCode);
            } catch (SdkCommandException ex) {
                listener.onReactivationEnd(ex.getStatus());
                listener.onError(AstDeviceType.VIRTUALDEVICE, ex.getError().code);
            } finally {
                SecureString.wipe(secPin);
                SecureString.wipe(secActivationSecret);
            }

            Logger2.LOG.beginEntry(commandLogTag).appendMarkedInt(10054).newLine();
        }
    }

    /**
     * Hands the callback entries to the native side first, then returns a wrapper bound to this
     * facade, the callback and the listener, so later messaging commands are routed through the
     * facade.
     */
    public MessagingChannel registerMessaging(IdentityService callback) {
        synchronized (lock) {
            Logger2.LOG.beginEntry(commandLogTag).appendMarkedInt(10134).newLine();
            IdentityMessagingCallbacks handler = new IdentityMessagingCallbacks(callback);
            nativeInterface.doRegisterMessaging(handler.getCallbackEntries());

            Logger2.LOG.beginEntry(commandLogTag).appendMarkedInt(10135).newLine();
            // wrap the channel for command indication
            return new IdentityController(this, callback, listener);
        }
    }

    /**
     * Registers the dispatcher's handlers with the native side and returns an OTP wrapper that
     * routes later offline commands through this facade.
     */
    public OfflineFunctions registerOfflineFunctions(OfflineListener callback) {
        synchronized (lock) {
            Logger2.LOG.beginEntry(commandLogTag).appendMarkedInt(10122).newLine();

            OfflineFunctionsDispatcher handler = new OfflineFunctionsDispatcher(callback);
            nativeInterface.doRegisterOfflineFunctions(handler.getHandlers());

            Logger2.LOG.beginEntry(commandLogTag).appendMarkedInt(10123).newLine();

            // wrap the channel for command indication
            return new OtpRequestHandler(this, callback, listener);
        }
    }

    /**
     * Forwards the user info unchanged to the native side.
     */
    public void setUserId(String userInfo) {
        synchronized (lock) {
            Logger2.LOG.beginEntry(commandLogTag).appendMarkedInt(10128).newLine();

            nativeInterface.doSetUserId(userInfo);

            Logger2.LOG.beginEntry(commandLogTag).appendMarkedInt(10129).newLine();
        }
    }

    public void transportPin(String oldPin, String newPin) {
        transportPinSecure(SecureString.toCharArray(oldPin), SecureString.toCharArray(newPin));
    }

    /**
     * Both PINs must be IA5 and are sent as ISO-8859-1; errors are attributed to MIDENTITY.
     */
    public void transportPinSecure(char[] oldPin, char[] newPin) {

        synchronized (lock) {
            Logger2.LOG.beginEntry(commandLogTag).appendMarkedInt(10088).newLine();

            SecureString secOldPin = new SecureString(oldPin);
            SecureString secNewPin = new SecureString(newPin);

            try {
                ParamValidator.requireIa5Encoded(secOldPin);
                ParamValidator.requireIa5Encoded(secNewPin);
                nativeInterface.doTransportPin(secOldPin.toIso88591Bytes(), secNewPin.toIso88591Bytes());
            } catch (SdkException ex) {
                reportDeviceError(AstDeviceType.MIDENTITY, ex.subCode);
            } catch(final SdkCommandException ex) {
                listener.onTransportPinEnd(ex.getStatus());
                listener.onError(AstDeviceType.MIDENTITY, ex.getError().code);
            } finally {
                SecureString.wipe(secOldPin);
                SecureString.wipe(secNewPin);
            }

            Logger2.LOG.beginEntry(commandLogTag).appendMarkedInt(10089).newLine();
        }

    }

    /**
     * Allowed only after a successful init; before that it reports
     * UNEXPECTED_COMMAND_STATE_UNINITIALIZED and returns without calling the native side.
     */
    public void enableAtcResync() {

        synchronized (lock) {
            Logger2.LOG.beginEntry(commandLogTag).appendMarkedInt(10136).newLine();

            if (getState() == InitState.UNINITIALIZED) {
                reportError(SdkErrorCode.UNEXPECTED_COMMAND_STATE_UNINITIALIZED.getCode());

                Logger2.LOG.beginEntry(commandLogTag).appendMarkedInt(10137).newLine();

                return;
            }

            nativeInterface.enableAtcResynchronizationDuringNextLogin();

            Logger2.LOG.beginEntry(commandLogTag).appendMarkedInt(10138).newLine();
        }
    }


    /**
     * Only forwards the flag to NativeHttpChannel; the cookie reset itself is done by initSdk and
     * shutdown according to their own cleaning argument.
     */
    public void setCookieCleaning(final boolean withCookieCleaning) {
        synchronized (lock) {
            Logger2.LOG.beginEntry(commandLogTag).appendMarkedInt(10078).appendBoolean(withCookieCleaning).appendMarkedInt(10079).newLine();

            NativeHttpChannel.setCookiesEnabled(withCookieCleaning);

            Logger2.LOG.beginEntry(commandLogTag).appendMarkedInt(10080).newLine();
        }
    }
	
    /**
     * @see AstSdk#login(AstDeviceType, char[], String)
     */
    @Override
    public void login(AstDeviceType device, char[] pin, String additionalData) {
        synchronized (lock) {
            Logger2.LOG.beginEntry(commandLogTag).appendMarkedInt(10050).appendEnum(device).appendMarkedInt(10051).newLine();

            // The PIN is wrapped before validation so that the finally block wipes it even if the
            // device type is rejected.
            SecureString securePin = new SecureString(pin);
            try {
                ParamValidator.requireDeviceType(device);
                nativeInterface.doLogin(device.getCode(), securePin.toUtf8Bytes(), additionalData);
            } catch (SdkCommandException e) {
                // A command error ends the login with null data and zero values before onError.
                listener.onLoginEnd(device, e.getStatus(), null, null, 0, 0);
                listener.onError(device, e.getError().code);
            } catch (SdkException e) {
                reportDeviceError(device, e.subCode);
            } finally {
                SecureString.wipe(securePin);
            }
            Logger2.LOG.beginEntry(commandLogTag).appendMarkedInt(10052).newLine();
        }
    }

    /**
     * Tears down in a fixed order: receivers and modules, native exit, state, channels, web views
     * and finally optional cookie reset; setting the state back makes currentChannel return null
     * again.
     */
    public void shutdown(int status, AstCookieCleaning cleaning) {

        synchronized (lock) {
            Logger2.LOG.beginEntry(commandLogTag).appendMarkedInt(10075).newLine();

            // unregister the callback for detecting connectivity changes
            if (connectivityReceiver != null) {
                // Unregisters from the context stored at construction, the same one initSdk
                // registered it on.
                SdkContextHolder.INSTANCE.getContext().unregisterReceiver(connectivityReceiver);
                connectivityReceiver = null;
            } else {
                Logger2.LOG.beginEntry(commandLogTag).appendMarkedInt(10076).newLine();
            }

            // unregister the modules
            ModuleRegistry.INSTANCE.getOffline().reset();
            ReceiverRegistry.INSTANCE.unregisterAll();

            nativeInterface.exit(status);

            setState(InitState.UNINITIALIZED);

            // Channels are disconnected under the map's monitor and the map is cleared, so a later
            // currentChannel call after a new init creates fresh channels.
            synchronized (channelsByThread) {
                for (AstChannel channel : channelsByThread.values()) {
                    ((NativeHttpChannel) channel).disconnect();
                }
                channelsByThread.clear();
            }

            // Teardown of the web views is posted to each activity's UI thread, so it may finish
            // after shutdown has returned.
            closeAllWebViews();

            // Cookies are cleared only for WITH_COOKIE_CLEANING; exit always passes that value.
            if (AstCookieCleaning.WITH_COOKIE_CLEANING.equals(cleaning)) {
                // clear all cookies
                NativeHttpChannel.resetSession();
            }

            Logger2.LOG.beginEntry(commandLogTag).appendMarkedInt(10077).newLine();
        }
    }

    /**
     * @see AstSdk#deactivate(java.lang.String)
     */
    @Override
	public void deactivate(String iccSerial) {
        // Forwards the serial unchanged, whereas deactivateAll passes null.
        synchronized (lock) {
            Logger2.LOG.beginEntry(commandLogTag).appendMarkedInt(10083).appendText(iccSerial)
                    .appendMarkedInt(10084).newLine();

            nativeInterface.doDeactivate(iccSerial);

            Logger2.LOG.beginEntry(commandLogTag).appendMarkedInt(10085).newLine();
        }
	}

    /**
     * Runs outside the lock and points the shared ConfigStorage at the configured base path before
     * each read; on an I/O or SDK error it reports the code and returns null.
     */
    public byte[] readAppConfig() {
        try {
            ConfigStorage configStorage = ConfigStorage.INSTANCE;
            configStorage.setBasePath(connectionMode.getBasePath());
            return configStorage.readAppConfig();
        } catch (IOException e) {
            // I/O failures share one fixed code, while SDK exceptions keep their own sub-code.
            reportError(SdkErrorCode.READ_APP_CONFIG_FAILED.code);
        } catch (SdkException e) {
            reportError(e.subCode);
        }
        return null;
    }

    /**
     * @see AstSdk#resume()
     */
	@Override
	public AstStatus resume() {
        // The native integer result is mapped to an AstStatus and logged before being returned.
        synchronized (lock) {
            Logger2.LOG.beginEntry(commandLogTag).appendMarkedInt(10119).newLine();

            AstStatus result = AstStatus.fromCode(nativeInterface.resume());

            Logger2.LOG.beginEntry(commandLogTag).appendMarkedInt(10120).appendEnum(result).appendMarkedInt(10121).newLine();
            return result;
        }
	}

    /**
     * Returns null until init succeeds; otherwise returns this thread's channel, creating one on
     * first use and replacing it once it is no longer open.
     */
    public AstChannel currentChannel() {
        synchronized (lock) {
            Logger2.LOG.beginEntry(commandLogTag).appendMarkedInt(10101).newLine();

            if (state.isAnyOf(InitState.UNINITIALIZED)) {
                Logger2.LOG.beginEntry(commandLogTag).appendMarkedInt(10102).newLine();
                return null;
            }

            // For example, the first call on thread 42 stores a new channel under 42; if that
            // channel later reports not open, the next call on thread 42 removes it, closes it and
            // stores a new one.
            Long threadId = Thread.currentThread().getId();
            synchronized (channelsByThread) {
                if (channelsByThread.get(threadId) == null) {
                    channelsByThread.put(threadId, new NativeHttpChannel(channelsByThread));
                } else {
                    if (!((NativeHttpChannel) channelsByThread.get(threadId)).isOpen()) {
                        AstChannel activeChannel = channelsByThread.remove(threadId);
                        activeChannel.close();
                        channelsByThread.put(threadId, new NativeHttpChannel(channelsByThread));
                    }
                }
            }

            Logger2.LOG.beginEntry(commandLogTag).appendMarkedInt(10103).newLine();
            return channelsByThread.get(threadId);
        }
    }

    /**
     * @see AstSdk#activateSecure(com.selrira.midapp.ast.api.enums.AstDeviceType, char[], String, char[])
     */
    @Override
    public void activateSecure(AstDeviceType device, char[] tokenActivationSecret, String iccSerial, char[] backupSecret) {
        // The activation secret is sent as UTF-8 and the backup secret as ISO-8859-1 after an IA5
        // check; both are wiped whatever the outcome.
        synchronized (lock) {
            Logger2.LOG.beginEntry(commandLogTag).appendMarkedInt(10044).appendText(iccSerial).appendMarkedInt(10045).newLine();

            SecureString secureTokenActivationSecret = new SecureString(tokenActivationSecret);
            SecureString secureBackupSecret = new SecureString(backupSecret);
            try {
                ParamValidator.requireDeviceType(device);
                ParamValidator.requireIa5Encoded(secureBackupSecret);
                nativeInterface.doActivation(device.getCode(),
                        secureTokenActivationSecret.toUtf8Bytes(), iccSerial,
                        secureBackupSecret.toIso88591Bytes());
            } catch (SdkCommandException e) {
                listener.onActivationEnd(device, e.getStatus());
                listener.onError(device, e.getError().code);
            } catch (SdkException e) {
                reportDeviceError(device, e.subCode);
            } finally {
                SecureString.wipe(secureBackupSecret);
                SecureString.wipe(secureTokenActivationSecret);
            }
            Logger2.LOG.beginEntry(commandLogTag).appendMarkedInt(10046).newLine();
        }
    }

    /**
     * Runs outside the lock and returns null on any failure, having reported it through
     * onUrlBlocked, onError or the native alert.
     */
    public InputStream openDownloadStream(URL url) {
        InputStream stream = null;
        // A null URL is reported as PARAM_URL_IS_NULL without opening anything.
        if (url == null || url.toExternalForm() == null) {
            Logger2.LOG.beginEntry(commandLogTag).appendMarkedInt(10111).newLine();
            listener.onError(virtualDeviceType, SdkErrorCode.PARAM_URL_IS_NULL.code);
        } else {
            Logger2.LOG.beginEntry(commandLogTag).appendMarkedInt(10112).appendText(url.toExternalForm())
                    .appendMarkedInt(10113).newLine();
            try {
                // We check first if the whitelist parameter is availbale and of the correct type in order to avoid later exceptions.
                @SuppressWarnings("unchecked") List<String> whitelist = (List<String>) this.listener
                        .getConfigParameter(AstConfigParameter.WHITELIST);
                PageDownloader downloader = new PageDownloader(whitelist);
                stream = downloader.openStream(url);
            } catch (final SdkException ex) {
                // A URL rejected by the whitelist and an untrusted certificate each map to an
                // onUrlBlocked reason; any other SDK error goes to the native alert.
                if (ex.subCode == ErrorCode2.DOWNLOADER_URL_BLOCKED.getCode()) {
                	this.listener.onUrlBlocked(url.toExternalForm(), AstUrlBlockedReason.WHITE_LIST_ERROR);
                	
                } else if (ex.subCode == ErrorCode2.DOWNLOADER_SSL_UNTRUSTED.getCode()) {
                	this.listener.onUrlBlocked(url.toExternalForm(), AstUrlBlockedReason.CERTIFICATE_ERROR);                    
                } else {
                    Logger2.LOG.beginEntry(logTag).appendMarkedInt(10114).appendThrowable(ex)
                            .newLine();
                    alertDevice(virtualDeviceType, ex.errorCode, ex.subCode);
                }
            } catch (final ClassCastException ex) {
                Logger2.LOG.beginEntry(logTag).appendMarkedInt(10115).appendThrowable(ex).newLine();
                this.listener
                        .onError(virtualDeviceType, SdkErrorCode.PARAM_INVALID_WHITELIST_TYPE.code);
            } catch (final Throwable ex) {
                Logger2.LOG.beginEntry(logTag).appendMarkedInt(10116).appendThrowable(ex).newLine();
                alertDeviceWithSource(virtualDeviceType, ErrorSource.WEBVIEW_MODEL,
                        ErrorCode2.DOWNLOADER_UNHANDLED_EXCEPTION.getCode());
            }
        }
        return stream;
    }

    @Override
    public AstModules getModules() {
        synchronized (lock) {
            Logger2.LOG.beginEntry(commandLogTag).appendMarkedInt(10133).newLine();
            return ModuleRegistry.INSTANCE;
        }
    }

    public PageRouter getPageRouter() {
        synchronized (lock) {
            Logger2.LOG.beginEntry(commandLogTag).appendMarkedInt(10132).newLine();
            return router;
        }
    }

    /**
     * @see AstSdk#init(String, byte[], String)
     */
    @Override
    public AstStatus init(String configurationFile, byte[] firmwareId, String appInfo) {
        return initSdk(configurationFile, firmwareId, appInfo, AstCookieCleaning.WITH_COOKIE_CLEANING);
    }

    /**
     * Steps run in order: library check, optional cookie reset, config and signature validation,
     * native init, module and state update, hardware bridge setup, update registration and
     * connectivity receiver; the first status other than OK is returned at once.
     */
    public AstStatus initSdk(String megConf, byte[] firmwareId, String appInfo, AstCookieCleaning cleaning) {
        synchronized (lock) {
            Logger2.LOG.beginEntry(commandLogTag).appendMarkedInt(10029).appendText(megConf)
                    .appendMarkedInt(10030).appendText(CryptoUtils.toHex(firmwareId))
                    .appendMarkedInt(10031).appendText(appInfo)
                    .appendMarkedInt(10032).newLine();

            // Without the native library it reports the error and returns INTERNAL_ERROR before
            // touching any config.
            if (! ClassEntryFactory.loaded) {
                Logger2.LOG.beginEntry(logTag).appendText("ERROR_NATIVE_LIBRARY_NOT_EXIST");
                reportError(SdkErrorCode.ERROR_NATIVE_LIBRARY_NOT_EXIST.getCode());
                Logger2.LOG.beginEntry(commandLogTag).appendMarkedInt(10033).newLine();
                return AstStatus.INTERNAL_ERROR;
            }

            if (AstCookieCleaning.WITH_COOKIE_CLEANING.equals(cleaning)) {
                // clear all cookies
                NativeHttpChannel.resetSession();
            }

            // Each validation returns its status unchanged on failure, so the caller sees the
            // exact reason and the state stays UNINITIALIZED.
            AstStatus result = connectionMode.validateConfig();

            if (result != AstStatus.OK) {
                Logger2.LOG.beginEntry(commandLogTag).appendMarkedInt(10034).appendEnum(result).appendMarkedInt(10035).newLine();
                return result;
            }

            result = connectionMode.validateSignature();
            if (result != AstStatus.OK) {
                Logger2.LOG.beginEntry(commandLogTag).appendMarkedInt(10036).appendEnum(result).appendMarkedInt(10037).newLine();
                return result;
            }

            // Only a native OK stores the config file, firmware version and app info in the
            // offline module and marks the SDK as INITIALIZED.
            result = AstStatus.fromCode(nativeInterface.init(megConf, firmwareId, appInfo));
            if (result == AstStatus.OK) {
                ModuleRegistry.INSTANCE.getOffline().setConfigFile(megConf);
                ModuleRegistry.INSTANCE.getOffline().setFirmwareVersion(FirmwareVersion.fromBytes(firmwareId));
                ModuleRegistry.INSTANCE.getOffline().setAppInfo(appInfo);
                setState(InitState.INITIALIZED);
            } else {
                Logger2.LOG.beginEntry(commandLogTag).appendMarkedInt(10038).appendEnum(result).appendMarkedInt(10039).newLine();
                return result;
            }

            try {
                // Any policy other than SOFTWARE gets a controller, and its bridge classes are
                // registered with the native side; the state is already INITIALIZED, so a failure
                // here returns INVALID_PARAMETER after the native init has succeeded.
                if (connectionMode.getMode() != SdkConfig.CertificatePolicy.SOFTWARE) {
                    // register the module to the native functions
                    btConnection = new BtDeviceController(connectionMode);
                    SdkBridge bridge = new SdkBridge(btConnection);
                    nativeInterface.setBtDevice(bridge.getBridgeClasses());
                }
            } catch (final SdkException ex) {
                reportError(ex.subCode);
                Logger2.LOG.beginEntry(commandLogTag).appendMarkedInt(10040).newLine();
                return AstStatus.INVALID_PARAMETER;
            }

            // register the callback for notifications
            if (updater != null) {
                Logger2.LOG.beginEntry(commandLogTag).appendMarkedInt(10041).newLine();
                nativeInterface.registerUpdate(updater.getHandlers(), DeviceApi.createViewIntent());
            }

            // register the callback for detecting connectivity changes
            if (connectivityReceiver != null) {
                SdkContextHolder.INSTANCE.getContext().unregisterReceiver(connectivityReceiver);
            }
            connectivityReceiver = new NetworkChangeReceiver();
            // Listens for the platform connectivity-change broadcast.
            IntentFilter filter = new IntentFilter(android.net.ConnectivityManager.CONNECTIVITY_ACTION);
            SdkContextHolder.INSTANCE.getContext().registerReceiver(connectivityReceiver, filter);

            Logger2.LOG.beginEntry(commandLogTag).appendMarkedInt(10042).appendEnum(result).appendMarkedInt(10043).newLine();
            return result;
        }
    }

    /**
     * @see AstSdk#suspend()
     */
    @Override
    public void suspend() {
        // Forwards directly to the native suspend with no state check.
        synchronized (lock) {
            Logger2.LOG.beginEntry(commandLogTag).appendMarkedInt(10117).newLine();

            nativeInterface.suspend();

            Logger2.LOG.beginEntry(commandLogTag).appendMarkedInt(10118).newLine();
        }
    }

    /**
     * Opens a web view with no listener attached; the URL is logged before delegating.
     */
    public WebView getWebView(Activity activity, String url) {
        Logger2.LOG.beginEntry(commandLogTag).appendMarkedInt(10067).appendText(url).appendMarkedInt(10068).newLine();
        return openWebView(activity, url, null);
    }

    /**
     * @see AstSdk#setProperty(AstDeviceType, String, byte[], AstPropertyType, AstPropertyOwner, int, int)
     */
    @Override
    public void setProperty(AstDeviceType device, String propertyName, byte[] value, AstPropertyType type,
            AstPropertyOwner owner, int readSecurityClass, int writeSecurityClass) {
        synchronized (lock) {
            Logger2.LOG.beginEntry(commandLogTag).appendMarkedInt(10092).newLine();
            try {
                ParamValidator.requireDeviceType(device);
                ParamValidator.requirePropertyType(type);
                ParamValidator.requirePropertyOwner(owner);
                ParamValidator.requireIa5String(propertyName);
                nativeInterface.doSetProperty(device.getCode(), ParamValidator.encodeIa5(propertyName),
                        value, type.getCode(), owner.getCode(), readSecurityClass, writeSecurityClass);
            } catch (SdkCommandException e) {
                listener.onSetPropertyEnd(device, e.getStatus(), -1, -1);
                listener.onError(device, e.getError().code);
            } catch (SdkException e) {
                alertDevice(device, e.errorCode, e.subCode);
            }
            Logger2.LOG.beginEntry(commandLogTag).appendMarkedInt(10093).newLine();
        }
    }

    /**
     * Runs outside the lock; the activity must not be null, and the whitelist and error message
     * come from SdkConfig with a fixed default message.
     */
    public WebView openWebView(final Activity activity, String url, WebViewListener webViewListener) {
        Logger2.LOG.beginEntry(commandLogTag).appendMarkedInt(10069).appendText(url).appendMarkedInt(10070).newLine();

        Objects.requireNonNull(activity, "Activity parameter must not be null.");

        List<String> whitelist;
        String errorMessage;
        try {
            whitelist = connectionMode.getWhitelist();

            errorMessage = connectionMode.getErrorMessage();
            if (errorMessage == null) {
                // use this default
                errorMessage = "Error - The requested page could not be opened";
            }
        } catch (final SdkException ex) {
            Logger2.LOG.beginEntry(logTag).appendThrowable(ex).newLine();
            reportError(ex.subCode);
            return null;
        }

        try {
            return createWebView(activity, url, whitelist, errorMessage, webViewListener);
        } catch (final SdkException ex) {
            Logger2.LOG.beginEntry(logTag).appendEnum(SdkErrorCode.WEBVIEW_INITIALIZE_FAILED)
                    .appendMarkedInt(10071).appendThrowable(ex).newLine();
            reportError(SdkErrorCode.WEBVIEW_INITIALIZE_FAILED.code);
            return null;
        }
    }

    /**
     * Forwards the given argument to the native methods.
     *
     * @see AstSdk#exit(int)
     */
    @Override
    public void exit(int status) {
        // Same as shutdown with cookie cleaning on.
        shutdown(status, AstCookieCleaning.WITH_COOKIE_CLEANING);
    }

    public void applyLogging(LogConfig logConfig) {
        // Updates the logging config on the callback holder before asking the native side to reset
        // its logging, so the reset uses the new settings.
        synchronized (lock) {
            Logger2.LOG.beginEntry(commandLogTag).appendMarkedInt(10130).newLine();
            callbackHolder.setCallback(logConfig);
            nativeInterface.resetLogging();
            Logger2.LOG.beginEntry(commandLogTag).appendMarkedInt(10131).newLine();
        }
    }

    /**
     * @see AstSdk#transaction(AstDeviceType, AstConfirmation,
     *      String)
     */
    @Override
    public void transaction(AstDeviceType device, AstConfirmation confirm, String message) {
        // Validates the device and the confirmation mode, then forwards the message unchanged;
        // only command exceptions are caught.
        synchronized (lock) {
            Logger2.LOG.beginEntry(commandLogTag).appendMarkedInt(10064).appendEnum(confirm).appendMarkedInt(10065).newLine();
            try {
                ParamValidator.requireDeviceType(device);
                ParamValidator.requireConfirmation(confirm);
                nativeInterface.doTransaction(device.getCode(), confirm.getCode(), message);
            } catch (SdkCommandException e) {
                listener.onTransactionEnd(device, e.getStatus());
                listener.onError(device, e.getError().code);
            }
            Logger2.LOG.beginEntry(commandLogTag).appendMarkedInt(10066).newLine();
        }
    }

    /**
     * Registers the key storage callbacks with the native side and returns a password wrapper
     * bound to this facade.
     */
    public PasswordOperations registerKeystorage(CommandCallback callback) {
        synchronized (lock) {
            Logger2.LOG.beginEntry(commandLogTag).appendMarkedInt(10124).newLine();

            KeyStorageCallbacks handler = new KeyStorageCallbacks(callback);
            nativeInterface.registerKeystorage(handler.getCallbackEntries());

            Logger2.LOG.beginEntry(commandLogTag).appendMarkedInt(10125).newLine();

            // wrap the channel for command indication
            return new PasswordCommands(this, callback, listener);
        }
    }

    /**
     * @see AstSdk#setPropertyRequest(com.selrira.midapp.ast.api.enums.AstDeviceType)
     */
    @Override
    public void setPropertyRequest(AstDeviceType device) {
        // Validates only the device type; only command exceptions are caught.
        synchronized (lock) {
            Logger2.LOG.beginEntry(commandLogTag).appendMarkedInt(10090).newLine();
            try {
                ParamValidator.requireDeviceType(device);
                nativeInterface.doSetPropertyRequest(device.getCode());
            } catch (SdkCommandException e) {
                listener.onSetPropertyRequestEnd(device, e.getStatus());
                listener.onError(device, e.getError().code);
            }
            Logger2.LOG.beginEntry(commandLogTag).appendMarkedInt(10091).newLine();
        }
    }

    /**
     * Each call replaces the handler and the dispatcher, and the router's listener is pointed at
     * the new handler so that messages without a device reach it as well.
     */
    public UpdateControl registerUpdates(UpdateListener update) {
        synchronized (lock) {
            Logger2.LOG.beginEntry(commandLogTag).appendMarkedInt(10098).newLine();

            messageHandler = new ForwardingUpdateListener(update);

            updater = new DeviceEventDispatcher(messageHandler);

            // the update handler should also handle messages
            // not associated to a device
            router.setListener(messageHandler);

            // Registers with the native side only once initialized; otherwise initSdk does it
            // later using the stored dispatcher.
            if (state.isAnyOf(InitState.INITIALIZED)) {
                nativeInterface.registerUpdate(updater.getHandlers(), DeviceApi.createViewIntent());
            } else {
                Logger2.LOG.beginEntry(commandLogTag).appendMarkedInt(10099).newLine();
            }

            Logger2.LOG.beginEntry(commandLogTag).appendMarkedInt(10100).newLine();
            return new DeviceApi(this, update, listener);
        }
    }

    /**
     * Returns the current state of the sdk.
     *
     * @return the current state
     */
    public InitState getState() {
        return state;
    }

    /**
     * Checks if the development native libraries were loaded and warns the developer.
     * @param context - runtime SdkContext for making Toast
     */
    public void checkDevelopmentLibs(Context context) {
        // Any native result other than 1 shows a long warning toast; the value is logged either
        // way.
        int checkLibs = nativeInterface.nb_15();
        Logger2.LOG.beginEntry(logTag).appendMarkedInt(10026).appendInteger(checkLibs).newLine();
        if (checkLibs != 1) {
            Toast.makeText(context,
                    "Development native libraries" +
                            "\nDo not release!",
                    Toast.LENGTH_LONG).show();
        }
    }

    public void initListener(Context context, LoggingSdkCallback handler) {
        // The context is stored before the null check, so a null handler still leaves the context
        // set when the NullPointerException is thrown.
        synchronized (lock) {
            Logger2.LOG.beginEntry(commandLogTag).appendMarkedInt(10027).newLine();
            SdkContextHolder.INSTANCE.setContext(context);
            if (handler == null) {
                throw new NullPointerException("AstSdkListener is null");
            } else {
                listener = handler;
            }
            // The holder and the router both receive the listener before SdkConfig is built from
            // it.
            callbackHolder.setSdk(listener);
            router.setDeviceInfo(listener);

            connectionMode = new SdkConfig(listener);

            Logger2.LOG.beginEntry(commandLogTag).appendMarkedInt(10028).newLine();
        }
    }

    /**
     * Destruction is posted to the activity's UI thread, where the blocker is read again, loads
     * about:blank, is destroyed and removed; a second call before that runs finds the entry
     * missing and does nothing.
     */
    public void closeWebView(Activity activity) {
        Logger2.LOG.beginEntry(commandLogTag).appendMarkedInt(10073).newLine();
        synchronized (this) {
            if (webViews.get(activity) != null) {
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        UrlBlocker blocker = webViews.get(activity);
                        if (blocker != null) {
                            blocker.navigateTo("about:blank");
                            blocker.destroy();
                            webViews.remove(activity);
                        }
					}
                });
            } else {
                // With no blocker cached, the removal only drops a null entry if one exists.
                webViews.remove(activity);
            }
        }
    }

    /**
     * Posts each blocker's teardown to its activity's UI thread and then clears the map at once,
     * so the posted runnables work on their captured entries rather than on the map.
     */
    public void closeAllWebViews() {
        Logger2.LOG.beginEntry(commandLogTag).appendMarkedInt(10074).newLine();
        synchronized (this) {
            for (Map.Entry<Activity, UrlBlocker> entry : webViews.entrySet()) {
                if (entry.getValue() != null && entry.getKey() != null) {
                    entry.getKey().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            entry.getValue().navigateTo("about:blank");
                            entry.getValue().destroy();
                            entry.setValue(null);
                        }

                    });
                }
            }
            webViews.clear();
        }
    }

    /**
     * Verifies the integrity of the native libraries in a separate thread.
     */
    public class SignatureCheckThread extends Thread {
        /**
         * Holds its own listener, the handler passed at construction, which hides the outer
         * class's field of the same name.
         */
        LoggingSdkCallback listener;

        public SignatureCheckThread(LoggingSdkCallback l) {
            listener = l;
        }

        @Override
        public void run() {

            try {
                // A false result raises a security alert through this thread's listener; any
                // exception is logged and sent to the native alert with the signature verification
                // error code.
                boolean verified = LibraryVerifier.verifyLibraryIntegrity();
                if (!verified) {
                    listener.onSecurityAlert(517);
                }
            } catch (Throwable e) {
                Logger2.LOG.beginEntry(logTag).appendMarkedInt(10025).appendThrowable(e).newLine();
                reportDeviceError(AstDeviceType.VIRTUALDEVICE,
                        SdkErrorCode.ERROR_NATIVE_LIBRARY_SIGNATURE_VERIFICATION.getCode());
            }
        }
    }

}
