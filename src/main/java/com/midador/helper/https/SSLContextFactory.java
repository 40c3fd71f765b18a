package com.midador.helper.https;

import android.util.Base64;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.security.KeyStore;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;

import javax.net.ssl.KeyManager;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManager;

/**
 * A factory for SSLContext objects.
 */
public class SSLContextFactory {

    /**
     * The single instance of the factory.
     */
    private static SSLContextFactory theInstance;

    private SSLContextFactory() {
    }

    /**
     * Get the single instance of the factory.
     *
     * @return The single instance.
     */
    public static SSLContextFactory getInstance() {
        if (theInstance == null) {
            theInstance = new SSLContextFactory();
        }

        return theInstance;
    }

    /**
     * Make a SSLContext based on a client certificate stream, client certificate password and
     * certificate authority.
     *
     * @param clientCertificateIs       Client certificate stream.
     * @param clientCertificatePassword Client certificate pass word.
     * @param caCertificate             Certificate authority certificate.
     * @return A SSLContext.
     * @throws Exception If an error occurs.
     */
    public SSLContext makeContext(InputStream clientCertificateIs,
                                  String clientCertificatePassword, String caCertificate) throws Exception {
        KeyStore keyStore = loadPKCS12KeyStore(clientCertificateIs, clientCertificatePassword);
        KeyManagerFactory keyManagerFactory = KeyManagerFactory
                .getInstance("X509");

        // Create a KeyManagerFactory and initialize it using the specified key
        // store and keyEntryPassword
        keyManagerFactory.init(keyStore, clientCertificatePassword.toCharArray());

        // Get a array of key managers from KeyManagerFactory.
        KeyManager[] keyManagers = keyManagerFactory.getKeyManagers();

        // Make a PEM trust store from the server certificate string.
        KeyStore trustStore = loadPEMTrustStore(caCertificate);

        TrustManager[] trustManagers = new TrustManager[]{new CustomTrustManager(trustStore)};

        SSLContext sslContext = SSLContext.getInstance("TLS");

        // Initialize the SSLContext with the trust manager and the key manager.
        sslContext.init(keyManagers, trustManagers, null);

        return sslContext;
    }

    /**
     * Load PEM encoded certificate.
     *
     * @param stringTrustStream String containing the certificate authority certificate.
     * @return The certificate as a KeyStore.
     * @throws Exception If an error occurs.
     */
    private KeyStore loadPEMTrustStore(String stringTrustStream) throws Exception {
        // Get the certificate bytes.
        byte[] certBytes = loadPemCertificate(new ByteArrayInputStream(stringTrustStream.getBytes()));

        // Get the stream for the certificate bytes.
        InputStream trustStream = new ByteArrayInputStream(certBytes);

        // Make the certificate from the stream.
        CertificateFactory cf = CertificateFactory.getInstance("X.509");
        X509Certificate cert = (X509Certificate) cf.generateCertificate(trustStream);

        // Get the certificate subject name that we'll use as an alias.
        String alias = cert.getSubjectX500Principal().getName();

        // Make a keystore, load it, and add this certificate.
        KeyStore trusted = KeyStore.getInstance(KeyStore.getDefaultType());
        trusted.load(null);
        trusted.setCertificateEntry(alias, cert);

        return trusted;
    }

    /**
     * Load PKCS12 formatted key store.
     *
     * @param keyStoreIs         The key store stream.
     * @param keyStorePassword   The key store password.
     * @return The key store.
     * @throws Exception If an error occurs.
     */
    private KeyStore loadPKCS12KeyStore(InputStream keyStoreIs, String keyStorePassword)
            throws Exception {
        try {
            KeyStore ks = KeyStore.getInstance("PKCS12");
            ks.load(keyStoreIs, keyStorePassword.toCharArray());
            return ks;
        } finally {
            if (keyStoreIs != null) {
                try {
                    keyStoreIs.close();
                } catch (IOException e) {
                    // Ignore.
                }
            }
        }
    }

    /**
     * Load a PEM formatted certificate.
     *
     * @param certificateIn An input stream which contains the PEM formatted certificate.
     * @return Byte array containing the certificate.
     * @throws IOException If there is a problem reading the certificate.
     */
    byte[] loadPemCertificate(InputStream certificateIn) throws IOException {

        // Strip the PEM guff from the certificate.
        BufferedReader bufferedReader = null;
        try {
            StringBuilder b = new StringBuilder();

            bufferedReader = new BufferedReader(new InputStreamReader(certificateIn));

            String s = bufferedReader.readLine();
            while (s != null) {
                // If the line doesn't begin with "--" then add it to the result string.
                if (!s.startsWith("--")) {
                    b.append(s);
                }
                s = bufferedReader.readLine();
            }

            return Base64.decode(b.toString(), Base64.DEFAULT);
        } finally {
            if (bufferedReader != null) {
                bufferedReader.close();
            }
        }
    }
}
