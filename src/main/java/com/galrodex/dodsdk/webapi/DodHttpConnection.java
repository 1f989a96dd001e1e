/*
 * Sends form parameters over HttpURLConnection and reads the whole reply as UTF-8 text. connect
 * writes the encoded body as a fixed-length POST. getHttpUrl builds the matching GET URL without
 * opening a connection. Both use encodeParams, so keys and values are escaped the same way in
 * either form.
 */
package com.galrodex.dodsdk.webapi;

import android.util.Pair;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLEncoder;
import java.util.List;

/**
 * Plain HTTP for WebApiImpl: the params go out form-encoded in UTF-8 and null values are sent
 * empty. A connect or read that takes too long raises SocketTimeoutException.
 */
public class DodHttpConnection {
    private static final int CONNECT_TIMEOUT = 5000;
    private static final int READ_TIMEOUT = 5000;

    /**
     * POSTs the params to url and returns the reply body, "" when there is none.
     */
    public static String connect(String url, List<Pair<String, String>> params) throws IOException {
        HttpURLConnection con = (HttpURLConnection) new URL(url).openConnection();
        try {
            con.setRequestMethod("POST");
            con.setConnectTimeout(CONNECT_TIMEOUT);
            con.setReadTimeout(READ_TIMEOUT);
            con.setDoOutput(true);
            con.setUseCaches(false);
            con.setRequestProperty("Content-Type", "application/x-www-form-urlencoded;charset=UTF-8");
            byte[] body = encodeParams(params).getBytes("UTF-8");
            // Fixed-length mode sends a Content-Length header and streams the body without
            // buffering it; it has to be set before getOutputStream.
            con.setFixedLengthStreamingMode(body.length);
            OutputStream os = con.getOutputStream();
            os.write(body);
            os.close();
            // For status 400 and above getInputStream throws, so the error body is read instead;
            // getErrorStream can be null when the server sent no body.
            InputStream is = con.getResponseCode() >= HttpURLConnection.HTTP_BAD_REQUEST ? con.getErrorStream() : con.getInputStream();
            if (is == null) {
                return "";
            }
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[4096];
            int n;
            // Copies in 4096-byte chunks until read returns -1 at end of stream, so a reply of any
            // length is kept whole.
            while ((n = is.read(buf)) != -1) {
                out.write(buf, 0, n);
            }
            is.close();
            // Decoded only after all bytes are in, so a multi-byte UTF-8 character split across
            // two chunks still decodes correctly.
            return out.toString("UTF-8");
        } finally {
            // Runs on every exit, including when an IOException or SocketTimeoutException from the
            // calls above propagates to the caller.
            con.disconnect();
        }
    }

    /**
     * The GET url for the same params: url?k=v&... with the values URL-encoded.
     */
    public static URL getHttpUrl(String url, List<Pair<String, String>> params) throws MalformedURLException {
        // The '?' is appended even for an empty params list, giving the url followed by a bare
        // '?'.
        return new URL(url + "?" + encodeParams(params));
    }

    private static String encodeParams(List<Pair<String, String>> params) {
        StringBuilder sb = new StringBuilder();
        try {
            for (Pair<String, String> pair : params) {
                // The separator goes before every pair but the first: pairs a=1 and b="x y" give
                // a=1&b=x+y, since URLEncoder turns a space into '+'.
                if (sb.length() > 0) {
                    sb.append('&');
                }
                sb.append(URLEncoder.encode(pair.first, "UTF-8")).append('=')
                        .append(URLEncoder.encode(pair.second == null ? "" : pair.second, "UTF-8"));
            }
        } catch (UnsupportedEncodingException e) {
            // Every Java platform must support UTF-8, so this branch is not reached in practice.
            e.printStackTrace();
        }
        return sb.toString();
    }
}
