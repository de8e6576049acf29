// Stands in for the web sites the app shows in web views: the public site's pages (help, privacy,
// imprint, accessibility) and the customer portal (login, start page, mailbox, profile, upload,
// registration with activation, password reset, feedback with its thank-you page, service numbers),
// built from data/pages.json and the customer's data.
package backend;

import java.io.IOException;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.Map;

class PortalPages {

    private final BackendServer server;
    private final BackendData data;

    PortalPages(BackendServer server) {
        this.server = server;
        this.data = server.data();
    }

    void register() {
        server.fallback(this::page);
        server.routePrefix("/static/", this::image);
    }

    /** Pictures named by the content (consultants, teasers): a PNG in a colour taken from the name, with its initial. */
    private void image(Call call) throws IOException {
        String name = call.path().substring("/static/".length());
        if (!name.endsWith(".png") || name.length() < 5) {
            call.sendEmpty(404);
            return;
        }
        java.awt.image.BufferedImage image = new java.awt.image.BufferedImage(240, 240, java.awt.image.BufferedImage.TYPE_INT_RGB);
        java.awt.Graphics2D g = image.createGraphics();
        g.setColor(new java.awt.Color(0x404040 | (name.hashCode() & 0xBFBFBF)));
        g.fillRect(0, 0, 240, 240);
        g.setColor(java.awt.Color.WHITE);
        g.setFont(new java.awt.Font(java.awt.Font.SANS_SERIF, java.awt.Font.BOLD, 120));
        g.drawString(name.substring(0, 1).toUpperCase(), 80, 160);
        g.dispose();
        java.io.ByteArrayOutputStream png = new java.io.ByteArrayOutputStream();
        javax.imageio.ImageIO.write(image, "png", png);
        call.send(200, "image/png", png.toByteArray());
    }

    /** The page entry for a path: exact match (without trailing slash and /en prefix), or a suffix entry. */
    private Map<String, Object> find(String path) {
        String p = path.startsWith("/en/") || path.equals("/en") ? path.substring(3) : path;
        p = p.length() > 1 ? p.replaceAll("/+$", "") : p;
        if (p.isEmpty()) {
            p = "/";
        }
        synchronized (data) {
            for (Map<String, Object> page : data.pages) {
                if (p.equals(Json.str(page, "path"))) {
                    return page;
                }
            }
            for (Map<String, Object> page : data.pages) {
                if (Json.bool(page, "suffix", false) && p.endsWith(Json.str(page, "path"))) {
                    return page;
                }
            }
        }
        return null;
    }

    /** The path of the page of this kind as the app's link paths give it: with the closing slash. */
    private String pathOf(String kind) {
        synchronized (data) {
            for (Map<String, Object> page : data.pages) {
                if (kind.equals(Json.str(page, "kind"))) {
                    String path = Json.str(page, "path");
                    return path.endsWith("/") ? path : path + "/";
                }
            }
        }
        return "/";
    }

    private void page(Call call) throws IOException {
        // the survey host is an outside site: it asks for no portal credentials
        boolean outside = String.valueOf(call.header("Host")).startsWith("survey.insurer.example");
        if (!outside && !server.portalCredentialsOk(call, "Authorization") && !server.portalCredentialsOk(call, "Authorization2")) {
            call.setHeader("WWW-Authenticate", "Basic realm=\"portal\"");
            call.sendHtml(401, html("Anmeldung erforderlich", "<p>Bitte melden Sie sich an.</p>"));
            return;
        }
        Map<String, Object> page = find(call.path());
        String method = call.method();
        if (page == null || !("GET".equals(method) || "HEAD".equals(method) || "POST".equals(method))) {
            call.sendHtml(404, html("Seite nicht gefunden", "<p>Die Seite " + esc(call.path()) + " gibt es nicht.</p>"));
            return;
        }
        BackendData.Session session = server.sessionFromCookies(call);
        if (Json.bool(page, "session", false) && session == null && call.cookies().containsKey("TRLSSESS")) {
            // the session named by the cookie has ended or expired
            call.sendHtml(403, html("Sitzung abgelaufen", "<p>Ihre Sitzung ist abgelaufen.</p>"));
            return;
        }
        if (Json.bool(page, "session", false) && session == null) {
            call.redirect(pathOf("login") + "?redirect=" + URLEncoder.encode(call.path(), StandardCharsets.UTF_8));
            return;
        }
        String title = Json.str(page, "title", "");
        String body = Json.str(page, "body", "");
        boolean post = "POST".equals(method);
        Map<String, String> form = post ? call.form() : call.query();
        switch (Json.str(page, "kind", "static")) {
            case "home":
                body = session == null ? body + link(pathOf("login"), "Zur Anmeldung") : home(session.user) + body;
                break;
            case "login":
                if (post) {
                    BackendData.User user = data.user(form.getOrDefault("user", "").replace(" ", ""));
                    if (user != null && !user.blocked && user.password.equals(form.get("password"))) {
                        BackendData.Session s = data.createSession(user, false);
                        call.exchange.getResponseHeaders().add("Set-Cookie", "TRLSSESS=" + s.trlssess + "; Path=/; Secure");
                        call.exchange.getResponseHeaders().add("Set-Cookie", "fe_typo_user=" + s.feTypoUser + "; Path=/; Secure");
                        call.exchange.getResponseHeaders().add("Set-Cookie", "sbk-cookie-persistence=" + s.persistence + "; Path=/; Secure");
                        String target = form.getOrDefault("redirect", "");
                        call.redirect(target.startsWith("/") ? target : pathOf("home"));
                        return;
                    }
                    body = "<p class=\"error\">Versichertennummer oder Passwort falsch.</p>" + body;
                }
                body += "<form method=\"post\"><input type=\"hidden\" name=\"redirect\" value=\"" + esc(form.getOrDefault("redirect", "")) + "\">"
                        + input("user", "Versichertennummer", "text") + input("password", "Passwort", "password")
                        + "<button type=\"submit\">Anmelden</button></form>"
                        + link(pathOf("registration"), "Registrieren") + link(pathOf("password-forget"), "Passwort vergessen");
                break;
            case "mailbox":
                body += mailbox(session.user);
                break;
            case "profile":
                if (post) {
                    synchronized (data) {
                        if (form.containsKey("email") && FormsApi.check("email", form.get("email"), null, null)[0].equals(FormsApi.VALID)) {
                            session.user.email = form.get("email");
                        }
                        if (form.containsKey("phone") && FormsApi.check("telephone", form.get("phone"), null, null)[0].equals(FormsApi.VALID)) {
                            session.user.phone = form.get("phone");
                        }
                    }
                }
                body += profile(session.user);
                break;
            case "upload":
                body += uploads(session.user);
                break;
            case "registration":
                if (post) {
                    body = register(form);
                    break;
                }
                body += "<form method=\"post\">" + input("insuranceNumber", "Versichertennummer", "text") + input("email", "E-Mail", "email")
                        + input("birthDate", "Geburtsdatum (TT.MM.JJJJ)", "text") + "<button type=\"submit\">Registrieren</button></form>";
                break;
            case "activation":
                body = activate(form.get("code"));
                break;
            case "password-forget":
                if (post) {
                    body = requestReset(form);
                    break;
                }
                body += "<form method=\"post\">" + input("insuranceNumber", "Versichertennummer", "text") + input("email", "E-Mail", "email")
                        + "<button type=\"submit\">Passwort zurücksetzen</button></form>";
                break;
            case "password-confirm":
                body = post ? confirmReset(form) : body + "<form method=\"post\"><input type=\"hidden\" name=\"code\" value=\"" + esc(form.getOrDefault("code", ""))
                        + "\">" + input("password", "Neues Passwort", "password") + input("password2", "Passwort wiederholen", "password")
                        + "<button type=\"submit\">Speichern</button></form>";
                break;
            case "feedback":
                if (post) {
                    synchronized (data) {
                        data.feedback.add(Json.obj("rating", form.get("rating"), "text", form.get("text"),
                                "user", session == null ? null : session.user.insuranceNumber, "time", BackendData.now()));
                    }
                    call.redirect(pathOf("feedback-thanks"));
                    return;
                }
                body += "<form method=\"post\"><label>Bewertung <select name=\"rating\"><option>5</option><option>4</option><option>3</option>"
                        + "<option>2</option><option>1</option></select></label>" + "<label>Ihre Nachricht <textarea name=\"text\"></textarea></label>"
                        + "<button type=\"submit\">Absenden</button></form>";
                break;
            default:
                break;
        }
        call.sendHtml(200, html(title, body));
    }

    // region dynamic parts

    private String home(BackendData.User user) {
        StringBuilder sb = new StringBuilder("<p>Willkommen, " + esc((user.title + " " + user.firstName + " " + user.lastName).trim()) + "</p><ul>");
        sb.append("<li>").append(link(pathOf("mailbox"), "Postfach")).append("</li>");
        sb.append("<li>").append(link(pathOf("profile"), "Meine Daten")).append("</li>");
        sb.append("<li>").append(link(pathOf("upload"), "Dokumente hochladen")).append("</li>");
        synchronized (data) {
            for (Map.Entry<String, Map<String, Object>> form : data.forms.entrySet()) {
                sb.append("<li><a href=\"#\" onclick=\"AppNotifier.showNativeForm('").append(esc(form.getKey())).append("');return false;\">")
                        .append(esc(Json.str(form.getValue(), "label", form.getKey()))).append("</a></li>");
            }
        }
        return sb.append("</ul>").toString();
    }

    private String mailbox(BackendData.User user) {
        StringBuilder sb = new StringBuilder("<ul class=\"mailbox\">");
        synchronized (data) {
            for (Object o : user.mailbox) {
                Map<String, Object> m = Json.map(o);
                sb.append("<li class=\"").append(Json.bool(m, "read", false) ? "read" : "unread").append("\"><strong>")
                        .append(esc(Json.str(m, "subject", ""))).append("</strong> <span>").append(esc(Json.str(m, "date", "")))
                        .append("</span><p>").append(esc(Json.str(m, "text", ""))).append("</p></li>");
            }
            if (user.mailbox.isEmpty()) {
                sb.append("<li>Keine Nachrichten</li>");
            }
        }
        return sb.append("</ul>").toString();
    }

    private String profile(BackendData.User user) {
        synchronized (data) {
            return "<dl><dt>Name</dt><dd>" + esc((user.title + " " + user.firstName + " " + user.lastName).trim()) + "</dd>"
                    + "<dt>Versichertennummer</dt><dd>" + esc(user.insuranceNumber) + "</dd>"
                    + "<dt>Geburtsdatum</dt><dd>" + esc(user.birthDate) + "</dd>"
                    + "<dt>Anschrift</dt><dd>" + esc(user.street + ", " + user.zipCode + " " + user.city) + "</dd></dl>"
                    + "<form method=\"post\">" + input("email", "E-Mail", "email", user.email) + input("phone", "Telefon", "tel", user.phone)
                    + "<button type=\"submit\">Speichern</button></form>";
        }
    }

    private String uploads(BackendData.User user) {
        StringBuilder sb = new StringBuilder("<ul class=\"uploads\">");
        synchronized (data) {
            for (BackendData.Upload upload : data.uploads.values()) {
                if (upload.user == user) {
                    sb.append("<li>").append(esc(upload.convertedFileName != null ? upload.convertedFileName : upload.filename))
                            .append(" (").append(upload.offset()).append(" von ").append(upload.length).append(" Bytes)</li>");
                }
            }
        }
        return sb.append("</ul><p><a href=\"#\" onclick=\"AppNotifier.showNativeForm('dokumente-hochladen');return false;\">Neues Dokument senden</a></p>").toString();
    }

    private String register(Map<String, String> form) {
        String number = form.getOrDefault("insuranceNumber", "").replace(" ", "");
        synchronized (data) {
            BackendData.User user = data.users.get(number);
            if (user == null || !user.birthDate.equals(form.get("birthDate"))) {
                return "<p class=\"error\">Die Angaben passen zu keiner Versicherung.</p>" + link(pathOf("registration"), "Erneut versuchen");
            }
            String code = data.randomHex(10);
            data.registrations.add(Json.obj("insuranceNumber", number, "email", form.get("email"), "code", code, "activated", false));
            return "<p>Wir haben Ihnen eine E-Mail mit dem Aktivierungslink gesendet.</p>"
                    + link(pathOf("activation") + "?code=" + code, "Zugang aktivieren");
        }
    }

    private String activate(String code) {
        synchronized (data) {
            for (Map<String, Object> registration : data.registrations) {
                if (code != null && code.equals(Json.str(registration, "code")) && !Json.bool(registration, "activated", false)) {
                    registration.put("activated", true);
                    BackendData.User user = data.users.get(Json.str(registration, "insuranceNumber"));
                    user.email = Json.str(registration, "email", user.email);
                    user.userGroups = user.userGroups.replace("31", "20");
                    return "<p>Ihr Zugang ist aktiviert.</p>" + link(pathOf("login"), "Zur Anmeldung");
                }
            }
        }
        return "<p class=\"error\">Der Aktivierungslink ist ungültig oder wurde schon benutzt.</p>";
    }

    private String requestReset(Map<String, String> form) {
        synchronized (data) {
            BackendData.User user = data.users.get(form.getOrDefault("insuranceNumber", "").replace(" ", ""));
            if (user != null && user.email.equalsIgnoreCase(form.getOrDefault("email", ""))) {
                String code = data.randomHex(10);
                data.passwordResets.add(Json.obj("insuranceNumber", user.insuranceNumber, "code", code, "used", false));
                return "<p>Sie erhalten eine E-Mail mit einem Link zum Zurücksetzen.</p>"
                        + link(pathOf("password-confirm") + "?code=" + code, "Neues Passwort vergeben");
            }
        }
        return "<p class=\"error\">Versichertennummer und E-Mail passen nicht zusammen.</p>" + link(pathOf("password-forget"), "Erneut versuchen");
    }

    private String confirmReset(Map<String, String> form) {
        String password = form.getOrDefault("password", "");
        if (password.length() < 8 || !password.equals(form.get("password2"))) {
            return "<p class=\"error\">Das Passwort muss mindestens 8 Zeichen haben und zweimal gleich eingegeben werden.</p>"
                    + link(pathOf("password-confirm") + "?code=" + form.getOrDefault("code", ""), "Erneut versuchen");
        }
        synchronized (data) {
            for (Map<String, Object> reset : data.passwordResets) {
                if (form.getOrDefault("code", "").equals(Json.str(reset, "code")) && !Json.bool(reset, "used", false)) {
                    reset.put("used", true);
                    BackendData.User user = data.users.get(Json.str(reset, "insuranceNumber"));
                    user.password = password;
                    user.blocked = false;
                    user.failedLogins = 0;
                    user.initialPasswordExpired = false;
                    return "<p>Ihr neues Passwort ist gespeichert.</p>" + link(pathOf("login"), "Zur Anmeldung");
                }
            }
        }
        return "<p class=\"error\">Der Link ist ungültig oder wurde schon benutzt.</p>";
    }

    // endregion

    // region html

    private static String html(String title, String body) {
        return "<!DOCTYPE html><html lang=\"de\"><head><meta charset=\"utf-8\"><meta name=\"viewport\" content=\"width=device-width\">"
                + "<title>" + esc(title) + "</title></head><body><h1>" + esc(title) + "</h1>" + body + "</body></html>";
    }

    private static String link(String href, String text) {
        return "<p><a href=\"" + esc(href) + "\">" + esc(text) + "</a></p>";
    }

    private static String input(String name, String label, String type) {
        return input(name, label, type, "");
    }

    private static String input(String name, String label, String type, String value) {
        return "<label>" + esc(label) + " <input type=\"" + type + "\" name=\"" + name + "\" value=\"" + esc(value) + "\"></label>";
    }

    static String esc(String text) {
        if (text == null) {
            return "";
        }
        return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;").replace("'", "&#39;");
    }

    // endregion
}
