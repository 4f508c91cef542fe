package de.zenrevan;

import java.security.KeyManagementException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.util.Arrays;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManagerFactory;

/**
 * Makes HTTPS uploads use TLS 1.2: where the platform's default context does not enable it, a
 * TLSv1.2 context over the platform trust store becomes the HttpsURLConnection default. Runs once.
 */
public final class TlsSetup {

    private static boolean done;

    private TlsSetup() {
    }

    public static synchronized void init() throws NoSuchAlgorithmException, KeyStoreException, KeyManagementException {
        if (done) {
            return;
        }
        final String[] enabled = SSLContext.getDefault().getDefaultSSLParameters().getProtocols();
        if (!Arrays.asList(enabled).contains("TLSv1.2")) {
            final TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
            tmf.init((KeyStore) null);
            final SSLContext context = SSLContext.getInstance("TLSv1.2");
            context.init(null, tmf.getTrustManagers(), null);
            HttpsURLConnection.setDefaultSSLSocketFactory(context.getSocketFactory());
        }
        done = true;
    }
}
