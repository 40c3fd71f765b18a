/*
 * Sends JSON POST and plain GET requests over HTTPS with a client certificate and returns the
 * response bodies as strings. The constructor loads the certificate material from assets through
 * AuthenticationParameters and builds one SSLContext through SSLContextFactory. Each request then
 * installs that context's socket factory and a host name check that accepts one fixed host and
 * defers to the platform default for all others. doPOSTWithCache adds a SharedPreferences cache
 * keyed by case number.
 */
package com.midador.helper.https;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.google.gson.Gson;
import com.britebex.bo.AbstractRequest;
import com.britebex.bo.GETSimilarCaseRequest;
import com.midador.helper.USCISDateUtil;

import java.io.InputStream;
import java.io.OutputStreamWriter;
import java.net.CookieHandler;
import java.net.CookieManager;
import java.net.HttpURLConnection;
import java.net.URL;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSession;

import org.apache.commons.lang3.StringUtils;

public class USCISServerApi {
    private Context mContext;

    /**
     * Set by both POST methods once the server answers; doGet and cache hits leave it unchanged.
     */
    private int lastResponseCode;
    private SSLContext sslContext;

    /**
     * In milliseconds, used for both the connect and the read timeout, so 20000 means 20 seconds
     * each.
     */
    private static final int TIMEOUT_VALUE = 20000;

    /**
     * Throws if the context cannot be built, for example when asset loading failed and the
     * password or CA text is still null.
     */
    public USCISServerApi(Context context) throws Exception {
        AuthenticationParameters authenticationParameters = new AuthenticationParameters();
        authenticationParameters.loadDefaultProperties(context);

        InputStream clientIs = authenticationParameters.getClientCertificateIs();

        sslContext = SSLContextFactory.getInstance().makeContext(clientIs,
                authenticationParameters.getClientCertificatePassword(),
                authenticationParameters.getCaCertificate());

        // Set the cookie handling system for the life of the JVM.
        CookieHandler.setDefault(new CookieManager());

        // Save reference to the Context of the app
        mContext = context;
    }

    /**
     * Returns the cached body for the case number if one is stored and its timestamp passes
     * USCISDateUtil.isSevenDayRange. Otherwise it posts the request as JSON and stores the new
     * body with the current time.
     */
    public String doPOSTWithCache(String urlString, GETSimilarCaseRequest getSimilarCaseRequest) throws Exception {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(mContext);
        // An empty string means nothing is cached, so an empty server response is stored but never
        // served from the cache.
        String cachedResponse = prefs.getString(getSimilarCaseRequest.getCaseNumber(), "");
        // With no stored timestamp the default is the current time, so the age test sees fresh
        // data and only the cached body decides a hit.
        long timeStamp = prefs.getLong(getSimilarCaseRequest.getCaseNumber() + "TIMESTAMP", System.currentTimeMillis());
        // Check if we need to update the cache based on whether we have something in the cache and how old the data is.
        if (StringUtils.isNotEmpty(cachedResponse) && USCISDateUtil.isSevenDayRange(timeStamp)) {
            return cachedResponse;
        }
        HttpURLConnection urlConnection = null;
        try {
            String postDataString = new Gson().toJson(getSimilarCaseRequest);
            URL url = new URL(urlString);
            urlConnection = (HttpURLConnection) url.openConnection();
            // Only HTTPS connections get the client-certificate socket factory and the custom host
            // check; a plain http URL is sent without either.
            if (urlConnection instanceof HttpsURLConnection) {
                ((HttpsURLConnection) urlConnection)
                        .setSSLSocketFactory(sslContext.getSocketFactory());
                HostnameVerifier hostnameVerifier = new HostnameVerifier() {
                    @Override
                    public boolean verify(String hostname, SSLSession session) {
                        // Matches case-insensitively and accepts this one host without the default
                        // host name check; any other name goes to the platform verifier.
                        if ("backend.example".equalsIgnoreCase(hostname)) {
                            return true;
                        }

                        return HttpsURLConnection.getDefaultHostnameVerifier().verify(
                                hostname, session);
                    }
                };
                ((HttpsURLConnection) urlConnection).setHostnameVerifier(hostnameVerifier);
            }
            // Output must be enabled before getOutputStream is called, or the body cannot be
            // written.
            urlConnection.setDoOutput(true);
            urlConnection.setConnectTimeout(TIMEOUT_VALUE);
            urlConnection.setReadTimeout(TIMEOUT_VALUE);
            urlConnection.setRequestMethod("POST");
            urlConnection.setRequestProperty("Content-Type", "application/json");


            // set value as a serialized string
            OutputStreamWriter osr = new OutputStreamWriter(urlConnection.getOutputStream());
            osr.write(postDataString);
            // Closing the writer flushes the JSON body; getResponseCode then sends the request and
            // waits for the status.
            osr.close();

            lastResponseCode = urlConnection.getResponseCode();
            // getInputStream throws for status codes of 400 and above, so those responses surface
            // as exceptions and are not cached.
            String response = IOUtil.readFully(urlConnection.getInputStream());
            // update shared preference cache after response from the server
            SharedPreferences.Editor editor = prefs.edit();
            editor.putString(getSimilarCaseRequest.getCaseNumber(), response);
            editor.putLong(getSimilarCaseRequest.getCaseNumber() + "TIMESTAMP", System.currentTimeMillis());
            // apply saves in the background, so the request thread does not wait on the write.
            editor.apply();
            return response;
        } finally {
            // Runs on every path, including thrown exceptions, so each connection is released.
            if (urlConnection != null) {
                urlConnection.disconnect();
            }
        }
    }

    /**
     * Same steps as doPOSTWithCache but with no cache read or write. Any AbstractRequest is
     * serialised with Gson.
     */
    public String doPOST(String urlString, AbstractRequest postData) throws Exception {
        HttpURLConnection urlConnection = null;
        try {
            String postDataString = new Gson().toJson(postData);
            URL url = new URL(urlString);
            urlConnection = (HttpURLConnection) url.openConnection();
            if (urlConnection instanceof HttpsURLConnection) {
                ((HttpsURLConnection) urlConnection)
                        .setSSLSocketFactory(sslContext.getSocketFactory());
                HostnameVerifier hostnameVerifier = new HostnameVerifier() {
                    @Override
                    public boolean verify(String hostname, SSLSession session) {
                        if ("backend.example".equalsIgnoreCase(hostname)) {
                            return true;
                        }

                        return HttpsURLConnection.getDefaultHostnameVerifier().verify(
                                hostname, session);
                    }
                };
                ((HttpsURLConnection) urlConnection).setHostnameVerifier(hostnameVerifier);
            }
            urlConnection.setDoOutput(true);
            urlConnection.setConnectTimeout(TIMEOUT_VALUE);
            urlConnection.setReadTimeout(TIMEOUT_VALUE);
            urlConnection.setRequestMethod("POST");
            urlConnection.setRequestProperty("Content-Type", "application/json");


            OutputStreamWriter osr = new OutputStreamWriter(urlConnection.getOutputStream());
            osr.write(postDataString);
            osr.close();

            lastResponseCode = urlConnection.getResponseCode();
            return IOUtil.readFully(urlConnection.getInputStream());
        } finally {
            if (urlConnection != null) {
                urlConnection.disconnect();
            }
        }
    }

    /**
     * Sends no body and does not update lastResponseCode. The HTTPS setup and timeouts match the
     * POST methods.
     */
    public String doGet(String urlString) throws Exception {
        HttpURLConnection urlConnection = null;
        try {
            URL url = new URL(urlString);
            urlConnection = (HttpURLConnection) url.openConnection();
            if (urlConnection instanceof HttpsURLConnection) {
                ((HttpsURLConnection) urlConnection)
                        .setSSLSocketFactory(sslContext.getSocketFactory());
                HostnameVerifier hostnameVerifier = new HostnameVerifier() {
                    @Override
                    public boolean verify(String hostname, SSLSession session) {
                        if ("backend.example".equalsIgnoreCase(hostname)) {
                            return true;
                        }

                        return HttpsURLConnection.getDefaultHostnameVerifier().verify(
                                hostname, session);
                    }
                };
                ((HttpsURLConnection) urlConnection).setHostnameVerifier(hostnameVerifier);
            }
            // The method and timeouts must be set before getInputStream opens the connection.
            urlConnection.setRequestMethod("GET");
            urlConnection.setConnectTimeout(TIMEOUT_VALUE);
            urlConnection.setReadTimeout(TIMEOUT_VALUE);

            return IOUtil.readFully(urlConnection.getInputStream());
        } finally {
            if (urlConnection != null) {
                urlConnection.disconnect();
            }
        }
    }
}
