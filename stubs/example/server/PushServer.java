// Stand-in for the push registration server behind jp.co.syrirex.push.Const.REGIST_URL
// (https://server.example/async/Async-Gcm/regist-Gcm): it answers every POST there with status (200
// unless a test sets another) and a body, and keeps each body that it received. It listens on port
// 443 of this machine; the JVM settings of the build point server.example here and give it its
// self-signed certificate.
package example.server;

import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.net.ssl.SSLContext;

public final class PushServer {
    public static final String PATH = "/async/Async-Gcm/regist-Gcm";
    /** The bodies of the POSTs received, oldest first. */
    public static final List<String> received = new CopyOnWriteArrayList<String>();
    /** The status of each answer. */
    public static volatile int status = 200;
    private static HttpsServer server;

    private PushServer() {
    }

    public static synchronized void start() throws Exception {
        if (server != null) {
            return;
        }
        server = HttpsServer.create(new InetSocketAddress(InetAddress.getByName("server.example"), 443), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(SSLContext.getDefault()));
        server.createContext(PATH, exchange -> {
            final byte[] body = exchange.getRequestBody().readAllBytes();
            if (!"POST".equals(exchange.getRequestMethod())) {
                exchange.sendResponseHeaders(405, -1);
                exchange.close();
                return;
            }
            received.add(new String(body, StandardCharsets.UTF_8));
            final byte[] reply = "{\"result\":\"ok\"}".getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().set("Content-Type", "application/json");
            exchange.sendResponseHeaders(status, reply.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(reply);
            }
        });
        server.start();
    }

    public static synchronized void stop() {
        if (server != null) {
            server.stop(0);
            server = null;
        }
    }
}
