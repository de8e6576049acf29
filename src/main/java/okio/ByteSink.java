/*
 * A buffered sink whose write methods return the sink itself, so calls can be chained. Written
 * data collects in the buffer returned by getBuffer and moves on to the underlying sink through
 * emit, emitCompleteSegments or flush.
 */
package okio;

import java.nio.channels.WritableByteChannel;

import org.jetbrains.annotations.NotNull;

public interface ByteSink extends Sink, WritableByteChannel {
   @NotNull
   ByteSink writeByte(int value);

   @NotNull
   ByteSink writeShort(int value);

   @NotNull
   ByteSink write(@NotNull byte[] source);

   @NotNull
   ByteSink write(@NotNull ByteString byteString);

   @NotNull
   ByteSink emitCompleteSegments();

   @Override
   void flush();

   @NotNull
   Buffer getBuffer();

   @NotNull
   ByteSink write(@NotNull byte[] source, int offset, int byteCount);

   @NotNull
   ByteSink writeUtf8(@NotNull String string);

   @NotNull
   ByteSink writeLong(long value);

   /**
    * Drains the given source until it is exhausted and returns the number of bytes read from it.
    */
   long writeAll(@NotNull Source source);

   @NotNull
   ByteSink writeDecimalLong(long value);

   @NotNull
   ByteSink emit();

   @NotNull
   ByteSink writeInt(int value);
}
