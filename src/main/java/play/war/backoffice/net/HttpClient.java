/*
 * Static helpers for the SDK's HTTP calls. request does one blocking GET or form POST and returns
 * the body as UTF-8 text, while form and encode build URL-encoded query or body strings. Callers
 * pass the output of form either as a POST body or after '?' in a GET URL. Because request blocks
 * on the network, it must not run on Android's main thread.
 */
package play.war.backoffice.net;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

/**
 * The SDK's requests to its servers.
 */
public final class HttpClient {
    /**
     * Milliseconds, used for both the connect and the read timeout.
     */
    private static final int TIMEOUT = 15000;

    private HttpClient() {
    }

    /**
     * GETs url, or POSTs form as application/x-www-form-urlencoded when it is not null. Gives the
     * answer's body; a failed request or an answer other than 200 throws IOException.
     */
    public static String request(String url, String form) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        try {
            connection.setConnectTimeout(TIMEOUT);
            connection.setReadTimeout(TIMEOUT);
            // A null form leaves the connection's default GET, and setDoOutput is what allows
            // getOutputStream for the body.
            if (form != null) {
                connection.setRequestMethod("POST");
                connection.setDoOutput(true);
                connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
                OutputStream out = connection.getOutputStream();
                out.write(form.getBytes("UTF-8"));
                out.close();
            }
            int code = connection.getResponseCode();
            // Any code other than 200, including other 2xx codes, counts as a failure, which
            // EventController takes as a reason to keep the event.
            if (code != HttpURLConnection.HTTP_OK)
                throw new IOException(url + " answered " + code);

            InputStream in = connection.getInputStream();
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            for (int read; (read = in.read(buffer)) > 0; )
                body.write(buffer, 0, read);
            in.close();
            return body.toString("UTF-8");
        } finally {
            // Runs on success and on exception alike, releasing the connection either way.
            connection.disconnect();
        }
    }

    /**
     * name=value pairs joined with '&', each URL-encoded; a pair with a null value is left out.
     */
    public static String form(String... namesAndValues) {
        StringBuilder form = new StringBuilder();
        // The test i + 1 < length skips a trailing name with no value, so form("a", "1", "b")
        // gives "a=1".
        for (int i = 0; i + 1 < namesAndValues.length; i += 2) {
            if (namesAndValues[i + 1] == null)
                continue;
            if (form.length() > 0)
                form.append('&');
            form.append(encode(namesAndValues[i])).append('=').append(encode(namesAndValues[i + 1]));
        }
        return form.toString();
    }

    public static String encode(String value) {
        try {
            return URLEncoder.encode(value, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            // Java guarantees UTF-8 support, so this only turns the checked exception into an
            // unchecked one.
            throw new IllegalStateException(e);
        }
    }
}
