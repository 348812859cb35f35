package com.obnotix;

import android.content.Context;

import cn.at.ma.util.AppPrefs;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONObject;

/**
 * The engine's HTTP: location requests, collector uploads and the other calls to the SDK's servers.
 * Every URL goes through the server base-URL setting.
 */
final class UploadHelper {
    static final String LOCATE_URL = "http://apilocate.location.example/sdk/locate";
    private int lastCost;

    static UploadHelper create() {
        return new UploadHelper();
    }

    /** Sends the request's form; update asks for a fresh answer rather than a stored one. */
    ServerResponse request(Context context, JSONObject extras, RequestParams params, SdkInfo sdkInfo,
            boolean update) throws IOException {
        long start = CommonUtil.nowMillis();
        HttpURLConnection connection = open(LOCATE_URL);
        ServerResponse response = new ServerResponse();
        try {
            connection.setUseCaches(!update);
            connection.setRequestProperty("User-Agent", sdkInfo.getName() + "/" + sdkInfo.getVersion());
            write(connection, params.toForm(), "application/x-www-form-urlencoded");
            response.data = read(connection);
            response.csid = connection.getHeaderField("csid");
        } finally {
            lastCost = (int) (CommonUtil.nowMillis() - start);
            connection.disconnect();
        }
        // The finished request lets the listeners (the log store) use the network too.
        ListenerRegistry.notifyCompleted();
        return response;
    }

    int lastCost() {
        return lastCost;
    }

    /** Uploads the collector's report; returns the id the server gave it, or null. */
    static String writeData(byte[] data, Context context, String url) {
        try {
            HttpURLConnection connection = open(url);
            try {
                write(connection, data, "application/octet-stream");
                read(connection);
                return connection.getHeaderField("csid");
            } finally {
                connection.disconnect();
            }
        } catch (IOException e) {
            ErrorLogger.log(e, "UploadHelper", "writeData");
            return null;
        }
    }

    /** A GET, or a POST when body is not null; the answer's body. */
    static byte[] fetch(String url, byte[] body) throws IOException {
        HttpURLConnection connection = open(url);
        try {
            write(connection, body, "application/json");
            return read(connection);
        } finally {
            connection.disconnect();
        }
    }

    private static HttpURLConnection open(String url) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(AppPrefs.resolveUrl(url)).openConnection();
        connection.setConnectTimeout(10000);
        connection.setReadTimeout(10000);
        return connection;
    }

    private static void write(HttpURLConnection connection, byte[] body, String type) throws IOException {
        if (body != null) {
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", type);
            try (OutputStream out = connection.getOutputStream()) {
                out.write(body);
            }
        }
    }

    private static byte[] read(HttpURLConnection connection) throws IOException {
        if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
            throw new IOException("HTTP " + connection.getResponseCode());
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try (InputStream in = connection.getInputStream()) {
            byte[] buffer = new byte[4096];
            for (int n; (n = in.read(buffer)) > 0; ) {
                out.write(buffer, 0, n);
            }
        }
        return out.toByteArray();
    }
}
