/*
 * Runs the identity commands (create, export, import, delete, get certificates) by passing them to
 * SdkInterface after checks. Each command first refuses to run while the SdkFacade state is
 * UNINITIALIZED. In that case it sends INVALID_STATE to the matching IdentityService callback,
 * reports an error code through ConfigSource, and returns. Export and import also validate the key
 * mode and the password, then wrap the password in a SecureString whose UTF-8 bytes go to the SDK
 * and which is wiped afterwards. When a command reaches the SDK, these methods call no success
 * callback themselves.
 */
package app.activation;

import com.selrira.midapp.ast.api.enums.AstDeviceType;
import com.selrira.midapp.ast.api.enums.AstKeyMode;
import com.selrira.midapp.ast.api.enums.AstStatus;
import com.selrira.midapp.ast.sdk.sdkapi.InitState;
import com.selrira.midapp.ast.sdk.sdkapi.SdkErrorCode;
import com.selrira.midapp.ast.sdk.sdkapi.SdkException;
import com.selrira.midapp.ast.sdk.sdkapi.SdkFacade;
import com.selrira.midapp.ast.sdk.sdkapi.SdkInterface;

import client.base.api.ast.core.ConfigSource;
import client.base.api.ast.core.identity.IdentityApi;
import client.base.api.ast.core.identity.IdentityService;

public class IdentityController implements IdentityApi {

    private final ConfigSource errorReporter;
    private final SdkFacade sdkState;
    private final IdentityService callback;
    private final SdkInterface sdk;
    /**
     * Uses SdkFacade's class tag, so this controller's log entries appear under that tag.
     */
    private static final String logTag = Log2.classTag(SdkFacade.class);

    public IdentityController(SdkFacade state, IdentityService cb, ConfigSource reporter) {
        sdk = new SdkInterface();
        sdkState = state;
        callback = cb;
        errorReporter = reporter;
    }

    @Override
    public void createIdentity() {
        // Only UNINITIALIZED is refused; every other state passes through to the SDK.
        if (sdkState.getState() == InitState.UNINITIALIZED) {

            Log2.LOG.tag(logTag).message(10564).flush();
            callback.onCreateIdentityEnd(AstStatus.INVALID_STATE, null, null);
            errorReporter.reportError(AstDeviceType.VIRTUALDEVICE, SdkErrorCode.UNEXPECTED_COMMAND_STATE_UNINITIALIZED.getCode());
            Log2.LOG.tag(logTag).message(10565).flush();
            return;
        }
        sdk.doCreateIdentity();
    }

    @Override
    public void exportIdentity(AstKeyMode mode, char[] password) {

        if (sdkState.getState() == InitState.UNINITIALIZED) {

            Log2.LOG.tag(logTag).message(10566).flush();
            callback.onExportIdentityEnd(AstStatus.INVALID_STATE, null);
            errorReporter.reportError(AstDeviceType.VIRTUALDEVICE, SdkErrorCode.UNEXPECTED_COMMAND_STATE_UNINITIALIZED.getCode());
            Log2.LOG.tag(logTag).message(10567).flush();
            return;
        }

        try {
            // The key mode is checked before the password, so an invalid mode is reported even
            // when the password is also invalid. The exception supplies both the callback status
            // and the reported error code.
            ParamValidator.requireKeyMode(mode);
        } catch (SdkCommandException e) {
            Log2.LOG.tag(logTag).message(10568).flush();
            callback.onExportIdentityEnd(e.getStatus(), null);
            errorReporter.reportError(AstDeviceType.VIRTUALDEVICE, e.getError().getCode());
            Log2.LOG.tag(logTag).message(10569).flush();
            return;
        }

        try {
            // The password characters are checked by ParamValidator before the password is copied
            // into a SecureString.
            ParamValidator.requireAsciiChars(password);
        } catch (SdkCommandException e) {
            Log2.LOG.tag(logTag).message(10570).flush();
            callback.onExportIdentityEnd(e.getStatus(), null);
            errorReporter.reportError(AstDeviceType.VIRTUALDEVICE, e.getError().getCode());
            Log2.LOG.tag(logTag).message(10571).flush();
            return;
        }

        SecureString password1 = new SecureString(password);

        try {
            Log2.LOG.tag(logTag).message(10572).flush();
            // Any SdkException from the UTF-8 conversion or the SDK call is reported as
            // INVALID_PARAMETER with the secure-string-encoding error code, whatever its cause.
            sdk.doExportIdentity(mode.getValue(), password1.toUtf8Bytes());
            Log2.LOG.tag(logTag).message(10573).flush();
        } catch (SdkException e) {
            callback.onExportIdentityEnd(AstStatus.INVALID_PARAMETER, null);
            errorReporter.reportError(AstDeviceType.VIRTUALDEVICE, SdkErrorCode
                    .UNSUPPORTED_SECURE_STRING_ENCODING.getCode());
        } finally {
            // Runs on both the success and the failure path, so the SecureString is wiped either
            // way.
            SecureString.wipe(password1);
        }
    }

    @Override
    public void importIdentity(AstKeyMode mode, byte[] resultData, char[] password) {

        if (sdkState.getState() == InitState.UNINITIALIZED) {

            Log2.LOG.tag(logTag).message(10576).flush();
            callback.onImportEnd(AstStatus.INVALID_STATE);
            errorReporter.reportError(AstDeviceType.VIRTUALDEVICE, SdkErrorCode.UNEXPECTED_COMMAND_STATE_UNINITIALIZED.getCode());
            Log2.LOG.tag(logTag).message(10577).flush();
            return;
        }

        try {
            ParamValidator.requireKeyMode(mode);
        } catch (SdkCommandException e) {
            Log2.LOG.tag(logTag).message(10578).flush();
            callback.onImportEnd(e.getStatus());
            errorReporter.reportError(AstDeviceType.VIRTUALDEVICE, e.getError().getCode());
            Log2.LOG.tag(logTag).message(10579).flush();
            return;
        }

        try {
            ParamValidator.requireAsciiChars(password);
        } catch (SdkCommandException e) {
            Log2.LOG.tag(logTag).message(10580).flush();
            callback.onImportEnd(e.getStatus());
            errorReporter.reportError(AstDeviceType.VIRTUALDEVICE, e.getError().getCode());
            Log2.LOG.tag(logTag).message(10581).flush();
            return;
        }

        SecureString password1 = new SecureString(password);

        try {
            Log2.LOG.tag(logTag).message(10582).flush();
            // resultData is passed to the SDK without any check here.
            sdk.doImport(mode.getValue(), resultData, password1.toUtf8Bytes());
            Log2.LOG.tag(logTag).message(10583).flush();
        } catch (SdkException e) {
            callback.onImportEnd(AstStatus.INVALID_PARAMETER);
            errorReporter.reportError(AstDeviceType.VIRTUALDEVICE, SdkErrorCode.UNSUPPORTED_SECURE_STRING_ENCODING.getCode());
        } finally {
            SecureString.wipe(password1);
        }
    }

    @Override
    public void deleteIdentity() {

        if (sdkState.getState() == InitState.UNINITIALIZED) {

            Log2.LOG.tag(logTag).message(10584).flush();
            callback.onDeleteIdentityEnd(AstStatus.INVALID_STATE);
            errorReporter.reportError(AstDeviceType.VIRTUALDEVICE, SdkErrorCode.UNEXPECTED_COMMAND_STATE_UNINITIALIZED.getCode());
            Log2.LOG.tag(logTag).message(10585).flush();
            return;
        }
        // No parameters to validate, so the state check is the only guard.
        sdk.doDeleteIdentity();
    }

    public void getCertificates() {

        if (sdkState.getState() == InitState.UNINITIALIZED) {

            Log2.LOG.tag(logTag).message(10574).flush();
            callback.onGetCertificatesEnd(AstStatus.INVALID_STATE, null, null, null);
            errorReporter.reportError(AstDeviceType.VIRTUALDEVICE, SdkErrorCode.UNEXPECTED_COMMAND_STATE_UNINITIALIZED.getCode());
            Log2.LOG.tag(logTag).message(10575).flush();
            return;
        }
        // getCertificates keeps the same state guard as the interface methods, with all three
        // result values null on refusal.
        sdk.doGetCertificates();
    }
}
