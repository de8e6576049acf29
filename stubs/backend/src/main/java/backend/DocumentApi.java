// Stands in for the document-module server that the app's document scanner module talks to.
package backend;

import com.sun.net.httpserver.HttpsServer;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * The document server: a session per scanner login, the user's contracts and categories, and
 * the documents sent from the phone with their pages, processing history and messages.
 *
 * Data (data/documents/): documents.json holds the session settings, the processing steps with
 * the time after sending at which each is reached, the upload limits, the message written when a
 * document is processed, and the contracts per user; terms_&lt;lang&gt;.html are the terms of use.
 * Sent documents live in memory for the life of the server.
 *
 * API under /dms/v1/ (JSON; all but login need "Authorization: Bearer &lt;sessionToken&gt;"):
 * POST/DELETE session, GET contracts, GET terms, GET documents, POST documents,
 * PUT documents/{id}/pages/{n} (image/jpeg), POST documents/{id}/complete, GET documents/{id},
 * GET documents/{id}/history, GET documents/{id}/messages, DELETE documents/{id}.
 */
public class DocumentApi {
    static final String BASE = "/dms/v1/";
    private static final int STATUS_SENT = 1;

    private static final class DocumentSession {
        String token;
        BackendData.User user;
        String language;
        long lastSeen;
    }

    private static final class ServerDocument {
        int id;
        BackendData.User user;
        String clientDocumentId;
        long contractId;
        String remark1;
        String iban;
        String depositor;
        Map<String, Object> fields;
        int pageCount;
        final Map<Integer, byte[]> pages = new LinkedHashMap<>();
        long created;
        long sent;
        boolean complete;
        boolean deleted;
        final List<Map<String, Object>> messages = new ArrayList<>();
        int readMessages;
    }

    private BackendData data;
    private Map<String, Object> config;
    private final Map<String, DocumentSession> sessions = new LinkedHashMap<>();
    private final Map<Integer, ServerDocument> documents = new LinkedHashMap<>();
    private final AtomicInteger nextDocumentId = new AtomicInteger(1000);

    public void register(HttpsServer server, BackendData data) {
        this.data = data;
        server.createContext(BASE, exchange -> {
            Call call = new Call(exchange);
            try {
                handle(call);
            } catch (Exception e) {
                call.sendJson(500, Json.obj("error", String.valueOf(e.getMessage())));
            }
        });
    }

    private Map<String, Object> config() throws IOException {
        if (config == null) {
            config = Json.parseObject(read("documents.json"));
        }
        return config;
    }

    private String read(String name) throws IOException {
        return new String(Files.readAllBytes(documentsDir().resolve(name)), StandardCharsets.UTF_8);
    }

    private Path documentsDir() {
        return data.dir.resolve("documents");
    }

    private synchronized void handle(Call call) throws IOException {
        String path = call.path().substring(BASE.length());
        String[] parts = path.isEmpty() ? new String[0] : path.split("/");
        String method = call.method();

        if (parts.length == 1 && parts[0].equals("session") && method.equals("POST")) {
            login(call);
            return;
        }
        DocumentSession session = session(call);
        if (session == null) {
            call.sendJson(401, Json.obj("error", "not logged in"));
            return;
        }
        if (parts.length == 1 && parts[0].equals("session") && method.equals("DELETE")) {
            sessions.remove(session.token);
            call.sendEmpty(204);
        } else if (parts.length == 1 && parts[0].equals("contracts") && method.equals("GET")) {
            contracts(call, session);
        } else if (parts.length == 1 && parts[0].equals("terms") && method.equals("GET")) {
            terms(call, session);
        } else if (parts.length == 1 && parts[0].equals("documents") && method.equals("GET")) {
            listDocuments(call, session);
        } else if (parts.length == 1 && parts[0].equals("documents") && method.equals("POST")) {
            createDocument(call, session);
        } else if (parts.length >= 2 && parts[0].equals("documents")) {
            ServerDocument document = document(parts[1], session);
            if (document == null) {
                call.sendJson(404, Json.obj("error", "no such document"));
            } else if (parts.length == 2 && method.equals("GET")) {
                call.sendJson(200, detail(document));
            } else if (parts.length == 2 && method.equals("DELETE")) {
                document.deleted = true;
                document.pages.clear();
                call.sendEmpty(204);
            } else if (parts.length == 3 && parts[2].equals("history") && method.equals("GET")) {
                call.sendJson(200, Json.obj("documentId", document.id, "history", history(document)));
            } else if (parts.length == 3 && parts[2].equals("messages") && method.equals("GET")) {
                List<Map<String, Object>> messages = messages(document);
                document.readMessages = messages.size();
                call.sendJson(200, Json.obj("documentId", document.id, "messages", messages));
            } else if (parts.length == 3 && parts[2].equals("complete") && method.equals("POST")) {
                complete(call, document);
            } else if (parts.length == 4 && parts[2].equals("pages") && method.equals("PUT")) {
                uploadPage(call, document, parts[3]);
            } else {
                call.sendJson(404, Json.obj("error", "unknown request"));
            }
        } else {
            call.sendJson(404, Json.obj("error", "unknown request"));
        }
    }

    // session

    private void login(Call call) throws IOException {
        Map<String, Object> body = call.json();
        String userName = Json.str(body, "username", "");
        String password = Json.str(body, "password", "");
        BackendData.User user = findUser(userName);
        if (user == null || !password.equals(Json.str(config(), "sdkPassword")) || user.blocked) {
            call.sendJson(user != null && user.blocked ? 403 : 401, Json.obj("error", "login refused"));
            return;
        }
        DocumentSession session = new DocumentSession();
        session.token = data.randomHex(24);
        session.user = user;
        session.language = Json.str(body, "language", "de");
        session.lastSeen = BackendData.now();
        sessions.put(session.token, session);
        call.sendJson(200, Json.obj("sessionToken", session.token,
                "userName", user.insuranceNumber,
                "userAgent", Json.str(config(), "userAgent", "DocumentScanner"),
                "accountIban", user.iban == null ? "" : user.iban,
                "accountDepositor", (user.firstName + " " + user.lastName).trim()));
    }

    private BackendData.User findUser(String userName) {
        for (BackendData.User user : data.users.values()) {
            if (userName.equalsIgnoreCase(user.insuranceNumber) || (user.email != null && userName.equalsIgnoreCase(user.email))) {
                return user;
            }
        }
        return null;
    }

    private DocumentSession session(Call call) throws IOException {
        String token = call.bearerToken();
        DocumentSession session = token == null ? null : sessions.get(token);
        if (session == null) {
            return null;
        }
        long idle = Json.num(config(), "sessionIdleSeconds", 3600);
        if (BackendData.now() - session.lastSeen > idle) {
            sessions.remove(token);
            return null;
        }
        session.lastSeen = BackendData.now();
        return session;
    }

    // contracts and terms

    private void contracts(Call call, DocumentSession session) throws IOException {
        Map<String, Object> all = Json.map(config().get("contracts"));
        Map<String, Object> ofUser = all == null ? null : Json.map(all.get(session.user.insuranceNumber));
        if (ofUser == null) {
            ofUser = all == null ? null : Json.map(all.get("default"));
        }
        Map<String, Object> answer = ofUser == null ? Json.obj("usesCategories", false, "categories", new ArrayList<>(), "contracts", new ArrayList<>())
                : Json.map(Json.copy(ofUser));
        String origin = call.origin();
        for (String key : new String[] {"categories", "contracts"}) {
            for (Object item : Json.list(answer.get(key))) {
                Map<String, Object> entry = Json.map(item);
                String image = Json.str(entry, "imageUrl");
                if (image != null && image.startsWith("/")) {
                    entry.put("imageUrl", origin + image);
                }
            }
        }
        call.sendJson(200, answer);
    }

    private void terms(Call call, DocumentSession session) throws IOException {
        String language = call.query().getOrDefault("lang", session.language).toLowerCase(Locale.ROOT);
        Path file = documentsDir().resolve("terms_" + language + ".html");
        if (!Files.exists(file)) {
            file = documentsDir().resolve("terms_de.html");
        }
        if (!Files.exists(file)) {
            call.sendJson(404, Json.obj("error", "no terms"));
            return;
        }
        call.sendHtml(200, new String(Files.readAllBytes(file), StandardCharsets.UTF_8));
    }

    // documents

    private ServerDocument document(String id, DocumentSession session) {
        try {
            ServerDocument document = documents.get(Integer.parseInt(id));
            return document == null || document.deleted || document.user != session.user ? null : document;
        } catch (NumberFormatException e) {
            return null;
        }
    }

    private void createDocument(Call call, DocumentSession session) throws IOException {
        Map<String, Object> body = call.json();
        String clientDocumentId = Json.str(body, "clientDocumentId");
        if (session.user.blocked || Json.list(config().get("uploadBlockedUsers")).contains(session.user.insuranceNumber)) {
            call.sendJson(423, Json.obj("error", "uploads are blocked for this user"));
            return;
        }
        int pageCount = (int) Json.num(body, "pageCount", 0);
        if (pageCount <= 0 || pageCount > Json.num(config(), "maxPages", 50)) {
            call.sendJson(413, Json.obj("error", "page count not allowed"));
            return;
        }
        for (ServerDocument existing : documents.values()) {
            if (!existing.deleted && existing.complete && existing.user == session.user
                    && clientDocumentId != null && clientDocumentId.equals(existing.clientDocumentId)) {
                call.sendJson(409, Json.obj("error", "document already submitted", "documentId", existing.id));
                return;
            }
        }
        ServerDocument document = new ServerDocument();
        document.id = nextDocumentId.incrementAndGet();
        document.user = session.user;
        document.clientDocumentId = clientDocumentId;
        document.contractId = Json.num(body, "contractId", -1);
        document.remark1 = Json.str(body, "remark1", "");
        document.iban = Json.str(body, "iban", "");
        document.depositor = Json.str(body, "depositor", "");
        document.fields = Json.map(body.get("fields"));
        document.pageCount = pageCount;
        document.created = BackendData.now();
        documents.put(document.id, document);
        call.sendJson(201, Json.obj("documentId", document.id));
    }

    private void uploadPage(Call call, ServerDocument document, String pageNumber) throws IOException {
        int number;
        try {
            number = Integer.parseInt(pageNumber);
        } catch (NumberFormatException e) {
            call.sendJson(400, Json.obj("error", "bad page number"));
            return;
        }
        if (document.complete) {
            call.sendJson(409, Json.obj("error", "document already submitted"));
            return;
        }
        if (number < 1 || number > document.pageCount) {
            call.sendJson(400, Json.obj("error", "page number out of range"));
            return;
        }
        byte[] image = call.body();
        if (image.length < 4 || (image[0] & 0xff) != 0xFF || (image[1] & 0xff) != 0xD8) {
            call.sendJson(415, Json.obj("error", "pages must be JPEG images"));
            return;
        }
        long total = image.length;
        for (Map.Entry<Integer, byte[]> page : document.pages.entrySet()) {
            if (page.getKey() != number) {
                total += page.getValue().length;
            }
        }
        if (image.length > Json.num(config(), "maxPageBytes", 10_000_000L) || total > Json.num(config(), "maxDocumentBytes", 50_000_000L)) {
            call.sendJson(413, Json.obj("error", "document too large"));
            return;
        }
        document.pages.put(number, image);
        call.sendJson(201, Json.obj("documentId", document.id, "page", number, "bytes", image.length));
    }

    private void complete(Call call, ServerDocument document) throws IOException {
        if (document.complete) {
            call.sendJson(409, Json.obj("error", "document already submitted"));
            return;
        }
        if (document.pages.size() != document.pageCount) {
            call.sendJson(400, Json.obj("error", "pages missing", "expected", document.pageCount, "received", document.pages.size()));
            return;
        }
        document.complete = true;
        document.sent = BackendData.now();
        call.sendJson(200, status(document));
    }

    private void listDocuments(Call call, DocumentSession session) throws IOException {
        List<Object> list = new ArrayList<>();
        for (ServerDocument document : documents.values()) {
            if (!document.deleted && document.complete && document.user == session.user) {
                list.add(status(document));
            }
        }
        call.sendJson(200, Json.obj("documents", list));
    }

    /**
     * The processing steps reached so far: sent at once, the later ones after the configured
     * number of seconds since sending.
     */
    private List<Map<String, Object>> history(ServerDocument document) throws IOException {
        List<Map<String, Object>> history = new ArrayList<>();
        long now = BackendData.now();
        for (Object item : Json.list(config().get("processingSteps"))) {
            Map<String, Object> step = Json.map(item);
            long reachedAt = document.sent + Json.num(step, "afterSeconds", 0);
            if (reachedAt <= now) {
                history.add(Json.obj("status", Json.num(step, "status", STATUS_SENT),
                        "dateCreated", reachedAt, "dateLastUpdated", reachedAt));
            }
        }
        return history;
    }

    private List<Map<String, Object>> messages(ServerDocument document) throws IOException {
        List<Map<String, Object>> messages = new ArrayList<>(document.messages);
        List<Map<String, Object>> history = history(document);
        long lastStatus = history.isEmpty() ? 0 : Json.num(history.get(history.size() - 1), "status", 0);
        Map<String, Object> processedMessage = Json.map(config().get("processedMessage"));
        if (processedMessage != null && lastStatus == Json.num(processedMessage, "status", -1)) {
            long date = Json.num(history.get(history.size() - 1), "dateCreated", 0);
            messages.add(Json.obj("date", date, "subject", Json.str(processedMessage, "subject"),
                    "text", Json.str(processedMessage, "text")));
        }
        return messages;
    }

    private Map<String, Object> status(ServerDocument document) throws IOException {
        List<Map<String, Object>> history = history(document);
        long status = history.isEmpty() ? STATUS_SENT : Json.num(history.get(history.size() - 1), "status", STATUS_SENT);
        int unread = Math.max(0, messages(document).size() - document.readMessages);
        return Json.obj("documentId", document.id,
                "clientDocumentId", document.clientDocumentId,
                "status", status,
                "progressStep", status,
                "unreadCount", unread,
                "dateCreated", document.created,
                "history", history);
    }

    private Map<String, Object> detail(ServerDocument document) throws IOException {
        Map<String, Object> detail = status(document);
        detail.put("contractId", document.contractId);
        detail.put("remark1", document.remark1);
        detail.put("iban", document.iban);
        detail.put("depositor", document.depositor);
        detail.put("fields", document.fields);
        detail.put("pageCount", document.pageCount);
        detail.put("messages", messages(document));
        return detail;
    }
}
