/*
 * Delivers identity-operation results to an IdentityService. Each of the five nested callback
 * classes has one static method that logs, converts the integer status with
 * AstStatus.fromIdentityCode, and calls the matching service method. Any Throwable from that call
 * becomes an alert with the method's own event code instead of escaping. getCallbackEntries
 * describes these classes through ClassEntryFactory, and dispatchPendingCallbacks invokes all five
 * in one pass.
 */
package app.activation;

import com.selrira.midapp.ast.api.enums.AstDeviceType;
import com.selrira.midapp.ast.api.enums.AstStatus;
import com.selrira.midapp.ast.sdk.sdkapi.SdkInterface;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import sdk.core.app.api.service.messaging.IdentityService;

public class IdentityMessagingCallbacks {

    private static final String TAG = Logger2.classTag(IdentityMessagingCallbacks.class);

    static IdentityService identityService;

    public IdentityMessagingCallbacks(IdentityService identityService) {
        // Assigning through this still writes the static field, so every nested callback reads the
        // service from the most recently constructed instance.
        this.identityService = identityService;
    }

    /**
     * Every alert carries the virtual device type and the messaging-listener source, so only the
     * event code tells the callbacks apart.
     */
    private static void alertError(int eventCode) {
        SdkInterface si = new SdkInterface();
        si.doAlert(AstDeviceType.VIRTUALDEVICE.getCode(), ErrorSource.JNI_MESSAGING_LISTENER.getCode(), eventCode);
    }

    // calls every callback with the values from nb_12 when nb_15 returns -1
    public static void dispatchPendingCallbacks() {
        SdkInterface si = new SdkInterface();
        if (si.nb_15() != -1) {
            return;
        }
        // Arguments are evaluated outside each callback's try block. A non-numeric data[0] or a
        // missing entry (getCertificates reads up to data[3]) therefore throws out of this method,
        // and the later callbacks do not run.
        String[] data = si.nb_12(0L);
        CreateIdentityCallback.createIdentity(Integer.parseInt(data[0]), data[1].getBytes(StandardCharsets.UTF_8), data[2].getBytes(StandardCharsets.UTF_8));
        ExportIdentityCallback.exportIdentity(Integer.parseInt(data[0]), data[1].getBytes(StandardCharsets.UTF_8));
        GetCertificatesCallback.getCertificates(Integer.parseInt(data[0]), data[1].getBytes(StandardCharsets.UTF_8), data[2].getBytes(StandardCharsets.UTF_8), data[3].getBytes(StandardCharsets.UTF_8));
        ImportIdentityCallback.importIdentity(Integer.parseInt(data[0]));
        DeleteIdentityCallback.deleteIdentity(Integer.parseInt(data[0]));
    }

    /**
     * Returns one row per callback class from ClassEntryFactory.describeMethods, in the order
     * create, export, get certificates, import, delete.
     */
    public Object[][] getCallbackEntries() {
        Class<?>[] callbacks = {
                CreateIdentityCallback.class,
                ExportIdentityCallback.class,
                GetCertificatesCallback.class,
                ImportIdentityCallback.class,
                DeleteIdentityCallback.class
        };

        List<Object[]> list = new ArrayList<>();
        for (Class<?> cb : callbacks) {
            list.add(ClassEntryFactory.describeMethods(cb));
        }

        // Sized to the list, so toArray fills this array in place; rows keep the order of the
        // callbacks array.
        Object[][] ret = new Object[list.size()][];
        list.toArray(ret);

        return ret;
    }

    public static class CreateIdentityCallback {

        /**
         * userId and failureCertSerial are forwarded as they are; only status is converted.
         */
        public static void createIdentity(int status, byte[] userId, byte[] failureCertSerial) {
            Logger2.LOG.beginEntry(TAG)
                    .appendMarkedInt(10598)
                    .newLine();
            try {
                // The status conversion is inside the try, so a failing conversion is caught and
                // alerted like a failing service call.
                identityService.onCreateIdentityEnd(AstStatus.fromIdentityCode(status), userId, failureCertSerial);
            } catch (Throwable t) {
                Logger2.LOG.beginEntry(TAG)
                        .appendMarkedInt(10599)
                        .appendThrowable(t)
                        .appendMarkedInt(10600)
                        .newLine();
                alertError(IdentityEndCode.UNCHECKED_EXCEPTION_ON_CREATE_IDENTITY_END.getCode());
            }
        }

    }

    public static class ExportIdentityCallback {

        public static void exportIdentity(int status, byte[] failureCertSerialList) {
            // This entry logs the status via fromCode while the service gets fromIdentityCode. It
            // sits before the try, so anything thrown while logging is not caught.
            Logger2.LOG.beginEntry(TAG)
                    .appendMarkedInt(10601)
                    .appendEnum(AstStatus.fromCode(status))
                    .appendMarkedInt(10602)
                    .newLine();
            try {
                identityService.onExportIdentityEnd(AstStatus.fromIdentityCode(status), failureCertSerialList);
            } catch (Throwable t) {
                Logger2.LOG.beginEntry(TAG)
                        .appendMarkedInt(10603)
                        .appendThrowable(t)
                        .appendMarkedInt(10604)
                        .newLine();
                alertError(IdentityEndCode.UNCHECKED_EXCEPTION_ON_EXPORT_IDENTITY_END.getCode());
            }
        }

    }

    public static class GetCertificatesCallback {
        public static void getCertificates(int status, byte[] userIDS, byte[] validCertSerialList, byte[] invalidCertSerialList) {
            Logger2.LOG.beginEntry(TAG)
                    .appendMarkedInt(10605)
                    .newLine();
            try {
                // The three byte arrays pass through untouched, in the order received.
                identityService.onGetCertificatesEnd(AstStatus.fromIdentityCode(status), userIDS, validCertSerialList, invalidCertSerialList);
            } catch (Throwable t) {
                Logger2.LOG.beginEntry(TAG)
                        .appendMarkedInt(10606)
                        .appendThrowable(t)
                        .appendMarkedInt(10607)
                        .newLine();
                alertError(IdentityEndCode.UNCHECKED_EXCEPTION_ON_GET_CERTIFICATES_END.getCode());
            }
        }
    }

    public static class ImportIdentityCallback {

        public static void importIdentity(int status) {
            Logger2.LOG.beginEntry(TAG)
                    .appendMarkedInt(10608)
                    .newLine();
            try {
                identityService.onImportEnd(AstStatus.fromIdentityCode(status));
            } catch (Throwable t) {
                Logger2.LOG.beginEntry(TAG)
                        .appendMarkedInt(10609)
                        .appendThrowable(t)
                        .appendMarkedInt(10610)
                        .newLine();
                alertError(IdentityEndCode.UNCHECKED_EXCEPTION_ON_IMPORT_END.getCode());
            }
        }
    }

    public static class DeleteIdentityCallback {

        public static void deleteIdentity(int status) {
            Logger2.LOG.beginEntry(TAG)
                    .appendMarkedInt(10611)
                    .newLine();
            try {
                identityService.onDeleteIdentityEnd(AstStatus.fromIdentityCode(status));
            } catch (Throwable t) {
                Logger2.LOG.beginEntry(TAG)
                        .appendMarkedInt(10612)
                        .appendThrowable(t)
                        .appendMarkedInt(10613)
                        .newLine();
                alertError(IdentityEndCode.UNCHECKED_EXCEPTION_ON_DELETE_IDENTITY_END.getCode());
            }
        }
    }

}
