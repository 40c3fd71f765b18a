/*
 * Holds the three inputs that SSLContextFactory.makeContext needs: a client certificate stream,
 * its password, and a PEM CA certificate as text. loadDefaultProperties fills them from the app
 * assets, and callers read them back through the getters.
 */
package com.midador.helper.https;

import android.content.Context;
import android.util.Log;

import java.io.InputStream;

/**
 * Parameters used for HTTPS authentication.
 */
public class AuthenticationParameters {

    /**
     * Each field stays null until it is set. The stream is read and closed by SSLContextFactory
     * when the context is built.
     */
    private InputStream clientCertificateIs = null;
    private String clientCertificatePassword = null;
    private String caCertificate = null;

    public InputStream getClientCertificateIs() {
        return clientCertificateIs;
    }

    public void setClientCertificateIs(InputStream clientCertificateIs) {
        this.clientCertificateIs = clientCertificateIs;
    }

    public String getClientCertificatePassword() {
        return clientCertificatePassword;
    }

    public void setClientCertificatePassword(String clientCertificatePassword) {
        this.clientCertificatePassword = clientCertificatePassword;
    }

    public String getCaCertificate() {
        return caCertificate;
    }

    public void setCaCertificate(String caCertificate) {
        this.caCertificate = caCertificate;
    }

    /**
     * Load default authentication properties from the android assets
     * directory.
     *
     * @param context Android context.
     */
    public void loadDefaultProperties(Context context) {
        // A failure is only logged. Fields set before the failing step keep their values, and the
        // rest stay null; makeContext then throws on a null password or CA.
        try {
            setClientCertificateIs(context.getAssets().open("uscis_client.p12"));
            setClientCertificatePassword("CLIENT_CERTIFICATE_PASSWORD");
            setCaCertificate(IOUtil.readFully(context.getAssets().open("uscis-certificate.pem")));
        } catch (Exception ex) {
            Log.d("USCISApp", "Error loading client or server from assets");
        }
    }
}
