/*
 * Sends one JSON body as an HTTP POST and returns the reply's body decoded as UTF-8. The caller
 * must not be on the main thread, because the method blocks on network input and output. An
 * optional system property can redirect every request to another server.
 */
package com.dradalio.cookery.utils;

import android.content.Context;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Posts a JSON request to the backend and returns the reply's body.
 * The system property cookery.server (for example http://127.0.0.1:8080) replaces the scheme,
 * host and port of every URL given, so that a run reaches the backend on this machine.
 */
public class PostData {
    private Context context;

    public PostData(Context context) {
        this.context = context;
    }

    public String JSON_POST(URL url, JSONObject jsonObject) throws IOException {
        String server = System.getProperty("cookery.server");
        if (server != null && !server.isEmpty()) {
            // url.getFile() is the path plus query, so only scheme, host and port change: a URL
            // with file /a/b?x=1 keeps /a/b?x=1 on the chosen server.
            url = new URL(new URL(server), url.getFile());
        }
        HttpURLConnection connection = (HttpURLConnection) url.openConnection();
        try {
            connection.setRequestMethod("POST");
            connection.setDoOutput(true);
            // Waits at most 15 seconds to connect and 30 seconds for each read, then throws
            // IOException.
            connection.setConnectTimeout(15000);
            connection.setReadTimeout(30000);
            connection.setRequestProperty("Content-Type", "application/json; charset=UTF-8");
            OutputStream out = connection.getOutputStream();
            out.write(jsonObject.toString().getBytes("UTF-8"));
            out.close();

            // A status of 400 or above still returns the error body as text, so callers cannot
            // tell failure from success by the return value alone. A missing error stream gives
            // null.
            InputStream in = connection.getResponseCode() < 400 ? connection.getInputStream() : connection.getErrorStream();
            if (in == null)
                return null;
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            // Reads in 8 KB chunks until end of stream, so replies of any length are collected
            // whole.
            for (int n; (n = in.read(buffer)) != -1; )
                body.write(buffer, 0, n);
            in.close();
            return body.toString("UTF-8");
        } finally {
            // Runs on every path, including exceptions, so the connection is always released.
            connection.disconnect();
        }
    }
}
