/*
 * Stands in for the user part of the document scanner's native library (not in the tree): the
 * scanner login against the document server, the remembered user, the account data kept for
 * documents, the terms of use and the login penalty. DSUserService's native methods delegate here.
 */
package de.valvono.core;

import android.content.Context;
import android.content.SharedPreferences;

import de.valvono.DSContext;
import de.valvono.DSInstanceManager;
import de.valvono.domain.DSDocument;
import de.valvono.provider.document.DSDocumentProviderImpl;
import de.valvono.services.DSUserService;
import de.valvono.utils.DSLogUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigInteger;
import java.util.Locale;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

import org.json.JSONObject;
import org.slf4j.Logger;

public class ValvonoUserCore {
    private static final Logger LOG = DSLogUtils.getLogger(ValvonoUserCore.class);
    private static final String PREFERENCES = "de.valvono.user";
    private static final int MAX_LOGINS_BEFORE_PENALTY = 5;
    private static final int PENALTY_SECONDS = 300;
    private static final int MIN_PASSWORD_LENGTH = 8;

    private static volatile boolean sLoggedIn = false;
    private static volatile String sLastErrorMessage = "";

    private static SharedPreferences preferences() {
        Context context = DSContext.getApplicationContext();
        return context == null ? null : context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
    }

    private static String string(String key) {
        SharedPreferences preferences = preferences();
        return preferences == null ? null : preferences.getString(key, null);
    }

    private static void put(String key, String value) {
        SharedPreferences preferences = preferences();
        if (preferences != null) {
            preferences.edit().putString(key, value).apply();
        }
    }

    private static boolean flag(String key) {
        SharedPreferences preferences = preferences();
        return preferences != null && preferences.getBoolean(key, false);
    }

    private static void putFlag(String key, boolean value) {
        SharedPreferences preferences = preferences();
        if (preferences != null) {
            preferences.edit().putBoolean(key, value).apply();
        }
    }

    public static void initialize() {
        sLoggedIn = false;
    }

    // login and logout

    /**
     * Opens a session on the document server on a worker thread and reports the outcome through
     * DSUserService.
     */
    public static void loginNative(final String userName, final String password, final boolean rememberUserLoginDataEnabled,
                                   final String language, final boolean isUserIntervention) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                DSUserService.onLoginStart();
                if (getRemainingWaitingPenaltyTimeForCurrentUser(userName) > 0) {
                    sLastErrorMessage = "too many failed logins";
                    DSUserService.onLoginWithError();
                    return;
                }
                try {
                    JSONObject request = new JSONObject();
                    request.put("username", userName);
                    request.put("password", password);
                    request.put("rememberLogin", rememberUserLoginDataEnabled);
                    request.put("language", language);
                    request.put("userIntervention", isUserIntervention);
                    ValvonoBackendClient.Response response = ValvonoBackendClient.requestJson("POST", ValvonoBackendClient.API + "session", request.toString());
                    if (response.code == 200) {
                        JSONObject answer = new JSONObject(response.body);
                        ValvonoBackendClient.setSessionToken(answer.getString("sessionToken"));
                        put("latestUserName", userName);
                        put("userAgent", answer.optString("userAgent", ""));
                        put("latestPassword", rememberUserLoginDataEnabled ? password : null);
                        putFlag("rememberUserLoginData", rememberUserLoginDataEnabled);
                        putFlag("registered", true);
                        if (string("accountIban") == null) {
                            put("accountIban", answer.optString("accountIban", ""));
                            put("accountDepositor", answer.optString("accountDepositor", ""));
                        }
                        resetFailedLogins(userName);
                        sLastErrorMessage = "";
                        sLoggedIn = true;
                        DSUserService.onLoginWithSuccess();
                    } else {
                        sLastErrorMessage = errorOf(response);
                        countFailedLogin(userName);
                        DSUserService.onLoginWithError();
                    }
                } catch (IOException e) {
                    sLastErrorMessage = String.valueOf(e.getMessage());
                    DSUserService.onLoginWithErrorOffline();
                } catch (Exception e) {
                    sLastErrorMessage = String.valueOf(e.getMessage());
                    DSUserService.onLoginWithError();
                }
            }
        }, "valvono-login").start();
    }

    private static String errorOf(ValvonoBackendClient.Response response) {
        try {
            return new JSONObject(response.body).optString("error", "HTTP " + response.code);
        } catch (Exception e) {
            return "HTTP " + response.code;
        }
    }

    /**
     * Ends the session on the server; the local login ends either way.
     */
    public static void logout() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    ValvonoBackendClient.Response response = ValvonoBackendClient.request("DELETE", ValvonoBackendClient.API + "session", null, null);
                    endLocalSession();
                    if (response.code == 204 || response.code == 200 || response.code == 401) {
                        DSUserService.onLogoutWithSuccess();
                    } else {
                        DSUserService.onLogoutWithError();
                    }
                } catch (IOException e) {
                    endLocalSession();
                    DSUserService.onLogoutWithErrorOffline();
                }
            }
        }, "valvono-logout").start();
    }

    private static void endLocalSession() {
        ValvonoBackendClient.setSessionToken(null);
        sLoggedIn = false;
        DSUserService.resetLoginState();
    }

    public static void localLogout() {
        endLocalSession();
        DSUserService.onLogoutWithSuccess();
    }

    public static boolean isUserLoggedIn() {
        return sLoggedIn;
    }

    public static boolean isRegistered() {
        return flag("registered");
    }

    public static boolean areLatestCredentialsSet() {
        return string("latestUserName") != null && string("latestPassword") != null;
    }

    public static String getLatestUserName() {
        return string("latestUserName");
    }

    public static String getLatestPassword() {
        return isRememberUserLoginDataEnabled() ? string("latestPassword") : null;
    }

    public static boolean isRememberUserLoginDataEnabled() {
        return flag("rememberUserLoginData");
    }

    public static void setRememberUserLoginDataEnabled(boolean enabled) {
        putFlag("rememberUserLoginData", enabled);
        if (!enabled) {
            put("latestPassword", null);
        }
    }

    public static String getUserAgent() {
        String userAgent = string("userAgent");
        return userAgent == null ? "" : userAgent;
    }

    public static void restoreUserLogin(String userName) {
        put("latestUserName", userName);
    }

    public static String getLastErrorMessageFromLoginRequest() {
        return sLastErrorMessage;
    }

    // registration and password: both belong to the portal, not to the document server

    public static void registerUser(String userName, String email, String password, String passwordRepeat, String tac) {
        int[] errors = passwordErrors(password, passwordRepeat, userName == null || userName.trim().isEmpty() ? 0 : -1);
        DSUserService.onRegistrationError(errors.length > 0 ? errors : new int[] {DSUserService.RegistrationError.REGISTRATION_ERROR_SERVER_COMMON.getValue()});
    }

    public static void resetPassword(String oldPassword, String newPassword, String newPasswordRepeat) {
        int[] errors = passwordErrors(newPassword, newPasswordRepeat, -1);
        DSUserService.onResetPasswordError(errors.length > 0 ? errors : new int[] {DSUserService.PasswordError.PASSWORD_ERROR_SERVER_COMMON.getValue()});
    }

    private static int[] passwordErrors(String password, String repeat, int firstError) {
        java.util.List<Integer> errors = new java.util.ArrayList<>();
        if (firstError >= 0) {
            errors.add(firstError);
        }
        if (password == null || password.isEmpty()) {
            errors.add(3);
        } else if (password.length() < MIN_PASSWORD_LENGTH) {
            errors.add(5);
        } else if (!password.equals(repeat)) {
            errors.add(6);
        }
        int[] result = new int[errors.size()];
        for (int i = 0; i < result.length; i++) {
            result[i] = errors.get(i);
        }
        return result;
    }

    // account data

    /**
     * Checks IBAN and depositor and stores them for all documents (mode 0) or for the current
     * document (mode 1). Returns 0 saved, 1 invalid IBAN, 2 invalid depositor.
     */
    public static int saveAccountInformationWithSaveMode(int saveMode, String iban, String depositor) {
        String compactIban = iban == null ? "" : iban.replace(" ", "").toUpperCase(Locale.ROOT);
        if (!isValidIban(compactIban)) {
            return 1;
        }
        if (depositor == null || depositor.trim().length() < 2) {
            return 2;
        }
        if (saveMode == DSUserService.AccountInformationSaveMode.AccountInformationSaveModeDocument.getValue()) {
            DSDocument document = DSDocumentProviderImpl.documentWithId(DSDocumentProviderImpl.sessionDocumentId());
            if (document != null) {
                document.setRemarkIban(compactIban);
                document.setRemarkDepositor(depositor.trim());
                DSDocumentProviderImpl.persist();
            }
        } else {
            put("accountIban", compactIban);
            put("accountDepositor", depositor.trim());
        }
        return 0;
    }

    static boolean isValidIban(String iban) {
        if (!iban.matches("[A-Z]{2}[0-9]{2}[A-Z0-9]{11,30}") || (iban.startsWith("DE") && iban.length() != 22)) {
            return false;
        }
        String rearranged = iban.substring(4) + iban.substring(0, 4);
        StringBuilder digits = new StringBuilder();
        for (char c : rearranged.toCharArray()) {
            digits.append(Character.isDigit(c) ? String.valueOf(c) : String.valueOf(c - 'A' + 10));
        }
        return new BigInteger(digits.toString()).mod(BigInteger.valueOf(97)).intValue() == 1;
    }

    public static String getAccountInformationDepositor() {
        String depositor = string("accountDepositor");
        return depositor == null ? "" : depositor;
    }

    public static String getAccountInformationIban() {
        String iban = string("accountIban");
        return iban == null ? "" : iban;
    }

    public static void deleteAccountInformation() {
        put("accountIban", "");
        put("accountDepositor", "");
    }

    // terms of use

    public static boolean shouldShowTermsOfUseForCurrentAppVersion() {
        String accepted = string("termsAcceptedForVersion");
        return accepted == null || !accepted.equals(DSInstanceManager.getDsManager().getCurrentAppVersion());
    }

    public static String termsOfUseData(String languageCode) {
        try {
            ValvonoBackendClient.Response response = ValvonoBackendClient.request("GET",
                    ValvonoBackendClient.API + "terms?lang=" + languageCode, null, null);
            return response.code == 200 ? response.body : null;
        } catch (IOException e) {
            return null;
        }
    }

    public static boolean setTermsOfUseAcceptedForCurrentAppVersion() {
        String version = DSInstanceManager.getDsManager().getCurrentAppVersion();
        if (version == null) {
            return false;
        }
        put("termsAcceptedForVersion", version);
        return true;
    }

    // failed logins

    private static void countFailedLogin(String userName) {
        SharedPreferences preferences = preferences();
        if (preferences == null) {
            return;
        }
        int failed = preferences.getInt("failedLogins." + userName, 0) + 1;
        SharedPreferences.Editor editor = preferences.edit().putInt("failedLogins." + userName, failed);
        if (failed >= MAX_LOGINS_BEFORE_PENALTY) {
            editor.putLong("nextLoginAttempt." + userName, System.currentTimeMillis() / 1000L + PENALTY_SECONDS);
        }
        editor.apply();
    }

    private static void resetFailedLogins(String userName) {
        SharedPreferences preferences = preferences();
        if (preferences != null) {
            preferences.edit().remove("failedLogins." + userName).remove("nextLoginAttempt." + userName).apply();
        }
    }

    public static boolean isUserLocked() {
        String userName = getLatestUserName();
        return userName != null && getRemainingWaitingPenaltyTimeForCurrentUser(userName) > 0;
    }

    public static int getNumberOfUnAuthorizedOfflineLogins(String userName) {
        SharedPreferences preferences = preferences();
        return preferences == null ? 0 : preferences.getInt("failedLogins." + userName, 0);
    }

    public static int getMaximumNumberOfUnAuthorizedLoginsToPenaltyTime() {
        return MAX_LOGINS_BEFORE_PENALTY;
    }

    public static int getTimeStampOfNextPossibleLoginAttemptForCurrentUser(String userName) {
        SharedPreferences preferences = preferences();
        return preferences == null ? 0 : (int) preferences.getLong("nextLoginAttempt." + userName, 0);
    }

    public static int getRemainingWaitingPenaltyTimeForCurrentUser(String userName) {
        long remaining = getTimeStampOfNextPossibleLoginAttemptForCurrentUser(userName) - System.currentTimeMillis() / 1000L;
        return (int) Math.max(0, remaining);
    }

    public static void disableReminderForAppRating() {
        putFlag("appRatingReminderDisabled", true);
    }

    // export and import of the SDK data

    /**
     * Packs the SDK folder into a zip file next to it and returns its path, null on failure.
     */
    public static String exportData() {
        String sdkPath = DSInstanceManager.getDsManager().getSdkPath();
        if (sdkPath == null) {
            return null;
        }
        File source = new File(sdkPath);
        File target = new File(source.getParentFile(), "valvono-export.zip");
        try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(target))) {
            addToZip(zip, source, "");
            return target.getAbsolutePath();
        } catch (IOException e) {
            LOG.error("export failed: " + e.getMessage());
            return null;
        }
    }

    private static void addToZip(ZipOutputStream zip, File file, String name) throws IOException {
        if (file.isDirectory()) {
            File[] children = file.listFiles();
            if (children != null) {
                for (File child : children) {
                    addToZip(zip, child, name.isEmpty() ? child.getName() : name + "/" + child.getName());
                }
            }
            return;
        }
        zip.putNextEntry(new ZipEntry(name));
        try (InputStream in = new FileInputStream(file)) {
            copy(in, zip);
        }
        zip.closeEntry();
    }

    private static void copy(InputStream in, OutputStream out) throws IOException {
        byte[] buffer = new byte[8192];
        int read;
        while ((read = in.read(buffer)) != -1) {
            out.write(buffer, 0, read);
        }
    }

    /**
     * Unpacks an export into the SDK folder and reopens the document store. The password must
     * be the one of the remembered login.
     */
    public static boolean importData(String fromPath, String password) {
        String sdkPath = DSInstanceManager.getDsManager().getSdkPath();
        String latestPassword = string("latestPassword");
        if (sdkPath == null || fromPath == null || (latestPassword != null && !latestPassword.equals(password))) {
            return false;
        }
        File target = new File(sdkPath);
        try (ZipInputStream zip = new ZipInputStream(new FileInputStream(fromPath))) {
            ZipEntry entry;
            while ((entry = zip.getNextEntry()) != null) {
                File file = new File(target, entry.getName());
                if (!file.getCanonicalPath().startsWith(target.getCanonicalPath())) {
                    continue;
                }
                file.getParentFile().mkdirs();
                try (OutputStream out = new FileOutputStream(file)) {
                    copy(zip, out);
                }
            }
        } catch (IOException e) {
            LOG.error("import failed: " + e.getMessage());
            return false;
        }
        DSDocumentProviderImpl.openStore(new File(target, "documents"));
        return true;
    }

    /**
     * The export file has been handed on and is removed.
     */
    public static void exportDateComplete() {
        String sdkPath = DSInstanceManager.getDsManager().getSdkPath();
        if (sdkPath != null) {
            new File(new File(sdkPath).getParentFile(), "valvono-export.zip").delete();
        }
    }
}
