// Stands in for the request/response plumbing of the real backend's web framework: one HTTP
// exchange with its query, form and JSON body, cookies and credentials, and the ways to answer it.
package backend;

import com.sun.net.httpserver.HttpExchange;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.Map;

public final class Call {

    public final HttpExchange exchange;
    private byte[] body;

    public Call(HttpExchange exchange) {
        this.exchange = exchange;
    }

    /** The method, honouring X-HTTP-Method-Override (tus clients that cannot send PATCH use it). */
    public String method() {
        String override = header("X-HTTP-Method-Override");
        return override != null && !override.isBlank() ? override.trim().toUpperCase() : exchange.getRequestMethod().toUpperCase();
    }

    public String path() {
        return exchange.getRequestURI().getPath();
    }

    public String header(String name) {
        return exchange.getRequestHeaders().getFirst(name);
    }

    /** Scheme, host and port as the client addressed this server, e.g. https://localhost:8443. */
    public String origin() {
        String host = header("Host");
        if (host == null || host.isBlank()) {
            host = "localhost:" + exchange.getLocalAddress().getPort();
        }
        return "https://" + host;
    }

    public byte[] body() throws IOException {
        if (body == null) {
            try (InputStream in = exchange.getRequestBody()) {
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                in.transferTo(out);
                body = out.toByteArray();
            }
        }
        return body;
    }

    public String bodyText() throws IOException {
        return new String(body(), StandardCharsets.UTF_8);
    }

    /** The JSON object body; an empty body gives an empty object, anything else unparsable throws. */
    public Map<String, Object> json() throws IOException {
        String text = bodyText().trim();
        return text.isEmpty() ? new LinkedHashMap<>() : Json.parseObject(text);
    }

    public Map<String, String> query() {
        return decodeForm(exchange.getRequestURI().getRawQuery());
    }

    public Map<String, String> form() throws IOException {
        return decodeForm(bodyText());
    }

    public static Map<String, String> decodeForm(String raw) {
        Map<String, String> params = new LinkedHashMap<>();
        if (raw == null || raw.isEmpty()) {
            return params;
        }
        for (String pair : raw.split("&")) {
            if (pair.isEmpty()) {
                continue;
            }
            int eq = pair.indexOf('=');
            String key = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            params.putIfAbsent(URLDecoder.decode(key, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
        }
        return params;
    }

    /** All cookies of the request, from every Cookie header ("a=1; b=2" and "a=1;b=2" alike). */
    public Map<String, String> cookies() {
        Map<String, String> cookies = new LinkedHashMap<>();
        for (String header : exchange.getRequestHeaders().getOrDefault("Cookie", java.util.List.of())) {
            for (String part : header.split(";")) {
                int eq = part.indexOf('=');
                if (eq > 0) {
                    cookies.put(part.substring(0, eq).trim(), part.substring(eq + 1).trim());
                }
            }
        }
        return cookies;
    }

    /** The user and password of a Basic value in the given header, or null. */
    public String[] basicCredentials(String headerName) {
        String value = header(headerName);
        if (value == null || !value.regionMatches(true, 0, "Basic ", 0, 6)) {
            return null;
        }
        try {
            String decoded = new String(Base64.getMimeDecoder().decode(value.substring(6).trim()), StandardCharsets.UTF_8);
            int colon = decoded.indexOf(':');
            return colon < 0 ? null : new String[]{decoded.substring(0, colon), decoded.substring(colon + 1)};
        } catch (IllegalArgumentException e) {
            return null;
        }
    }

    /** The token of a "Bearer ..." Authorization header, or null. */
    public String bearerToken() {
        String value = header("Authorization");
        if (value == null || !value.regionMatches(true, 0, "Bearer ", 0, 7)) {
            return null;
        }
        return value.substring(7).trim();
    }

    public void setHeader(String name, String value) {
        exchange.getResponseHeaders().set(name, value);
    }

    /**
     * Sets a response header under exactly the given spelling. The JDK server writes every name as
     * "Upload-offset" (first letter upper case, the rest lower case), while tus clients may look
     * the name up case-sensitively ("Upload-Offset"); so the name goes into the header map as
     * written. Where the JDK does not allow that, the header is set the normal way.
     */
    @SuppressWarnings("unchecked")
    public void setHeaderExact(String name, String value) {
        com.sun.net.httpserver.Headers headers = exchange.getResponseHeaders();
        headers.remove(name);
        try {
            Class<?> unsafeClass = Class.forName("sun.misc.Unsafe");
            java.lang.reflect.Field unsafeField = unsafeClass.getDeclaredField("theUnsafe");
            unsafeField.setAccessible(true);
            Object unsafe = unsafeField.get(null);
            long offset = (Long) unsafeClass.getMethod("objectFieldOffset", java.lang.reflect.Field.class)
                    .invoke(unsafe, com.sun.net.httpserver.Headers.class.getDeclaredField("map"));
            Map<String, java.util.List<String>> map = (Map<String, java.util.List<String>>) unsafeClass
                    .getMethod("getObject", Object.class, long.class).invoke(unsafe, headers, offset);
            map.put(name, new java.util.ArrayList<>(java.util.List.of(value)));
        } catch (ReflectiveOperationException | RuntimeException e) {
            headers.set(name, value);
        }
    }

    public void send(int status, String contentType, byte[] bytes) throws IOException {
        if (contentType != null) {
            exchange.getResponseHeaders().set("Content-Type", contentType);
        }
        boolean noBody = bytes == null || bytes.length == 0 || "HEAD".equals(exchange.getRequestMethod()) || status == 204 || status == 304;
        exchange.sendResponseHeaders(status, noBody ? -1 : bytes.length);
        if (!noBody) {
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(bytes);
            }
        }
        exchange.close();
    }

    public void sendJson(int status, Object value) throws IOException {
        send(status, "application/json; charset=utf-8", Json.write(value).getBytes(StandardCharsets.UTF_8));
    }

    public void sendHtml(int status, String html) throws IOException {
        send(status, "text/html; charset=utf-8", html.getBytes(StandardCharsets.UTF_8));
    }

    public void sendEmpty(int status) throws IOException {
        send(status, null, null);
    }

    public void redirect(String location) throws IOException {
        setHeader("Location", location);
        sendEmpty(303);
    }
}
