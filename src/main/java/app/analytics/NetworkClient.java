package app.analytics;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

/**
 * Sends an upload to the server with an HTTP POST and gives back the response code (0 when the
 * server could not be reached); the body of a successful answer is added to the given builder.
 */
public final class NetworkClient extends UploadComponent {
    public NetworkClient(UploadEngine manager) {
        super(manager);
    }

    public final int post(String url, String body, StringBuilder answer) {
        checkOnWorkerThread();
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setRequestMethod("POST");
            connection.setDoOutput(true);
            // Each stage may take up to 60 seconds, holding the worker thread that long.
            connection.setConnectTimeout(60000);
            connection.setReadTimeout(60000);
            try (OutputStream out = connection.getOutputStream()) {
                out.write(body.getBytes(StandardCharsets.UTF_8));
            }
            int code = connection.getResponseCode();
            // Any 2xx code is success. Bodies of other answers are not read.
            if (code / 100 == 2) {
                try (InputStream in = connection.getInputStream()) {
                    answer.append(new String(in.readAllBytes(), StandardCharsets.UTF_8));
                }
            }
            connection.disconnect();
            return code;
        } catch (IOException e) {
            getLog().warn.logValue(e, "Upload failed");
            // 0 stands for no response, never a real HTTP status.
            return 0;
        }
    }
}
