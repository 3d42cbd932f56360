package contentserver;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.BindException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

/**
 * Stand-in for the app's content server (the JSON feeds for each ref code and their images), which
 * cannot be had. It serves the files under stubs/content/ (relative to the working directory) on
 * http://localhost:8089/, the address in R.string.server_url: a path "/CODE" answers with
 * CODE.json, any other path with the file of that name (the PNGs under img/), anything else 404.
 * Run it alone with: java -cp target/classes contentserver.ContentServer
 */
public final class ContentServer {

    public static final int PORT = 8089;
    private static final Path ROOT = Paths.get("stubs", "content");
    private static HttpServer sServer;

    private ContentServer() {
    }

    /** Starts serving once; later calls do nothing. */
    public static synchronized void start() {
        if (sServer != null) {
            return;
        }
        try {
            HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), PORT), 0);
            server.createContext("/", exchange -> {
                String name = exchange.getRequestURI().getPath().substring(1);
                Path file = ROOT.resolve(name);
                String type = "image/png";
                if (!name.endsWith(".png")) {
                    file = ROOT.resolve(name + ".json");
                    type = "application/json; charset=utf-8";
                }
                int status = 200;
                byte[] body;
                if (!Files.isRegularFile(file)) {
                    status = 404;
                    type = "text/plain";
                    body = "not found".getBytes(StandardCharsets.UTF_8);
                } else {
                    body = Files.readAllBytes(file);
                }
                exchange.getResponseHeaders().set("Content-Type", type);
                exchange.sendResponseHeaders(status, body.length);
                try (OutputStream out = exchange.getResponseBody()) {
                    out.write(body);
                }
            });
            server.start();
            sServer = server;
        } catch (BindException e) {
            // Already serving from another class loader in this JVM (each test sandbox loads
            // this class again).
            System.out.println("content server: port " + PORT + " already served");
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    public static void main(String[] args) throws InterruptedException {
        start();
        System.out.println("content server on http://localhost:" + PORT + "/ serving " + ROOT.toAbsolutePath());
        Thread.currentThread().join();
    }
}
