// Stand-in for the measurement upload server: a loopback HTTP server that keeps what is POSTed.
package uploadserver;

import com.sun.net.httpserver.HttpServer;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Takes POSTed uploads at /upload on 127.0.0.1 and an ephemeral port, keeps their bodies and
 * answers 200 with the trigger URIs it has been given for the upload's app, each handed out once.
 */
public final class UploadServer {
    public final List<String> uploads = new CopyOnWriteArrayList<>();
    /** The trigger URI entries ({"uri": ..., "source": ...}) given for each app id, until its next answer. */
    public final Map<String, List<String>> triggerUris = new ConcurrentHashMap<>();
    private final HttpServer server;

    public UploadServer() throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/upload", exchange -> {
            if (!"POST".equals(exchange.getRequestMethod())) {
                exchange.sendResponseHeaders(405, -1);
            } else {
                String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
                uploads.add(body);
                try {
                    List<String> given = triggerUris.remove(new JSONObject(body).getString("app_id"));
                    byte[] answer = ("{\"trigger_uris\":[" + (given == null ? "" : String.join(",", given)) + "]}").getBytes(StandardCharsets.UTF_8);
                    exchange.sendResponseHeaders(200, answer.length);
                    exchange.getResponseBody().write(answer);
                } catch (JSONException e) {
                    exchange.sendResponseHeaders(400, -1);
                }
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
