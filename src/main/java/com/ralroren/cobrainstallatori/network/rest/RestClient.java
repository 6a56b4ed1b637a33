package com.ralroren.cobrainstallatori.network.rest;

import com.ralroren.cobrainstallatori.utils.LogWrapper;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.CookieManager;
import java.net.CookiePolicy;
import java.net.HttpURLConnection;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Posts JSON bodies to the MOS web services over HTTP and keeps the session cookies that the
 * server sets between calls.
 */
public class RestClient {

    private static final String TAG = "RestClient";

    private static final int CONNECT_TIMEOUT_MS = 30000;
    private static final int READ_TIMEOUT_MS = 60000;

    /** Cookies set by the server, sent back on the following calls */
    private static final CookieManager COOKIE_MANAGER = new CookieManager(null, CookiePolicy.ACCEPT_ALL);

    private RestClient() {
    }

    /**
     * Posts the JSON body to the given URL and returns the response body. A gateway 503 or 504 is
     * returned as the bare string "503" or "504"; any other answer returns its body (an error
     * status too, since the server describes its errors in the body).
     *
     * @param path absolute URL of the endpoint
     * @param json the JSON request body
     * @return the response body, or "503"/"504"
     * @throws IOException when the server cannot be reached or the exchange fails
     */
    public static String post(String path, String json) throws IOException {
        LogWrapper.d(TAG, "POST " + path);
        URL url = new URL(path);
        HttpURLConnection connection = (HttpURLConnection) url.openConnection();
        try {
            connection.setRequestMethod("POST");
            connection.setConnectTimeout(CONNECT_TIMEOUT_MS);
            connection.setReadTimeout(READ_TIMEOUT_MS);
            connection.setDoOutput(true);
            connection.setUseCaches(false);
            connection.setRequestProperty("Content-Type", "application/json; charset=UTF-8");
            connection.setRequestProperty("Accept", "application/json");
            addCookies(url, connection);

            byte[] body = (json != null ? json : "").getBytes(StandardCharsets.UTF_8);
            connection.setFixedLengthStreamingMode(body.length);
            OutputStream out = connection.getOutputStream();
            try {
                out.write(body);
            } finally {
                out.close();
            }

            int status = connection.getResponseCode();
            storeCookies(url, connection);

            if (status == HttpURLConnection.HTTP_UNAVAILABLE) {
                return "503";
            } else if (status == HttpURLConnection.HTTP_GATEWAY_TIMEOUT) {
                return "504";
            }
            if (status >= 400) {
                LogWrapper.w(TAG, "HTTP " + status + " from " + path);
            }
            InputStream in = status >= 400 ? connection.getErrorStream() : connection.getInputStream();
            return readBody(in);
        } finally {
            connection.disconnect();
        }
    }

    /**
     * Forgets every cookie, so the next call starts without a previous session.
     */
    public static void clearCookies() {
        COOKIE_MANAGER.getCookieStore().removeAll();
    }

    private static void addCookies(URL url, HttpURLConnection connection) throws IOException {
        Map<String, List<String>> cookies = COOKIE_MANAGER.get(toUri(url), new HashMap<String, List<String>>());
        List<String> values = cookies.get("Cookie");
        if (values != null && !values.isEmpty()) {
            StringBuilder header = new StringBuilder();
            for (String value : values) {
                if (header.length() > 0) {
                    header.append("; ");
                }
                header.append(value);
            }
            connection.setRequestProperty("Cookie", header.toString());
        }
    }

    private static void storeCookies(URL url, HttpURLConnection connection) throws IOException {
        COOKIE_MANAGER.put(toUri(url), connection.getHeaderFields());
    }

    private static URI toUri(URL url) throws IOException {
        try {
            return url.toURI();
        } catch (URISyntaxException e) {
            throw new IOException(e.getMessage());
        }
    }

    private static String readBody(InputStream in) throws IOException {
        if (in == null) {
            return "";
        }
        try {
            ByteArrayOutputStream buffer = new ByteArrayOutputStream();
            byte[] chunk = new byte[8192];
            int read;
            while ((read = in.read(chunk)) != -1) {
                buffer.write(chunk, 0, read);
            }
            return new String(buffer.toByteArray(), StandardCharsets.UTF_8);
        } finally {
            in.close();
        }
    }
}
