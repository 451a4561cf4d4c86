// Stand-in for the licence server that 064_cexport calls (POST /api/license/validate,
// POST /api/onprem/activate, /api/provisioning/*, /api/mail/send-code, ...). It refuses every
// request: 403 with {"valid":false,"code":"REFUSED","reason":...}. It confirms no licence, so the
// app's LicenseGuard gets no confirmation and runs on its own offline grace, then locks.
//
//   java -jar stubs/license-server/target/license-server-1.0-SNAPSHOT.jar [PORT]   (default 18090)
package licenseserver;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;

public final class LicenseServer {

    static final byte[] REFUSAL = ("{\"valid\":false,\"code\":\"REFUSED\","
            + "\"reason\":\"licence refused by the local stand-in\"}").getBytes(StandardCharsets.UTF_8);

    private LicenseServer() {
    }

    /** Starts on 127.0.0.1:port (0 picks a free port). */
    public static HttpServer start(int port) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", exchange -> {
            exchange.getRequestBody().readAllBytes();
            exchange.getResponseHeaders().set("Content-Type", "application/json");
            exchange.sendResponseHeaders(403, REFUSAL.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(REFUSAL);
            }
        });
        server.start();
        return server;
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 18090;
        HttpServer server = start(port);
        System.out.println("[license-server] refusing every request on http://127.0.0.1:"
                + server.getAddress().getPort());
    }
}
