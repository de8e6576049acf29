/*
 * Connects user account operations to ValvonoUserCore and turns the core's result callbacks into
 * process states and local broadcasts. Most public methods forward directly to ValvonoUserCore.
 * The on... methods are the return path: each stores a state or error list in a static field and
 * then broadcasts a DSCallbackBroadcastActions value for listeners. Login is serialized by a
 * one-permit semaphore, taken in login and released only by the three login result callbacks.
 * After a successful registration, a private receiver waits for a login result and re-broadcasts
 * it as a registration success or error. All of this state is static and shared by every caller.
 */
package de.valvono.services;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import de.valvono.core.ValvonoUserCore;
import de.valvono.singleton.DSWorkflow;
import de.valvono.utils.DSLocalBroadcastManager;
import de.valvono.utils.DSLogUtils;

import java.util.ArrayList;
import java.util.concurrent.Semaphore;

import org.slf4j.Logger;

public class DSUserService {
    private static Logger LOG = DSLogUtils.getLogger(DSUserService.class);
    /**
     * Login outcome, written only by onLoginWithSuccess, onLoginWithErrorOffline and
     * onLoginWithError, and set back to NOT_INITIALIZED by resetLoginState.
     */
    private static LoginProcessState sLoginProcessState;
    private static LogoutProcessState sLogoutProcessState;
    private static RegistrationProcessState sRegistrationProcessState;

    /**
     * With one permit, a login started while the permit is held is dropped, not queued, because
     * aquireLoginLock uses the non-blocking tryAcquire.
     */
    final static Semaphore mLoginInProgressSemaphore;

    public enum LoginProcessState {
        NOT_INITIALIZED(0), LOGIN_SUCCESS(1), LOGIN_ERROR(2), LOGIN_ERROR_OFFLINE(3);
        private final int mValue;

        LoginProcessState(int value) {
            this.mValue = value;
        }

        /**
         * Turns an int code from the core back into a constant by scanning values(). Unmatched
         * codes give null, and this overload sits beside the implicit valueOf(String). The other
         * enums here use the same lookup.
         */
        public static LoginProcessState valueOf(int i) {
            for (LoginProcessState loginProcessState : LoginProcessState.values()) {
                if (i == loginProcessState.getValue()) {
                    return loginProcessState;
                }
            }
            return null;
        }

        public int getValue() {
            return mValue;
        }
    }

    public enum LogoutProcessState {
        NOT_INITIALIZED(0), LOGOUT_SUCCESS(1), LOGOUT_ERROR(2), LOGOUT_ERROR_OFFLINE(3);
        private final int mValue;

        LogoutProcessState(int value) {
            this.mValue = value;
        }

        public static LogoutProcessState valueOf(int i) {
            for (LogoutProcessState logoutProcessState : LogoutProcessState.values()) {
                if (i == logoutProcessState.getValue()) {
                    return logoutProcessState;
                }
            }
            return null;
        }

        public int getValue() {
            return mValue;
        }
    }

    public enum RegistrationProcessState {
        NOT_INITIALIZED(0), REGISTRATION_SUCCESS(1), EDITING_STARTED(2), REGISTRATION_ERROR(3);
        private final int mValue;

        RegistrationProcessState(int value) {
            this.mValue = value;
        }

        public static RegistrationProcessState valueOf(int i) {
            for (RegistrationProcessState registrationState : RegistrationProcessState.values()) {
                if (i == registrationState.getValue()) {
                    return registrationState;
                }
            }
            return null;
        }

        public int getValue() {
            return mValue;
        }
    }

    /**
     * Sent to the core as its int code through getValue: AccountInformationSaveModeGlobal is 0 and
     * AccountInformationSaveModeDocument is 1.
     */
    public enum AccountInformationSaveMode {
        AccountInformationSaveModeGlobal(0), AccountInformationSaveModeDocument(1);
        private final int mValue;

        AccountInformationSaveMode(int value) {
            this.mValue = value;
        }

        public static AccountInformationSaveMode valueOf(int i) {
            for (AccountInformationSaveMode accountInformationSaveMode : AccountInformationSaveMode.values()) {
                if (i == accountInformationSaveMode.getValue()) {
                    return accountInformationSaveMode;
                }
            }
            return null;
        }

        public int getValue() {
            return mValue;
        }
    }

    /**
     * Decoded from the core's int return in the public saveAccountInformationWithSaveMode. Code 0
     * is AccountInformationSaveSuccess.
     */
    public enum AccountInformationValidationResult {
        AccountInformationSaveSuccess(0), AccountInformationSaveFailureInvalidIban(1), AccountInformationSaveFailureInvalidDepositor(2);
        private final int mValue;

        AccountInformationValidationResult(int value) {
            this.mValue = value;
        }

        public static AccountInformationValidationResult valueOf(int i) {
            for (AccountInformationValidationResult accountInformationValidationResult : AccountInformationValidationResult.values()) {
                if (i == accountInformationValidationResult.getValue()) {
                    return accountInformationValidationResult;
                }
            }
            return null;
        }

        public int getValue() {
            return mValue;
        }
    }

    /**
     * Codes run 0 to 8 without gaps, so onRegistrationError maps each core code in that range to
     * one constant. Any other code becomes a null entry.
     */
    public enum RegistrationError {
        REGISTRATION_ERROR_VALIDATOR_USERNAME_EMPTY(0),
        REGISTRATION_ERROR_VALIDATOR_USERNAME_INVALID(1),
        REGISTRATION_ERROR_VALIDATOR_USERNAME_CUSTOM_INVALID(2),
        REGISTRATION_ERROR_VALIDATOR_PASSWORD_EMPTY(3),
        REGISTRATION_ERROR_VALIDATOR_PASSWORD_INVALID(4),
        REGISTRATION_ERROR_VALIDATOR_PASSWORD_TOO_SHORT(5),
        REGISTRATION_ERROR_VALIDATOR_PASSWORD_DOES_NOT_MATCH(6),
        REGISTRATION_ERROR_SERVER_COMMON(7),
        REGISTRATION_ERROR_SERVER_OFFLINE(8);
        private final int mValue;

        RegistrationError(int value) {
            this.mValue = value;
        }

        public static RegistrationError valueOf(int i) {
            for (RegistrationError registrationError : RegistrationError.values()) {
                if (i == registrationError.getValue()) {
                    return registrationError;
                }
            }
            return null;
        }

        public int getValue() {
            return mValue;
        }
    }

    /**
     * Codes skip 1 and 2, so onResetPasswordError decodes a core value of 1 or 2 to null. The same
     * happens for anything outside 0 and 3 to 7.
     */
    public enum PasswordError {
        PASSWORD_ERROR_VALIDATOR_CURRENT_PASSWORD_INVALID(0),
        PASSWORD_ERROR_VALIDATOR_PASSWORD_EMPTY(3),
        PASSWORD_ERROR_VALIDATOR_PASSWORD_INVALID(4),
        PASSWORD_ERROR_VALIDATOR_PASSWORD_TOO_SHORT(5),
        PASSWORD_ERROR_VALIDATOR_PASSWORD_DOES_NOT_MATCH(6),
        PASSWORD_ERROR_SERVER_COMMON(7);
        private final int mValue;

        PasswordError(int value) {
            this.mValue = value;
        }

        public static PasswordError valueOf(int i) {
            for (PasswordError registrationError : PasswordError.values()) {
                if (i == registrationError.getValue()) {
                    return registrationError;
                }
            }
            return null;
        }

        public int getValue() {
            return mValue;
        }
    }

    /**
     * Replaced, not cleared, on each registration error. getRegistrationErrors hands out the live
     * list, so a reference taken earlier keeps the old contents after a new error arrives.
     */
    private static ArrayList<RegistrationError> sLastRegistrationErrors;

    /**
     * One shared receiver instance, so registering and unregistering always refer to the same
     * object.
     */
    private static LoginBroadCastReceiver mLoginBroadcastReceiver = new LoginBroadCastReceiver();

    /**
     * Translates the first login result received after registration into a registration outcome.
     * It then unregisters itself, so later logins are not translated.
     */
    private static class LoginBroadCastReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {

            // A login success is reported to listeners as a registration success.
            if (DSCallbackBroadcastActions.USER_SERVICE_ON_LOGIN_WITH_SUCCESS.toString().equals(intent.getAction())) {
                DSUserService.notifyUserServiceCallback(DSCallbackBroadcastActions.USER_SERVICE_ON_REGISTRATION_SUCCESS);
            } else if (DSCallbackBroadcastActions.USER_SERVICE_ON_LOGIN_WITH_ERROR.toString().equals(intent.getAction()) || DSCallbackBroadcastActions.USER_SERVICE_ON_LOGIN_WITH_ERROR_OFFLINE.toString().equals(intent.getAction())) {
                // Both error kinds, online and offline, collapse into a single
                // REGISTRATION_ERROR_SERVER_COMMON entry in a fresh list, replacing any earlier
                // registration errors.
                sLastRegistrationErrors = new ArrayList<>();
                sLastRegistrationErrors.add(RegistrationError.REGISTRATION_ERROR_SERVER_COMMON);
                DSUserService.notifyUserServiceCallback(DSCallbackBroadcastActions.USER_SERVICE_ON_REGISTRATION_ERROR);
            }
            // Runs for every action received. The filter admits only the three login results, so
            // the receiver handles one broadcast each time it is registered.
            unregisterLoginBroadcastReceiver();
        }
    }

    private static ArrayList<PasswordError> sLastPasswordErrors;

    static {
        // LOG and mLoginBroadcastReceiver are set earlier in textual order, so they are ready
        // here. initalize runs before the state fields get their starting values and before the
        // semaphore exists, so any value written to those fields during that call is overwritten
        // below.
        initalize();
        sLoginProcessState = LoginProcessState.NOT_INITIALIZED;
        sLogoutProcessState = LogoutProcessState.NOT_INITIALIZED;
        sRegistrationProcessState = RegistrationProcessState.NOT_INITIALIZED;
        sLastRegistrationErrors = new ArrayList<>();

        sLastPasswordErrors = new ArrayList<PasswordError>();
        mLoginInProgressSemaphore = new Semaphore(1);
    }

    /**
     * Returns false at once, without waiting, when another login holds the permit.
     */
    private static boolean aquireLoginLock() {
        return mLoginInProgressSemaphore.tryAcquire();
    }

    /**
     * Gives the permit back. It is called after the result broadcast, so the next login can start.
     */
    private static void finishLogin() {
        mLoginInProgressSemaphore.release();
    }

    public static void logout() { ValvonoUserCore.logout(); }

    private static void initalize() { ValvonoUserCore.initialize(); }

    public static void registerUser(String userName, String email, String password, String passwordRepeat, String tac) { ValvonoUserCore.registerUser(userName, email, password, passwordRepeat, tac); }

    public static void resetPassword(final String oldPassword, final String newPassword, String newPasswordRepeat) { ValvonoUserCore.resetPassword(oldPassword, newPassword, newPasswordRepeat); }

    public static void restoreUserLogin(final String userName) { ValvonoUserCore.restoreUserLogin(userName); }

    /**
     * Raw int form of the save call, wrapped by the public enum overload.
     */
    private static int saveAccountInformationWithSaveMode(int saveMode, String iban, String depositor) { return ValvonoUserCore.saveAccountInformationWithSaveMode(saveMode, iban, depositor); }

    private static void loginNative(String userName, String password, boolean rememberUserLoginDataEnabled, String userAgent, boolean isUserIntervention) { ValvonoUserCore.loginNative(userName, password, rememberUserLoginDataEnabled, userAgent, isUserIntervention); }

    /**
     * Entry point for login. Only a caller that gets the permit reaches loginNative. The permit
     * stays taken until the core reports a result through onLoginWithSuccess,
     * onLoginWithErrorOffline or onLoginWithError.
     */
    public static void login(String userName, String password, boolean rememberUserLoginDataEnabled, String userAgent, boolean isUserIntervention) {
        if (aquireLoginLock()) {
            LOG.info("Executing Native Capture Login.");
            DSUserService.loginNative(userName, password, rememberUserLoginDataEnabled, userAgent, isUserIntervention);
        } else {
            // A call made while a login is running is dropped apart from this log line, and its
            // arguments are not kept.
            LOG.info("Native Capture Login was already running. Doing nothing.");
        }
    }


    public static void localLogout() { ValvonoUserCore.localLogout(); }

    public static boolean isUserLoggedIn() { return ValvonoUserCore.isUserLoggedIn(); }

    public static boolean isRegistered() { return ValvonoUserCore.isRegistered(); }

    public static boolean areLatestCredentialsSet() { return ValvonoUserCore.areLatestCredentialsSet(); }

    public static String getLatestUserName() { return ValvonoUserCore.getLatestUserName(); }

    public static String getLatestPassword() { return ValvonoUserCore.getLatestPassword(); }

    public static boolean isRememberUserLoginDataEnabled() { return ValvonoUserCore.isRememberUserLoginDataEnabled(); }

    public static void setRememberUserLoginDataEnabled(boolean enabled) { ValvonoUserCore.setRememberUserLoginDataEnabled(enabled); }

    public static String getUserAgent() { return ValvonoUserCore.getUserAgent(); }

    public static String getAccountInformationDepositor() { return ValvonoUserCore.getAccountInformationDepositor(); }

    public static String getAccountInformationIban() { return ValvonoUserCore.getAccountInformationIban(); }

    public static void deleteAccountInformation() { ValvonoUserCore.deleteAccountInformation(); }

    public static boolean isUserLocked() { return ValvonoUserCore.isUserLocked(); }

    public static boolean shouldShowTermsOfUseForCurrentAppVersion() { return ValvonoUserCore.shouldShowTermsOfUseForCurrentAppVersion(); }

    public static String termsOfUseData(String languageCode) { return ValvonoUserCore.termsOfUseData(languageCode); }

    public static boolean setTermsOfUseAcceptedForCurrentAppVersion() { return ValvonoUserCore.setTermsOfUseAcceptedForCurrentAppVersion(); }

    /**
     * Passes the mode's int code to the core and decodes the returned int. For example,
     * AccountInformationSaveModeDocument sends 1, a reply of 1 yields
     * AccountInformationSaveFailureInvalidIban, and a reply outside 0 to 2 yields null. A null
     * mode throws when getValue is called on it.
     */
    public static AccountInformationValidationResult saveAccountInformationWithSaveMode(AccountInformationSaveMode accountInformationSaveMode, String iban, String depositor) {
        return AccountInformationValidationResult.valueOf(saveAccountInformationWithSaveMode(accountInformationSaveMode.getValue(), iban, depositor));
    }

    public static String exportData() { return ValvonoUserCore.exportData(); }

    public static boolean importData(String fromPath, String password) { return ValvonoUserCore.importData(fromPath, password); }

    public static void exportDateComplete() { ValvonoUserCore.exportDateComplete(); }

    public static int getNumberOfUnAuthorizedOfflineLogins(String userName) { return ValvonoUserCore.getNumberOfUnAuthorizedOfflineLogins(userName); }

    public static int getMaximumNumberOfUnAuthorizedLoginsToPenaltyTime() { return ValvonoUserCore.getMaximumNumberOfUnAuthorizedLoginsToPenaltyTime(); }

    public static void disableReminderForAppRating() { ValvonoUserCore.disableReminderForAppRating(); }

    public static int getRemainingWaitingPenaltyTimeForCurrentUser(String userName) { return ValvonoUserCore.getRemainingWaitingPenaltyTimeForCurrentUser(userName); }

    public static int getTimeStampOfNextPossibleLoginAttemptForCurrentUser(String userName) { return ValvonoUserCore.getTimeStampOfNextPossibleLoginAttemptForCurrentUser(userName); }

    public static String getLastErrorMessageFromLoginRequest() { return ValvonoUserCore.getLastErrorMessageFromLoginRequest(); }

    /**
     * Returns the stored list itself, so changes made by a caller alter what later callers see.
     */
    public static ArrayList<RegistrationError> getRegistrationErrors() {
        return sLastRegistrationErrors;
    }

    public static LoginProcessState getCurrentLoginProcessState() {
        return sLoginProcessState;
    }

    public static LogoutProcessState getCurrentLogoutProcessState() {
        return sLogoutProcessState;
    }

    public static void resetLoginState() {
        sLoginProcessState = LoginProcessState.NOT_INITIALIZED;
    }

    public static void resetRegistrationState() {
        sRegistrationProcessState = RegistrationProcessState.NOT_INITIALIZED;
    }

    /**
     * Clears login and logout outcomes together. Registration state is left as is and has its own
     * reset.
     */
    public static void resetLoginStates() {
        resetLoginState();
        resetLogoutState();
    }

    public static void resetLogoutState() {
        sLogoutProcessState = LogoutProcessState.NOT_INITIALIZED;
    }

    public static ArrayList<PasswordError> getPasswordErrors() {
        return sLastPasswordErrors;
    }

    public static RegistrationProcessState getRegistrationProcessState() {
        return sRegistrationProcessState;
    }

    /**
     * Lets callers set any registration state directly, for example EDITING_STARTED, which no
     * callback here assigns.
     */
    public static void setRegistrationProcessState(RegistrationProcessState newRegistrationState) {
        sRegistrationProcessState = newRegistrationState;
    }

    /**
     * Broadcasts the action's string form, with no extras, through DSLocalBroadcastManager.
     * Receivers filter on that string, as registerLoginBroadcastReceiver does.
     */
    private static void notifyUserServiceCallback(DSCallbackBroadcastActions action) {
        DSLocalBroadcastManager.sendLocalBroadcast(action.toString());
    }

    /**
     * Same as notifyUserServiceCallback, but attaches one int extra under the given key.
     */
    private static void notifyUserServiceCallbackWithIntData(DSCallbackBroadcastActions action, String key, int intData) {
        DSLocalBroadcastManager.sendLocalBroadcastWithIntData(action.toString(), key, intData);
    }

    public static void onLoginStart() {
        notifyUserServiceCallback(DSCallbackBroadcastActions.USER_SERVICE_ON_LOGIN_START);
    }

    /**
     * Stores the outcome before broadcasting, so listeners that query getCurrentLoginProcessState
     * on the broadcast see the new value. The login permit is released last.
     */
    public static void onLoginWithSuccess() {
        LOG.info("Capture login was successful");
        sLoginProcessState = LoginProcessState.LOGIN_SUCCESS;
        notifyUserServiceCallback(DSCallbackBroadcastActions.USER_SERVICE_ON_LOGIN_WITH_SUCCESS);
        finishLogin();
    }

    /**
     * Same order as onLoginWithSuccess: store the state, broadcast, then release the permit.
     */
    public static void onLoginWithErrorOffline() {
        LOG.info("Offline Capture login was not successful");
        sLoginProcessState = LoginProcessState.LOGIN_ERROR_OFFLINE;
        notifyUserServiceCallback(DSCallbackBroadcastActions.USER_SERVICE_ON_LOGIN_WITH_ERROR_OFFLINE);
        finishLogin();
    }

    public static void onLoginWithError() {
        LOG.warn("Capture login was not successful");
        sLoginProcessState = LoginProcessState.LOGIN_ERROR;
        notifyUserServiceCallback(DSCallbackBroadcastActions.USER_SERVICE_ON_LOGIN_WITH_ERROR);
        finishLogin();
    }

    public static void onReset() {
        notifyUserServiceCallback(DSCallbackBroadcastActions.USER_SERVICE_ON_RESET);
    }

    public static void onStart() {
        notifyUserServiceCallback(DSCallbackBroadcastActions.USER_SERVICE_ON_START);
    }

    /**
     * Marks registration as successful and starts listening for a login result, which the receiver
     * turns into a registration success or error broadcast. No broadcast is sent here.
     */
    public static void onRegistrationSuccessful() {
        sRegistrationProcessState = RegistrationProcessState.REGISTRATION_SUCCESS;
        DSUserService.registerLoginBroadcastReceiver();
    }

    /**
     * The filter matches the three login result actions that onLoginWithSuccess,
     * onLoginWithErrorOffline and onLoginWithError send.
     */
    public static void registerLoginBroadcastReceiver() {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(DSCallbackBroadcastActions.USER_SERVICE_ON_LOGIN_WITH_SUCCESS.toString());
        intentFilter.addAction(DSCallbackBroadcastActions.USER_SERVICE_ON_LOGIN_WITH_ERROR.toString());
        intentFilter.addAction(DSCallbackBroadcastActions.USER_SERVICE_ON_LOGIN_WITH_ERROR_OFFLINE.toString());
        DSLocalBroadcastManager.registerLocalBroadcastReceiver(mLoginBroadcastReceiver, intentFilter);
    }

    /**
     * Called by the receiver itself after the one broadcast it handles. It is also public, so
     * other code may stop the listening before a result arrives.
     */
    public static void unregisterLoginBroadcastReceiver() {
        DSLocalBroadcastManager.unregisterLocalBroadcastReceiver(mLoginBroadcastReceiver);
    }

    /**
     * Decodes each core error code into a RegistrationError in array order and broadcasts once,
     * after the whole list is built. For example, [0, 5] becomes
     * [REGISTRATION_ERROR_VALIDATOR_USERNAME_EMPTY,
     * REGISTRATION_ERROR_VALIDATOR_PASSWORD_TOO_SHORT], and an empty array leaves an empty list.
     */
    public static void onRegistrationError(int[] intArrayWithRegistrationErrors) {
        sRegistrationProcessState = RegistrationProcessState.REGISTRATION_ERROR;
        sLastRegistrationErrors = new ArrayList<RegistrationError>(intArrayWithRegistrationErrors.length);
        for (int i = 0; i < intArrayWithRegistrationErrors.length; i++) {
            // Inserting at index i on a list of size i appends, so the order follows the array. An
            // unknown code adds a null entry.
            sLastRegistrationErrors.add(i, RegistrationError.valueOf(intArrayWithRegistrationErrors[i]));
        }
        notifyUserServiceCallback(DSCallbackBroadcastActions.USER_SERVICE_ON_REGISTRATION_ERROR);
    }

    /**
     * While DSWorkflow reports an app reset in progress, the logout outcome is neither stored nor
     * broadcast. The other two logout callbacks follow the same rule.
     */
    public static void onLogoutWithSuccess() {
        if (!DSWorkflow.getInstance().mIsResettingApp) {
            sLogoutProcessState = LogoutProcessState.LOGOUT_SUCCESS;
            notifyUserServiceCallback(DSCallbackBroadcastActions.USER_SERVICE_ON_LOGOUT_WITH_SUCCESS);
        }
    }

    public static void onLogoutWithErrorOffline() {
        if (!DSWorkflow.getInstance().mIsResettingApp) {
            sLogoutProcessState = LogoutProcessState.LOGOUT_ERROR_OFFLINE;
            notifyUserServiceCallback(DSCallbackBroadcastActions.USER_SERVICE_ON_LOGOUT_WITH_ERROR_OFFLINE);
        }
    }

    public static void onLogoutWithError() {
        if (!DSWorkflow.getInstance().mIsResettingApp) {
            sLogoutProcessState = LogoutProcessState.LOGOUT_ERROR;
            notifyUserServiceCallback(DSCallbackBroadcastActions.USER_SERVICE_ON_LOGOUT_WITH_ERROR);
        }
    }


    public static void onResetPasswordSuccessful() {
        notifyUserServiceCallback(DSCallbackBroadcastActions.USER_SERVICE_ON_RESET_PASSWORD_SUCCESS);
    }


    /**
     * Builds a new error list as onRegistrationError does, but sets no state. For example, [0, 2]
     * becomes [PASSWORD_ERROR_VALIDATOR_CURRENT_PASSWORD_INVALID, null], because no constant has
     * code 2.
     */
    public static void onResetPasswordError(int[] intArrayWithPasswordErrors) {
        sLastPasswordErrors = new ArrayList<PasswordError>(intArrayWithPasswordErrors.length);
        for (int i = 0; i < intArrayWithPasswordErrors.length; i++) {
            sLastPasswordErrors.add(i, PasswordError.valueOf(intArrayWithPasswordErrors[i]));
        }
        notifyUserServiceCallback(DSCallbackBroadcastActions.USER_SERVICE_ON_RESET_PASSWORD_ERROR);
    }

    /**
     * An offline failure only broadcasts and leaves sLastPasswordErrors unchanged.
     */
    public static void onResetPasswordErrorOffline(){
        notifyUserServiceCallback(DSCallbackBroadcastActions.USER_SERVICE_ON_RESET_PASSWORD_ERROR_OFFLINE);
    }

}
