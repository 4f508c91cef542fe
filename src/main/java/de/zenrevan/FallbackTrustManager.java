package de.zenrevan;

import java.security.KeyStore;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;

import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

/**
 * Trust manager for the TLS latency handshakes: it checks server certificates against the
 * platform trust store, so a handshake with an untrusted server fails and is counted as an error.
 */
public final class FallbackTrustManager implements X509TrustManager {

    private final X509TrustManager platform;

    private FallbackTrustManager(X509TrustManager platform) {
        this.platform = platform;
    }

    /** A TLS context whose only trust manager is this one. */
    public static SSLContext createSslContext() throws Exception {
        final TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
        tmf.init((KeyStore) null);
        X509TrustManager platform = null;
        for (TrustManager tm : tmf.getTrustManagers()) {
            if (tm instanceof X509TrustManager) {
                platform = (X509TrustManager) tm;
                break;
            }
        }
        if (platform == null) {
            throw new IllegalStateException("no X509 trust manager");
        }
        final SSLContext context = SSLContext.getInstance("TLS");
        context.init(null, new TrustManager[]{new FallbackTrustManager(platform)}, null);
        return context;
    }

    @Override
    public void checkClientTrusted(X509Certificate[] chain, String authType) throws CertificateException {
        platform.checkClientTrusted(chain, authType);
    }

    @Override
    public void checkServerTrusted(X509Certificate[] chain, String authType) throws CertificateException {
        platform.checkServerTrusted(chain, authType);
    }

    @Override
    public X509Certificate[] getAcceptedIssuers() {
        return platform.getAcceptedIssuers();
    }
}
