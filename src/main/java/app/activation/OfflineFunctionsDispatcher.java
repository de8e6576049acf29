/*
 * Passes offline-function events (PIN entry begin and end, OTP, secure sequence, resynchronization
 * data) to one static OfflineFunctionsListener, turning numeric status codes into AstStatus. Each
 * handler logs the event and forwards it. On any Throwable it logs the error and raises an alert
 * through SdkInterface with its own site code. dispatchEvents fetches one argument array from the
 * native side and runs every handler in a fixed order, reusing the same indexes for each.
 */
package app.activation;

import com.selrira.midapp.ast.api.enums.AstDeviceType;
import com.selrira.midapp.ast.api.enums.AstStatus;
import com.selrira.midapp.ast.sdk.sdkapi.SdkInterface;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import client.base.api.ast.core.OfflineFunctionsListener;

/**
 * All handler methods are declared as static
 * and are listed by {@link #getHandlers()}.
 */
public class OfflineFunctionsDispatcher {
    private static final String logTag = Log2.classTag(OfflineFunctionsDispatcher.class);

    /**
     * Static and overwritten by each constructor call. Until a dispatcher is built it is null, and
     * a handler's call then fails inside its try block and becomes an alert.
     */
    static OfflineFunctionsListener offlineListener;

    public OfflineFunctionsDispatcher(OfflineFunctionsListener listener) {
        offlineListener = listener;
    }

    public static class PinBeginHandler {
        public static void onPinBegin() {
            Log2.LOG.tag(logTag).message(10257).flush();
            try {
                offlineListener.onProvidePinBegin();
            } catch (Throwable t) {
                Log2.LOG.tag(logTag).message(10258).exception(t).message(10259).flush();
                alertError(UncheckedExceptionSite.UNCHECKED_EXCEPTION_ON_PROVIDE_PIN_BEGIN.getCode());
            }
        }
    }

    public static class PinProvideHandler {
        public static void onPinProvide(int statusNb, int triesLeft, int pinNum) {
            // The status is converted once for the log line, outside the try, and again for the
            // listener. A failure in the log line's conversion therefore propagates to the caller
            // instead of raising an alert.
            Log2.LOG.tag(logTag).message(10260).value(AstStatus.fromValue(statusNb)).message(10261).number(triesLeft).message(10262).number(pinNum).message(10263).flush();
            try {
                offlineListener.onProvidePinEnd(AstStatus.fromValue(statusNb), triesLeft, pinNum);
            } catch (Throwable t) {
                Log2.LOG.tag(logTag).message(10264).exception(t).message(10265).flush();
                alertError(UncheckedExceptionSite.UNCHECKED_EXCEPTION_ON_PROVIDE_PIN_END.getCode());
            }
        }
    }

    public static class OtpHandler {
        public static void onOtp(int statusNb, String otp) {
            Log2.LOG.tag(logTag).message(10266).value(AstStatus.fromValue(statusNb)).message(10267).flush();
            try {
                offlineListener.onGenerateOtpEnd(AstStatus.fromValue(statusNb), otp);
            } catch (Throwable t) {
                Log2.LOG.tag(logTag).message(10268).exception(t).message(10269).flush();
                alertError(UncheckedExceptionSite.UNCHECKED_EXCEPTION_ON_GENERATE_OTP_END.getCode());
            }
        }
    }

    public static class SecureSequenceHandler {
        public static void onSecureSequence(int statusNb, byte[] resultData) {
            Log2.LOG.tag(logTag).message(10270).value(AstStatus.fromValue(statusNb)).message(10271).flush();
            try {
                offlineListener.onGenerateSecureSequenceEnd(AstStatus.fromValue(statusNb), resultData);
            } catch (Throwable t) {
                Log2.LOG.tag(logTag).message(10272).exception(t).message(10273).flush();
                alertError(UncheckedExceptionSite.UNCHECKED_EXCEPTION_ON_GENERATE_SECURE_SEQUENCE_END.getCode());
            }
        }
    }

    public static class ReSynchronizationHandler {
        public static void onReSynchronization(int statusNb, String resynchServerMessage, int numTries) {
            Log2.LOG.tag(logTag).message(10274).value(AstStatus.fromValue(statusNb)).message(10275).flush();
            try {
                offlineListener.onGetReSynchronizationDataEnd(AstStatus.fromValue(statusNb), resynchServerMessage, numTries);
            } catch (Throwable t) {
                Log2.LOG.tag(logTag).message(10276).exception(t).message(10277).flush();
                alertError(UncheckedExceptionSite.UNCHECKED_EXCEPTION_ON_GET_RE_SYNCHRONIZATION_DATA_END.getCode());
            }
        }
    }

    /**
     * Alerts are raised against the virtual device, using the offline-functions listener source
     * code and the handler's site code.
     */
    private static void alertError(int internalError) {
        new SdkInterface().doAlert(AstDeviceType.VIRTUALDEVICE.getValue(), ErrorSource.JNI_OFFLINE_FUNCTIONS_LISTENER.getCode(), internalError);
    }

    // hands the values fetched from the native side to every handler
    public static void dispatchEvents() {
        // Does nothing unless nb_15 returns -1. Element 0 is the status for every handler. Example
        // args {"0","3","1"}: PIN end gets status 0, triesLeft 3, pinNum 1; the OTP is "3"; the
        // secure sequence is the UTF-8 bytes of "3"; the resync message is "3" with numTries 1. At
        // least three elements are needed, and a NumberFormatException here escapes the method.
        SdkInterface sdk = new SdkInterface();
        int timeoutMs = 0;
        int ret = sdk.nb_15();
        if (ret != -1) return;

        String[] nb_args = sdk.nb_12(timeoutMs);
        PinBeginHandler.onPinBegin();
        PinProvideHandler.onPinProvide(Integer.parseInt(nb_args[0]), Integer.parseInt(nb_args[1]), Integer.parseInt(nb_args[2]));
        OtpHandler.onOtp(Integer.parseInt(nb_args[0]), nb_args[1]);
        SecureSequenceHandler.onSecureSequence(Integer.parseInt(nb_args[0]), nb_args[1].getBytes(StandardCharsets.UTF_8));
        ReSynchronizationHandler.onReSynchronization(Integer.parseInt(nb_args[0]), nb_args[1], Integer.parseInt(nb_args[2]));
    }

    /**
     * Returns one row per handler class in declaration order, each built by
     * ClassEntryFactory.describeMethods.
     */
    public Object[][] getHandlers() {
        List<Object> c = new ArrayList<>();
        c.add(ClassEntryFactory.describeMethods(PinBeginHandler.class));
        c.add(ClassEntryFactory.describeMethods(PinProvideHandler.class));
        c.add(ClassEntryFactory.describeMethods(OtpHandler.class));
        c.add(ClassEntryFactory.describeMethods(SecureSequenceHandler.class));
        c.add(ClassEntryFactory.describeMethods(ReSynchronizationHandler.class));
        Object[][] rows = new Object[c.size()][];
        c.toArray(rows);
        return rows;
    }
}
