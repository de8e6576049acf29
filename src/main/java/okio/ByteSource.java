/*
 * A buffered source with typed and text reads. Most reads throw EOFException when fewer bytes
 * remain than the read needs, while exhausted and require let callers check ahead.
 */
package okio;

import java.io.EOFException;
import java.nio.channels.ReadableByteChannel;
import java.nio.charset.Charset;

import org.jetbrains.annotations.NotNull;

public interface ByteSource extends Source, ReadableByteChannel {
   long readLong() throws EOFException;

   @NotNull
   String readUtf8LineStrict() throws EOFException;

   boolean exhausted();

   @NotNull
   byte[] readByteArray(long byteCount) throws EOFException;

   void readFully(@NotNull Buffer sink, long byteCount) throws EOFException;

   @NotNull
   String readUtf8LineStrict(long limit) throws EOFException;

   @NotNull
   Buffer getBuffer();

   short readShort() throws EOFException;

   void readFully(@NotNull byte[] sink) throws EOFException;

   /**
    * Throws EOFException if the buffer cannot be filled to byteCount bytes.
    */
   void require(long byteCount) throws EOFException;

   @NotNull
   ByteString readByteString(long byteCount) throws EOFException;

   long readHexadecimalUnsignedLong() throws EOFException;

   void skip(long byteCount);

   @NotNull
   String readString(@NotNull Charset charset);

   byte readByte() throws EOFException;

   /**
    * Returns the index of the option that matches the next bytes, consuming them, or -1 when none
    * matches.
    */
   int select(@NotNull Options options);

   int readInt() throws EOFException;
}
