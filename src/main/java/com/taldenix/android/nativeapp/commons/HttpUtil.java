/*
 * Sends form, query or multipart requests with java.net.HttpURLConnection and returns the reply
 * body as UTF-8 text. Each public method follows the same path: open builds a connection with the
 * timeouts, proxy and credentials, the caller sets the method and writes any body, and
 * readResponse reads the status and body and then disconnects. Only the constants are kept between
 * calls, so every request opens its own connection.
 */
package com.taldenix.android.nativeapp.commons;

import android.util.Base64;

import com.taldenix.android.nativeapp.exception.HttpBadRequestException;
import com.taldenix.android.nativeapp.exception.HttpForbiddenException;
import com.taldenix.android.nativeapp.exception.HttpInternalErrorException;
import com.taldenix.android.nativeapp.exception.HttpNotFoundException;
import com.taldenix.android.nativeapp.exception.HttpUnauthorizedException;
import com.taldenix.android.nativeapp.exception.HttpUnknownException;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

/**
 * The app's HTTP client. The account and password go as HTTP Basic auth when the account is not
 * null or empty; a reply outside 2xx throws the HTTP exception of its status, with the error body as its
 * message.
 */
public class HttpUtil {

    /**
     * Milliseconds to wait for the connection (20 s), used by every request.
     */
    private static final int CONNECT_TIMEOUT = 20000;

    /**
     * Read timeout of 30 s for ordinary GET, POST and multipart requests.
     */
    private static final int READ_TIMEOUT = 30000;

    // a push poll is held open by the server until something arrives
    private static final int LONG_CONNECTION_READ_TIMEOUT = 120000;

    /**
     * Separates the multipart parts: each part starts with "--" and this text, and the body ends
     * with it followed by "--".
     */
    private static final String BOUNDARY = "----TaldenixFormBoundary7MA4YWxkTrZu0gW";

    public static String doPost(String url, InetSocketAddress proxy, String account,
            String password, Map<String, String> formData) throws Exception {
        return post(url, proxy, account, password, formData, READ_TIMEOUT);
    }

    /**
     * The same form POST as doPost, but it waits up to 120 s for the reply, so a silent server
     * times out only after two minutes.
     */
    public static String doLongConnection(String url, InetSocketAddress proxy, String account,
            String password, Map<String, String> formData) throws Exception {
        return post(url, proxy, account, password, formData, LONG_CONNECTION_READ_TIMEOUT);
    }

    public static String doGet(String url, InetSocketAddress proxy, String account,
            String password, Map<String, String> params) throws Exception {
        // Encodes the parameters the same way as a POST body; with no parameters, or only null
        // values, the URL is used as given.
        String query = encodeForm(params);
        if (query.length() > 0) {
            url = url + (url.contains("?") ? "&" : "?") + query;
        }
        HttpURLConnection conn = open(url, proxy, account, password, READ_TIMEOUT);
        conn.setRequestMethod("GET");
        return readResponse(conn);
    }

    /**
     * Writes the fields and then the files as multipart/form-data parts straight into the
     * connection, then reads the reply the way the other methods do.
     */
    public static String doMultipart(String url, InetSocketAddress proxy, String account,
            String password, Map<String, String> formData, Map<String, File> files)
            throws Exception {
        HttpURLConnection conn = open(url, proxy, account, password, READ_TIMEOUT);
        conn.setRequestMethod("POST");
        conn.setDoOutput(true);
        conn.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + BOUNDARY);

        // The stream is closed in the finally block, so the request body is complete before
        // readResponse asks for the status.
        OutputStream out = conn.getOutputStream();
        try {
            if (formData != null) {
                for (Map.Entry<String, String> entry : formData.entrySet()) {
                    // A null field is skipped entirely rather than sent as the text "null".
                    if (entry.getValue() == null) {
                        continue;
                    }
                    write(out, "--" + BOUNDARY + "\r\n");
                    write(out, "Content-Disposition: form-data; name=\"" + entry.getKey()
                            + "\"\r\n\r\n");
                    write(out, entry.getValue() + "\r\n");
                }
            }
            if (files != null) {
                for (Map.Entry<String, File> entry : files.entrySet()) {
                    File file = entry.getValue();
                    // The part type is guessed from the file name's extension; an unknown
                    // extension falls back to application/octet-stream.
                    String type = URLConnection.guessContentTypeFromName(file.getName());
                    write(out, "--" + BOUNDARY + "\r\n");
                    write(out, "Content-Disposition: form-data; name=\"" + entry.getKey()
                            + "\"; filename=\"" + file.getName() + "\"\r\n");
                    write(out, "Content-Type: "
                            + (type == null ? "application/octet-stream" : type) + "\r\n\r\n");
                    // The file's bytes are copied unchanged, and the file stream is closed even
                    // when the copy fails.
                    InputStream in = new FileInputStream(file);
                    try {
                        copy(in, out);
                    } finally {
                        in.close();
                    }
                    // Ends the file part, so the next delimiter starts on its own line.
                    write(out, "\r\n");
                }
            }
            // The closing delimiter, with its two trailing hyphens, tells the server that no parts
            // follow.
            write(out, "--" + BOUNDARY + "--\r\n");
        } finally {
            out.close();
        }
        return readResponse(conn);
    }

    /**
     * Sends one photo to an upload address that the server handed out, as the "photo" part.
     */
    public static String doUploadFile(String url, InetSocketAddress proxy, String account,
            String password, File file) throws Exception {
        // "photo" is the only part; no form fields are sent.
        Map<String, File> files = new HashMap<String, File>();
        files.put("photo", file);
        return doMultipart(url, proxy, account, password, null, files);
    }

    private static String post(String url, InetSocketAddress proxy, String account,
            String password, Map<String, String> formData, int readTimeout) throws Exception {
        // Shared by doPost and doLongConnection, which differ only in the read timeout passed
        // here.
        HttpURLConnection conn = open(url, proxy, account, password, readTimeout);
        conn.setRequestMethod("POST");
        conn.setDoOutput(true);
        conn.setRequestProperty("Content-Type",
                "application/x-www-form-urlencoded; charset=UTF-8");
        // not in streaming mode, so that a 401's body can still be read
        OutputStream out = conn.getOutputStream();
        try {
            // The whole form is encoded as one UTF-8 string and written at once; an empty or null
            // map sends an empty body.
            out.write(encodeForm(formData).getBytes("UTF-8"));
        } finally {
            out.close();
        }
        return readResponse(conn);
    }

    private static HttpURLConnection open(String url, InetSocketAddress proxy, String account,
            String password, int readTimeout) throws IOException {
        URL u = new URL(url);
        // With a null proxy, Proxy.NO_PROXY makes a direct connection and ignores any system proxy
        // setting.
        HttpURLConnection conn = (HttpURLConnection) (proxy == null ? u
                .openConnection(Proxy.NO_PROXY) : u.openConnection(new Proxy(Proxy.Type.HTTP,
                proxy)));
        conn.setConnectTimeout(CONNECT_TIMEOUT);
        conn.setReadTimeout(readTimeout);
        conn.setUseCaches(false);
        conn.setDoInput(true);
        // No Authorization header is sent for a null or empty account; a null password is sent as
        // empty, so account "a" gives "a:".
        if (account != null && account.length() > 0) {
            String credentials = account + ":" + (password == null ? "" : password);
            // NO_WRAP keeps the Base64 text on one line, as a header value must be.
            conn.setRequestProperty("Authorization", "Basic "
                    + Base64.encodeToString(credentials.getBytes("UTF-8"), Base64.NO_WRAP));
        }
        return conn;
    }

    private static String readResponse(HttpURLConnection conn) throws Exception {
        try {
            // Blocks until the status line arrives or a timeout throws.
            int status = conn.getResponseCode();
            if (status >= 200 && status < 300) {
                return read(conn.getInputStream());
            }
            // The error stream can be null when there is no body to read; the exception message
            // then holds "null".
            InputStream error = conn.getErrorStream();
            String body = error == null ? null : read(error);
            switch (status) {
                case HttpURLConnection.HTTP_BAD_REQUEST:
                    throw new HttpBadRequestException(body);
                case HttpURLConnection.HTTP_UNAUTHORIZED:
                    throw new HttpUnauthorizedException(body);
                case HttpURLConnection.HTTP_FORBIDDEN:
                    throw new HttpForbiddenException(body);
                case HttpURLConnection.HTTP_NOT_FOUND:
                    throw new HttpNotFoundException(body);
                case HttpURLConnection.HTTP_INTERNAL_ERROR:
                    throw new HttpInternalErrorException(body);
                default:
                    // Any other non-2xx status, for example 503, throws HttpUnknownException with
                    // a message of "503: " followed by the body.
                    throw new HttpUnknownException(status + ": " + body);
            }
        } finally {
            // Runs after the return and after any throw, so the connection is released either way.
            conn.disconnect();
        }
    }

    // A null value leaves its key out.
    private static String encodeForm(Map<String, String> formData) throws IOException {
        // Keys and values are URL-encoded in UTF-8 and joined as key=value pairs, in the map's
        // iteration order.
        StringBuilder sb = new StringBuilder();
        if (formData != null) {
            for (Map.Entry<String, String> entry : formData.entrySet()) {
                if (entry.getValue() == null) {
                    continue;
                }
                // "&" goes only between pairs, so a skipped null value never leaves a stray
                // separator.
                if (sb.length() > 0) {
                    sb.append('&');
                }
                sb.append(URLEncoder.encode(entry.getKey(), "UTF-8")).append('=')
                        .append(URLEncoder.encode(entry.getValue(), "UTF-8"));
            }
        }
        return sb.toString();
    }

    /**
     * Reads the stream to its end, closes it, and decodes the bytes as UTF-8.
     */
    private static String read(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            copy(in, out);
        } finally {
            in.close();
        }
        return out.toString("UTF-8");
    }

    private static void copy(InputStream in, OutputStream out) throws IOException {
        // Copies in 8 KB chunks until read returns -1, writing only the n bytes actually read.
        byte[] buffer = new byte[8192];
        int n;
        while ((n = in.read(buffer)) != -1) {
            out.write(buffer, 0, n);
        }
    }

    private static void write(OutputStream out, String s) throws IOException {
        out.write(s.getBytes("UTF-8"));
    }
}
