// Stands in for the portal's file upload service: a tus 1.0.0 server (creation, offset query and
// chunk upload) that keeps the files of the logged-in customer, and the converter that turns the
// uploaded photos and PDFs into the PDF documents attached to a form.
package backend;

import java.io.IOException;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;

class UploadApi {

    private static final long MAX_SIZE = 20L * 1024 * 1024;

    private final BackendServer server;
    private final BackendData data;

    UploadApi(BackendServer server) {
        this.server = server;
        this.data = server.data();
    }

    void register() {
        server.route("POST", BackendServer.FILE_UPLOAD, this::create);
        server.route("OPTIONS", BackendServer.FILE_UPLOAD, this::options);
        server.route("POST", BackendServer.FILE_UPLOAD_CONVERT, this::convert);
        server.routePrefix(BackendServer.FILE_UPLOAD + "/", this::resource);
    }

    /**
     * Only the response carries Tus-Resumable here. The client's own Tus-Resumable request header
     * is never read, so this stub serves a request that names any protocol version, or none. A tus
     * 1.0.0 server instead answers 412 Precondition Failed, with its Tus-Version header, to a
     * version it does not support.
     */
    private void tusHeaders(Call call) {
        call.setHeaderExact("Tus-Resumable", "1.0.0");
        call.setHeader("Cache-Control", "no-store");
    }

    private void options(Call call) throws IOException {
        tusHeaders(call);
        call.setHeaderExact("Tus-Version", "1.0.0");
        call.setHeaderExact("Tus-Extension", "creation");
        call.setHeaderExact("Tus-Max-Size", String.valueOf(MAX_SIZE));
        call.sendEmpty(204);
    }

    /** The customer of the session cookies, after the portal credentials; answers 401 and gives null otherwise. */
    private BackendData.Session customer(Call call) throws IOException {
        BackendData.Session session = server.portalCredentialsOk(call, "Authorization") ? server.sessionFromCookies(call) : null;
        if (session == null) {
            tusHeaders(call);
            call.sendEmpty(401);
        }
        return session;
    }

    private void create(Call call) throws IOException {
        BackendData.Session session = customer(call);
        if (session == null) {
            return;
        }
        tusHeaders(call);
        long length;
        try {
            length = Long.parseLong(String.valueOf(call.header("Upload-Length")).trim());
        } catch (NumberFormatException e) {
            call.sendEmpty(400);
            return;
        }
        if (length < 0 || length > MAX_SIZE) {
            call.sendEmpty(413);
            return;
        }
        BackendData.Upload upload = new BackendData.Upload();
        upload.id = data.randomHex(16);
        upload.length = length;
        upload.user = session.user;
        upload.filename = metadata(call.header("Upload-Metadata"), "filename");
        if (upload.filename == null) {
            upload.filename = upload.id;
        }
        synchronized (data) {
            data.uploads.put(upload.id, upload);
        }
        call.setHeader("Location", call.origin() + BackendServer.FILE_UPLOAD + "/" + upload.id);
        call.setHeaderExact("Upload-Offset", "0");
        call.sendEmpty(201);
    }

    /** One value of a tus Upload-Metadata header ("key base64,key base64"), decoded. */
    private static String metadata(String header, String key) {
        if (header == null) {
            return null;
        }
        for (String pair : header.split(",")) {
            String[] parts = pair.trim().split(" ", 2);
            if (parts[0].equals(key) && parts.length == 2) {
                try {
                    return new String(Base64.getMimeDecoder().decode(parts[1].trim()), StandardCharsets.UTF_8);
                } catch (IllegalArgumentException e) {
                    return null;
                }
            }
        }
        return null;
    }

    private void resource(Call call) throws IOException {
        String id = call.path().substring((BackendServer.FILE_UPLOAD + "/").length()).replaceAll("/+$", "");
        BackendData.Session session = customer(call);
        if (session == null) {
            return;
        }
        tusHeaders(call);
        BackendData.Upload upload;
        synchronized (data) {
            upload = data.uploads.get(id);
        }
        if (upload == null || upload.user != session.user) {
            call.sendEmpty(404);
            return;
        }
        String method = call.method();
        if ("HEAD".equals(method)) {
            synchronized (upload) {
                call.setHeaderExact("Upload-Offset", String.valueOf(upload.offset()));
                call.setHeaderExact("Upload-Length", String.valueOf(upload.length));
            }
            call.sendEmpty(200);
        } else if ("PATCH".equals(method)) {
            String type = call.header("Content-Type");
            if (type == null || !type.startsWith("application/offset+octet-stream")) {
                call.sendEmpty(415);
                return;
            }
            byte[] chunk = call.body();
            synchronized (upload) {
                long offset;
                try {
                    offset = Long.parseLong(String.valueOf(call.header("Upload-Offset")).trim());
                } catch (NumberFormatException e) {
                    call.sendEmpty(400);
                    return;
                }
                if (offset != upload.offset()) {
                    call.setHeaderExact("Upload-Offset", String.valueOf(upload.offset()));
                    call.sendEmpty(409);
                    return;
                }
                if (offset + chunk.length > upload.length) {
                    call.sendEmpty(413);
                    return;
                }
                upload.data.write(chunk, 0, chunk.length);
                call.setHeaderExact("Upload-Offset", String.valueOf(upload.offset()));
            }
            call.sendEmpty(204);
        } else {
            call.sendEmpty(405);
        }
    }

    private void convert(Call call) throws IOException {
        if (!server.portalCredentialsOk(call, "Authorization")) {
            call.sendJson(401, Json.obj("error", "unauthorized"));
            return;
        }
        List<Object> urls = Json.list(call.json().get("uploadedFileUrls"));
        List<Object> converted = new ArrayList<>();
        for (Object u : urls) {
            String url = String.valueOf(u);
            String path = URI.create(url.replace("\\", "")).getPath();
            String id = path.substring(path.lastIndexOf('/') + 1);
            BackendData.Upload upload;
            synchronized (data) {
                upload = data.uploads.get(id);
            }
            if (upload == null || !path.startsWith(BackendServer.FILE_UPLOAD + "/")) {
                call.sendJson(404, Json.obj("error", "unknown upload", "url", url));
                return;
            }
            synchronized (upload) {
                if (!upload.complete()) {
                    call.sendJson(409, Json.obj("error", "upload incomplete", "url", url));
                    return;
                }
                if (upload.converted == null) {
                    byte[] bytes = upload.data.toByteArray();
                    try {
                        upload.converted = Pdf.isPdf(bytes) ? bytes : Pdf.image(bytes);
                    } catch (IOException e) {
                        call.sendJson(415, Json.obj("error", "unsupported file type", "url", url));
                        return;
                    }
                    upload.convertedFileName = baseName(upload.filename) + "_" + upload.id.substring(0, 8) + ".pdf";
                }
                converted.add(Json.obj("uploadedFileUrl", url, "convertedFileName", upload.convertedFileName));
            }
        }
        call.sendJson(200, Json.obj("convertedFileMetaData", converted));
    }

    /** "my+scan.jpeg" (the app sends names URL-encoded) becomes "my_scan". */
    private static String baseName(String filename) {
        String name = URLDecoder.decode(filename, StandardCharsets.UTF_8);
        int dot = name.lastIndexOf('.');
        if (dot > 0) {
            name = name.substring(0, dot);
        }
        name = name.replaceAll("[^A-Za-z0-9_-]+", "_");
        return name.isEmpty() ? "dokument" : name;
    }
}
