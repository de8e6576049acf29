/*
 * Pins the TLS server certificate for HTTPS connections. createSocketFactory builds a TLS context
 * whose only trust manager is this class, and checkServerTrusted accepts a server only when the
 * chain holds exactly one certificate whose serial number equals expectedSerial. Client
 * certificates are always refused, and the advertised issuer list is empty. allowAllHostnames
 * returns a verifier that logs each hostname and then defers to the platform's default
 * HttpsURLConnection verifier, so normal hostname checking still applies.
 */
package app.activation;

import java.math.BigInteger;
import java.security.KeyManagementException;
import java.security.NoSuchAlgorithmException;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSession;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;
import javax.net.ssl.X509TrustManager;

public class CertificateTrustManager implements X509TrustManager {

    private static final String logTag = Logger2.classTag(CertificateTrustManager.class);

    /**
     * The only accepted serial is parsed from a decimal string because it is larger than
     * Long.MAX_VALUE and needs BigInteger.
     */
    final BigInteger expectedSerial = new BigInteger("11337252888665319974");

    public static HostnameVerifier allowAllHostnames() {
        return new HostnameVerifier() {
            @Override
            public boolean verify(String hostname, SSLSession sslSession) {
                Logger2.LOG.beginEntry(CertificateTrustManager.logTag).appendMarkedInt(10336).appendEncoded(hostname).newLine();
                // The result is whatever the default verifier decides; this wrapper only adds a
                // log line before it.
                return HttpsURLConnection.getDefaultHostnameVerifier().verify(hostname, sslSession);
            }
        };
    }

    public static SSLSocketFactory createSocketFactory() throws KeyManagementException, NoSuchAlgorithmException {
        SSLContext sslContext = SSLContext.getInstance("TLS");
        // Null key managers and a null SecureRandom make SSLContext use its defaults, so no client
        // certificate is offered.
        sslContext.init(null, new TrustManager[]{new CertificateTrustManager()}, null);
        return sslContext.getSocketFactory();
    }

    @Override
    public void checkClientTrusted(X509Certificate[] chain, String authType) throws CertificateException {
        Logger2.LOG.beginEntry(logTag).appendMarkedInt(10330).appendText(authType).appendMarkedInt(10331).newLine();
        throw new CertificateException("CLIENT_AUTH_NOT_SUPPORTED");
    }

    @Override
    public void checkServerTrusted(X509Certificate[] chain, String authType) throws CertificateException {
        for (final X509Certificate certificate : chain) {
            Logger2.LOG.beginEntry(logTag).appendMarkedInt(10332).appendText(certificate.toString()).newLine();
        }
        // A chain of zero, two or more certificates is rejected before the serial is read, so
        // chain[0] always exists in the next check.
        if (chain.length != 1) {
            Logger2.LOG.beginEntry(logTag).appendMarkedInt(10333).appendInteger(chain.length).newLine();
            throw new CertificateException("invalid chain length");
        } else if (chain[0].getSerialNumber().compareTo(expectedSerial) != 0) {
            Logger2.LOG.beginEntry(logTag).appendMarkedInt(10334).appendText(chain[0].toString()).newLine();
            throw new CertificateException("invalid certificate");
        }

    }

    @Override
    public X509Certificate[] getAcceptedIssuers() {
        Logger2.LOG.beginEntry(logTag).appendMarkedInt(10335).newLine();
        // An empty array means no issuer names are offered to hint which client certificates would
        // be accepted.
        return new X509Certificate[0];
    }
}
