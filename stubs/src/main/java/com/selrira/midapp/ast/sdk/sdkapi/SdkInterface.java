// Stands in for the native AST core (libnb, libnb2, libnb3) behind com.selrira.midapp.ast.sdk.sdkapi.SdkInterface:
// the Java side of its JNI methods, talking to the second-factor (AST) server over HTTPS.
package com.selrira.midapp.ast.sdk.sdkapi;

import android.content.Context;
import android.content.Intent;
import android.content.res.AssetManager;
import android.util.Base64;
import android.webkit.WebView;

import com.selrira.midapp.ast.api.enums.AstConfirmation;
import com.selrira.midapp.ast.api.enums.AstConfirmationType;
import com.selrira.midapp.ast.api.enums.AstConnectionState;
import com.selrira.midapp.ast.api.enums.AstContextType;
import com.selrira.midapp.ast.api.enums.AstDeviceType;
import com.selrira.midapp.ast.api.enums.AstInformationKey;
import com.selrira.midapp.ast.api.enums.AstStatus;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Method;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

/**
 * One core per process: all state is static, every {@code new SdkInterface()} talks to the same core.
 * Commands run on one worker thread and answer through the static handler methods handed to
 * {@link #createSdk}, the way the native core calls back through JNI.
 * <p>
 * The device: a random device id and, per activated user, the secret the server handed out at
 * activation, kept in a file of the app. A login counts up the user's login counter and computes a
 * one-time password (HOTP: HMAC-SHA1, 8 digits) from that secret and counter; the server checks it
 * and answers with the one-time code that the app logs in with at its backend.
 */
public class SdkInterface {

    private static final String DEFAULT_SERVER = "https://localhost:8443/ast";
    private static final int OTP_DIGITS = 8;
    private static final long POLL_SECONDS = 5;

    private static final Object LOCK = new Object();
    private static final Map<String, Method> handlers = new HashMap<>();
    private static ExecutorService worker;
    private static ScheduledExecutorService poller;
    private static ScheduledFuture<?> pollTask;

    private static Context context;
    private static String serverUrl = DEFAULT_SERVER;
    private static final Properties device = new Properties();

    private static String loggedInUser;
    private static boolean suspended;
    private static String pendingTransactionId;
    private static boolean cookiesEnabled = true;

    static {
        // This class is the core: where it is on the class path the library is there, though the
        // loader's System.loadLibrary("nb") finds no file for it.
        app.activation.ClassEntryFactory.loaded = true;
    }

    // ---------------------------------------------------------------------------------------
    // lifecycle

    public int createSdk(Object[][] handlerRows, Context ctx, AssetManager assets, Intent launchIntent) {
        synchronized (LOCK) {
            context = ctx.getApplicationContext() != null ? ctx.getApplicationContext() : ctx;
            addHandlers(handlerRows);
            serverUrl = readServerUrl(assets);
            loadDevice();
            // a new SDK starts without a logged-in user, as at the start of the app
            stopPolling();
            loggedInUser = null;
            pendingTransactionId = null;
            suspended = false;
            if (worker == null) {
                worker = Executors.newSingleThreadExecutor();
                poller = Executors.newSingleThreadScheduledExecutor();
            }
            return AstStatus.OK.getCode();
        }
    }

    public void setJavaWrapperCallbacks(Object[][] rows) {
        addHandlers(rows);
    }

    public static void initialize() {
        // the handler rows are all the core needs; nothing to set up beyond them
    }

    public int init(String configFile, byte[] firmwareId, String appInfo) {
        JSONObject request = new JSONObject();
        try {
            request.put("appName", appInfo);
            request.put("appVersion", firmwareVersion(firmwareId));
            request.put("locale", configFile);
            request.put("deviceId", deviceId());
        } catch (Exception e) {
            return AstStatus.INTERNAL_ERROR.getCode();
        }
        Response response = call("POST", "/app/register", request);
        if (response.code < 0) {
            return AstStatus.NOT_REACHABLE.getCode();
        }
        AstStatus status = statusOf(response);
        if (status != AstStatus.OK) {
            return status.getCode();
        }
        final List<String> users = activatedUsers();
        submit(new Runnable() {
            @Override
            public void run() {
                callback("ServerConnection", vd(), AstConnectionState.CONNECTED.getCode());
                callback("InformationAvailable", AstContextType.SYSTEM.getCode(),
                        AstInformationKey.SDK_VERSION.getCode(), "4.8.0".getBytes(StandardCharsets.UTF_8), null, null);
                if (users.isEmpty()) {
                    callback("ActivationBegin", vd());
                } else {
                    callback("LoginBegin", vd(), users);
                }
            }
        });
        return AstStatus.OK.getCode();
    }

    public void suspend() {
        synchronized (LOCK) {
            suspended = true;
            stopPolling();
        }
    }

    public int resume() {
        synchronized (LOCK) {
            suspended = false;
            if (loggedInUser != null) {
                startPolling();
            }
            return AstStatus.OK.getCode();
        }
    }

    public void exit(int status) {
        synchronized (LOCK) {
            stopPolling();
            loggedInUser = null;
            pendingTransactionId = null;
        }
    }

    public void resetLogging() {
    }

    /**
     * 1: release libraries (no development warning, no replay of recorded events).
     */
    public int nb_15() {
        return 1;
    }

    public void nb_16(byte[] line) {
        if (line == null) {
            return;
        }
        int length = line.length;
        while (length > 0 && line[length - 1] == 0) {
            length--;
        }
        String text = new String(line, 0, length, StandardCharsets.UTF_8);
        if (!text.trim().isEmpty()) {
            android.util.Log.d("AstSdk", text);
        }
    }

    public void nb_13(boolean enabled) {
        cookiesEnabled = enabled;
    }

    // ---------------------------------------------------------------------------------------
    // activation, login, deactivation

    public void doActivation(int deviceType, byte[] tokenActivationSecret, String userId, byte[] activationCode) {
        doActivation(deviceType, tokenActivationSecret, userId, activationCode, null);
    }

    public void doActivation(final int deviceType, byte[] tokenActivationSecret, final String userId,
            byte[] activationCode, byte[] tokenPin) {
        final String code = text(activationCode, StandardCharsets.ISO_8859_1);
        submit(new Runnable() {
            @Override
            public void run() {
                JSONObject request = new JSONObject();
                try {
                    request.put("userId", userId);
                    request.put("activationCode", code);
                    request.put("deviceId", deviceId());
                } catch (Exception e) {
                    callback("ActivationEnd", deviceType, AstStatus.INTERNAL_ERROR.getCode());
                    return;
                }
                Response response = call("POST", "/activation", request);
                if (response.code < 0) {
                    callback("ActivationEnd", deviceType, AstStatus.NOT_REACHABLE.getCode());
                    return;
                }
                AstStatus status = statusOf(response);
                if (status == AstStatus.OK) {
                    String secret = response.json.optString("secret", null);
                    synchronized (LOCK) {
                        device.setProperty("secret." + userId, secret);
                        device.setProperty("counter." + userId, "0");
                        saveDevice();
                    }
                    callback("ActivationEnd", deviceType, AstStatus.OK.getCode());
                    List<String> users = new ArrayList<>();
                    users.add(userId);
                    callback("LoginBegin", deviceType, users);
                } else if (response.json != null && response.json.has("appErrorCode")) {
                    callback("Alert", deviceType, response.json.optInt("httpStatus", response.code),
                            response.json.optInt("appErrorCode"));
                } else {
                    callback("ActivationEnd", deviceType, status.getCode());
                }
            }
        });
    }

    public void doLogin(final int deviceType, byte[] pin, final String userId) {
        submit(new Runnable() {
            @Override
            public void run() {
                String secret;
                long counter;
                synchronized (LOCK) {
                    secret = userId == null ? null : device.getProperty("secret." + userId);
                    counter = Long.parseLong(device.getProperty("counter." + userId, "0")) + 1;
                    if (secret != null) {
                        device.setProperty("counter." + userId, Long.toString(counter));
                        saveDevice();
                    }
                }
                if (secret == null) {
                    callback("LoginEnd", deviceType, AstStatus.FAILED.getCode(), null, null, 0, 0);
                    return;
                }
                String otp = hotp(Base64.decode(secret, Base64.NO_WRAP), counter);
                JSONObject request = new JSONObject();
                try {
                    request.put("userId", userId);
                    request.put("deviceId", deviceId());
                    request.put("otp", otp);
                } catch (Exception e) {
                    callback("LoginEnd", deviceType, AstStatus.INTERNAL_ERROR.getCode(), null, null, 0, 0);
                    return;
                }
                Response response = call("POST", "/login", request);
                if (response.code < 0) {
                    callback("LoginEnd", deviceType, AstStatus.NOT_REACHABLE.getCode(), null, null, 0, 0);
                    return;
                }
                AstStatus status = statusOf(response);
                if (status == AstStatus.OK) {
                    synchronized (LOCK) {
                        loggedInUser = userId;
                        if (!suspended) {
                            startPolling();
                        }
                    }
                    callback("LoginEnd", deviceType, AstStatus.OK.getCode(), response.json.optString("otp", null), null,
                            0, 0);
                } else if (response.json != null && response.json.optBoolean("revoked")) {
                    // the server no longer knows this device for the user: the activation is gone
                    synchronized (LOCK) {
                        device.remove("secret." + userId);
                        device.remove("counter." + userId);
                        saveDevice();
                    }
                    callback("LoginEnd", deviceType, AstStatus.FAILED.getCode(), null, userId, 0, 0);
                } else {
                    callback("LoginEnd", deviceType, status.getCode(), null, null, 0, 0);
                }
            }
        });
    }

    public void doDeactivate(final String userId) {
        submit(new Runnable() {
            @Override
            public void run() {
                List<String> users = activatedUsers();
                List<String> targets = new ArrayList<>();
                if (userId == null) {
                    targets.addAll(users);
                } else {
                    targets.add(userId);
                }
                AstStatus status = AstStatus.OK;
                for (String user : targets) {
                    Response response = call("DELETE", "/activation/" + encode(user) + "/" + encode(deviceId()), null);
                    if (response.code < 0) {
                        status = AstStatus.NOT_REACHABLE;
                    }
                    synchronized (LOCK) {
                        device.remove("secret." + user);
                        device.remove("counter." + user);
                        saveDevice();
                        if (user.equals(loggedInUser)) {
                            loggedInUser = null;
                            stopPolling();
                        }
                    }
                }
                callback("DeactivateEnd", status.getCode(), activatedUsers());
            }
        });
    }

    public void doReactivation(byte[] pin, String hwSerial, byte[] activationSecret) {
        endWith("ReActivationEnd", AstStatus.INTERNAL_ERROR.getCode());
    }

    // ---------------------------------------------------------------------------------------
    // properties

    public void doSetPropertyRequest(final int deviceType) {
        submit(new Runnable() {
            @Override
            public void run() {
                callback("SetPropertyBegin", deviceType, AstStatus.OK.getCode());
            }
        });
    }

    public void doSetProperty(final int deviceType, byte[] name, final byte[] value, final int type, final int owner,
            final int readSecurityClass, final int writeSecurityClass) {
        final String propertyName = text(name, StandardCharsets.ISO_8859_1);
        submit(new Runnable() {
            @Override
            public void run() {
                JSONObject request = new JSONObject();
                try {
                    request.put("userId", loggedInUser);
                    request.put("value", Base64.encodeToString(value == null ? new byte[0] : value, Base64.NO_WRAP));
                    request.put("type", type);
                    request.put("owner", owner);
                    request.put("readSec", readSecurityClass);
                    request.put("writeSec", writeSecurityClass);
                } catch (Exception e) {
                    callback("SetPropertyEnd", deviceType, AstStatus.INTERNAL_ERROR.getCode(), -1, -1);
                    return;
                }
                Response response = call("PUT", "/devices/" + encode(deviceId()) + "/properties/" + encode(propertyName),
                        request);
                if (response.code < 0) {
                    callback("SetPropertyEnd", deviceType, AstStatus.NOT_REACHABLE.getCode(), -1, -1);
                    return;
                }
                AstStatus status = statusOf(response);
                int max = response.json == null ? -1 : response.json.optInt("max", -1);
                int count = response.json == null ? -1 : response.json.optInt("count", -1);
                callback("SetPropertyEnd", deviceType, status.getCode(), max, count);
            }
        });
    }

    public void doGetPropertyRequest(final int deviceType) {
        submit(new Runnable() {
            @Override
            public void run() {
                callback("GetPropertyBegin", deviceType, AstStatus.OK.getCode());
            }
        });
    }

    public void doGetProperty(final int deviceType, byte[] name, final int owner) {
        final String propertyName = text(name, StandardCharsets.ISO_8859_1);
        submit(new Runnable() {
            @Override
            public void run() {
                Response response = call("GET", "/devices/" + encode(deviceId()) + "/properties/" + encode(propertyName), null);
                AstStatus status = response.code < 0 ? AstStatus.NOT_REACHABLE : statusOf(response);
                byte[] value = null;
                int type = 0;
                if (status == AstStatus.OK) {
                    value = Base64.decode(response.json.optString("value", ""), Base64.NO_WRAP);
                    type = response.json.optInt("type", 0);
                }
                callback("GetPropertyEnd", deviceType, status.getCode(), value, type, 0, value == null ? 0 : value.length);
            }
        });
    }

    // ---------------------------------------------------------------------------------------
    // transactions held by the server

    public void doTransaction(final int deviceType, final int confirmation, String message) {
        submit(new Runnable() {
            @Override
            public void run() {
                String id;
                synchronized (LOCK) {
                    id = pendingTransactionId;
                }
                if (id == null) {
                    callback("TransactionEnd", deviceType, AstStatus.INVALID_STATE.getCode());
                    return;
                }
                JSONObject request = new JSONObject();
                try {
                    request.put("confirmation",
                            confirmation == AstConfirmation.OK.getCode() ? "OK" : "CANCEL");
                    request.put("deviceId", deviceId());
                } catch (Exception e) {
                    callback("TransactionEnd", deviceType, AstStatus.INTERNAL_ERROR.getCode());
                    return;
                }
                Response response = call("POST", "/transactions/" + encode(id), request);
                AstStatus status = response.code < 0 ? AstStatus.NOT_REACHABLE : statusOf(response);
                synchronized (LOCK) {
                    pendingTransactionId = null;
                }
                callback("TransactionEnd", deviceType, status.getCode());
                callback("TransactionBlockEnd", deviceType);
            }
        });
    }

    private static void startPolling() {
        stopPolling();
        if (poller != null) {
            pollTask = poller.scheduleWithFixedDelay(new Runnable() {
                @Override
                public void run() {
                    submit(new Runnable() {
                        @Override
                        public void run() {
                            checkPendingTransaction();
                        }
                    });
                }
            }, 0, POLL_SECONDS, TimeUnit.SECONDS);
        }
    }

    private static void stopPolling() {
        if (pollTask != null) {
            pollTask.cancel(false);
            pollTask = null;
        }
    }

    private static void checkPendingTransaction() {
        String user;
        synchronized (LOCK) {
            if (loggedInUser == null || suspended || pendingTransactionId != null) {
                return;
            }
            user = loggedInUser;
        }
        Response response = call("GET", "/devices/" + encode(deviceId()) + "/transactions/pending?userId=" + encode(user),
                null);
        if (response.code != 200 || response.json == null || !response.json.has("id")) {
            return;
        }
        synchronized (LOCK) {
            pendingTransactionId = response.json.optString("id");
        }
        int confirmationType = "OK_ONLY".equals(response.json.optString("confirmationType"))
                ? AstConfirmationType.OK_ONLY.getCode() : AstConfirmationType.CONFIRM_CANCEL.getCode();
        callback("TransactionBlockBegin", vd(), 0);
        callback("TransactionBegin", vd(), response.json.optString("message"), confirmationType);
    }

    // ---------------------------------------------------------------------------------------
    // alerts

    public void doAlert(final int deviceType, final int errorSource, final int errorCode) {
        if (errorCode == SdkErrorCode.ERROR_NATIVE_LIBRARY_SIGNATURE_VERIFICATION.getCode()) {
            // there is no libnb file whose signature could be checked: nothing to alert about
            return;
        }
        submit(new Runnable() {
            @Override
            public void run() {
                callback("Alert", deviceType, errorSource, errorCode);
            }
        });
    }

    public void setBtDeviceAlert(int errorCode) {
        doAlert(AstDeviceType.MIDENTITY.getCode(), 35, errorCode);
    }

    public void doCheckServerReachable() {
        submit(new Runnable() {
            @Override
            public void run() {
                Response response = call("GET", "/app/ping", null);
                callback("ServerConnection", vd(), response.code < 0
                        ? AstConnectionState.DISCONNECTED.getCode() : AstConnectionState.CONNECTED.getCode());
            }
        });
    }

    public void doSetUserId(String userId) {
        endWith("SetUserIdEnd", AstStatus.OK.getCode());
    }

    public void enableAtcResynchronizationDuringNextLogin() {
    }

    public int getSsmsNodeInformation(ArrayList<String> out) {
        out.add(serverUrl);
        return AstStatus.OK.getCode();
    }

    // ---------------------------------------------------------------------------------------
    // parts of the core this app does not use: PIN, hardware token, update, identity, key store,
    // offline functions, crypto sessions, the native HTTP channel and the local proxy. They answer
    // that they are not available.

    public void doPinChange(int deviceType, int persistence, byte[] oldPin, byte[] newPin) {
        endWith("PinChangeEnd", deviceType, AstStatus.INTERNAL_ERROR.getCode(), 0);
    }

    public void doPinChangeRequest(int deviceType) {
        endWith("PinChangeBegin", deviceType, AstStatus.INTERNAL_ERROR.getCode());
    }

    public void doPinRequired(int deviceType, int persistence, byte[] secret) {
        endWith("PinRequiredEnd", deviceType, AstStatus.INTERNAL_ERROR.getCode(), 0);
    }

    public void doPinUnblock(byte[] activationSecret, byte[] newPin) {
        endWith("PinUnblockEnd", AstStatus.INTERNAL_ERROR.getCode(), 0);
    }

    public void doTransportPin(byte[] oldPin, byte[] newPin) {
        endWith("TransportPinEnd", AstStatus.INTERNAL_ERROR.getCode());
    }

    public void doDetectHwDevices() {
        endWith("DetectHwDevicesEnd", AstStatus.INTERNAL_ERROR.getCode(), new ArrayList<String>());
    }

    public void doConnectHwDevice(String reference) {
        endWith("ConnectHwDeviceEnd", AstStatus.INTERNAL_ERROR.getCode());
    }

    public void doDisconnectHwDevice() {
        endWith("DisconnectHwDeviceEnd", AstStatus.INTERNAL_ERROR.getCode());
    }

    public void setBtDevice(Object[][] rows) {
        addHandlers(rows);
    }

    public void registerUpdate(Object[][] rows, Intent viewIntent) {
        addHandlers(rows);
    }

    public void doOpenInfoUrl(int deviceType) {
        endWith("UpdateEnd", deviceType, AstStatus.INTERNAL_ERROR.getCode());
    }

    public void doStartUpdate(int deviceType) {
        endWith("UpdateBegin", deviceType, AstStatus.INTERNAL_ERROR.getCode());
    }

    public void registerKeystorage(Object[][] rows) {
        addHandlers(rows);
    }

    public void doOpenKeystorage(byte[] password) {
    }

    public void doSetPassword(byte[] password) {
    }

    public void doChangePassword(byte[] oldPassword, byte[] newPassword) {
    }

    public void doResetPassword(byte[] password) {
    }

    public void doRegisterMessaging(Object[][] rows) {
        addHandlers(rows);
        endWith("RegisterMessagingEnd", AstStatus.INTERNAL_ERROR.getCode());
    }

    public void doCreateIdentity() {
    }

    public void doExportIdentity(int mode, byte[] password) {
    }

    public void doImport(int mode, byte[] data, byte[] password) {
    }

    public void doDeleteIdentity() {
    }

    public void doGetCertificates() {
    }

    public void doRegisterOfflineFunctions(Object[][] rows) {
        addHandlers(rows);
        endWith("RegisterOfflineFunctionsEnd", AstStatus.INTERNAL_ERROR.getCode());
    }

    public int doGenerateOtp(byte[] hash) {
        return AstStatus.INTERNAL_ERROR.getCode();
    }

    public int doGenerateSecureSequence(byte[] hash) {
        return AstStatus.INTERNAL_ERROR.getCode();
    }

    public int doGetReSynchronizationData() {
        return AstStatus.INTERNAL_ERROR.getCode();
    }

    public int doProvidePin(int confirmation, byte[] pin) {
        return AstStatus.INTERNAL_ERROR.getCode();
    }

    public long createNewMessageSecurity() {
        return 0;
    }

    public void destroyMessageSecurity(long handle) {
    }

    public int encrypt(long handle, byte[] message, Object[] recipients, ByteArrayOutputStream out) {
        return AstStatus.INTERNAL_ERROR.getCode();
    }

    public int decrypt(long handle, byte[] message, ByteArrayOutputStream out) {
        return AstStatus.INTERNAL_ERROR.getCode();
    }

    public int sign(long handle, byte[] message, ByteArrayOutputStream out) {
        return AstStatus.INTERNAL_ERROR.getCode();
    }

    public int verify(long handle, byte[] message, ByteArrayOutputStream out, ByteArrayOutputStream signer) {
        return AstStatus.INTERNAL_ERROR.getCode();
    }

    public long createNewMediaEncrypt() {
        return 0;
    }

    public int initMediaEncrypt(long handle) {
        return AstStatus.INTERNAL_ERROR.getCode();
    }

    public int updateMediaEncrypt(long handle, byte[] data, ByteArrayOutputStream out) {
        return AstStatus.INTERNAL_ERROR.getCode();
    }

    public int finalMediaEncrypt(long handle, ByteArrayOutputStream out) {
        return AstStatus.INTERNAL_ERROR.getCode();
    }

    public void destroyMediaEncrypt(long handle) {
    }

    public long createNewMediaDecrypt() {
        return 0;
    }

    public int initMediaDecrypt(long handle, byte[] content) {
        return AstStatus.INTERNAL_ERROR.getCode();
    }

    public int updateMediaDecrypt(long handle, byte[] data, ByteArrayOutputStream out) {
        return AstStatus.INTERNAL_ERROR.getCode();
    }

    public int finalMediaDecrypt(long handle) {
        return AstStatus.INTERNAL_ERROR.getCode();
    }

    public void destroyMediaDecrypt(long handle) {
    }

    public long createNewMediaSign() {
        return 0;
    }

    public int initMediaSign(long handle) {
        return AstStatus.INTERNAL_ERROR.getCode();
    }

    public int updateMediaSign(long handle, byte[] data) {
        return AstStatus.INTERNAL_ERROR.getCode();
    }

    public int finalMediaSign(long handle, ByteArrayOutputStream out) {
        return AstStatus.INTERNAL_ERROR.getCode();
    }

    public void destroyMediaSign(long handle) {
    }

    public long createNewMediaVerify() {
        return 0;
    }

    public int initMediaVerify(long handle, byte[] logo) {
        return AstStatus.INTERNAL_ERROR.getCode();
    }

    public int updateMediaVerify(long handle, byte[] data) {
        return AstStatus.INTERNAL_ERROR.getCode();
    }

    public int finalMediaVerify(long handle, ByteArrayOutputStream out) {
        return AstStatus.INTERNAL_ERROR.getCode();
    }

    public void destroyMediaVerify(long handle) {
    }

    public long createNewAccessTokenSecurity() {
        return 0;
    }

    public void destroyAccessTokenSecurity(long handle) {
    }

    public int generateAccessToken(long handle, byte[] useCaseData, ByteArrayOutputStream out) {
        return AstStatus.INTERNAL_ERROR.getCode();
    }

    public int verifyAccessToken(long handle, byte[] token, byte[] publicKey) {
        return AstStatus.INTERNAL_ERROR.getCode();
    }

    /** Trusted certificates of a native HTTP channel: 15 = internal error. */
    public int nb_11(long threadId, byte[] pemCertificates) {
        return 15;
    }

    /** The headers of the last exchange of a native channel: none, there is no native channel. */
    public String[] nb_12(long threadId) {
        return new String[0];
    }

    /** A transfer through a native channel: 106 = connection failed, there is no native channel. */
    public int nb_3a(long threadId, String url, byte[] body, int timeout, boolean post, String[] headers) {
        return 106;
    }

    public byte[] nb_4(long threadId) {
        return new byte[0];
    }

    public void nb_6a(long threadId) {
    }

    public void nb_6b(long threadId) {
    }

    /** The local TLS proxy: 0 = not started. */
    public int nb_17(byte[] certificates) {
        return 0;
    }

    public boolean nb_18(String host) {
        return false;
    }

    public void nb_19(WebView webView) {
    }

    public void nb_20(WebView webView) {
    }

    public byte[] getProxyPublicKey() {
        return new byte[0];
    }

    // ---------------------------------------------------------------------------------------
    // helpers

    private static int vd() {
        return AstDeviceType.VIRTUALDEVICE.getCode();
    }

    private static void addHandlers(Object[][] rows) {
        if (rows == null) {
            return;
        }
        synchronized (handlers) {
            for (Object[] row : rows) {
                if (row == null || row.length < 2 || !(row[0] instanceof Class) || row[1] == null) {
                    continue;
                }
                Class<?> type = (Class<?>) row[0];
                for (Method method : type.getDeclaredMethods()) {
                    if (method.getName().equals(row[1])) {
                        method.setAccessible(true);
                        handlers.put(type.getSimpleName(), method);
                    }
                }
            }
        }
    }

    /**
     * Calls the static handler of the given handler class, as the native core does through JNI.
     */
    private static Object callback(String handlerClass, Object... args) {
        Method method;
        synchronized (handlers) {
            method = handlers.get(handlerClass);
        }
        if (method == null) {
            return null;
        }
        try {
            return method.invoke(null, args);
        } catch (Exception e) {
            android.util.Log.e("AstSdk", "callback " + handlerClass + " failed", e);
            return null;
        }
    }

    private static void endWith(final String handlerClass, final Object... args) {
        submit(new Runnable() {
            @Override
            public void run() {
                callback(handlerClass, args);
            }
        });
    }

    private static void submit(Runnable task) {
        synchronized (LOCK) {
            if (worker == null) {
                worker = Executors.newSingleThreadExecutor();
                poller = Executors.newSingleThreadScheduledExecutor();
            }
            worker.execute(task);
        }
    }

    private static String readServerUrl(AssetManager assets) {
        String configured = System.getProperty("ast.server.url");
        if (configured != null && !configured.isEmpty()) {
            return configured;
        }
        if (assets != null) {
            try (InputStream in = assets.open("sdk_config.xml")) {
                String xml = new String(readAll(in), StandardCharsets.UTF_8);
                int start = xml.indexOf("<astServer>");
                int end = xml.indexOf("</astServer>");
                if (start >= 0 && end > start) {
                    return xml.substring(start + "<astServer>".length(), end).trim();
                }
            } catch (IOException e) {
                // no configuration in the app: the default server
            }
        }
        return DEFAULT_SERVER;
    }

    private static File deviceFile() {
        return new File(context.getFilesDir(), "ast_device.properties");
    }

    private static void loadDevice() {
        device.clear();
        File file = deviceFile();
        if (file.exists()) {
            try (InputStream in = new FileInputStream(file)) {
                device.load(in);
            } catch (IOException e) {
                android.util.Log.e("AstSdk", "device state not readable", e);
            }
        }
        if (device.getProperty("deviceId") == null) {
            device.setProperty("deviceId", UUID.randomUUID().toString());
            saveDevice();
        }
    }

    private static void saveDevice() {
        try (OutputStream out = new FileOutputStream(deviceFile())) {
            device.store(out, "AST device");
        } catch (IOException e) {
            android.util.Log.e("AstSdk", "device state not writable", e);
        }
    }

    private static String deviceId() {
        synchronized (LOCK) {
            return device.getProperty("deviceId");
        }
    }

    private static List<String> activatedUsers() {
        List<String> users = new ArrayList<>();
        synchronized (LOCK) {
            for (String key : device.stringPropertyNames()) {
                if (key.startsWith("secret.")) {
                    users.add(key.substring("secret.".length()));
                }
            }
        }
        return users;
    }

    private static String firmwareVersion(byte[] firmwareId) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; firmwareId != null && i < firmwareId.length && i < 4; i++) {
            if (i > 0) {
                sb.append('.');
            }
            sb.append(firmwareId[i] & 0xff);
        }
        return sb.toString();
    }

    /**
     * The strings the SDK hands over are zero terminated, as for C.
     */
    private static String text(byte[] bytes, java.nio.charset.Charset charset) {
        if (bytes == null) {
            return null;
        }
        int length = bytes.length;
        while (length > 0 && bytes[length - 1] == 0) {
            length--;
        }
        return new String(bytes, 0, length, charset);
    }

    private static String encode(String value) {
        try {
            return URLEncoder.encode(value == null ? "" : value, "UTF-8");
        } catch (IOException e) {
            return value;
        }
    }

    /**
     * Counter-based one-time password (RFC 4226, HMAC-SHA1).
     */
    static String hotp(byte[] secret, long counter) {
        try {
            byte[] message = new byte[8];
            for (int i = 7; i >= 0; i--) {
                message[i] = (byte) (counter & 0xff);
                counter >>= 8;
            }
            Mac mac = Mac.getInstance("HmacSHA1");
            mac.init(new SecretKeySpec(secret, "HmacSHA1"));
            byte[] hash = mac.doFinal(message);
            int offset = hash[hash.length - 1] & 0x0f;
            int binary = ((hash[offset] & 0x7f) << 24) | ((hash[offset + 1] & 0xff) << 16)
                    | ((hash[offset + 2] & 0xff) << 8) | (hash[offset + 3] & 0xff);
            int otp = binary % 100000000;
            return String.format(java.util.Locale.ROOT, "%0" + OTP_DIGITS + "d", otp);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private static AstStatus statusOf(Response response) {
        if (response.json != null && response.json.has("status")) {
            try {
                return AstStatus.valueOf(response.json.optString("status"));
            } catch (IllegalArgumentException e) {
                return AstStatus.INTERNAL_ERROR;
            }
        }
        return response.code >= 200 && response.code < 300 ? AstStatus.OK : AstStatus.FAILED;
    }

    private static final class Response {
        final int code;
        final JSONObject json;

        Response(int code, JSONObject json) {
            this.code = code;
            this.json = json;
        }
    }

    /**
     * One request to the AST server; code -1 when it can't be reached.
     */
    private static Response call(String method, String path, JSONObject body) {
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(serverUrl + path).openConnection();
            connection.setRequestMethod(method);
            connection.setConnectTimeout(10000);
            connection.setReadTimeout(30000);
            connection.setRequestProperty("Accept", "application/json");
            if (body != null) {
                connection.setDoOutput(true);
                connection.setRequestProperty("Content-Type", "application/json; charset=utf-8");
                try (OutputStream out = connection.getOutputStream()) {
                    out.write(body.toString().getBytes(StandardCharsets.UTF_8));
                }
            }
            int code = connection.getResponseCode();
            InputStream in = code >= 400 ? connection.getErrorStream() : connection.getInputStream();
            JSONObject json = null;
            if (in != null) {
                String text = new String(readAll(in), StandardCharsets.UTF_8).trim();
                in.close();
                if (text.startsWith("{")) {
                    json = new JSONObject(text);
                }
            }
            return new Response(code, json);
        } catch (Exception e) {
            android.util.Log.w("AstSdk", method + " " + path + " failed: " + e);
            return new Response(-1, null);
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        int n;
        while ((n = in.read(buffer)) > 0) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }
}
