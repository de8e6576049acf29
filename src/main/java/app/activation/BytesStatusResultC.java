/*
 * Pairs the bytes collected in a stream with a status decoded from an integer result code, and
 * gives the pair value equality over both parts.
 */
package app.activation;

import app.api.results.BufferResult;

import com.selrira.midapp.ast.api.enums.AstStatus;

import java.io.ByteArrayOutputStream;
import java.util.Arrays;

public class BytesStatusResultC implements BufferResult {
  private final byte[]    data;
  private final AstStatus status;

  public BytesStatusResultC(ByteArrayOutputStream data, int ast_status) {
    // toByteArray takes a copy, so later writes to the stream do not change this result.
    this.data = data.toByteArray();
    status = AstStatus.fromResultCode(ast_status);
  }

  public byte[] getData() {
    return data;
  }

  public AstStatus getStatus() {
    return status;
  }

  @Override
  public boolean equals(Object o) {
    if (!(o instanceof BytesStatusResultC)) {
      return false;
    }
    BytesStatusResultC other = (BytesStatusResultC) o;
    // Equal only when the statuses are the same constant and the arrays match in length and every
    // byte.
    return other.status == status && Arrays.equals(other.data, data);
  }

  @Override
  public int hashCode() {
    return 31 * Arrays.hashCode(data) + (status == null ? 0 : status.hashCode());
  }

  @Override
  public String toString() {
    return status.toString();
  }
}
