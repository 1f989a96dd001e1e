/*
 * Fetches a URL over HTTPS with a GET and returns the body decoded with the platform default
 * charset, reading it byte by byte into memory. Any exception returns an empty string, including a
 * non-HTTPS URL failing the cast or an error status making getInputStream throw.
 */
package com.melverix.hnyy;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.URL;

import javax.net.ssl.HttpsURLConnection;

public class HttpUtils {

    public static String requestUrlContent(String url) {
        try {
            HttpsURLConnection https = (HttpsURLConnection) new URL(url)
                    .openConnection();
            InputStream is = https.getInputStream();
            int tmp;
            ByteArrayOutputStream outStream = new ByteArrayOutputStream();
            while ((tmp = is.read()) != -1) {
                outStream.write(tmp);
            }
            is.close();
            https.disconnect();
            return outStream.toString();
        } catch (Exception e) {
            return "";
        }
    }
}
