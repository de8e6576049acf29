/*
 * Pairs the bytes collected in a ByteArrayOutputStream with an AstStatus decoded from an int code.
 * The stream's contents are copied at construction, so later writes to the stream do not change
 * the result; equality and hash code use both the status and the byte contents.
 */
package app.activation;

import sdk.core.result.ResultBase;

import com.selrira.midapp.ast.api.enums.AstStatus;

import java.io.ByteArrayOutputStream;
import java.util.Arrays;

public class ByteStatusResult implements ResultBase {
    private final byte[] bytes;
    private final AstStatus status;

    public ByteStatusResult(ByteArrayOutputStream bytes, int status) {
        this.bytes = bytes.toByteArray();
        this.status = AstStatus.fromCode(status);
    }

    public byte[] getBytes() {
        return bytes;
    }

    public AstStatus getStatus() {
        return status;
    }

    @Override
    public boolean equals(Object obj) {
        if (!(obj instanceof ByteStatusResult)) return false;
        ByteStatusResult other = (ByteStatusResult) obj;
        return other.status == this.status && Arrays.equals(other.bytes, this.bytes);
    }

    @Override
    public int hashCode() {
        return 31 * (status == null ? 0 : status.hashCode()) + Arrays.hashCode(bytes);
    }

    /**
     * Shows only the status and leaves the bytes out.
     */
    public String toString() {
        return status.toString();
    }
}
