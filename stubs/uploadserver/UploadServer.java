// Stand-in for the measurement upload server: a loopback HTTP server that keeps what is POSTed.
package uploadserver;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Takes POSTed uploads at /upload on 127.0.0.1 and an ephemeral port, keeps their bodies and
 * answers 200 with the trigger URIs it has for the app.
 */
public final class UploadServer {
    public final List<String> uploads = new CopyOnWriteArrayList<>();
    /** The trigger URI entries ({"uri": ..., "source": ...}) that each answer carries. */
    public final List<String> triggerUris = new CopyOnWriteArrayList<>();
    private final HttpServer server;

    public UploadServer() throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/upload", exchange -> {
            boolean post = "POST".equals(exchange.getRequestMethod());
            if (post) {
                uploads.add(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
            }
            byte[] answer = ("{\"trigger_uris\":[" + String.join(",", triggerUris) + "]}").getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(post ? 200 : 405, post ? answer.length : -1);
            if (post) {
                exchange.getResponseBody().write(answer);
            }
            exchange.close();
        });
        server.start();
    }

    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/upload";
    }

    public void stop() {
        server.stop(0);
    }
}
