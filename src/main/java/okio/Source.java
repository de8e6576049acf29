/*
 * A minimal byte source: read moves up to byteCount bytes into the sink and returns the count, or
 * -1 at the end.
 */
package okio;

import java.io.Closeable;
import java.io.IOException;

import org.jetbrains.annotations.NotNull;

public interface Source extends Closeable {
   @Override
   void close() throws IOException;

   long read(@NotNull Buffer sink, long byteCount);

   @NotNull
   Timeout timeout();
}
