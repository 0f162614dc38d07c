/*
 * Performs one blocking GET per call on a new connection, reads the whole body into memory, and
 * always disconnects, whether it returns or throws.
 */
package helpers;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

/**
 * The app's HTTP helper.
 */
public final class HttpHelper {
    private HttpHelper() {
    }

    /**
     * GETs the URL and returns the body as UTF-8 text; useCaches lets the HTTP cache answer. A status other than
     * 2xx throws an IOException.
     */
    public static String get(URL url, boolean useCaches) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) url.openConnection();
        connection.setUseCaches(useCaches);
        // A connect or read stall longer than 15 seconds throws SocketTimeoutException, which is
        // an IOException.
        connection.setConnectTimeout(15000);
        connection.setReadTimeout(15000);
        try {
            int status = connection.getResponseCode();
            // Integer division keeps the hundreds digit: 204 gives 2 and passes, while 304 gives 3
            // and throws.
            if (status / 100 != 2) {
                throw new IOException("HTTP " + status + " for " + url);
            }
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            try (InputStream in = connection.getInputStream()) {
                byte[] buffer = new byte[8192];
                // read returns -1 at the end of the stream, which ends the loop.
                for (int n; (n = in.read(buffer)) > 0; ) {
                    out.write(buffer, 0, n);
                }
            }
            return new String(out.toByteArray(), StandardCharsets.UTF_8);
        } finally {
            connection.disconnect();
        }
    }
}
