package com.veldebex.immigration.uscis.casestatus;

import java.io.OutputStream;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Paths;

import javax.net.ssl.HttpsURLConnection;

import standin.StandInServer;

/** Starts the stand-in servers in stubs/ once per run and sends them control requests. */
public final class StandIn {

    private StandIn() {
    }

    /** Starts the stand-in servers (reusing them when they already listen) and resets their data. */
    public static void start() {
        try {
            StandInServer.ensureRunning(Paths.get("."));
        } catch (Exception e) {
            throw new IllegalStateException("stand-in servers did not start", e);
        }
        control("reset");
    }

    /** A control request: name, then parameter names and values in turn. */
    public static void control(String what, String... params) {
        try {
            StringBuilder body = new StringBuilder();
            for (int i = 0; i + 1 < params.length; i += 2) {
                body.append(i == 0 ? "" : "&").append(params[i]).append('=').append(URLEncoder.encode(params[i + 1], "UTF-8"));
            }
            HttpsURLConnection connection = (HttpsURLConnection) new URL("https://backend.example/_standin/" + what).openConnection();
            connection.setRequestMethod("POST");
            connection.setDoOutput(true);
            try (OutputStream out = connection.getOutputStream()) {
                out.write(body.toString().getBytes(StandardCharsets.UTF_8));
            }
            if (connection.getResponseCode() != 200) {
                throw new IllegalStateException("control " + what + " answered " + connection.getResponseCode());
            }
        } catch (java.io.IOException e) {
            throw new IllegalStateException(e);
        }
    }
}
