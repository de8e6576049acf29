/*
 * Holds one command's outcome as response bytes, data bytes and a status mapped from an integer
 * code through AstStatus.fromCode. equals and hashCode compare by content, so two results can be
 * compared directly.
 */
package app.activation;

import com.selrira.midapp.ast.api.enums.AstStatus;

import java.io.ByteArrayOutputStream;
import java.util.Arrays;

import sdk.bridge.api.common.core.media.result.StatusDataResult;

public class CommandResult implements StatusDataResult {

    private final byte[] response;
    private final byte[] data;
    private final AstStatus status;

    public CommandResult(final ByteArrayOutputStream response,
                         final ByteArrayOutputStream data,
                         final int status) {
        // toByteArray copies the stream's current contents, so later writes to either stream do
        // not change this result.
        this.response = response.toByteArray();
        this.data = data.toByteArray();
        this.status = AstStatus.fromCode(status);
    }

    @Override
    public byte[] getData() {
        return data;
    }

    @Override
    public AstStatus getStatus() {
        return status;
    }

    public byte[] getResponse() {
        return response;
    }

    @Override
    public boolean equals(final Object obj) {
        if (!(obj instanceof CommandResult)) {
            return false;
        }
        final CommandResult other = (CommandResult) obj;

        // The status is compared by reference and the arrays by content, so results built from
        // equal bytes with the same status object are equal.
        return other.status == this.status && Arrays.equals(other.response, this.response) && Arrays.equals(other.data, this.data);
    }

    @Override
    public int hashCode() {
        // Combines the same three fields that equals compares, so equal results hash alike; a null
        // status contributes 0.
        int result = status == null ? 0 : status.hashCode();
        result = 31 * result + Arrays.hashCode(response);
        result = 31 * result + Arrays.hashCode(data);
        return result;
    }

    @Override
    public String toString() {
        return status.toString();
    }
}
