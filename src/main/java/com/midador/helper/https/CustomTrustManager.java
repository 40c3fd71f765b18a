/*
 * Wraps the X509 trust manager that the platform's default-algorithm factory builds from the given
 * KeyStore, and forwards every trust check to it. Certificate validation therefore follows that
 * store's anchors.
 */
package com.midador.helper.https;

import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;

import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

/**
 * Trusts a server whose certificate chain leads to a certificate in the given trust store.
 */
public class CustomTrustManager implements X509TrustManager {

    private final X509TrustManager mTrustManager;

    public CustomTrustManager(KeyStore trustStore) throws NoSuchAlgorithmException, KeyStoreException {
        TrustManagerFactory factory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
        factory.init(trustStore);
        X509TrustManager found = null;
        // If the factory returns several X509 trust managers, the loop keeps the last one.
        for (TrustManager trustManager : factory.getTrustManagers()) {
            if (trustManager instanceof X509TrustManager) {
                found = (X509TrustManager) trustManager;
            }
        }
        // Failing here at construction means a delegate is always present, so the forwarding
        // methods below never see null.
        if (found == null) {
            throw new KeyStoreException("No X509TrustManager for the trust store");
        }
        mTrustManager = found;
    }

    @Override
    public void checkClientTrusted(X509Certificate[] chain, String authType) throws CertificateException {
        // Each check throws CertificateException when the chain does not validate against the
        // store.
        mTrustManager.checkClientTrusted(chain, authType);
    }

    @Override
    public void checkServerTrusted(X509Certificate[] chain, String authType) throws CertificateException {
        mTrustManager.checkServerTrusted(chain, authType);
    }

    @Override
    public X509Certificate[] getAcceptedIssuers() {
        return mTrustManager.getAcceptedIssuers();
    }
}
