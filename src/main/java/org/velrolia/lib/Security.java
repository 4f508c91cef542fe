/*
 * Configures an OkHttp builder to do TLS through a Conscrypt provider. It accepts only server
 * chains that lead to the single embedded PEM certificate and uses OkHttp's standard hostname
 * verification. Failures are logged and not rethrown, so callers can't tell from the return
 * whether the settings were applied.
 */
package org.velrolia.lib;

import java.io.ByteArrayInputStream;
import java.security.Provider;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;

import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManager;
import javax.net.ssl.X509TrustManager;

import okhttp3.OkHttpClient;
import okhttp3.internal.tls.OkHostnameVerifier;
import okhttp3.tls.HandshakeCertificates;

import org.conscrypt.Conscrypt;

import timber.log.Timber;

public class Security {

  /**
   * PEM text parsed by applyTrust; only the first certificate it yields is used.
   */
  public static final String CERT =
      "-----BEGIN CERTIFICATE-----\n" +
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

  public static void applyTrust(OkHttpClient.Builder builder){
    try {
      Provider provider = Conscrypt.newProvider();

      var cf = CertificateFactory.getInstance("X.509");
      // PEM text is ASCII, so the default charset decodes it unchanged. If parsing yields no
      // certificate, next() throws and the catch below logs it.
      var certificates = cf.generateCertificates(new ByteArrayInputStream(CERT.getBytes()));
      var ca = (X509Certificate)certificates.iterator().next();

      var certificate = new HandshakeCertificates.Builder()
          .addTrustedCertificate(ca)
          .build();

      // only server certificates issued by the bundled CA are trusted
      X509TrustManager x509TrustManager = certificate.trustManager();

      // The SSL context comes from the new Conscrypt instance rather than the default provider. No
      // key managers are set, so no client certificate is offered, and null picks the default
      // random source.
      var context = SSLContext.getInstance("TLS", provider);
      context.init(null, new TrustManager[]{ x509TrustManager }, null);

      // OkHttp needs the same trust manager alongside the socket factory to build certificate
      // chains. Both builder calls come last, so an earlier exception leaves the builder
      // untouched.
      builder.sslSocketFactory(context.getSocketFactory(), x509TrustManager);
      builder.hostnameVerifier(OkHostnameVerifier.INSTANCE);
    }
    catch (Exception e){
      Timber.e(e, "Error applying security to EventAPI");
    }
  }
}
