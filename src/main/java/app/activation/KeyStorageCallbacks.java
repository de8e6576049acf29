/*
 * Delivers key-storage results to a CommandCallback that the constructor stores in a static field,
 * so every nested callback uses the callback from the most recently constructed instance. Each of
 * the five nested classes has one static method that logs and then calls the matching receiver
 * method. Any Throwable from that call becomes an alert with the method's own event code, and the
 * four methods that take a status convert it with AstStatus.fromCode. getCallbackEntries describes
 * these classes through ClassEntryFactory, and dispatchPendingCallbacks invokes all five in one
 * pass.
 */
package app.activation;

import com.selrira.midapp.ast.api.enums.AstDeviceType;
import com.selrira.midapp.ast.api.enums.AstStatus;
import com.selrira.midapp.ast.sdk.sdkapi.SdkInterface;

import java.util.ArrayList;
import java.util.List;

import sdk.core.app.api.service.CommandCallback;

public class KeyStorageCallbacks {

    private static final String TAG = Logger2.classTag(KeyStorageCallbacks.class);
    static CommandCallback keystore;

    public KeyStorageCallbacks(CommandCallback keystore) {
        this.keystore = keystore;
    }

    /**
     * Every alert carries the virtual device type and the key-storage listener source, so only the
     * event code distinguishes the callbacks.
     */
    private static void alertError(int eventCode) {
        SdkInterface si = new SdkInterface();
        si.doAlert(AstDeviceType.VIRTUALDEVICE.getCode(), ErrorSource.JNI_KEYSTORAGE_LISTENER.getCode(), eventCode);
    }

    // calls every callback with the values from nb_12 when nb_15 returns -1
    public static void dispatchPendingCallbacks() {
        SdkInterface si = new SdkInterface();
        if (si.nb_15() != -1) {
            return;
        }
        String[] data = si.nb_12(0L);
        // The no-argument notice runs first, before any entry is parsed. The rest read data[0] as
        // status, and open and change also read data[1] and data[2] as the two counters. Parsing
        // happens outside each try block, so a non-numeric or missing entry throws out of this
        // method and skips the callbacks after it.
        PasswordNotSetCallback.ensurePasswordSet();
        OpenKeystorageCallback.openKeystorage(Integer.parseInt(data[0]), Integer.parseInt(data[1]), Integer.parseInt(data[2]));
        SetPasswordCallback.setPassword(Integer.parseInt(data[0]));
        ChangePasswordCallback.changePassword(Integer.parseInt(data[0]), Integer.parseInt(data[1]), Integer.parseInt(data[2]));
        ResetPasswordCallback.resetPassword(Integer.parseInt(data[0]));
    }

    /**
     * Returns one row per class from ClassEntryFactory.describeMethods, in the order notice, open,
     * set, change, reset.
     */
    public Object[][] getCallbackEntries() {
        Class<?>[] callbacks = {
                PasswordNotSetCallback.class,
                OpenKeystorageCallback.class,
                SetPasswordCallback.class,
                ChangePasswordCallback.class,
                ResetPasswordCallback.class,
        };

        List<Object[]> list = new ArrayList<>();

        for (Class<?> cb : callbacks) {
            list.add(ClassEntryFactory.describeMethods(cb));
        }

        // Sized to the list, so toArray fills this array in place and keeps the same order.
        Object[][] callbackEntries = new Object[list.size()][];
        list.toArray(callbackEntries);

        return callbackEntries;
    }

    public static class PasswordNotSetCallback {

        public static void ensurePasswordSet() {
            Logger2.LOG.beginEntry(TAG)
                    .appendMarkedInt(10290)
                    .newLine();
            try {
                // The receiver is read from the static field at call time. Any Throwable it throws
                // ends in a log entry and an alert, not in the caller.
                keystore.onPasswordNotSet();
            } catch (Throwable t) {
                Logger2.LOG.beginEntry(TAG)
                        .appendMarkedInt(10291)
                        .appendThrowable(t)
                        .appendMarkedInt(10292)
                        .newLine();
                alertError(UncheckedExceptionCode.UNCHECKED_EXCEPTION_ON_PASSWORD_IS_NOT_SET.getCode());
            }
        }
    }

    public static class OpenKeystorageCallback {

        public static void openKeystorage(int status, int remainingAttempts, int updateState) {
            // The status is converted here for the log and again inside the try. This entry comes
            // before the try, so anything thrown while building it is not caught.
            Logger2.LOG.beginEntry(TAG)
                    .appendMarkedInt(10293)
                    .appendEnum(AstStatus.fromCode(status))
                    .appendMarkedInt(10294)
                    .appendInteger(remainingAttempts)
                    .appendMarkedInt(10295)
                    .appendInteger(updateState)
                    .appendMarkedInt(10296)
                    .newLine();
            try {
                // remainingAttempts and updateState pass through unchanged; only status is
                // converted.
                keystore.onOpenKeyStorageEnd(AstStatus.fromCode(status), remainingAttempts, updateState);
            } catch (Throwable t) {
                Logger2.LOG.beginEntry(TAG)
                        .appendMarkedInt(10297)
                        .appendThrowable(t)
                        .appendMarkedInt(10298)
                        .newLine();
                alertError(UncheckedExceptionCode.UNCHECKED_EXCEPTION_ON_OPEN_KEYSTORAGE_END.getCode());
            }
        }
    }

    public static class SetPasswordCallback {

        public static void setPassword(int status) {
            // Same log-then-forward shape with a single status; the log line again sits outside
            // the try.
            Logger2.LOG.beginEntry(TAG)
                    .appendMarkedInt(10299)
                    .appendEnum(AstStatus.fromCode(status))
                    .appendMarkedInt(10300)
                    .newLine();
            try {
                keystore.onSetPasswordEnd(AstStatus.fromCode(status));
            } catch (Throwable t) {
                Logger2.LOG.beginEntry(TAG)
                        .appendMarkedInt(10301)
                        .appendThrowable(t)
                        .appendMarkedInt(10302)
                        .newLine();
                alertError(UncheckedExceptionCode.UNCHECKED_EXCEPTION_ON_SET_PASSWORD_END.getCode());
            }
        }
    }

    public static class ChangePasswordCallback {

        public static void changePassword(int status, int remainingAttempts, int updateState) {
            Logger2.LOG.beginEntry(TAG)
                    .appendMarkedInt(10303)
                    .appendEnum(AstStatus.fromCode(status))
                    .appendMarkedInt(10304)
                    .appendInteger(remainingAttempts)
                    .appendMarkedInt(10305)
                    .appendInteger(updateState)
                    .appendMarkedInt(10306)
                    .newLine();
            try {
                // Like openKeystorage, forwards both counters unchanged to onChangePasswordEnd.
                keystore.onChangePasswordEnd(AstStatus.fromCode(status), remainingAttempts, updateState);
            } catch (Throwable t) {
                Logger2.LOG.beginEntry(TAG)
                        .appendMarkedInt(10307)
                        .appendThrowable(t)
                        .appendMarkedInt(10308)
                        .newLine();
                alertError(UncheckedExceptionCode.UNCHECKED_EXCEPTION_ON_CHANGE_PASSWORD_END.getCode());
            }
        }
    }

    public static class ResetPasswordCallback {

        public static void resetPassword(int status) {
            Logger2.LOG.beginEntry(TAG)
                    .appendMarkedInt(10309)
                    .appendEnum(AstStatus.fromCode(status))
                    .appendMarkedInt(10310)
                    .newLine();
            try {
                keystore.onResetPasswordEnd(AstStatus.fromCode(status));
            } catch (Throwable t) {
                Logger2.LOG.beginEntry(TAG)
                        .appendMarkedInt(10311)
                        .appendThrowable(t)
                        .appendMarkedInt(10312)
                        .newLine();
                alertError(UncheckedExceptionCode.UNCHECKED_EXCEPTION_ON_RESET_PASSWORD_END.getCode());
            }
        }
    }

}
