/*
 * Builds a TLS setup for an OkHttp client that trusts one embedded PEM root certificate alongside
 * the platform's own roots. The PEM text is parsed into an X509Certificate and merged with the
 * system trust store by OkHttp's HandshakeCertificates. The resulting trust manager backs an
 * SSLContext from a Conscrypt provider, whose socket factory is installed on the builder. Any
 * exception is swallowed, and since the builder is only touched in the final step, a failure
 * leaves it with its default TLS settings.
 */
package org.velrolia.lib;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.security.Provider;
import java.security.cert.Certificate;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.Collection;

import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManager;
import javax.net.ssl.X509TrustManager;

import okhttp3.OkHttpClient;
import okhttp3.tls.HandshakeCertificates;

import org.conscrypt.Conscrypt;

/**
 * Abstract with a single static method, so it is used without creating instances.
 */
public abstract class SslConfigurer {

    // Trust the bundled root CA in addition to the platform's certificates
    public static void configure(OkHttpClient.Builder client) {

        try {
            // Creates a provider object used only for this SSLContext, without installing
            // Conscrypt as a process-wide security provider.
            Provider conscriptProvider = Conscrypt.newProvider();
            String certString = "-----BEGIN CERTIFICATE-----\n" +
                    "MIIDWzCCAkMCFC0j6pl1G4kb1xSdWW9DpidZMQzWMA0GCSqGSIb3DQEBCwUAMGkx\n" +
                    "GjAYBgNVBAoMEUFuZHJvd29ya3Mgcy5yLm8uMQswCQYDVQQGEwJDWjEQMA4GA1UE\n" +
                    "CAwHQ3plY2hpYTEPMA0GA1UEBwwGUHJhZ3VlMRswGQYDVQQDDBJBbmRyb3dvcmtz\n" +
                    "IFJvb3QgQ0EwIBcNMjIxMTExMTcxOTMwWhgPMjEyMjEwMTgxNzE5MzBaMGkxGjAY\n" +
                    "BgNVBAoMEUFuZHJvd29ya3Mgcy5yLm8uMQswCQYDVQQGEwJDWjEQMA4GA1UECAwH\n" +
                    "Q3plY2hpYTEPMA0GA1UEBwwGUHJhZ3VlMRswGQYDVQQDDBJBbmRyb3dvcmtzIFJv\n" +
                    "b3QgQ0EwggEiMA0GCSqGSIb3DQEBAQUAA4IBDwAwggEKAoIBAQDWT6IjBEyCqGHS\n" +
                    "5yG8N0MHLJWEojYydjozWNftCQyedkJU/NnM1EdC20qNtnR9XOwIZzknGazCn4v2\n" +
                    "sd8aWzYy82xNKnq4EkysP2GuCnPqYNq2slOmWXwaCrdJtgp+ZYYq8Q2HHRkUljzu\n" +
                    "ZYoA4/bYqwvjdnzxLK94y/boNTrXNSiqS5knDLG5frSs6cban8ycfel9pa8R7ZmC\n" +
                    "ll29BaZCMvex6kn3N+TKSyx6ytLeyOG3L7+ic4FTCNpGhC8+rXGTrAMTXHEyYab+\n" +
                    "arPIAk7U9ULAK1pnhWgXtT+wBYov26XgEi5AfwthjCeWcvFTHRWyCKd8WXplnHii\n" +
                    "6xku1rAfAgMBAAEwDQYJKoZIhvcNAQELBQADggEBADpGBjD5BQcmfHuwdHpuQA6m\n" +
                    "P/W9LAiaYhGFuMKr7f9/aeRFLO29A7izh8W3EtS8klmBPvyXSyqXVliMEFVDCOyO\n" +
                    "8NCrgOVHi6NpfbOiPvw7zaw/b8s7nzWmO5B3oZAVApoHQcK2YYhRdGomHLO+VaGG\n" +
                    "Fe2QWW+VX218SDaq5vsV/ULfzjiEMVVPon5xF9Qb2ZZr52wWytdWMOB1C+BEE0dT\n" +
                    "BIaZCAWGyLTXH4nrDO0LOCCrILaXWxQfBC1pX2NQa9nJvKLTY6fyDr+D1vnsqnwc\n" +
                    "U4IWOeMnQlFx9ewNe7Mxj+5CasunoEfN1h6WCR/ctRIcAUORwYE2cNyUdqTKT14=\n" +
                    "-----END CERTIFICATE-----";

            InputStream inputStream = new ByteArrayInputStream(certString.getBytes());
            CertificateFactory certificateFactory = CertificateFactory.getInstance("X.509");
            // generateCertificates reads every certificate in the stream, but only the first is
            // used below; an empty result makes next() throw, and the catch absorbs it.
            Collection<? extends Certificate> trustedCerts = certificateFactory.generateCertificates(inputStream);

            HandshakeCertificates certificate = new HandshakeCertificates.Builder()
                    .addTrustedCertificate((X509Certificate) trustedCerts.iterator().next())
                    .addPlatformTrustedCertificates()
                    .build();

            X509TrustManager trustManager = certificate.trustManager();


            SSLContext sslContext = SSLContext.getInstance("TLS", conscriptProvider);
            // Null key managers mean no client certificate is offered; a null SecureRandom selects
            // the default source.
            sslContext.init(null, new TrustManager[] { trustManager }, null);
            // OkHttp takes the trust manager together with the factory so it can clean and verify
            // certificate chains against the same trust anchors.
            client.sslSocketFactory(sslContext.getSocketFactory(), trustManager);
        } catch (Exception err) {
        }
    }
}
