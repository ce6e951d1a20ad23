/*
 * Builds a trust manager from one CA certificate read from a stream and combines it with the
 * platform's default trust manager. It then installs a TLS socket factory using that combination
 * as the default for every HttpsURLConnection created afterwards. Server chains are checked
 * against the custom CA first and against the system's trust only if that fails. Client checks and
 * the accepted issuers come from the system alone. Failures are logged, not thrown, and the stream
 * is closed on every path except the null one.
 */
package com.dalnetix.dil.tex.sdk.core.util;

import java.io.InputStream;
import java.security.KeyStore;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Adds the gateway's certificate authority to the ones the system trusts, for every
 * HttpsURLConnection of the process.
 */
public class SslCertificateAuthority {

    private static final Logger mLogger = LoggerFactory.getLogger(SslCertificateAuthority.class);

    /**
     * A null stream (no certificate shipped) keeps the default trust; no failure is thrown.
     */
    public static void setCustomCertificateAuthority(InputStream caInput) {
        // Returning before the try means the finally block never calls close() on a null stream.
        if (caInput == null) {
            mLogger.warn("No custom certificate authority, keeping the default trust");
            return;
        }
        try {
            // load(null, null) creates an empty, initialised store; without it setCertificateEntry
            // would throw because the store is not loaded.
            KeyStore keyStore = KeyStore.getInstance(KeyStore.getDefaultType());
            keyStore.load(null, null);
            // Only the first certificate in the stream is read and stored under the alias "ca"; a
            // second one would be ignored.
            keyStore.setCertificateEntry("ca",
                    CertificateFactory.getInstance("X.509").generateCertificate(caInput));
            final X509TrustManager custom = trustManager(keyStore);
            // A null key store makes the factory use the platform's default trusted certificates.
            final X509TrustManager system = trustManager(null);
            X509TrustManager both = new X509TrustManager() {
                @Override
                public void checkClientTrusted(X509Certificate[] chain, String authType) throws CertificateException {
                    system.checkClientTrusted(chain, authType);
                }

                @Override
                public void checkServerTrusted(X509Certificate[] chain, String authType) throws CertificateException {
                    // If the custom CA rejects the chain, the system trust gets its turn; if both
                    // reject, the system's exception propagates and the handshake fails.
                    try {
                        custom.checkServerTrusted(chain, authType);
                    } catch (CertificateException e) {
                        system.checkServerTrusted(chain, authType);
                    }
                }

                @Override
                public X509Certificate[] getAcceptedIssuers() {
                    // The custom CA is not listed here, so only the system issuers are advertised.
                    return system.getAcceptedIssuers();
                }
            };
            SSLContext context = SSLContext.getInstance("TLS");
            // Null key managers mean no client certificate is offered; a null SecureRandom means
            // the default source is used.
            context.init(null, new TrustManager[] {both}, null);
            // This is the last step, so any earlier exception leaves the previous default factory
            // in place.
            HttpsURLConnection.setDefaultSSLSocketFactory(context.getSocketFactory());
        } catch (Exception e) {
            mLogger.error("Could not install the custom certificate authority", e);
        } finally {
            // A failed close is logged at debug level only, so it never hides the outcome of the
            // installation.
            try {
                caInput.close();
            } catch (Exception e) {
                mLogger.debug("close() failed", e);
            }
        }
    }

    /**
     * The X.509 trust manager for the key store, or for the system's when null.
     */
    private static X509TrustManager trustManager(KeyStore keyStore) throws Exception {
        TrustManagerFactory factory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
        factory.init(keyStore);
        // Returns the first X509TrustManager the factory yields; any other manager types are
        // skipped.
        for (TrustManager manager : factory.getTrustManagers()) {
            if (manager instanceof X509TrustManager) {
                return (X509TrustManager) manager;
            }
        }
        // The caller's catch block logs this error and keeps the default trust.
        throw new IllegalStateException("No X509TrustManager");
    }
}
