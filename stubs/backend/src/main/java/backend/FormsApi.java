// Stands in for the API's forms service (hands out form definitions prefilled from the customer's
// data, takes submissions, checks them and issues PDF receipts) and its field validation service.
package backend;

import java.io.IOException;
import java.math.BigInteger;
import java.time.DayOfWeek;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.YearMonth;
import java.time.format.DateTimeFormatter;
import java.time.format.DateTimeParseException;
import java.time.format.ResolverStyle;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;
import java.util.Map;

class FormsApi {

    // SCFormOnlineValidationResult codes
    static final int INVALID = 0;
    static final int VALID = 1;
    static final int EMPTY = 2;
    static final int TOO_SHORT = 3;
    static final int TOO_LONG = 4;

    private static final DateTimeFormatter DAY = DateTimeFormatter.ofPattern("dd.MM.uuuu").withResolverStyle(ResolverStyle.STRICT);
    private static final DateTimeFormatter MONTH = DateTimeFormatter.ofPattern("MM.uuuu").withResolverStyle(ResolverStyle.STRICT);
    private static final DateTimeFormatter STAMP = DateTimeFormatter.ofPattern("dd.MM.uuuu HH:mm");

    private final BackendServer server;
    private final BackendData data;

    FormsApi(BackendServer server) {
        this.server = server;
        this.data = server.data();
    }

    void register() {
        server.route("POST", BackendServer.FORMS_SERVICE + "/get-form", this::getForm);
        server.route("POST", BackendServer.FORMS_SERVICE + "/set-form", this::setForm);
        server.route("POST", BackendServer.FORMS_SERVICE + "/receipt", this::receipt);
        server.routePrefix(BackendServer.FORMS_VALIDATION + "/", this::validate);
    }

    // region forms

    private void getForm(Call call) throws IOException {
        if (!server.requireClientToken(call)) {
            return;
        }
        Map<String, Object> body = call.json();
        BackendData.Session session = server.sessionFromBody(body);
        if (session == null) {
            call.sendJson(401, Json.obj("error", "invalid_session"));
            return;
        }
        Map<String, Object> form;
        synchronized (data) {
            form = Json.map(Json.copy(data.forms.get(Json.str(body, "formName"))));
        }
        if (form == null) {
            call.sendJson(404, Json.obj("error", "unknown form"));
            return;
        }
        prefill(Json.list(form.get("renderables")), session.user);
        call.sendJson(200, form);
    }

    /** Fills properties.ogs.value from the customer's data where an element names properties.ogs.source. */
    private void prefill(List<Object> renderables, BackendData.User user) {
        for (Object r : renderables) {
            Map<String, Object> element = Json.map(r);
            if (element == null) {
                continue;
            }
            Map<String, Object> properties = Json.map(element.get("properties"));
            Map<String, Object> ogs = properties == null ? null : Json.map(properties.get("ogs"));
            String source = Json.str(ogs, "source");
            if (source != null) {
                synchronized (data) {
                    ogs.put("value", user.field(source));
                }
            }
            if ("familyMembers".equals(Json.str(element, "optionsSource"))) {
                List<Object> options = new ArrayList<>();
                synchronized (data) {
                    for (Object member : user.familyMembers) {
                        Map<String, Object> m = Json.map(member);
                        options.add(Json.obj(Json.str(m, "insuranceNumber"), Json.str(m, "firstName") + " " + Json.str(m, "lastName")));
                    }
                }
                element.put("options", options);
            }
            prefill(Json.list(element.get("renderables")), user);
        }
    }

    private void setForm(Call call) throws IOException {
        if (!server.requireClientToken(call)) {
            return;
        }
        Map<String, Object> body = call.json();
        BackendData.Session session = server.sessionFromBody(body);
        if (session == null) {
            call.sendJson(200, Json.obj("code", 3, "message", "Sitzung ungültig oder abgelaufen"));
            return;
        }
        String formName = Json.str(body, "formName");
        Map<String, Object> form;
        synchronized (data) {
            form = Json.map(Json.copy(data.forms.get(formName)));
        }
        if (form == null) {
            call.sendJson(200, Json.obj("code", 4, "message", "Unbekanntes Formular"));
            return;
        }
        List<Map<String, Object>> inputs = new ArrayList<>();
        collectInputs(Json.list(form.get("renderables")), inputs);
        List<String> lines = new ArrayList<>();
        for (Map<String, Object> element : inputs) {
            String id = Json.str(element, "identifier");
            String label = Json.str(element, "label", id);
            Object raw = body.get(id);
            String value = raw instanceof List ? String.join(", ", toStrings(Json.list(raw))) : raw == null ? "" : String.valueOf(raw);
            Map<String, Object> properties = Json.map(element.get("properties"));
            Map<String, Object> attributes = properties == null ? null : Json.map(properties.get("fluidAdditionalAttributes"));
            boolean conditional = (properties != null && properties.get("variants") != null)
                    || (attributes != null && attributes.get("data-field-dependency") != null);
            boolean required = attributes != null && attributes.containsKey("required");
            if (value.isBlank()) {
                if (required && !conditional) {
                    call.sendJson(200, Json.obj("code", 0, "message", label + ": Pflichtangabe fehlt"));
                    return;
                }
                continue;
            }
            for (Object v : Json.list(element.get("validators"))) {
                Map<String, Object> validator = Json.map(v);
                String endpoint = endpointFor(Json.str(validator, "identifier", ""));
                if (endpoint == null) {
                    continue;
                }
                Map<String, Object> options = new java.util.LinkedHashMap<>();
                for (Object o : Json.list(validator.get("options"))) {
                    options.putAll(Json.map(o));
                }
                Object[] result = check(endpoint, value, Json.str(options, "minimum"), Json.str(options, "maximum"));
                if ((Integer) result[0] != VALID) {
                    call.sendJson(200, Json.obj("code", 0, "message", label + ": " + result[1]));
                    return;
                }
            }
            if ("ImageUpload".equals(Json.str(element, "type")) && !uploadsKnown(value, session.user)) {
                call.sendJson(200, Json.obj("code", 0, "message", label + ": Datei nicht gefunden"));
                return;
            }
            lines.add(label + ": " + value);
        }

        BackendData.Submission submission = new BackendData.Submission();
        submission.receiptId = data.randomHex(12);
        submission.formName = formName;
        submission.title = Json.str(form, "label", formName);
        submission.user = session.user;
        submission.values = body;
        submission.created = BackendData.now();
        List<String> receipt = new ArrayList<>();
        receipt.add("Eingangsbestätigung: " + submission.title);
        receipt.add("");
        receipt.add("Eingegangen am " + LocalDateTime.now().format(STAMP));
        receipt.add("Versichertennummer: " + session.user.insuranceNumber);
        receipt.add("Name: " + (session.user.firstName + " " + session.user.lastName).trim());
        receipt.add("Vorgangsnummer: " + submission.receiptId);
        receipt.add("");
        receipt.addAll(lines);
        submission.receiptPdf = Pdf.text(receipt);
        synchronized (data) {
            data.submissions.put(submission.receiptId, submission);
        }
        call.sendJson(200, Json.obj("code", 1, "message", "Formular erfolgreich übermittelt", "receiptId", submission.receiptId));
    }

    private static List<String> toStrings(List<Object> values) {
        List<String> out = new ArrayList<>();
        for (Object o : values) {
            out.add(String.valueOf(o));
        }
        return out;
    }

    /** Every input element of the pages (grid rows flattened); display-only and hidden elements are left out. */
    private static void collectInputs(List<Object> renderables, List<Map<String, Object>> out) {
        for (Object r : renderables) {
            Map<String, Object> element = Json.map(r);
            String type = Json.str(element, "type", "");
            switch (type) {
                case "Page":
                case "GridRow":
                    collectInputs(Json.list(element.get("renderables")), out);
                    break;
                case "SummaryPage": case "StaticText": case "Heading": case "Html": case "List": case "Hidden":
                    break;
                default:
                    out.add(element);
            }
        }
    }

    /** The uploaded documents named in an upload field ("a.pdf, b.pdf") were converted for this user. */
    private boolean uploadsKnown(String value, BackendData.User user) {
        synchronized (data) {
            for (String name : value.split(",")) {
                boolean found = false;
                for (BackendData.Upload upload : data.uploads.values()) {
                    found |= upload.user == user && (name.trim().equals(upload.convertedFileName) || name.trim().equals(upload.filename));
                }
                if (!found) {
                    return false;
                }
            }
        }
        return true;
    }

    private void receipt(Call call) throws IOException {
        if (!server.requireClientToken(call)) {
            return;
        }
        Map<String, Object> body = call.json();
        BackendData.Session session = server.sessionFromBody(body);
        if (session == null) {
            call.sendJson(401, Json.obj("error", "invalid_session"));
            return;
        }
        BackendData.Submission s;
        synchronized (data) {
            s = data.submissions.get(Json.str(body, "receiptId"));
        }
        if (s == null || s.user != session.user) {
            call.sendJson(404, Json.obj("error", "unknown receipt"));
            return;
        }
        LocalDateTime created = LocalDateTime.ofEpochSecond(s.created, 0, java.time.ZoneOffset.UTC);
        String kennung = Json.str(s.values, "FormularKennung");
        call.sendJson(200, Json.obj(
                "created", created.toString(),
                "externalId", kennung != null ? kennung : s.formName,
                "externalIdType", kennung != null ? "FormularKennung" : "formName",
                "id", s.receiptId,
                "remark", "Eingangsbestätigung zu " + s.title,
                "size", (long) s.receiptPdf.length,
                "title", s.title,
                "validUntil", created.plusDays(data.receiptValidDays).toLocalDate().toString(),
                "data", Base64.getEncoder().encodeToString(s.receiptPdf)));
    }

    // endregion

    // region validation

    private void validate(Call call) throws IOException {
        if (!"POST".equals(call.method())) {
            call.sendJson(405, Json.obj("error", "method not allowed"));
            return;
        }
        if (!server.requireClientToken(call)) {
            return;
        }
        String endpoint = call.path().substring((BackendServer.FORMS_VALIDATION + "/").length()).replaceAll("/+$", "");
        Map<String, Object> body = call.json();
        Object[] result = check(endpoint, Json.str(body, "ValidationString", ""), Json.str(body, "Minimum"), Json.str(body, "Maximum"));
        if (result == null) {
            call.sendJson(404, Json.obj("error", "unknown validator"));
            return;
        }
        call.sendJson(200, Json.obj("Code", result[0], "Message", result[1]));
    }

    /** The validation endpoint for a form validator identifier, or null when it has none. */
    static String endpointFor(String identifier) {
        switch (identifier) {
            case "Zip": return "zip";
            case "WorkingDay": return "working-day";
            case "CallbackDay": return "callback-day";
            case "Birthday": return "birthday";
            case "Date": return "date";
            case "MonthYear": return "month-year";
            case "Url": return "url";
            case "Numeric": return "numeric";
            case "TelephoneNumber": return "telephone";
            case "TelephoneNumberSBKAPI": return "telephone-sbk";
            case "Iban": return "iban";
            case "BankDetailsMMS": return "iban-sbk";
            case "EmailAddress": return "email";
            case "StringLength": return "string-length";
            case "Integer": return "integer";
            case "PensionInsuranceNumber": return "pension-insurance-number";
            default: return null;
        }
    }

    /** {code, message} for the value under the named check, or null for an unknown check. */
    static Object[] check(String endpoint, String raw, String minimum, String maximum) {
        String value = raw == null ? "" : raw.trim();
        if (value.isEmpty()) {
            return result(EMPTY, "Bitte einen Wert eingeben.");
        }
        switch (endpoint) {
            case "zip":
                return ok(value.matches("\\d{5}") && !value.equals("00000"), "Bitte eine gültige Postleitzahl (5 Ziffern) eingeben.");
            case "date":
                return ok(day(value) != null, "Bitte ein Datum im Format TT.MM.JJJJ eingeben.");
            case "birthday": {
                LocalDate d = day(value);
                return ok(d != null && !d.isAfter(LocalDate.now()) && d.isAfter(LocalDate.now().minusYears(130)), "Bitte ein gültiges Geburtsdatum eingeben.");
            }
            case "working-day": {
                LocalDate d = day(value);
                return ok(d != null && isWorkingDay(d), "Bitte einen Werktag (Montag bis Freitag) wählen.");
            }
            case "callback-day": {
                LocalDate d = day(value);
                return ok(d != null && isWorkingDay(d) && d.isAfter(LocalDate.now()) && !d.isAfter(LocalDate.now().plusDays(28)),
                        "Bitte einen Werktag innerhalb der nächsten vier Wochen wählen.");
            }
            case "month-year":
                try {
                    YearMonth.parse(value.replace('/', '.'), MONTH);
                    return result(VALID, "");
                } catch (DateTimeParseException e) {
                    return result(INVALID, "Bitte Monat und Jahr im Format MM.JJJJ eingeben.");
                }
            case "url":
                return ok(value.matches("(?i)(https?://)?[a-z0-9-]+(\\.[a-z0-9-]+)+(:\\d+)?(/\\S*)?"), "Bitte eine gültige Internetadresse eingeben.");
            case "email":
                return ok(value.matches("[A-Za-z0-9._%+-]+@[A-Za-z0-9-]+(\\.[A-Za-z0-9-]+)*\\.[A-Za-z]{2,}"), "Bitte eine gültige E-Mail-Adresse eingeben.");
            case "integer":
                return ok(value.matches("[+-]?\\d+"), "Bitte eine ganze Zahl eingeben.");
            case "numeric": {
                if (!value.matches("[+-]?\\d+([.,]\\d+)?")) {
                    return result(INVALID, "Bitte eine Zahl eingeben.");
                }
                double number = Double.parseDouble(value.replace(',', '.'));
                if (minimum != null && number < Double.parseDouble(minimum)) {
                    return result(TOO_SHORT, "Der Wert muss mindestens " + minimum + " sein.");
                }
                if (maximum != null && number > Double.parseDouble(maximum)) {
                    return result(TOO_LONG, "Der Wert darf höchstens " + maximum + " sein.");
                }
                return result(VALID, "");
            }
            case "string-length": {
                if (minimum != null && value.length() < Integer.parseInt(minimum)) {
                    return result(TOO_SHORT, "Bitte mindestens " + minimum + " Zeichen eingeben.");
                }
                if (maximum != null && value.length() > Integer.parseInt(maximum)) {
                    return result(TOO_LONG, "Bitte höchstens " + maximum + " Zeichen eingeben.");
                }
                return result(VALID, "");
            }
            case "telephone": {
                String digits = value.replaceAll("[\\s/()-]", "");
                return ok(digits.matches("\\+?\\d{6,20}"), "Bitte eine gültige Telefonnummer eingeben.");
            }
            case "telephone-sbk": {
                String digits = value.replaceAll("[\\s/()-]", "");
                return ok(digits.matches("(\\+|00)[1-9]\\d{6,18}|0[1-9]\\d{5,15}"), "Bitte eine Telefonnummer mit Vorwahl eingeben.");
            }
            case "iban":
                return ok(ibanValid(value), "Bitte eine gültige IBAN eingeben.");
            case "iban-sbk": {
                // the app sends other bank details as "IBAN (holder label:  name, first name)"
                String iban = value.replaceAll("\\s*\\(.*\\)$", "").replace(" ", "").toUpperCase();
                return ok(iban.startsWith("DE") && iban.length() == 22 && ibanValid(iban), "Bitte eine gültige deutsche IBAN eingeben.");
            }
            case "pension-insurance-number":
                return ok(pensionNumberValid(value), "Bitte eine gültige Rentenversicherungsnummer eingeben.");
            default:
                return null;
        }
    }

    private static Object[] result(int code, String message) {
        return new Object[]{code, message};
    }

    private static Object[] ok(boolean valid, String message) {
        return valid ? result(VALID, "") : result(INVALID, message);
    }

    private static LocalDate day(String value) {
        try {
            return LocalDate.parse(value, DAY);
        } catch (DateTimeParseException e) {
            return null;
        }
    }

    private static boolean isWorkingDay(LocalDate d) {
        return d.getDayOfWeek() != DayOfWeek.SATURDAY && d.getDayOfWeek() != DayOfWeek.SUNDAY;
    }

    /** ISO 13616: move the first four characters to the end, letters to numbers, remainder mod 97 is 1. */
    static boolean ibanValid(String value) {
        String iban = value.replace(" ", "").toUpperCase();
        if (!iban.matches("[A-Z]{2}\\d{2}[A-Z0-9]{11,30}")) {
            return false;
        }
        StringBuilder digits = new StringBuilder();
        for (char c : (iban.substring(4) + iban.substring(0, 4)).toCharArray()) {
            digits.append(Character.isDigit(c) ? String.valueOf(c) : String.valueOf(c - 'A' + 10));
        }
        return new BigInteger(digits.toString()).mod(BigInteger.valueOf(97)).intValue() == 1;
    }

    /**
     * German pension insurance number: area (2 digits), birth date ddmmyy, initial letter, serial (2
     * digits), check digit. The letter becomes its two-digit alphabet position; the 12 digits are
     * weighted 2,1,2,5,7,1,2,1,2,1,2,1, the digit sums of the products added, and the sum mod 10 is
     * the check digit.
     */
    static boolean pensionNumberValid(String value) {
        String number = value.replace(" ", "").toUpperCase();
        if (!number.matches("\\d{8}[A-Z]\\d{3}")) {
            return false;
        }
        int dayOfMonth = Integer.parseInt(number.substring(2, 4));
        int month = Integer.parseInt(number.substring(4, 6));
        if (dayOfMonth < 1 || dayOfMonth > 91 || month < 1 || month > 12) {
            return false;
        }
        String digits = number.substring(0, 8) + String.format("%02d", number.charAt(8) - 'A' + 1) + number.substring(9, 11);
        int[] weights = {2, 1, 2, 5, 7, 1, 2, 1, 2, 1, 2, 1};
        int sum = 0;
        for (int i = 0; i < 12; i++) {
            int product = (digits.charAt(i) - '0') * weights[i];
            sum += product / 10 + product % 10;
        }
        return sum % 10 == number.charAt(11) - '0';
    }

    // endregion
}
