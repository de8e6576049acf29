/*
 * Contract for applying TLS extensions, namely the hostname and the protocol list, to an SSLSocket
 * and reading back the selected protocol, which may be null. matchesSocket and isSupported let
 * callers choose an adapter for a given socket.
 */
package okhttp3.internal.platform.adapter;

import java.util.List;

import javax.net.ssl.SSLSocket;

import okhttp3.Protocol;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface TlsSocketAdapter {
   @Nullable
   String getSelectedProtocol(@NotNull SSLSocket sslSocket);

   boolean matchesSocket(@NotNull SSLSocket sslSocket);

   boolean isSupported();

   void configureTlsExtensions(@NotNull SSLSocket sslSocket, @Nullable String hostname, @NotNull List<? extends Protocol> protocols);
}
