package clouddrives;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.util.concurrent.Executors;

import com.sun.net.httpserver.HttpServer;

/**
 * Stand-in for the outside servers of the connected-account and cloud-drive features: Google's
 * OAuth and Drive under /google, Microsoft's sign-in under /microsoft/login and Graph under
 * /microsoft/graph/v1.0, on 127.0.0.1.
 *
 * <p>Start: {@code java -jar cloud-drives.jar [port]} (8091 by default). The OAuth clients are
 * the stand-in host's: set {@code -Dgoogle.client-id}, {@code -Dgoogle.client-secret},
 * {@code -Dmicrosoft.client-id} and {@code -Dmicrosoft.client-secret} to change them.
 */
public final class CloudDrives implements AutoCloseable {

    private final HttpServer server;
    private final GoogleDrive google;
    private final MicrosoftGraph microsoft;

    private CloudDrives(HttpServer server, GoogleDrive google, MicrosoftGraph microsoft) {
        this.server = server;
        this.google = google;
        this.microsoft = microsoft;
    }

    /** Starts on 127.0.0.1 and the given port, 0 for a free one. */
    public static CloudDrives start(int port) throws IOException {
        GoogleDrive google = new GoogleDrive(
                System.getProperty("google.client-id", "stand-in-google-client"),
                System.getProperty("google.client-secret", "stand-in-google-secret"));
        MicrosoftGraph microsoft = new MicrosoftGraph(
                System.getProperty("microsoft.client-id", "stand-in-microsoft-client"),
                System.getProperty("microsoft.client-secret", "stand-in-microsoft-secret"));
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/google/", exchange -> Http.send(exchange,
                google.handle(exchange, exchange.getRequestURI().getPath().substring("/google".length()))));
        server.createContext("/microsoft/", exchange -> Http.send(exchange,
                microsoft.handle(exchange, exchange.getRequestURI().getPath().substring("/microsoft".length()))));
        server.setExecutor(Executors.newVirtualThreadPerTaskExecutor());
        server.start();
        microsoft.host = "127.0.0.1:" + server.getAddress().getPort();
        return new CloudDrives(server, google, microsoft);
    }

    public int port() {
        return server.getAddress().getPort();
    }

    public GoogleDrive google() {
        return google;
    }

    public MicrosoftGraph microsoft() {
        return microsoft;
    }

    @Override
    public void close() {
        server.stop(0);
    }

    public static void main(String[] args) throws IOException {
        CloudDrives drives = start(args.length > 0 ? Integer.parseInt(args[0]) : 8091);
        System.out.println("Cloud drive stand-in on http://127.0.0.1:" + drives.port());
    }
}
