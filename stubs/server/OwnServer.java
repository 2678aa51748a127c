/*
 * Stand-in for the app's own server (config, injected script, wallpapers, tracking, push-token
 * registration), which can't be had here. It serves the files of its data folder by path,
 * answers any other GET with 200 and no body, and records each request it is sent.
 * The app reaches it through the JVM's HTTP proxy setting, which start() points at it.
 */
package server;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URI;
import java.nio.file.Files;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public final class OwnServer {
    private static final List<String> REQUESTS = new CopyOnWriteArrayList<>();
    private static HttpServer sServer;

    /** Starts the server once, serving dataFolder, and sets the JVM's HTTP proxy to it. */
    public static synchronized void start(final File dataFolder) throws IOException {
        if (sServer == null) {
            InetAddress loopback = InetAddress.getLoopbackAddress();
            sServer = HttpServer.create(new InetSocketAddress(loopback, 0), 0);
            sServer.createContext("/", exchange -> {
                URI uri = exchange.getRequestURI();
                REQUESTS.add(uri.toString());
                System.out.println("own server: " + exchange.getRequestMethod() + " " + uri);
                File file = new File(dataFolder, uri.getPath()).getCanonicalFile();
                boolean served = file.isFile() && file.getPath().startsWith(dataFolder.getCanonicalPath());
                byte[] body = served ? Files.readAllBytes(file.toPath()) : new byte[0];
                exchange.sendResponseHeaders(200, body.length == 0 ? -1 : body.length);
                try (OutputStream out = exchange.getResponseBody()) {
                    out.write(body);
                }
            });
            sServer.start();
            System.setProperty("http.proxyHost", loopback.getHostAddress());
            System.setProperty("http.proxyPort", String.valueOf(sServer.getAddress().getPort()));
        }
    }

    /** Each request received so far, as its URI (host, path and query). */
    public static List<String> requests() {
        return REQUESTS;
    }
}
