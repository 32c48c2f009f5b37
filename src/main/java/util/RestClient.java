package util;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Fetches one URL; after Execute, getResponse holds the body as UTF-8 text. A failed call throws.
 */
public class RestClient {
    private final String url;
    private String response;

    public RestClient(String url) {
        this.url = url;
    }

    public void Execute(RequestMethod method) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        try {
            connection.setRequestMethod(method.name());
            connection.setConnectTimeout(15000);
            connection.setReadTimeout(30000);
            int code = connection.getResponseCode();
            if (code >= 400) {
                throw new IOException("HTTP " + code + " for " + url);
            }
            try (InputStream in = connection.getInputStream()) {
                ByteArrayOutputStream body = new ByteArrayOutputStream();
                byte[] buffer = new byte[8192];
                int read;
                while ((read = in.read(buffer)) != -1) {
                    body.write(buffer, 0, read);
                }
                response = body.toString("UTF-8");
            }
        } finally {
            connection.disconnect();
        }
    }

    public String getResponse() {
        return response;
    }
}
