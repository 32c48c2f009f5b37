/*
 * Stand-in for the five news sites: a local HTTP server that the JVM uses as its HTTP proxy
 * (http.proxyHost=127.0.0.1, http.proxyPort). It answers http://HOST/PATH with the file
 * stubs/feeds/HOST/PATH (a PATH ending in "/" with the file "index" in that folder), and 404 when
 * there is no such file.
 */
package feedserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URI;
import java.nio.file.Files;

public class FeedServer {
    private final File root;
    private final HttpServer server;

    private FeedServer(File root) throws IOException {
        this.root = root;
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", this::answer);
        server.start();
    }

    /** Starts the server on a free port, serving the files under root, and points the JVM's HTTP proxy at it. */
    public static FeedServer startAsProxy(File root) throws IOException {
        FeedServer feedServer = new FeedServer(root);
        // Only http URLs come here, because https requests read https.proxyHost, which is left
        // unset.
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(feedServer.server.getAddress().getPort()));
        return feedServer;
    }

    /** Stops the server; the proxy stays pointed at this machine, so late requests fail here. */
    public void stop() {
        server.stop(0);
    }

    private void answer(HttpExchange exchange) throws IOException {
        URI uri = exchange.getRequestURI();
        String host = uri.getHost() != null ? uri.getHost() : exchange.getRequestHeaders().getFirst("Host");
        // The query string is dropped, so any query gets the same file.
        String path = uri.getPath();
        File file = new File(new File(root, host), path.endsWith("/") ? path + "index" : path);
        boolean found = host != null && file.isFile() && file.getCanonicalPath().startsWith(root.getCanonicalPath());
        byte[] body = found ? Files.readAllBytes(file.toPath()) : ("No file for " + uri).getBytes("UTF-8");
        // No Content-Type header is sent, unlike a live site.
        exchange.sendResponseHeaders(found ? 200 : 404, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
