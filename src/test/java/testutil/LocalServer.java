/*
 * Answers are looked up by path alone, so a query string never changes which body is sent, but it
 * is kept in requests for the tests to match. Answers sit in a concurrent map and can be replaced
 * while the server runs, as tests do between calls. await drives Robolectric's main looper, so
 * callbacks posted there run while the test thread polls.
 */
package testutil;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

/**
 * An HTTP server on this machine for the tests: answers the bodies given per path (404 for others)
 * and records each request's path and query.
 */
public final class LocalServer implements AutoCloseable {
    public final List<String> requests = new CopyOnWriteArrayList<>();
    private final Map<String, byte[]> answers = new ConcurrentHashMap<>();
    private final HttpServer server;

    public LocalServer(int port) throws IOException {
        // Port 0 lets the system pick a free port, which url() then reads back. Backlog 0 means
        // the system default.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", exchange -> {
            requests.add(exchange.getRequestURI().toString());
            byte[] body = answers.get(exchange.getRequestURI().getPath());
            // A length of -1 means no body, so an empty answer is a 200 with no content and an
            // unknown path is a 404.
            exchange.sendResponseHeaders(body == null ? 404 : 200, body == null || body.length == 0 ? -1 : body.length);
            if (body != null && body.length > 0) {
                try (OutputStream out = exchange.getResponseBody()) {
                    out.write(body);
                }
            }
            // Ends the exchange even when no body stream was opened, as for a 404 or an empty
            // answer.
            exchange.close();
        });
        server.start();
    }

    public LocalServer answer(String path, String body) {
        return answer(path, body.getBytes(StandardCharsets.UTF_8));
    }

    public LocalServer answer(String path, byte[] body) {
        answers.put(path, body);
        return this;
    }

    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    /** The first recorded request that starts with the prefix, waiting for it; null if none came. */
    public String request(String prefix) {
        await(() -> requests.stream().anyMatch(r -> r.startsWith(prefix)));
        return requests.stream().filter(r -> r.startsWith(prefix)).findFirst().orElse(null);
    }

    @Override
    public void close() {
        // A delay of 0 means stop does not wait for exchanges in progress.
        server.stop(0);
    }

    /** Runs the main looper until the condition holds, for at most 10 s. */
    public static boolean await(BooleanSupplier condition) {
        // The loop returns false on timeout or interrupt, and callers wrap it in assertTrue. It
        // idles the looper before each check, so the condition sees work posted to the main
        // thread.
        long end = System.currentTimeMillis() + 10000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return true;
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                return false;
            }
        }
        return false;
    }
}
