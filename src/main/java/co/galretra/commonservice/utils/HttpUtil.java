/*
 * Posts a body over HTTP or HTTPS with HttpURLConnection and returns the reply body as text. The
 * string overload encodes the body, and the stream overload adds no content type. The full
 * overload opens the connection, applies the shared user agent, streams the body, then reads
 * either the normal stream or the error stream. The returned text ends every line with a newline
 * and is empty when no stream could be read.
 */
package co.galretra.commonservice.utils;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLSession;

public class HttpUtil {
    /**
     * Shared across all calls; when it is null, no User-Agent header is set.
     */
    public static String userAgent;
    /**
     * Delegates every check to the platform default hostname verifier.
     */
    static final HostnameVerifier hostnameVerifier = new HostnameVerifier() {
        @Override
        public boolean verify(String hostname, SSLSession session) {
            return HttpsURLConnection.getDefaultHostnameVerifier().verify(hostname, session);
        }
    };

    private HttpUtil() {
    }

    private static void applyUserAgent(HttpURLConnection httpConnection) {
        if (null != userAgent) {
            httpConnection.setRequestProperty("User-Agent", userAgent);
        }
    }

    private static void copyStream(InputStream input, OutputStream output) throws IOException {
        byte[] buffer = new byte[512];
        // Starts at 1 only so the loop body runs once; the loop ends when read returns -1 at end
        // of stream, or 0.
        int bytesRead = 1;
        while (bytesRead > 0) {
            bytesRead = input.read(buffer);
            if (bytesRead > 0) {
                output.write(buffer, 0, bytesRead);
            }
        }
    }

    public static String post(URL url, String data) throws IOException {
        // Encodes the string with the platform default charset.
        return post(url, new ByteArrayInputStream(data.getBytes()));
    }

    public static String post(URL url, InputStream data) throws IOException {
        return post(url, data, null);
    }

    public static String post(URL url, InputStream data, String contentType) throws IOException {
        HttpURLConnection connection;
        if (url.getProtocol().toLowerCase().equals("https")) {
            HttpsURLConnection httpsConnection = (HttpsURLConnection) url.openConnection();
            httpsConnection.setHostnameVerifier(hostnameVerifier);
            connection = httpsConnection;
        } else {
            connection = (HttpURLConnection) url.openConnection();
        }
        applyUserAgent(connection);
        connection.setRequestMethod("POST");
        connection.setDoOutput(true);
        // Asks the server to close the connection after this reply, which matches the disconnect
        // at the end.
        connection.setRequestProperty("connection", "close");
        if (contentType != null) {
            connection.setRequestProperty("Content-Type", contentType);
        }

        OutputStream out = null;
        try {
            // Opening the output stream starts the request, so every header must already be set
            // before this line.
            out = connection.getOutputStream();
            copyStream(data, out);
        } finally {
            if (out != null) out.close();
        }
        connection.connect();

        BufferedReader in = null;
        // getInputStream throws for HTTP error statuses, so the catch reads the error stream
        // instead. The server's error body then comes back like a normal reply, and the caller
        // never sees the status code.
        try {
            in = connection.getInputStream() != null ? new BufferedReader(
                new InputStreamReader(connection.getInputStream()), 512) : null;
        } catch (IOException ex) {
            // 请求失败时读取错误流
            if (connection.getErrorStream() != null) {
                in = new BufferedReader(new InputStreamReader(connection.getErrorStream()), 512);
            }
        }

        // Stays empty if neither stream was available, which the caller treats as no response.
        String html = "";
        try {
            if (in != null) {
                html = readAll(in);
            }
        } finally {
            if (in != null) in.close();
            // Disconnect runs even if reading fails, so the connection is always released.
            connection.disconnect();
        }
        return html;
    }

    /**
     * readLine strips line endings, so each line gets '\n' added back; "a\r\nb" reads as "a\nb\n".
     */
    private static String readAll(BufferedReader in) throws IOException {
        StringBuilder out = new StringBuilder();
        String line;
        while ((line = in.readLine()) != null) {
            out.append(line).append('\n');
        }
        return out.toString();
    }

}
