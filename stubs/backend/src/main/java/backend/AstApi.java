// Stands in for the second-factor (AST) server that the app's AST SDK talks to.
package backend;

import com.sun.net.httpserver.HttpsServer;

import java.io.IOException;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

/**
 * The AST server under /ast: app registration, activation with an activation code (hands out the
 * device secret), login of a device (checks its counter-based one-time password and hands out the
 * one-time code the app logs in with at the app's backend, which the backend issues and checks),
 * deactivation and revocation, device properties, and the transactions it holds for a user until
 * the device confirms or declines them.
 * <p>
 * Tests and the portal hand out activation codes, create transactions and revoke devices through
 * the static methods or the /ast/admin paths.
 */
public class AstApi {

    static final int OTP_DIGITS = 8;
    /** How many counter values ahead of the last used one a device password is looked for. */
    static final int OTP_LOOK_AHEAD = 10;
    static final long ACTIVATION_CODE_SECONDS = 14 * 24 * 3600;
    /** Wrong tries after which an activation code is used up. */
    static final int ACTIVATION_CODE_TRIES = 3;
    static final long TRANSACTION_SECONDS = 300;

    private static final SecureRandom random = new SecureRandom();
    private static final Object lock = new Object();

    private static BackendData data;

    /** userId -> {code, expiry, wrong tries} */
    private static final Map<String, Object[]> activationCodes = new LinkedHashMap<>();
    /** userId -> activation */
    private static final Map<String, Activation> activations = new LinkedHashMap<>();
    /** transaction id -> transaction */
    private static final Map<String, Transaction> transactions = new LinkedHashMap<>();
    /** deviceId -> property name -> property */
    private static final Map<String, Map<String, Map<String, Object>>> properties = new LinkedHashMap<>();
    private static final List<String> registeredDevices = new ArrayList<>();

    static final class Activation {
        String userId;
        String deviceId;
        byte[] secret;
        boolean revoked;
        long lastCounter;
    }

    static final class Transaction {
        String id;
        String userId;
        String message;
        String confirmationType = "CONFIRM_CANCEL";
        long expiry;
        String status = "PENDING";
    }

    public void register(HttpsServer server, BackendData data) {
        synchronized (lock) {
            AstApi.data = data;
            activationCodes.clear();
            activations.clear();
            transactions.clear();
            properties.clear();
            registeredDevices.clear();
        }
        server.createContext("/ast/", exchange -> {
            Call call = new Call(exchange);
            try {
                handle(call);
            } catch (RuntimeException | IOException e) {
                call.sendJson(500, Json.obj("status", "INTERNAL_ERROR", "message", String.valueOf(e.getMessage())));
            }
        });
    }

    // ---------------------------------------------------------------------------------------------
    // for the app's backend and for tests

    /** A new activation code for the user, as the letter or SMS ordered in the portal carries it. */
    public static String issueActivationCode(String userId) {
        synchronized (lock) {
            StringBuilder code = new StringBuilder();
            String alphabet = "ABCDEFGHJKLMNPQRSTUVWXYZ23456789";
            for (int i = 0; i < 12; i++) {
                code.append(alphabet.charAt(random.nextInt(alphabet.length())));
            }
            activationCodes.put(userId, new Object[]{code.toString(), now() + ACTIVATION_CODE_SECONDS, 0});
            return code.toString();
        }
    }

    /** Holds a transaction for the user until the device confirms or declines it. */
    public static String createTransaction(String userId, String message) {
        synchronized (lock) {
            Transaction t = new Transaction();
            t.id = hex(8);
            t.userId = userId;
            t.message = message;
            t.expiry = now() + TRANSACTION_SECONDS;
            transactions.put(t.id, t);
            return t.id;
        }
    }

    /** PENDING, CONFIRMED, DECLINED or EXPIRED; null for an unknown id. */
    public static String transactionStatus(String id) {
        synchronized (lock) {
            Transaction t = transactions.get(id);
            if (t == null) {
                return null;
            }
            expire(t);
            return t.status;
        }
    }

    /** Revokes the user's device, as the portal's device management does. */
    public static boolean revoke(String userId) {
        synchronized (lock) {
            Activation activation = activations.get(userId);
            if (activation == null) {
                return false;
            }
            activation.revoked = true;
            setTwoFactorActivated(userId, false);
            return true;
        }
    }

    public static boolean isActivated(String userId) {
        synchronized (lock) {
            Activation activation = activations.get(userId);
            return activation != null && !activation.revoked;
        }
    }

    // ---------------------------------------------------------------------------------------------
    // HTTP

    private static void handle(Call call) throws IOException {
        String path = call.path().substring("/ast".length());
        String method = call.method();
        String[] parts = path.split("/");
        // parts[0] is empty (path begins with "/")
        if ("POST".equals(method) && path.equals("/app/register")) {
            appRegister(call);
        } else if ("GET".equals(method) && path.equals("/app/ping")) {
            call.sendJson(200, Json.obj("status", "OK"));
        } else if ("POST".equals(method) && path.equals("/activation")) {
            activate(call);
        } else if ("DELETE".equals(method) && parts.length == 4 && parts[1].equals("activation")) {
            deactivate(call, decode(parts[2]), decode(parts[3]));
        } else if ("POST".equals(method) && path.equals("/login")) {
            login(call);
        } else if (parts.length == 5 && parts[1].equals("devices") && parts[3].equals("properties")) {
            property(call, decode(parts[2]), decode(parts[4]));
        } else if ("GET".equals(method) && parts.length == 5 && parts[1].equals("devices")
                && parts[3].equals("transactions") && parts[4].equals("pending")) {
            pendingTransaction(call, decode(parts[2]), call.query().get("userId"));
        } else if ("POST".equals(method) && parts.length == 3 && parts[1].equals("transactions")) {
            answerTransaction(call, decode(parts[2]));
        } else if ("POST".equals(method) && path.equals("/admin/activation-codes")) {
            String userId = Json.str(call.json(), "userId", "");
            if (data != null && data.user(userId) == null) {
                call.sendJson(404, Json.obj("status", "FAILED"));
            } else {
                call.sendJson(200, Json.obj("userId", userId, "code", issueActivationCode(userId)));
            }
        } else if ("POST".equals(method) && path.equals("/admin/transactions")) {
            Map<String, Object> body = call.json();
            call.sendJson(200, Json.obj("id", createTransaction(Json.str(body, "userId", ""), Json.str(body, "message", ""))));
        } else if ("GET".equals(method) && parts.length == 4 && parts[1].equals("admin") && parts[2].equals("transactions")) {
            String status = transactionStatus(decode(parts[3]));
            call.sendJson(status == null ? 404 : 200, Json.obj("status", status));
        } else if ("POST".equals(method) && path.equals("/admin/revoke")) {
            boolean revoked = revoke(Json.str(call.json(), "userId", ""));
            call.sendJson(revoked ? 200 : 404, Json.obj("status", revoked ? "OK" : "FAILED"));
        } else {
            call.sendJson(404, Json.obj("status", "FAILED"));
        }
    }

    private static void appRegister(Call call) throws IOException {
        Map<String, Object> body = call.json();
        String appName = Json.str(body, "appName", "");
        String deviceId = Json.str(body, "deviceId", "");
        if (appName.isEmpty() || deviceId.isEmpty()) {
            call.sendJson(400, Json.obj("status", "INVALID_PARAMETER"));
            return;
        }
        synchronized (lock) {
            if (!registeredDevices.contains(deviceId)) {
                registeredDevices.add(deviceId);
            }
        }
        call.sendJson(200, Json.obj("status", "OK"));
    }

    private static void activate(Call call) throws IOException {
        Map<String, Object> body = call.json();
        String userId = Json.str(body, "userId", "");
        String code = Json.str(body, "activationCode", "").trim();
        String deviceId = Json.str(body, "deviceId", "");
        synchronized (lock) {
            Object[] expected = activationCodes.get(userId);
            if (userId.isEmpty() || deviceId.isEmpty() || expected == null || now() > (Long) expected[1]) {
                // no valid code: the user may order a new one
                call.sendJson(400, Json.obj("status", "FAILED"));
                return;
            }
            if (!((String) expected[0]).equalsIgnoreCase(code)) {
                expected[2] = (Integer) expected[2] + 1;
                if ((Integer) expected[2] < ACTIVATION_CODE_TRIES) {
                    call.sendJson(400, Json.obj("status", "FAILED"));
                } else {
                    // too many wrong tries: the code is used up, the user has to order a new one
                    activationCodes.remove(userId);
                    call.sendJson(423, Json.obj("status", "FAILED", "httpStatus", 500, "appErrorCode", 33));
                }
                return;
            }
            activationCodes.remove(userId);
            Activation activation = new Activation();
            activation.userId = userId;
            activation.deviceId = deviceId;
            activation.secret = new byte[20];
            random.nextBytes(activation.secret);
            activations.put(userId, activation);
            setTwoFactorActivated(userId, true);
            call.sendJson(200, Json.obj("status", "OK",
                    "secret", Base64.getEncoder().encodeToString(activation.secret)));
        }
    }

    private static void deactivate(Call call, String userId, String deviceId) throws IOException {
        synchronized (lock) {
            Activation activation = activations.get(userId);
            if (activation != null && activation.deviceId.equals(deviceId)) {
                activations.remove(userId);
                setTwoFactorActivated(userId, false);
            }
            List<Object> remaining = new ArrayList<>();
            for (Activation a : activations.values()) {
                if (a.deviceId.equals(deviceId) && !a.revoked) {
                    remaining.add(a.userId);
                }
            }
            call.sendJson(200, Json.obj("status", "OK", "remainingUsers", remaining));
        }
    }

    private static void login(Call call) throws IOException {
        Map<String, Object> body = call.json();
        String userId = Json.str(body, "userId", "");
        String deviceId = Json.str(body, "deviceId", "");
        String otp = Json.str(body, "otp", "");
        synchronized (lock) {
            Activation activation = activations.get(userId);
            if (activation == null || activation.revoked || !activation.deviceId.equals(deviceId)) {
                call.sendJson(401, Json.obj("status", "FAILED", "revoked", true));
                return;
            }
            if (data != null && data.user(userId) != null && data.user(userId).blocked) {
                call.sendJson(423, Json.obj("status", "FAILED"));
                return;
            }
            long counter = matchingCounter(activation, otp);
            if (counter < 0) {
                call.sendJson(403, Json.obj("status", "FAILED"));
                return;
            }
            activation.lastCounter = counter;
            // the one-time code for the app's login at the backend, which checks it there
            call.sendJson(200, Json.obj("status", "OK", "otp", data.issueOtp(userId)));
        }
    }

    private static void property(Call call, String deviceId, String name) throws IOException {
        synchronized (lock) {
            Map<String, Map<String, Object>> byName = properties.computeIfAbsent(deviceId, k -> new LinkedHashMap<>());
            if ("PUT".equals(call.method())) {
                Map<String, Object> body = call.json();
                byName.put(name, body);
                if ("KS.pushNotificationToken".equals(name) && data != null) {
                    BackendData.User user = data.user(Json.str(body, "userId", ""));
                    if (user != null) {
                        String token = new String(Base64.getDecoder().decode(Json.str(body, "value", "")),
                                java.nio.charset.StandardCharsets.UTF_8);
                        user.pushToken = token.startsWith("GCM:") ? token.substring(4) : token;
                    }
                }
                call.sendJson(200, Json.obj("status", "OK", "max", 1, "count", 1));
            } else if ("GET".equals(call.method())) {
                Map<String, Object> value = byName.get(name);
                if (value == null) {
                    call.sendJson(404, Json.obj("status", "FAILED"));
                } else {
                    call.sendJson(200, Json.obj("status", "OK", "value", value.get("value"), "type", value.get("type")));
                }
            } else {
                call.sendJson(405, Json.obj("status", "FAILED"));
            }
        }
    }

    private static void pendingTransaction(Call call, String deviceId, String userId) throws IOException {
        synchronized (lock) {
            Activation activation = activations.get(userId);
            if (activation == null || activation.revoked || !activation.deviceId.equals(deviceId)) {
                call.sendJson(401, Json.obj("status", "FAILED", "revoked", true));
                return;
            }
            for (Transaction t : transactions.values()) {
                expire(t);
                if (t.userId.equals(userId) && "PENDING".equals(t.status)) {
                    call.sendJson(200, Json.obj("id", t.id, "message", t.message, "confirmationType", t.confirmationType));
                    return;
                }
            }
        }
        call.sendEmpty(204);
    }

    private static void answerTransaction(Call call, String id) throws IOException {
        Map<String, Object> body = call.json();
        String confirmation = Json.str(body, "confirmation", "");
        String deviceId = Json.str(body, "deviceId", "");
        synchronized (lock) {
            Transaction t = transactions.get(id);
            Activation activation = t == null ? null : activations.get(t.userId);
            if (t == null || activation == null || activation.revoked || !activation.deviceId.equals(deviceId)) {
                call.sendJson(404, Json.obj("status", "FAILED"));
                return;
            }
            expire(t);
            if ("EXPIRED".equals(t.status)) {
                call.sendJson(408, Json.obj("status", "USER_CONFIRMATION_TIMEOUT"));
                return;
            }
            if (!"PENDING".equals(t.status)) {
                call.sendJson(409, Json.obj("status", "INVALID_STATE"));
                return;
            }
            if ("OK".equals(confirmation)) {
                t.status = "CONFIRMED";
            } else if ("CANCEL".equals(confirmation)) {
                t.status = "DECLINED";
            } else {
                call.sendJson(400, Json.obj("status", "INVALID_PARAMETER"));
                return;
            }
            call.sendJson(200, Json.obj("status", "OK", "transaction", t.status));
        }
    }

    // ---------------------------------------------------------------------------------------------

    private static void expire(Transaction t) {
        if ("PENDING".equals(t.status) && now() > t.expiry) {
            t.status = "EXPIRED";
        }
    }

    private static void setTwoFactorActivated(String userId, boolean activated) {
        if (data != null) {
            BackendData.User user = data.user(userId);
            if (user != null) {
                user.twoFactorActivated = activated;
            }
        }
    }

    /**
     * The counter whose password the device sent: one of the next few after the last one used (the
     * device counts every login, also those that never reached the server); -1 if none matches.
     */
    private static long matchingCounter(Activation activation, String otp) {
        for (long counter = activation.lastCounter + 1; counter <= activation.lastCounter + OTP_LOOK_AHEAD; counter++) {
            if (hotp(activation.secret, counter).equals(otp)) {
                return counter;
            }
        }
        return -1;
    }

    /** RFC 4226 HOTP with HMAC-SHA1 over the device's login counter. */
    static String hotp(byte[] secret, long counter) {
        try {
            byte[] message = new byte[8];
            long c = counter;
            for (int i = 7; i >= 0; i--) {
                message[i] = (byte) (c & 0xff);
                c >>= 8;
            }
            Mac mac = Mac.getInstance("HmacSHA1");
            mac.init(new SecretKeySpec(secret, "HmacSHA1"));
            byte[] hash = mac.doFinal(message);
            int offset = hash[hash.length - 1] & 0x0f;
            int binary = ((hash[offset] & 0x7f) << 24) | ((hash[offset + 1] & 0xff) << 16)
                    | ((hash[offset + 2] & 0xff) << 8) | (hash[offset + 3] & 0xff);
            return String.format(Locale.ROOT, "%0" + OTP_DIGITS + "d", binary % 100000000);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private static long now() {
        return System.currentTimeMillis() / 1000L;
    }

    private static String hex(int bytes) {
        byte[] b = new byte[bytes];
        random.nextBytes(b);
        StringBuilder sb = new StringBuilder();
        for (byte x : b) {
            sb.append(String.format("%02x", x));
        }
        return sb.toString();
    }

    private static String decode(String s) {
        return java.net.URLDecoder.decode(s, java.nio.charset.StandardCharsets.UTF_8);
    }
}
