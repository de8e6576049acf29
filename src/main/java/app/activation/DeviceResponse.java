/*
 * Wraps the result of a device command as a byte payload plus a status looked up from an integer
 * code. Equality and hashing cover both parts, so two responses with the same bytes and the same
 * status compare equal and hash alike.
 */
package app.activation;

import astapi.card.apdu.ApduResponse;

import com.selrira.midapp.ast.api.enums.AstStatus;

import java.io.ByteArrayOutputStream;
import java.util.Arrays;

public class DeviceResponse implements ApduResponse {
   private final byte[] data;
   private final AstStatus status;

   public DeviceResponse(ByteArrayOutputStream stream, int statusCode) {
      // toByteArray copies the stream's current contents, so later writes to the stream do not
      // change this response.
      this.data = stream.toByteArray();
      this.status = AstStatus.fromCode(statusCode);
   }

   public byte[] getData() {
      return this.data;
   }

   public AstStatus getStatus() {
      return this.status;
   }

   @Override
   public boolean equals(Object other) {
      if(!(other instanceof DeviceResponse)) {
         return false;
      } else {
         DeviceResponse that = (DeviceResponse)other;
         if(that.status != this.status) {
            return false;
         } else {
            return Arrays.equals(that.data, this.data);
         }
      }
   }

   @Override
   public int hashCode() {
      // Array hashes are taken by content rather than identity, so this stays consistent with
      // equals.
      return 31 * (this.status == null ? 0 : this.status.hashCode()) + Arrays.hashCode(this.data);
   }

   @Override
   public String toString() {
      return this.status.toString();
   }
}
