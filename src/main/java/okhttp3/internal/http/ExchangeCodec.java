/*
 * Declares the steps of one HTTP exchange over a connection: write the request headers, stream the
 * body through the returned sink, then flush and finish the request, read the response headers and
 * open a source for the body. cancel and getConnection apply throughout. The companion is an empty
 * singleton.
 */
package okhttp3.internal.http;

import okhttp3.Request;
import okhttp3.Response;
import okhttp3.internal.connection.RealConnection;

import okio.Sink;
import okio.Source;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface ExchangeCodec {
   Companion COMPANION = Companion.INSTANCE;

   void flushRequest();

   void writeRequestHeaders(@NotNull Request request);

   void finishRequest();

   void cancel();

   long reportedContentLength(@NotNull Response response);

   @NotNull
   Source openResponseBodySource(@NotNull Response response);

   @NotNull
   Sink createRequestBody(@NotNull Request request, long contentLength);

   /**
    * May return null, so callers must check before building a response from it.
    */
   @Nullable
   Response.Builder readResponseHeaders(boolean expectContinue);

   @NotNull
   RealConnection getConnection();

   public static final class Companion {
      static final Companion INSTANCE = new Companion();

      private Companion() {
      }
   }
}
