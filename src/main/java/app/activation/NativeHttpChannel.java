/*
 * Sends HTTP requests through a native SDK layer bound to the thread that created the channel,
 * sharing cookies with the platform WebView cookie store. transmit takes the lock and checks the
 * open state, the calling thread and the request. It loads trusted certificates once per channel,
 * runs the transfer, and then collects the body and headers from the native layer even after a
 * failed transfer, storing any returned cookies. closeChannel and disconnect mark the channel
 * closed, and closeChannel also removes it from a per-thread map shared with its owner. The cookie
 * flag and SDK handle are static, so every instance shares them.
 */
package app.activation;

import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;

import com.selrira.midapp.ast.api.astchannel.AstChannel;
import com.selrira.midapp.ast.api.astchannel.AstHttpMethod;
import com.selrira.midapp.ast.api.astchannel.AstRequest;
import com.selrira.midapp.ast.api.astchannel.AstResponse;
import com.selrira.midapp.ast.api.astchannel.AstTransferStatus;
import com.selrira.midapp.ast.sdk.sdkapi.SdkContextHolder;
import com.selrira.midapp.ast.sdk.sdkapi.SdkInterface;

import java.io.IOException;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.locks.ReentrantLock;

public class NativeHttpChannel implements AstChannel {
   private static final String LOG_TAG = Logger2.classTag(NativeHttpChannel.class);
   private static final String SET_COOKIE_PREFIX = "Set-Cookie:";
   /**
    * Map from thread id to channel, handed in by the creator and shared with it; removals
    * synchronize on the map itself.
    */
   private HashMap<Long, AstChannel> channels;


   /**
    * Process-wide setting, pushed to the native layer by setCookiesEnabled and resetSession.
    */
   private static boolean cookiesEnabled = true;
   /**
    * Id of the constructing thread; every native call is keyed by it, and transmit and
    * closeChannel turn away calls from other threads.
    */
   private long threadId;
   /**
    * Volatile so that a disconnect from another thread is seen by a transfer in progress; only the
    * constructor ever sets it to true.
    */
   private volatile Boolean open;
   private static SdkInterface sdk = new SdkInterface();
   /**
    * Set only after the native layer accepts the certificates, so a failed load is tried again on
    * the next transmit.
    */
   private boolean trustedCertsLoaded;
   /**
    * Held for the whole of transmit; disconnect uses tryLock to tell whether a transfer is
    * running.
    */
   private ReentrantLock lock;

   public NativeHttpChannel(HashMap<Long, AstChannel> channels) {
      this.lock = new ReentrantLock();
      this.open = true;
      this.threadId = Thread.currentThread().getId();
      this.channels = channels;
      this.trustedCertsLoaded = false;
   }

   /**
    * Edits the list returned by getHeaders in place: any caller-supplied Cookie header is removed
    * and replaced by one built from the platform store for the request URL. For example, "cookie:
    * a=1" is dropped (the prefix match ignores case), and if the store holds "b=2" for the URL,
    * "Cookie: b=2" is added.
    */
   private List<String> loadCookies(AstRequest request) {
      List<String> headers = request.getHeaders();
      if(cookiesEnabled) {
         CookieSyncManager syncManager = CookieSyncManager.createInstance(SdkContextHolder.INSTANCE.getContext());
         CookieManager cookieManager = getCookieManager();
         // Syncs before reading so that cookies written through other cookie manager users are
         // visible to getCookie.
         syncManager.sync();
         String cookie = cookieManager.getCookie(request.getUrl());
         Iterator<String> iterator = headers.iterator();

         while(iterator.hasNext()) {
            String header = iterator.next();
            if(header.regionMatches(true, 0, "Cookie:", 0, "Cookie:".length())) {
               iterator.remove();
            }
         }

         // With no stored cookie the request goes out with no Cookie header at all, because the
         // caller's own Cookie headers were already removed.
         if(cookie != null) {
            String cookieHeader = "Cookie: " + cookie;
            Logger2.LOG.beginEntry(LOG_TAG).appendMarkedInt(10522).appendEncoded(request.getUrl()).newLine();
            headers.add(cookieHeader);
         }
      }

      return headers;
   }

   /**
    * Copies every Set-Cookie response header into the platform store under the request URL, then
    * syncs once after all of them are written.
    */
   private void storeCookies(AstRequest request, List<String> headers) {
      CookieSyncManager syncManager = CookieSyncManager.createInstance(SdkContextHolder.INSTANCE.getContext());
      CookieManager cookieManager = getCookieManager();
      Iterator<String> iterator = headers.iterator();

      while(iterator.hasNext()) {
         String header = iterator.next();
         if(header.regionMatches(true, 0, "Set-Cookie:", 0, "Set-Cookie:".length())) {
            // 11 is the length of "Set-Cookie:", so only the value after the colon is kept;
            // "Set-Cookie: id=7; Path=/" stores "id=7; Path=/".
            String cookie = header.substring(11).trim();
            Logger2.LOG.beginEntry(LOG_TAG).appendMarkedInt(10519).newLine();
            cookieManager.setCookie(request.getUrl(), cookie);
         }
      }

      syncManager.sync();
   }

   public static void setCookiesEnabled(boolean enabled) {
      // Clears stored cookies and re-sends the old flag first; the new flag is then stored and
      // sent to the native layer.
      resetSession();
      cookiesEnabled = enabled;
      sdk.nb_13(enabled);
   }

   /**
    * Runs one native transfer for this thread and returns normally only when the native result is
    * zero. Every other result becomes a TransferException carrying a status and the raw code: five
    * codes map to SSL_ERROR, four single codes to connection statuses, codes above 1000 to
    * HTTP_STATUS, and the rest to INTERNAL_ERROR.
    */
   private void doTransfer(AstRequest request) throws NativeHttpChannel.TransferException {
      // Only POST sets the flag; every other method is sent with false.
      boolean z = request.getMethod() == AstHttpMethod.POST;
      List<String> headers = this.loadCookies(request);
      String[] headerArray = headers.toArray(new String[headers.size()]);
      int result = sdk.nb_3a(this.threadId, CryptoUtils.encodeUrl(request.getUrl()), request.getBody(), request.getTimeout(), z, headerArray);
      if(result != 151 && result != 158 && result != 159 && result != 160 && result != 183) {
         if(result == 128) {
            Logger2.LOG.beginEntry(LOG_TAG).appendMarkedInt(10524).appendInteger(result).newLine();
            throw new NativeHttpChannel.TransferException(AstTransferStatus.CONN_TIMEOUT, result);
         }

         if(result == 106) {
            Logger2.LOG.beginEntry(LOG_TAG).appendMarkedInt(10525).appendInteger(result).newLine();
            throw new NativeHttpChannel.TransferException(AstTransferStatus.CONN_FAILED, result);
         }

         if(result == 142) {
            Logger2.LOG.beginEntry(LOG_TAG).appendMarkedInt(10526).appendInteger(result).newLine();
            throw new NativeHttpChannel.TransferException(AstTransferStatus.CONN_ABORTED, result);
         }

         if(result == 2) {
            Logger2.LOG.beginEntry(LOG_TAG).appendMarkedInt(10527).appendInteger(result).newLine();
            throw new NativeHttpChannel.TransferException(AstTransferStatus.CONN_CLOSED, result);
         }

         // Codes above 1000 carry an HTTP status offset by 1000: a result of 1404 gives httpStatus
         // 404 with nativeCode 1404.
         if(result > 1000) {
            Logger2.LOG.beginEntry(LOG_TAG).appendMarkedInt(10528).appendInteger(result).newLine();
            AstTransferStatus status = AstTransferStatus.HTTP_STATUS;
            int httpStatus = result - 1000;
            throw new NativeHttpChannel.TransferException(status, result, httpStatus);
         }

         // Any non-zero result not matched above is reported as INTERNAL_ERROR.
         if(result != 0) {
            Logger2.LOG.beginEntry(LOG_TAG).appendMarkedInt(10529).appendInteger(result).newLine();
            throw new NativeHttpChannel.TransferException(AstTransferStatus.INTERNAL_ERROR, result);
         }
      } else {
         Logger2.LOG.beginEntry(LOG_TAG).appendMarkedInt(10523).appendInteger(result).newLine();
         throw new NativeHttpChannel.TransferException(AstTransferStatus.SSL_ERROR, result);
      }
   }

   public static void resetSession() {
      applyCookiesEnabled();
      clearCookies();
   }

   private static void applyCookiesEnabled() {
      sdk.nb_13(cookiesEnabled);
   }

   /**
    * Empties the platform cookie store. It syncs and pauses 200 ms, then repeats removeAllCookie,
    * a sync and a 100 ms pause until hasCookies reports none, so it blocks the caller for as long
    * as cookies remain.
    */
   public static void clearCookies() {
      final CookieSyncManager syncManager = CookieSyncManager.createInstance(SdkContextHolder.INSTANCE.getContext());

      CookieManager cookieManager;
      try {
         cookieManager = getCookieManager();
      } catch (RuntimeException e) {
         return;
      }

      syncManager.sync();

      try {
         Thread.sleep(200L);
      } catch (InterruptedException e) {
         Logger2.LOG.beginEntry(LOG_TAG).appendMarkedInt(10520).newLine();
      }

      while(cookieManager.hasCookies()) {
         cookieManager.removeAllCookie();
         syncManager.sync();

         try {
            Thread.sleep(100L);
         } catch (InterruptedException e) {
            Logger2.LOG.beginEntry(LOG_TAG).appendMarkedInt(10521).newLine();
         }
      }

   }

   private static CookieManager getCookieManager() {
      // Counts retries: attempts 0 to 4 each sleep 200 ms and retry, so getInstance is called at
      // most six times before the last RuntimeException is logged and rethrown.
      int attempts = 0;

      RuntimeException failure;
      while(true) {
         try {
            return CookieManager.getInstance();
         } catch (RuntimeException e) {
            failure = e;
            if(attempts < 5) {
               Logger2.LOG.beginEntry(LOG_TAG).appendMarkedInt(10531).appendThrowable(e).newLine();

               try {
                  Thread.sleep(200L);
               } catch (InterruptedException ignored) {
               }

               ++attempts;
               continue;
            }
            break;
         }
      }

      Logger2.LOG.beginEntry(LOG_TAG).appendMarkedInt(10532).appendThrowable(failure).newLine();
      throw failure;
   }

   /**
    * Reads the trusted certificates from config storage and gives them to the native layer for
    * this thread. A read failure becomes NOT_AVAILABLE with the stored error code, native result
    * 15 becomes INTERNAL_ERROR, and any other non-zero result becomes INVALID_PARAMETER.
    */
   private void loadTrustedCerts() throws NativeHttpChannel.TransferException {
      byte[] certs;
      try {
         certs = ConfigStorage.INSTANCE.readTrustedCerts();
      } catch (IOException e) {
         Logger2.LOG.beginEntry(LOG_TAG).appendText(ErrorCode.TRUSTED_CERTS_PEM_READ_ERROR.name()).newLine();
         ErrorCode errorCode = ErrorCode.TRUSTED_CERTS_PEM_READ_ERROR;
         throw new NativeHttpChannel.TransferException(AstTransferStatus.NOT_AVAILABLE, errorCode.code);
      }

      int result = sdk.nb_11(this.threadId, certs);
      Logger2.LOG.beginEntry(LOG_TAG).appendMarkedInt(10530).appendInteger(result).newLine();
      if(result == 15) {
         throw new NativeHttpChannel.TransferException(AstTransferStatus.INTERNAL_ERROR, result);
      } else if(result != 0) {
         throw new NativeHttpChannel.TransferException(AstTransferStatus.INVALID_PARAMETER, result);
      } else {
         this.trustedCertsLoaded = true;
      }
   }

   @Override
   public AstTransferStatus closeChannel() {
      // Only the owning thread may close; any other thread gets WRONG_THREAD and the channel stays
      // as it was.
      if(Thread.currentThread().getId() != this.threadId) {
         Logger2.LOG.beginEntry(LOG_TAG).appendText(AstTransferStatus.WRONG_THREAD.name()).appendMarkedInt(10512).appendLong(this.threadId).newLine();
         return AstTransferStatus.WRONG_THREAD;
      } else {
         // The channel is marked closed before the native release, so a later transmit returns
         // CONN_CLOSED instead of reaching the native layer.
         this.open = false;
         sdk.nb_6b(this.threadId);
         HashMap<Long, AstChannel> channelMap = this.channels;
         // The map is shared with other channels, so the removal locks on it.
         synchronized(channelMap) {
            this.channels.remove(Long.valueOf(this.threadId));
         }

         return AstTransferStatus.OK;
      }
   }

   public boolean isOpen() {
      return this.open.booleanValue();
   }

   /**
    * May be called from any thread. If no transfer holds the lock, native resources are released
    * directly, as in closeChannel. Otherwise nb_6a is called, as in abort, and the running
    * transmit releases the resources itself when it finishes, because it sees open is false.
    */
   public void disconnect() {
      this.open = false;
      if(this.lock.tryLock()) {
         sdk.nb_6b(this.threadId);
         this.lock.unlock();
      } else {
         sdk.nb_6a(this.threadId);
      }

   }

   /**
    * Unlike disconnect, this leaves the open flag unchanged.
    */
   public void abort() {
      sdk.nb_6a(this.threadId);
   }

   /**
    * The lock is taken before the checks, and each early return unlocks it itself. The checks run
    * in a fixed order: closed (which also reports native code 2, the same code doTransfer maps to
    * CONN_CLOSED), then wrong thread, then null request.
    */
   public AstResponse transmit(AstRequest request) {
      Logger2.LOG.beginEntry(LOG_TAG).appendMarkedInt(10513).newLine();
      this.lock.lock();
      ChannelResponse.Builder builder = new ChannelResponse.Builder();
      if(!this.open.booleanValue()) {
         Logger2.LOG.beginEntry(LOG_TAG).appendEnum(AstTransferStatus.CONN_CLOSED).appendMarkedInt(10514).appendLong(this.threadId).newLine();
         this.lock.unlock();
         return builder.setStatus(AstTransferStatus.CONN_CLOSED).setHttpStatus(-1).setNativeCode(2).build();
      } else if(Thread.currentThread().getId() != this.threadId) {
         Logger2.LOG.beginEntry(LOG_TAG).appendEnum(AstTransferStatus.WRONG_THREAD).appendMarkedInt(10515).appendLong(this.threadId).newLine();
         this.lock.unlock();
         return builder.setStatus(AstTransferStatus.WRONG_THREAD).setHttpStatus(-1).build();
      } else if(request == null) {
         Logger2.LOG.beginEntry(LOG_TAG).appendEnum(AstTransferStatus.INVALID_PARAMETER).appendMarkedInt(10516).newLine();
         this.lock.unlock();
         return builder.setStatus(AstTransferStatus.INVALID_PARAMETER).setHttpStatus(-1).build();
      } else {
         // The outer catch covers RuntimeExceptions from the certificate load, the transfer or the
         // finally block. The inner catch covers TransferException, whose status, native code and
         // HTTP status stay in the builder.
         try {
         try {
            try {
               if(!this.trustedCertsLoaded) {
                  this.loadTrustedCerts();
               }

               // Reached only when the certificates are loaded, so a failed certificate load skips
               // the transfer but still collects whatever the native layer holds.
               this.doTransfer(request);
            } catch (NativeHttpChannel.TransferException e) {
               builder.setStatus(e.status).setNativeCode(e.nativeCode).setHttpStatus(e.httpStatus).build();
            }
         } finally {
            // the native layer keeps body and headers of the last exchange, also after a failure
            byte[] body = sdk.nb_4(this.threadId);
            if(body != null) {
               builder.setBody(body);
            }

            // The same header list goes into the response and into storeCookies; cookies are
            // stored only while the channel is still open.
            List<String> responseHeaders = Arrays.asList(sdk.nb_12(this.threadId));
            builder.setHeaders(responseHeaders);
            if(cookiesEnabled && this.open.booleanValue()) {
               this.storeCookies(request, responseHeaders);
            }
         }
         } catch (RuntimeException e) {
            // Releases the lock, and if a disconnect arrived during the transfer, also the native
            // resources, before rethrowing, so no path leaves the lock held.
            this.lock.unlock();
            if(!this.open.booleanValue()) {
               sdk.nb_6b(this.threadId);
            }
            throw e;
         }

         AstResponse response = builder.build();
         Logger2.LOG.beginEntry(LOG_TAG).appendMarkedInt(10517).appendText(response.toString()).newLine();
         // Unlocking before the open check lets a disconnect that found the lock busy rely on this
         // release happening here.
         this.lock.unlock();
         if(!this.open.booleanValue()) {
            sdk.nb_6b(this.threadId);
         }

         Logger2.LOG.beginEntry(LOG_TAG).appendMarkedInt(10518).newLine();
         return response;
      }
   }

   /**
    * Carries the status reported to the caller, the raw native or error code, and an HTTP status
    * that is -1 whenever no HTTP status applies.
    */
   private class TransferException extends Exception {
      private static final long serialVersionUID = 4543869596318325148L;
      AstTransferStatus status;
      int nativeCode;
      int httpStatus;

      public TransferException(AstTransferStatus status, int nativeCode) {
         this.status = status;
         this.nativeCode = nativeCode;
         this.httpStatus = -1;
      }

      public TransferException(AstTransferStatus status, int nativeCode, int httpStatus) {
         this.status = status;
         this.nativeCode = nativeCode;
         this.httpStatus = httpStatus;
      }
   }
}
