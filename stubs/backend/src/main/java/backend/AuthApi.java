// Stands in for the API's OAuth token server (Keycloak-like): checks the client credentials and
// issues signed access and refresh tokens (JWT, HS256) with expiry; a refresh token is good once.
package backend;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Base64;
import java.util.Map;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

class AuthApi {

    private final BackendServer server;
    private final BackendData data;

    AuthApi(BackendServer server) {
        this.server = server;
        this.data = server.data();
    }

    void register() {
        server.route("POST", BackendServer.TOKEN, this::token);
    }

    private void token(Call call) throws IOException {
        if (!server.portalCredentialsOk(call, "Authorization")) {
            call.sendJson(401, Json.obj("error", "unauthorized", "error_description", "portal credentials missing or wrong"));
            return;
        }
        Map<String, String> form = call.form();
        if (!data.clientId.equals(form.get("client_id")) || !data.clientSecret.equals(form.get("client_secret"))) {
            call.sendJson(401, Json.obj("error", "invalid_client", "error_description", "Invalid client credentials"));
            return;
        }
        String grant = form.getOrDefault("grant_type", "");
        String sessionState;
        if ("client_credentials".equals(grant)) {
            sessionState = data.randomHex(16);
        } else if ("refresh_token".equals(grant)) {
            Map<String, Object> claims = verify(data, form.get("refresh_token"));
            String jti = claims == null ? null : Json.str(claims, "jti");
            boolean unused;
            synchronized (data) {
                Long expiry = jti == null ? null : data.refreshTokens.remove(jti);
                unused = expiry != null && expiry > BackendData.now();
            }
            if (!"Refresh".equals(Json.str(claims, "typ")) || !data.clientId.equals(Json.str(claims, "azp")) || !unused) {
                call.sendJson(400, Json.obj("error", "invalid_grant", "error_description", "Invalid refresh token"));
                return;
            }
            sessionState = Json.str(claims, "sid");
        } else {
            call.sendJson(400, Json.obj("error", "unsupported_grant_type", "error_description", "Unsupported grant_type"));
            return;
        }

        long now = BackendData.now();
        String refreshId = data.randomHex(16);
        synchronized (data) {
            data.refreshTokens.put(refreshId, now + data.refreshTokenSeconds);
        }
        String access = sign(data, Json.obj("jti", data.randomHex(16), "iat", now, "exp", now + data.accessTokenSeconds,
                "typ", "Bearer", "azp", data.clientId, "sid", sessionState, "scope", "profile email"));
        String refresh = sign(data, Json.obj("jti", refreshId, "iat", now, "exp", now + data.refreshTokenSeconds,
                "typ", "Refresh", "azp", data.clientId, "sid", sessionState));
        call.sendJson(200, Json.obj(
                "access_token", access,
                "expires_in", data.accessTokenSeconds,
                "refresh_expires_in", data.refreshTokenSeconds,
                "refresh_token", refresh,
                "token_type", "Bearer",
                "not-before-policy", 0,
                "session_state", sessionState,
                "scope", "profile email"));
    }

    /** True for an unexpired access token this server signed. */
    static boolean verifyAccessToken(BackendData data, String token) {
        Map<String, Object> claims = verify(data, token);
        return claims != null && "Bearer".equals(Json.str(claims, "typ"));
    }

    private static String sign(BackendData data, Map<String, Object> claims) {
        Base64.Encoder b64 = Base64.getUrlEncoder().withoutPadding();
        String head = b64.encodeToString("{\"alg\":\"HS256\",\"typ\":\"JWT\"}".getBytes(StandardCharsets.UTF_8));
        String body = b64.encodeToString(Json.write(claims).getBytes(StandardCharsets.UTF_8));
        return head + "." + body + "." + b64.encodeToString(hmac(data, head + "." + body));
    }

    /** The claims of a token with a good signature that has not expired, else null. */
    private static Map<String, Object> verify(BackendData data, String token) {
        if (token == null) {
            return null;
        }
        String[] parts = token.split("\\.");
        if (parts.length != 3) {
            return null;
        }
        try {
            byte[] expected = hmac(data, parts[0] + "." + parts[1]);
            if (!MessageDigest.isEqual(expected, Base64.getUrlDecoder().decode(parts[2]))) {
                return null;
            }
            Map<String, Object> claims = Json.parseObject(new String(Base64.getUrlDecoder().decode(parts[1]), StandardCharsets.UTF_8));
            return Json.num(claims, "exp", 0) > BackendData.now() ? claims : null;
        } catch (IllegalArgumentException e) {
            return null;
        }
    }

    private static byte[] hmac(BackendData data, String text) {
        try {
            Mac mac = Mac.getInstance("HmacSHA256");
            mac.init(new SecretKeySpec(data.tokenKey, "HmacSHA256"));
            return mac.doFinal(text.getBytes(StandardCharsets.US_ASCII));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
