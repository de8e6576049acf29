// Stands in for the OGS service of the API (app version, maintenance, login with second factor,
// keep-alive, start page, search index, offices, push token and settings) and the portal's logout
// and log endpoints.
package backend;

import java.io.IOException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

class OgsApi {

    // SCLoginResponseCode values
    private static final int OK = 0;
    private static final int ACCOUNT_BLOCKED = 1;
    private static final int WRONG_PASSWORD = 2;
    private static final int VALIDATION = 3;
    private static final int INVALID_VALIDATION = 4;
    private static final int ERROR = 5;
    private static final int NO_INSURANCE = 6;
    private static final int INITIAL_PW_EXPIRED = 7;
    private static final int CHANGE_PASSWORD = 8;

    private static final String[] PUSH_TOPICS = {"onlinePost", "vorsorgeAngebote", "versicherungsschutz", "laufendeVorgaenge", "digitalServices"};

    private final BackendServer server;
    private final BackendData data;

    OgsApi(BackendServer server) {
        this.server = server;
        this.data = server.data();
    }

    void register() {
        String ogs = BackendServer.OGS;
        server.route("GET", ogs + "/app-version", this::appVersion);
        server.route("GET", ogs + "/maintenance", this::maintenance);
        server.route("POST", ogs + "/login", call -> login(call, false));
        server.route("POST", ogs + "/login-2fa", call -> login(call, true));
        server.route("POST", ogs + "/login-otp", this::loginOtp);
        server.route("POST", ogs + "/keep-alive", this::keepAlive);
        server.route("POST", ogs + "/start-page", this::startPage);
        server.route("GET", ogs + "/search-items", this::searchItems);
        server.route("GET", ogs + "/offices", this::offices);
        server.route("PUT", ogs + "/push/token", this::pushToken);
        server.route("POST", ogs + "/push/settings/get", this::pushSettingsGet);
        server.route("POST", ogs + "/push/settings/set", this::pushSettingsSet);
        server.route("POST", BackendServer.LOGOUT, this::logout);
        server.route("POST", BackendServer.OGS_LOG, this::ogsLog);
    }

    private void appVersion(Call call) throws IOException {
        if (!server.requireClientToken(call)) {
            return;
        }
        Map<String, Object> info;
        synchronized (data) {
            info = Json.map(Json.copy(data.appVersion));
        }
        String name = call.query().get("name");
        if (name == null || !name.equals(Json.str(info, "name"))) {
            call.sendJson(404, Json.obj("error", "unknown app", "name", name));
            return;
        }
        call.sendJson(200, info);
    }

    private void maintenance(Call call) throws IOException {
        if (!server.portalCredentialsOk(call, "Authorization")) {
            call.sendJson(401, Json.obj("error", "unauthorized"));
            return;
        }
        List<Object> list;
        synchronized (data) {
            list = Json.list(Json.copy(data.maintenances));
        }
        call.sendJson(200, Json.obj("maintenances", list));
    }

    private boolean maintenanceActive(int feature) {
        synchronized (data) {
            for (Map<String, Object> m : data.maintenances) {
                long f = Json.num(m, "feature", -1);
                if ((f == feature || f == 1) && Json.bool(m, "isActiveAndroid", false)) {
                    return true;
                }
            }
        }
        return false;
    }

    private void login(Call call, boolean withOtp) throws IOException {
        if (!server.requireClientToken(call)) {
            return;
        }
        Map<String, Object> body = call.json();
        String userId = Json.str(body, "user", "").replace(" ", "").trim();
        String password = Json.str(body, "password", "");
        if (userId.isEmpty() || password.isEmpty() || (withOtp && Json.str(body, "otp", "").isEmpty())) {
            call.sendJson(200, failure(VALIDATION, "Versichertennummer, Passwort und Code sind Pflichtangaben."));
            return;
        }
        if (maintenanceActive(3)) {
            call.sendJson(200, failure(ERROR, "Die Anmeldung ist wegen Wartungsarbeiten nicht möglich."));
            return;
        }
        BackendData.User user = data.user(userId);
        int code;
        String message = null;
        synchronized (data) {
            if (user == null) {
                code = WRONG_PASSWORD;
            } else if (user.blocked) {
                code = ACCOUNT_BLOCKED;
            } else if (!user.password.equals(password)) {
                user.failedLogins++;
                code = user.failedLogins >= data.maxFailedLogins ? ACCOUNT_BLOCKED : WRONG_PASSWORD;
                user.blocked = code == ACCOUNT_BLOCKED;
            } else {
                user.failedLogins = 0;
                if (!user.insured) {
                    code = NO_INSURANCE;
                } else if (user.initialPasswordExpired) {
                    code = INITIAL_PW_EXPIRED;
                } else {
                    code = user.changePassword ? CHANGE_PASSWORD : OK;
                }
            }
        }
        if (code == WRONG_PASSWORD) {
            message = "Versichertennummer oder Passwort falsch.";
        } else if (code == ACCOUNT_BLOCKED) {
            message = "Das Konto ist gesperrt.";
        }
        if ((code == OK || code == CHANGE_PASSWORD) && withOtp) {
            String otpUser = data.consumeOtp(Json.str(body, "otp"));
            if (!userId.equals(otpUser)) {
                code = INVALID_VALIDATION;
                message = "Der Bestätigungscode ist ungültig oder abgelaufen.";
            }
        }
        if (code != OK && code != CHANGE_PASSWORD) {
            call.sendJson(200, failure(code, message));
            return;
        }
        String pushDeviceToken = Json.str(body, "pushDeviceToken", "");
        synchronized (data) {
            if (!pushDeviceToken.isEmpty()) {
                user.pushToken = pushDeviceToken;
                user.pushOsType = Json.str(body, "osType", "");
            }
        }
        BackendData.Session session = data.createSession(user, withOtp);
        call.sendJson(200, success(session, code));
    }

    private void loginOtp(Call call) throws IOException {
        if (!server.requireClientToken(call)) {
            return;
        }
        Map<String, Object> body = call.json();
        BackendData.Session session = server.sessionFromBody(body);
        if (session == null) {
            call.sendJson(200, failure(ERROR, "Die Sitzung ist abgelaufen."));
            return;
        }
        String otpUser = data.consumeOtp(Json.str(body, "otp"));
        if (!session.user.insuranceNumber.equals(otpUser)) {
            call.sendJson(200, failure(INVALID_VALIDATION, "Der Bestätigungscode ist ungültig oder abgelaufen."));
            return;
        }
        synchronized (data) {
            session.twoFactorAuthenticated = true;
        }
        call.sendJson(200, success(session, session.user.changePassword ? CHANGE_PASSWORD : OK));
    }

    private Map<String, Object> failure(int code, String message) {
        return Json.obj("result", 0, "errorCode", code, "errorMessage", message,
                "is2FaAuthenticated", false, "isTwoFactorAuthAllowed", false, "newClientRiskDetected", 0);
    }

    private Map<String, Object> success(BackendData.Session session, int code) {
        BackendData.User user = session.user;
        synchronized (data) {
            return Json.obj(
                    "result", 0,
                    "errorCode", code,
                    "target", null,
                    "trlssess", session.trlssess,
                    "feTypoUser", session.feTypoUser,
                    "sbkCookiePersistence", session.persistence,
                    "is2FaAuthenticated", session.twoFactorAuthenticated,
                    "isTwoFactorAuthAllowed", user.twoFactorAllowed && !user.twoFactorActivated,
                    "userGroups", user.userGroups,
                    "pushNotificationSettings", pushSettingsOf(user),
                    "newClientRiskDetected", user.newClientRiskDetected ? 1 : 0);
        }
    }

    private void keepAlive(Call call) throws IOException {
        if (!server.requireClientToken(call)) {
            return;
        }
        Map<String, Object> body = call.json();
        if (Json.str(body, "trlssess", "").isEmpty() || Json.str(body, "feTypoUser", "").isEmpty() || Json.str(body, "sbkCookiePersistence", "").isEmpty()) {
            call.sendJson(200, Json.obj("responseCode", 4, "responseMessage", "Parameter ungültig"));
            return;
        }
        BackendData.Session session = server.sessionFromBody(body);
        if (session == null) {
            call.sendJson(200, Json.obj("responseCode", 3, "responseMessage", "Sitzung ungültig"));
        } else if (session.user.blocked) {
            data.endSession(session);
            call.sendJson(200, Json.obj("responseCode", 2, "responseMessage", "Sitzung konnte nicht verlängert werden"));
        } else {
            call.sendJson(200, Json.obj("responseCode", 1, "responseMessage", "Sitzung verlängert"));
        }
    }

    /** Answers 401 with an error body and gives null when the body names no live session. */
    private BackendData.Session requireSession(Call call, Map<String, Object> body) throws IOException {
        BackendData.Session session = server.sessionFromBody(body);
        if (session == null) {
            call.sendJson(401, Json.obj("error", "invalid_session", "message", "Sitzung ungültig oder abgelaufen"));
        }
        return session;
    }

    private void startPage(Call call) throws IOException {
        if (!server.requireClientToken(call)) {
            return;
        }
        Map<String, Object> body = call.json();
        BackendData.Session session = requireSession(call, body);
        if (session == null) {
            return;
        }
        String lang = "en".equals(Json.str(body, "lang")) ? "en" : "de";
        BackendData.User user = session.user;
        Map<String, Object> page;
        Map<String, Object> consultant;
        synchronized (data) {
            page = Json.map(Json.copy(data.startPage.get(lang)));
            consultant = user.consultant == null ? null : Json.map(Json.copy(data.consultants.get(user.consultant)));
        }
        if (consultant != null) {
            consultant = Json.obj("picture", Json.str(consultant, "picture", ""), "gender", Json.str(consultant, "gender", "m"),
                    "firstName", Json.str(consultant, "firstName", ""), "lastName", Json.str(consultant, "lastName", ""));
        }
        Map<String, Object> customer = Json.obj("gender", user.gender, "firstName", user.firstName, "lastName", user.lastName,
                "additional", user.additional, "title", user.title);

        Map<String, Object> teaser = Json.map(page.get("teaser"));
        if (teaser != null && !visibleFor(teaser, user)) {
            teaser = null;
        }
        if (teaser != null) {
            teaser = Json.obj("header", Json.str(teaser, "header", ""), "text", Json.str(teaser, "text", ""), "media", teaser.get("media"),
                    "link", Json.str(teaser, "link", ""), "linkText", Json.str(teaser, "linkText", ""));
        }
        List<Object> content = new ArrayList<>();
        for (Object o : Json.list(page.get("content"))) {
            Map<String, Object> item = Json.map(o);
            if (!visibleFor(item, user)) {
                continue;
            }
            content.add(Json.obj(
                    "header", Json.str(item, "header", ""),
                    "text", Json.str(item, "text", ""),
                    "media", item.get("media"),
                    "link", Json.str(item, "link", ""),
                    "highlight", Json.bool(item, "highlight", false),
                    "show2FAIcon", Json.bool(item, "requires2FA", false) && !session.twoFactorAuthenticated));
        }
        call.sendJson(200, Json.obj("header", Json.obj("consultant", consultant, "customer", customer), "teaser", teaser, "content", content));
    }

    /** An item with a "groups" list is only for users in one of those groups. */
    private static boolean visibleFor(Map<String, Object> item, BackendData.User user) {
        List<Object> groups = Json.list(item.get("groups"));
        if (groups.isEmpty()) {
            return true;
        }
        for (String g : user.userGroups.split(",")) {
            for (Object wanted : groups) {
                if (g.trim().equals(String.valueOf(wanted))) {
                    return true;
                }
            }
        }
        return false;
    }

    private void searchItems(Call call) throws IOException {
        if (!server.requireClientToken(call)) {
            return;
        }
        synchronized (data) {
            call.sendJson(200, Json.obj("searchResults", Json.copy(data.searchItems)));
        }
    }

    private void offices(Call call) throws IOException {
        if (!server.requireClientToken(call)) {
            return;
        }
        if (maintenanceActive(2)) {
            call.sendJson(503, Json.obj("error", "maintenance"));
            return;
        }
        List<Object> offices;
        synchronized (data) {
            offices = Json.list(Json.copy(data.offices));
        }
        String[] keys = {"regionCode", "emailAddress", "phoneNumber", "faxNumber", "businessHours", "hinweis", "externalRatingPortalLink"};
        for (Object o : offices) {
            Map<String, Object> office = Json.map(o);
            for (String key : keys) {
                office.putIfAbsent(key, null);
            }
            office.putIfAbsent("publishOpeningHours", office.get("businessHours") != null);
        }
        call.sendJson(200, Json.obj("searchOfficeResult", Json.obj("offices", offices, "officeDistances", null, "officesCount", offices.size())));
    }

    private void pushToken(Call call) throws IOException {
        if (!server.requireClientToken(call)) {
            return;
        }
        Map<String, Object> body = call.json();
        BackendData.Session session = requireSession(call, body);
        if (session == null) {
            return;
        }
        String uuid = Json.str(body, "uuid", "");
        if (uuid.isEmpty()) {
            call.sendJson(400, Json.obj("error", "uuid missing"));
            return;
        }
        synchronized (data) {
            session.user.pushToken = uuid;
            session.user.pushOsType = Json.str(body, "osType", "");
        }
        call.sendJson(200, Json.obj("uuid", uuid));
    }

    private Map<String, Object> pushSettingsOf(BackendData.User user) {
        Map<String, Object> settings = new LinkedHashMap<>();
        for (String topic : PUSH_TOPICS) {
            Object value = user.pushSettings.get(topic);
            settings.put(topic, value instanceof Boolean ? value : null);
        }
        return settings;
    }

    private void pushSettingsGet(Call call) throws IOException {
        if (!server.requireClientToken(call)) {
            return;
        }
        BackendData.Session session = requireSession(call, call.json());
        if (session == null) {
            return;
        }
        synchronized (data) {
            call.sendJson(200, Json.obj("pushNotificationSettings", pushSettingsOf(session.user)));
        }
    }

    private void pushSettingsSet(Call call) throws IOException {
        if (!server.requireClientToken(call)) {
            return;
        }
        Map<String, Object> body = call.json();
        BackendData.Session session = requireSession(call, body);
        if (session == null) {
            return;
        }
        Map<String, Object> settings = Json.map(body.get("pushNotificationSettings"));
        if (settings == null) {
            call.sendJson(400, Json.obj("error", "pushNotificationSettings missing"));
            return;
        }
        synchronized (data) {
            for (String topic : PUSH_TOPICS) {
                if (settings.get(topic) instanceof Boolean) {
                    session.user.pushSettings.put(topic, settings.get(topic));
                }
            }
            call.sendJson(200, Json.obj("pushNotificationSettings", pushSettingsOf(session.user)));
        }
    }

    private void logout(Call call) throws IOException {
        if (!server.requireClientToken(call)) {
            return;
        }
        BackendData.Session session = server.sessionFromCookies(call);
        if (session != null) {
            data.endSession(session);
        }
        call.setHeader("Set-Cookie", "TRLSSESS=; Max-Age=0; Path=/");
        call.sendHtml(200, "<!DOCTYPE html><html><body><p>" + (session != null ? "Sie wurden abgemeldet." : "Keine aktive Sitzung.") + "</p></body></html>");
    }

    private void ogsLog(Call call) throws IOException {
        if (!server.requireClientToken(call)) {
            return;
        }
        String text = call.bodyText();
        synchronized (data) {
            data.ogsLog.add(text);
        }
        call.sendJson(200, Json.obj("logged", true));
    }
}
