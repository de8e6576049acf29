/*
 * Pairs a status, converted once with AstStatus.fromCode, with a byte snapshot of a stream taken
 * at construction, so later writes to the stream do not alter it.
 */
package app.activation;

import com.selrira.midapp.ast.api.enums.AstStatus;

import java.io.ByteArrayOutputStream;
import java.util.Arrays;

import sdk.core.app.api.service.messaging.result.IdentityResult;

public class StatusResponse implements IdentityResult {

    private final byte[] data;
    private final AstStatus status;

    public StatusResponse(ByteArrayOutputStream data, int status) {
        this.data = data.toByteArray();
        this.status = AstStatus.fromCode(status);
    }

    public byte[] getData() {
        return data;
    }

    public AstStatus getStatus() {
        return status;
    }

    @Override
    public boolean equals(Object other) {
        if (!(other instanceof StatusResponse)) {
            return false;
        }

        StatusResponse oth = (StatusResponse) other;

        // The enum status compares by identity and the bytes by content, consistent with hashCode.
        return oth.status == this.status && Arrays.equals(oth.data, this.data);
    }

    @Override
    public int hashCode() {
        // A null status contributes 0 to the hash.
        return 31 * Arrays.hashCode(data) + (status == null ? 0 : status.hashCode());
    }

    @Override
    public String toString() {
        return status.toString();
    }
}
