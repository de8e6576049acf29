// Stands in for the app's backend hosts (REST API with the OGS service, the customer portal and the
// public web site, all on one HTTPS server on this machine): starts the server, routes requests to
// the API classes and logs what it receives.
package backend;

import com.sun.net.httpserver.Filter;
import com.sun.net.httpserver.HttpContext;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.IOException;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.KeyStore;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public class BackendServer {

    // The paths of SCBackendAddress; API, OGS, portal and public site share this one server.
    public static final String OGS = "/ogs-service";
    public static final String TOKEN = "/auth/token";
    public static final String FORMS_SERVICE = "/forms-service";
    public static final String FORMS_VALIDATION = "/forms-validation";
    public static final String LOGOUT = "/logout";
    public static final String FILE_UPLOAD = "/file-upload";
    public static final String FILE_UPLOAD_CONVERT = "/file-upload/convert";
    public static final String OGS_LOG = "/ogs-log";

    public interface Handler {
        void handle(Call call) throws IOException;
    }

    private final HttpsServer server;
    private final ExecutorService executor;
    private final BackendData data;
    private final Map<String, Handler> routes = new LinkedHashMap<>();
    private final Map<String, Handler> prefixRoutes = new LinkedHashMap<>();
    private Handler fallback;

    private BackendServer(int port, Path home) throws Exception {
        data = new BackendData(home.resolve("data"));
        server = HttpsServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(sslContext(home.resolve("keystore.p12"))));
        executor = Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "backend-stand-in");
            t.setDaemon(true);
            return t;
        });
        server.setExecutor(executor);

        new AuthApi(this).register();
        new OgsApi(this).register();
        new FormsApi(this).register();
        new UploadApi(this).register();
        new PortalPages(this).register();

        HttpsServer logging = new LoggingServer(server, data);
        logging.createContext("/", this::dispatch);
        new AstApi().register(logging, data);
        new DocumentApi().register(logging, data);
        server.start();
    }

    /** Starts a server on the given port (0 picks a free one) with fresh state from the data files. */
    public static BackendServer start(int port) throws Exception {
        return new BackendServer(port, home());
    }

    public static void main(String[] args) throws Exception {
        int port = Integer.getInteger("backend.port", args.length > 0 ? Integer.parseInt(args[0]) : 8443);
        BackendServer s = start(port);
        System.out.println("Backend stand-in listening on https://localhost:" + s.port());
        Thread.currentThread().join();
    }

    public void stop() {
        server.stop(0);
        executor.shutdownNow();
    }

    public int port() {
        return server.getAddress().getPort();
    }

    public BackendData data() {
        return data;
    }

    /** Every request received so far, as "METHOD /path". */
    public List<String> requests() {
        return data.requestLog();
    }

    // region routing

    void route(String method, String path, Handler handler) {
        routes.put(method + " " + path, handler);
    }

    void routePrefix(String prefix, Handler handler) {
        prefixRoutes.put(prefix, handler);
    }

    void fallback(Handler handler) {
        fallback = handler;
    }

    private void dispatch(HttpExchange exchange) throws IOException {
        Call call = new Call(exchange);
        try {
            String path = call.path();
            Handler handler = routes.get(call.method() + " " + path);
            if (handler == null && path.length() > 1 && path.endsWith("/")) {
                handler = routes.get(call.method() + " " + path.substring(0, path.length() - 1));
            }
            if (handler == null) {
                String best = null;
                for (String prefix : prefixRoutes.keySet()) {
                    if (path.startsWith(prefix) && (best == null || prefix.length() > best.length())) {
                        best = prefix;
                    }
                }
                handler = best != null ? prefixRoutes.get(best) : fallback;
            }
            if (handler == null) {
                call.sendJson(404, Json.obj("error", "not found"));
            } else {
                handler.handle(call);
            }
        } catch (IllegalArgumentException e) {
            call.sendJson(400, Json.obj("error", "bad request", "message", String.valueOf(e.getMessage())));
        } catch (Exception e) {
            e.printStackTrace();
            call.sendJson(500, Json.obj("error", "internal error"));
        }
    }

    // endregion

    // region checks shared by the API classes

    /**
     * The portal's Basic credentials (sent in the given header) must match when the data names
     * portal credentials; without them configured nothing is asked.
     */
    boolean portalCredentialsOk(Call call, String header) {
        if (data.portalUser.isEmpty()) {
            return true;
        }
        String[] credentials = call.basicCredentials(header);
        return credentials != null && credentials[0].equals(data.portalUser) && credentials[1].equals(data.portalPassword);
    }

    /** For calls the app sends through its authorized manager: a valid access token and the portal credentials. */
    boolean requireClientToken(Call call) throws IOException {
        if (!AuthApi.verifyAccessToken(data, call.bearerToken())) {
            call.setHeader("WWW-Authenticate", "Bearer error=\"invalid_token\"");
            call.sendJson(401, Json.obj("error", "invalid_token", "error_description", "access token missing, invalid or expired"));
            return false;
        }
        if (!portalCredentialsOk(call, "Authorization2")) {
            call.sendJson(401, Json.obj("error", "invalid_portal_credentials"));
            return false;
        }
        return true;
    }

    /** The session named by the trlssess/feTypoUser/sbkCookiePersistence keys of a JSON body. */
    BackendData.Session sessionFromBody(Map<String, Object> body) {
        BackendData.Session s = data.findSession(Json.str(body, "trlssess"), Json.str(body, "feTypoUser"), Json.str(body, "sbkCookiePersistence"));
        if (s != null) {
            data.touch(s);
        }
        return s;
    }

    /** The session named by the cookies (the persistence cookie under either of its two names). */
    BackendData.Session sessionFromCookies(Call call) {
        Map<String, String> cookies = call.cookies();
        String persistence = cookies.containsKey("sbkCookiePersistence") ? cookies.get("sbkCookiePersistence") : cookies.get("sbk-cookie-persistence");
        BackendData.Session s = data.findSession(cookies.get("TRLSSESS"), cookies.get("fe_typo_user"), persistence);
        if (s != null) {
            data.touch(s);
        }
        return s;
    }

    // endregion

    // region setup

    private static SSLContext sslContext(Path keystore) throws Exception {
        char[] password = System.getProperty("backend.keystore.password", "changeit").toCharArray();
        KeyStore ks = KeyStore.getInstance("PKCS12");
        try (InputStream in = Files.newInputStream(keystore)) {
            ks.load(in, password);
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(ks, password);
        SSLContext context = SSLContext.getInstance("TLS");
        context.init(kmf.getKeyManagers(), null, null);
        return context;
    }

    /** The folder holding keystore.p12 and data/: -Dbackend.dir, or found from the working directory upwards. */
    static Path home() {
        String configured = System.getProperty("backend.dir");
        if (configured != null) {
            return Paths.get(configured).toAbsolutePath();
        }
        Path dir = Paths.get("").toAbsolutePath();
        while (dir != null) {
            for (Path candidate : new Path[]{dir, dir.resolve("stubs/backend"), dir.resolve("backend")}) {
                if (Files.isRegularFile(candidate.resolve("keystore.p12")) && Files.isDirectory(candidate.resolve("data"))) {
                    return candidate;
                }
            }
            dir = dir.getParent();
        }
        throw new IllegalStateException("backend folder not found; set -Dbackend.dir");
    }

    /**
     * The server handed to the extension points: every context created through it logs its
     * requests like the built-in ones.
     */
    private static final class LoggingServer extends HttpsServer {
        private final HttpsServer delegate;
        private final Filter logFilter;

        LoggingServer(HttpsServer delegate, BackendData data) {
            this.delegate = delegate;
            this.logFilter = new Filter() {
                @Override
                public void doFilter(HttpExchange exchange, Chain chain) throws IOException {
                    data.logRequest(exchange.getRequestMethod() + " " + exchange.getRequestURI().getPath());
                    chain.doFilter(exchange);
                }

                @Override
                public String description() {
                    return "request log";
                }
            };
        }

        @Override
        public HttpContext createContext(String path, HttpHandler handler) {
            HttpContext context = delegate.createContext(path, handler);
            context.getFilters().add(logFilter);
            return context;
        }

        @Override
        public HttpContext createContext(String path) {
            HttpContext context = delegate.createContext(path);
            context.getFilters().add(logFilter);
            return context;
        }

        @Override public void setHttpsConfigurator(HttpsConfigurator config) { delegate.setHttpsConfigurator(config); }
        @Override public HttpsConfigurator getHttpsConfigurator() { return delegate.getHttpsConfigurator(); }
        @Override public void bind(InetSocketAddress addr, int backlog) throws IOException { delegate.bind(addr, backlog); }
        @Override public void start() { delegate.start(); }
        @Override public void setExecutor(java.util.concurrent.Executor executor) { delegate.setExecutor(executor); }
        @Override public java.util.concurrent.Executor getExecutor() { return delegate.getExecutor(); }
        @Override public void stop(int delay) { delegate.stop(delay); }
        @Override public void removeContext(String path) { delegate.removeContext(path); }
        @Override public void removeContext(HttpContext context) { delegate.removeContext(context); }
        @Override public InetSocketAddress getAddress() { return delegate.getAddress(); }
    }

    // endregion
}
