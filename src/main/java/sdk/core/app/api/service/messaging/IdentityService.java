/*
 * Callback with one completion method per identity command; each gets an AstStatus first, and the
 * create, export and certificate results also carry raw byte arrays.
 */
package sdk.core.app.api.service.messaging;

import com.selrira.midapp.ast.api.enums.AstStatus;

/**
 * Hears the results of the identity commands.
 */
public interface IdentityService {

    void onCreateIdentityEnd(AstStatus status, byte[] userId, byte[] failedSerial);

    void onExportIdentityEnd(AstStatus status, byte[] data);

    void onGetCertificatesEnd(AstStatus status, byte[] signCertificate, byte[] encryptCertificate, byte[] authCertificate);

    void onImportEnd(AstStatus status);

    void onDeleteIdentityEnd(AstStatus status);
}
