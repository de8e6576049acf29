// Stands in for the backend's state: users, sessions, tokens, one-time codes, content and switches,
// read from the data/ folder at start and changed by the requests (and by tests through the
// setters below).
package backend;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.DirectoryStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;

public class BackendData {

    /** A customer account of the portal, keyed by insurance number. */
    public static class User {
        public String insuranceNumber;
        public String password;
        public String gender;
        public String title;
        public String additional;
        public String firstName;
        public String lastName;
        public String email;
        public String birthDate;
        public String street;
        public String zipCode;
        public String city;
        public String phone;
        public String iban;
        public String consultant;
        public String userGroups;
        public boolean insured = true;
        public boolean blocked;
        public boolean initialPasswordExpired;
        public boolean changePassword;
        public boolean twoFactorAllowed;
        public boolean twoFactorActivated;
        public boolean newClientRiskDetected;
        public int failedLogins;
        public Map<String, Object> pushSettings = new LinkedHashMap<>();
        public String pushToken;
        public String pushOsType;
        public List<Object> mailbox = new ArrayList<>();
        public List<Object> familyMembers = new ArrayList<>();

        /** The given profile field by the name forms use in properties.ogs.source. */
        public String field(String name) {
            switch (name) {
                case "insuranceNumber": return insuranceNumber;
                case "gender": return gender;
                case "title": return title;
                case "firstName": return firstName;
                case "lastName": return lastName;
                case "fullName": return (firstName + " " + lastName).trim();
                case "email": return email;
                case "birthDate": return birthDate;
                case "street": return street;
                case "zipCode": return zipCode;
                case "city": return city;
                case "phone": return phone;
                case "iban": return iban;
                default: return null;
            }
        }
    }

    /** A portal session, named by the three values the app sends back as trlssess/feTypoUser/sbkCookiePersistence. */
    public static class Session {
        public String trlssess;
        public String feTypoUser;
        public String persistence;
        public User user;
        public long created;
        public long lastSeen;
        public boolean twoFactorAuthenticated;
        public boolean active = true;
    }

    /** An uploaded file (tus), and the document it was converted to. */
    public static class Upload {
        public String id;
        public String filename;
        public long length;
        public User user;
        public java.io.ByteArrayOutputStream data = new java.io.ByteArrayOutputStream();
        public String convertedFileName;
        public byte[] converted;

        public long offset() {
            return data.size();
        }

        public boolean complete() {
            return data.size() == length;
        }
    }

    /** A submitted form with its receipt. */
    public static class Submission {
        public String receiptId;
        public String formName;
        public String title;
        public User user;
        public Map<String, Object> values;
        public long created;
        public byte[] receiptPdf;
    }

    public final Path dir;
    private final SecureRandom random = new SecureRandom();
    final byte[] tokenKey = new byte[32];

    public String clientId;
    public String clientSecret;
    public String portalUser;
    public String portalPassword;
    public long accessTokenSeconds;
    public long refreshTokenSeconds;
    public long sessionIdleSeconds;
    public long otpSeconds;
    public int maxFailedLogins;
    public long receiptValidDays;

    public final Map<String, User> users = new LinkedHashMap<>();
    public final Map<String, Map<String, Object>> consultants = new LinkedHashMap<>();
    public Map<String, Object> appVersion;
    public final List<Map<String, Object>> maintenances = new ArrayList<>();
    public Map<String, Object> startPage;
    public List<Object> searchItems;
    public List<Object> offices;
    public final Map<String, Map<String, Object>> forms = new LinkedHashMap<>();
    public final List<Map<String, Object>> pages = new ArrayList<>();

    public final Map<String, Session> sessions = new LinkedHashMap<>();
    /** Refresh token id → expiry (epoch seconds); a refresh token can be used once. */
    final Map<String, Long> refreshTokens = new LinkedHashMap<>();
    /** One-time code → {user, expiry}. */
    private final Map<String, Object[]> otps = new LinkedHashMap<>();
    public final Map<String, Upload> uploads = new LinkedHashMap<>();
    public final Map<String, Submission> submissions = new LinkedHashMap<>();
    public final List<Map<String, Object>> feedback = new ArrayList<>();
    public final List<Map<String, Object>> registrations = new ArrayList<>();
    public final List<Map<String, Object>> passwordResets = new ArrayList<>();
    public final List<String> ogsLog = new ArrayList<>();
    private final List<String> requestLog = new ArrayList<>();

    public BackendData(Path dir) throws IOException {
        this.dir = dir;
        random.nextBytes(tokenKey);
        load();
    }

    /** A JSON file of data/ as an object, without its "_about" note. */
    private Map<String, Object> read(String name) throws IOException {
        Map<String, Object> doc = Json.parseObject(new String(Files.readAllBytes(dir.resolve(name)), StandardCharsets.UTF_8));
        doc.remove("_about");
        return doc;
    }

    private void load() throws IOException {
        Properties props = new Properties();
        try (InputStream in = Files.newInputStream(dir.resolve("backend.properties"))) {
            props.load(in);
        }
        clientId = props.getProperty("client.id", "");
        clientSecret = props.getProperty("client.secret", "");
        portalUser = props.getProperty("portal.user", "");
        portalPassword = props.getProperty("portal.password", "");
        accessTokenSeconds = Long.parseLong(props.getProperty("token.access.seconds", "300"));
        refreshTokenSeconds = Long.parseLong(props.getProperty("token.refresh.seconds", "1800"));
        sessionIdleSeconds = Long.parseLong(props.getProperty("session.idle.seconds", "1800"));
        otpSeconds = Long.parseLong(props.getProperty("otp.seconds", "300"));
        maxFailedLogins = Integer.parseInt(props.getProperty("login.max.failed", "3"));
        receiptValidDays = Long.parseLong(props.getProperty("receipt.valid.days", "90"));

        Map<String, Object> userFile = read("users.json");
        for (Object c : Json.list(userFile.get("consultants"))) {
            Map<String, Object> consultant = Json.map(c);
            consultants.put(Json.str(consultant, "id"), consultant);
        }
        for (Object u : Json.list(userFile.get("users"))) {
            User user = userFrom(Json.map(u));
            users.put(user.insuranceNumber, user);
        }
        appVersion = read("app-version.json");
        for (Object m : Json.list(read("maintenance.json").get("maintenances"))) {
            maintenances.add(Json.map(m));
        }
        startPage = read("start-page.json");
        searchItems = Json.list(read("search-items.json").get("searchResults"));
        offices = Json.list(read("offices.json").get("offices"));
        try (DirectoryStream<Path> files = Files.newDirectoryStream(dir.resolve("forms"), "*.json")) {
            for (Path file : files) {
                Map<String, Object> form = read("forms/" + file.getFileName());
                forms.put(Json.str(form, "formName"), form);
            }
        }
        for (Object p : Json.list(read("pages.json").get("pages"))) {
            pages.add(Json.map(p));
        }
    }

    private static User userFrom(Map<String, Object> m) {
        User u = new User();
        u.insuranceNumber = Json.str(m, "insuranceNumber");
        u.password = Json.str(m, "password");
        u.gender = Json.str(m, "gender", "m");
        u.title = Json.str(m, "title", "");
        u.additional = Json.str(m, "additional", "");
        u.firstName = Json.str(m, "firstName", "");
        u.lastName = Json.str(m, "lastName", "");
        u.email = Json.str(m, "email", "");
        u.birthDate = Json.str(m, "birthDate", "");
        u.street = Json.str(m, "street", "");
        u.zipCode = Json.str(m, "zipCode", "");
        u.city = Json.str(m, "city", "");
        u.phone = Json.str(m, "phone", "");
        u.iban = Json.str(m, "iban", "");
        u.consultant = Json.str(m, "consultant");
        u.userGroups = Json.str(m, "userGroups", "20");
        u.insured = Json.bool(m, "insured", true);
        u.blocked = Json.bool(m, "blocked", false);
        u.initialPasswordExpired = Json.bool(m, "initialPasswordExpired", false);
        u.changePassword = Json.bool(m, "changePassword", false);
        u.twoFactorAllowed = Json.bool(m, "twoFactorAllowed", false);
        u.twoFactorActivated = Json.bool(m, "twoFactorActivated", false);
        u.newClientRiskDetected = Json.bool(m, "newClientRiskDetected", false);
        Map<String, Object> push = Json.map(m.get("pushSettings"));
        if (push != null) {
            u.pushSettings.putAll(push);
        }
        u.mailbox.addAll(Json.list(m.get("mailbox")));
        u.familyMembers.addAll(Json.list(m.get("familyMembers")));
        return u;
    }

    // region ids, tokens, sessions, one-time codes

    public String randomHex(int bytes) {
        byte[] b = new byte[bytes];
        random.nextBytes(b);
        StringBuilder sb = new StringBuilder();
        for (byte x : b) {
            sb.append(String.format("%02x", x));
        }
        return sb.toString();
    }

    public static long now() {
        return System.currentTimeMillis() / 1000;
    }

    public synchronized Session createSession(User user, boolean twoFactor) {
        Session s = new Session();
        s.trlssess = randomHex(16);
        s.feTypoUser = randomHex(16);
        s.persistence = randomHex(12);
        s.user = user;
        s.created = now();
        s.lastSeen = s.created;
        s.twoFactorAuthenticated = twoFactor;
        sessions.put(s.trlssess, s);
        return s;
    }

    /** The live session with exactly these three values, or null; an idle session ends here. */
    public synchronized Session findSession(String trlssess, String feTypoUser, String persistence) {
        Session s = trlssess == null ? null : sessions.get(trlssess);
        if (s == null || !s.active || !s.feTypoUser.equals(feTypoUser) || !s.persistence.equals(persistence)) {
            return null;
        }
        if (now() - s.lastSeen > sessionIdleSeconds) {
            s.active = false;
            return null;
        }
        return s;
    }

    public synchronized void touch(Session s) {
        s.lastSeen = now();
    }

    public synchronized void endSession(Session s) {
        s.active = false;
    }

    /** Hands out a one-time code for the user (the second-factor server calls this after its own login). */
    public synchronized String issueOtp(String insuranceNumber) {
        String code = randomHex(20);
        otps.put(code, new Object[]{insuranceNumber, now() + otpSeconds});
        return code;
    }

    /** Checks and uses up a one-time code handed out by issueOtp; gives the user it was issued for, or null. */
    public synchronized String consumeOtp(String code) {
        Object[] entry = code == null ? null : otps.remove(code);
        return entry == null || now() > (Long) entry[1] ? null : (String) entry[0];
    }

    // endregion

    // region state for tests

    public synchronized User user(String insuranceNumber) {
        return users.get(insuranceNumber);
    }

    public synchronized void setMaintenance(int feature, boolean activeAndroid, String messageDe, String messageEn) {
        Map<String, Object> entry = null;
        for (Map<String, Object> m : maintenances) {
            if (Json.num(m, "feature", -1) == feature) {
                entry = m;
            }
        }
        if (entry == null) {
            entry = new LinkedHashMap<>();
            entry.put("id", (long) (maintenances.size() + 1));
            entry.put("feature", (long) feature);
            maintenances.add(entry);
        }
        entry.put("isActiveAndroid", activeAndroid);
        entry.put("isActiveIos", activeAndroid);
        entry.put("messageDe", messageDe);
        entry.put("messageEn", messageEn);
    }

    public synchronized void clearMaintenance() {
        maintenances.clear();
    }

    public synchronized void setUpdateRequired(boolean required) {
        appVersion.put("updateRequiredAppVersionAndroid", required);
    }

    public synchronized void setCurrentAppVersion(String version) {
        appVersion.put("currentAppVersionAndroid", version);
    }

    public synchronized void setLastRequiredAppVersion(String version) {
        appVersion.put("lastRequiredAppVersionAndroid", version);
    }

    public synchronized void setLastRequiredOsVersion(String sdkLevel) {
        appVersion.put("lastRequiredOsVersionAndroid", sdkLevel);
    }

    public synchronized void logRequest(String line) {
        requestLog.add(line);
    }

    /** Every request received so far, as "METHOD /path", oldest first. */
    public synchronized List<String> requestLog() {
        return Collections.unmodifiableList(new ArrayList<>(requestLog));
    }

    public synchronized void clearRequestLog() {
        requestLog.clear();
    }

    // endregion
}
