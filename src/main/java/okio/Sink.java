/*
 * A minimal byte sink: write moves byteCount bytes out of the given buffer, with flush, close and
 * a timeout.
 */
package okio;

import java.io.Closeable;
import java.io.Flushable;

import org.jetbrains.annotations.NotNull;

public interface Sink extends Closeable, Flushable {
   @Override
   void close();

   @Override
   void flush();

   @NotNull
   Timeout timeout();

   void write(@NotNull Buffer source, long byteCount);
}
