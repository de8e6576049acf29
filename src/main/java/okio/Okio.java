/*
 * Static entry points that forward each call to file-level helpers. They wrap raw sinks and
 * sources in buffered ones and create sources and sinks for files, streams and sockets.
 */
package okio;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.Socket;

import org.jetbrains.annotations.NotNull;

public final class Okio {
   @NotNull
   public static final ByteSink buffer(@NotNull Sink sink) {
      return Okio__OkioKt.buffer(sink);
   }

   @NotNull
   public static final ByteSource buffer(@NotNull Source source) {
      return Okio__OkioKt.buffer(source);
   }

   /**
    * Forwards the check of whether this AssertionError is the one Android raises from a failed
    * getsockname call.
    */
   public static final boolean isAndroidGetsocknameError(@NotNull AssertionError e) {
      return Okio__JvmOkioKt.isAndroidGetsocknameError(e);
   }

   @NotNull
   public static final Sink sink(@NotNull Socket socket) throws IOException {
      return Okio__JvmOkioKt.sink(socket);
   }

   @NotNull
   public static final Source source(@NotNull File file) {
      return Okio__JvmOkioKt.source(file);
   }

   @NotNull
   public static final Source source(@NotNull InputStream inputStream) {
      return Okio__JvmOkioKt.source(inputStream);
   }

   @NotNull
   public static final Source source(@NotNull Socket socket) throws IOException {
      return Okio__JvmOkioKt.source(socket);
   }
}
